/*
 * Flips whether the visit plan filter is applied, shows the new state on the filter button and
 * reloads the plan; without a filter object, the click does nothing.
 */
package com.gartedex.aclient;

import android.view.View;

class VisitPlanToggleListener implements View.OnClickListener {

    final VisitPlanActivity activity;

    VisitPlanToggleListener(VisitPlanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.filter != null) {
            activity.filter.filterActive = !activity.filter.filterActive;
            activity.useFilterButton.setSelected(activity.filter.filterActive);
            activity.reload();
        }
    }

}
