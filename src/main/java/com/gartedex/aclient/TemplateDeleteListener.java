/*
 * Dialog button handler that asks the owning activity to delete the template given at
 * construction, by its index.
 */
package com.gartedex.aclient;

import android.content.DialogInterface;

class TemplateDeleteListener implements DialogInterface.OnClickListener {
	final CustomTemplatesActivity activity;
	final TemplateEntry template;
	TemplateDeleteListener(CustomTemplatesActivity activity, TemplateEntry template) {
		this.activity = activity;
		this.template = template;
	}
	
	public void onClick(DialogInterface dialog, int id) {
		activity.deleteTemplate(template.index);
	}
}
