/*
 * Opens the documents screen for the matching_expired_debt type with the activity's recordId as
 * id_record, then marks the app session active.
 */
package com.gartedex.aclient.reports;

import android.content.Intent;
import android.view.View;

import com.gartedex.aclient.AClientApp;
import com.gartedex.aclient.documents.DocumentsActivity;

class OpenDocumentsClickListener  implements View.OnClickListener {
    final ExpiredDebtReportActivity activity;

    OpenDocumentsClickListener(ExpiredDebtReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = DocumentsActivity.createDocumentIntent(v.getContext(), "matching_expired_debt");
        intent.putExtra("id_record", activity.recordId);
        // The screen is started with request code 0, so its result comes back to the activity's
        // onActivityResult.
        activity.startActivityForResult(intent, 0);
        ((AClientApp) activity.getApplication()).getSession().markActive();
    }
}
