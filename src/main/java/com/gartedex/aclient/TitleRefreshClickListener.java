/*
 * Click handler that hides the clicked view and starts a SendReportTask from the view's context
 * with no arguments.
 */
package com.gartedex.aclient;

import android.view.View;

class TitleRefreshClickListener implements View.OnClickListener {

    TitleRefreshClickListener(TitleActivity titleActivity) {
    }

    public void onClick(View view) {
        view.setVisibility(View.GONE);
        new SendReportTask(view.getContext()).execute(new String[0]);
    }
}
