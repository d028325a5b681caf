package com.gartedex.aclient;

import android.view.View;

/**
 * The task form's cancel button: closes it without saving, as the menu's cancel does.
 */
class FinishTaskListener implements View.OnClickListener {
    final TaskActivity activity;

    FinishTaskListener(TaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
