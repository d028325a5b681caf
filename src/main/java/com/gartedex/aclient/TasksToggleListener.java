/*
 * Switches grouping by user on or off. Turning it on clears grouping by client, so both are not on
 * after this click. Turning it off leaves grouping by client as it was.
 */
package com.gartedex.aclient;

import android.view.View;

class TasksToggleListener implements View.OnClickListener {

    final TasksActivity activity;

    TasksToggleListener(TasksActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.filter.groupUserMode = !activity.filter.groupUserMode;
        if (activity.filter.groupUserMode)
            activity.filter.groupMode = false;
        activity.clientGroupButton.setSelected(activity.filter.groupMode);
        activity.userGroupButton.setSelected(activity.filter.groupUserMode);
        // The flat list shows only when neither grouping is on; for example, turning user grouping
        // off while client grouping is off shows the task list and hides the group list.
        activity.taskList.setVisibility(!activity.filter.groupMode
                && !activity.filter.groupUserMode ? View.VISIBLE : View.GONE);
        activity.groupList.setVisibility(activity.filter.groupMode
                || activity.filter.groupUserMode ? View.VISIBLE : View.GONE);
        activity.refresh2(true);
    }

}
