/*
 * Handles the "Да" button of the dialog built in MatchingExpiredDebtActivity.onBackPressed by
 * calling reloadDocument on the activity it was constructed with.
 */
package com.gartedex.aclient.documents.expired_debt;

import android.content.DialogInterface;

class SaveChangesClickListener implements DialogInterface.OnClickListener {

    final MatchingExpiredDebtActivity activity;

    SaveChangesClickListener(MatchingExpiredDebtActivity matchingExpiredDebtActivity) {
        activity = matchingExpiredDebtActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.reloadDocument();
    }
}
