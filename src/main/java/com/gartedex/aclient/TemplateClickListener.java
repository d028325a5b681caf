/*
 * Clicking a template row opens the edit dialog for the template at that row's position.
 */
package com.gartedex.aclient;

import android.view.View;

class TemplateClickListener implements View.OnClickListener {

    final CustomTemplatesActivity activity;

    TemplateClickListener(CustomTemplatesActivity customTemplatesActivity) {
        activity = customTemplatesActivity;
    }

    @Override
    public void onClick(View view) {
        // the view's tag holds the template's position in the list
        int intValue = ((Integer) view.getTag()).intValue();
        // The tag must be an Integer within the bounds of templates.
        activity.showEditDialog((TemplateEntry) activity.templates.get(intValue));
    }
}
