/*
 * Toggles the filter flag on the missed-tasks screen, syncs the two toggle buttons with the filter
 * state and refreshes the status label.
 */
package com.gartedex.aclient;

import android.view.View;

class FilterToggleClickListener implements View.OnClickListener {
    final TasksMissedActivity activity;

    FilterToggleClickListener(TasksMissedActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        TasksFilterState filter = this.activity.filter;
        filter.filterActive = !filter.filterActive;
        // Turning the filter on clears filterMissed, so after this click the two flags are not
        // both set; turning the filter off leaves filterMissed unchanged.
        if (this.activity.filter.filterActive) {
            this.activity.filter.filterMissed = false;
        }

        TasksMissedActivity current = this.activity;
        current.filterButton.setSelected(current.filter.filterActive);
        current = this.activity;
        current.statusesButton.setSelected(current.filter.filterMissed);
        this.activity.updateStatusLabel();
    }
}
