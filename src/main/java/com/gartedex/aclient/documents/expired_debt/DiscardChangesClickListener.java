/*
 * Handles the "Нет" button of the dialog built in MatchingExpiredDebtActivity.onBackPressed by
 * calling saveAndFinish on the activity passed to the constructor.
 */
package com.gartedex.aclient.documents.expired_debt;

import android.content.DialogInterface;

class DiscardChangesClickListener implements DialogInterface.OnClickListener {
    final MatchingExpiredDebtActivity activity;

    DiscardChangesClickListener(MatchingExpiredDebtActivity matchingExpiredDebtActivity) {
        activity = matchingExpiredDebtActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.saveAndFinish();
    }
}
