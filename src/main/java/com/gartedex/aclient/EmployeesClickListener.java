/*
 * Click handler that opens EmployeesListActivity from the task activity with request code 3100, so
 * the result comes back to the task activity's onActivityResult under that code.
 */
package com.gartedex.aclient;

import android.content.Intent;
import android.view.View;

import com.gartedex.aclient.documents.dt_sheet.EmployeesListActivity;

class EmployeesClickListener implements View.OnClickListener {
    final TaskActivity activity;

    EmployeesClickListener(TaskActivity taskActivity) {
        activity = taskActivity;
    }

    public void onClick(View view) {
        activity.startActivityForResult(new Intent(view.getContext(), EmployeesListActivity.class), 3100);
    }
}
