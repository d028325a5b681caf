package com.gartedex.aclient;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

/**
 * The task form's address button: picks another address of the task's customer, or a customer
 * and address when the task has none (request 6000).
 */
class TaskOpenListener implements View.OnClickListener {
    final TaskActivity activity;

    TaskOpenListener(TaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, CustomerSelectActivity.class);
        if (TextUtils.isEmpty(activity.customerId))
            intent.putExtra("document_type", "tasks");
        else
            intent.putExtra("id_customer", activity.customerId);
        activity.startActivityForResult(intent, 6000);
    }
}
