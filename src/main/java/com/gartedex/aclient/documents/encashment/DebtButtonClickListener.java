/*
 * Opens the unpaid-documents dialog when the documents button is tapped.
 */
package com.gartedex.aclient.documents.encashment;

import android.view.View;

class DebtButtonClickListener implements View.OnClickListener {
    final EncashmentActivity activity;

    DebtButtonClickListener(EncashmentActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(View v) {
        activity.showDebtDialog();
    }
}
