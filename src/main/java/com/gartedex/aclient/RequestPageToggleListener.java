/*
 * Toggles the request page filter on click and mirrors the new state in the container's selected
 * state. It reloads only when at least one of the not-sent, on-date or sent options is on; with no
 * filter object, nothing happens.
 */
package com.gartedex.aclient;

import android.view.View;

class RequestPageToggleListener implements View.OnClickListener {

    final RequestPageActivity activity;

    RequestPageToggleListener(RequestPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.filter != null) {
            activity.filter.filterActive = !activity.filter.filterActive;
            activity.container.setSelected(activity.filter.filterActive);
            if (activity.filter.showNotSend
                    || activity.filter.showOnDate
                    || activity.filter.showSend) {
                activity.runLoadTask();
            }
        }
    }

}
