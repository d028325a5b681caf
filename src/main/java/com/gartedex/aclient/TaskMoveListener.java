/*
 * On click, saves the activity's pending changes, then opens a new TaskActivity for the same
 * customer, address, comment, subject and type. The current task is passed as parent with action
 * "move", and the result returns under request code 3000.
 */
package com.gartedex.aclient;

import android.content.Intent;
import android.view.View;

import java.util.Calendar;

class TaskMoveListener implements View.OnClickListener {

    final TaskActivity activity;

    TaskMoveListener(TaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.collectChanges();
        Calendar nets_date = Calendar.getInstance();
        // Calendar.add rolls over month and year ends, so 31 December becomes 1 January of the
        // next year; the current time of day is kept.
        nets_date.add(Calendar.DAY_OF_YEAR, 1);
        Intent intent = new Intent(view.getContext(), TaskActivity.class);
        intent.putExtra("date", nets_date.getTimeInMillis());
        intent.putExtra("id_customer", activity.customerId);
        intent.putExtra("id_address", activity.addressId);
        intent.putExtra("customerName", activity.customerName);
        intent.putExtra("addressName", activity.addressName);
        intent.putExtra("comment", activity.task.comment);
        intent.putExtra("subject", activity.task.subject);
        intent.putExtra("task_type", activity.task.taskType);
        intent.putExtra("id_parent_task", activity.taskId);
        intent.putExtra("action", "move");
        activity.startActivityForResult(intent, 3000);
    }

}
