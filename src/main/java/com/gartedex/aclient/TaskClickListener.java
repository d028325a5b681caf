/*
 * Click handler that shows the task's delivery addresses and does nothing while the activity is
 * read-only.
 */
package com.gartedex.aclient;

import android.view.View;

class TaskClickListener implements View.OnClickListener {
    final TaskActivity activity;

    public void onClick(View view) {
        if (this.activity.readOnly) {
            return;
        }
        this.activity.showDeliveryAddresses();
    }

    TaskClickListener(TaskActivity taskActivity) {
        this.activity = taskActivity;
    }
}
