/*
 * Opens the activity's unpaid-debts dialog when the documents button is tapped.
 */
package com.gartedex.aclient.documents.payment;

import android.view.View;

class DocumentsClickListener implements View.OnClickListener {

	final PaymentActivity activity;

	@Override
	public void onClick(View view) {
		activity.showDebtsDialog();
	}

	DocumentsClickListener(PaymentActivity paymentactivity) {
		activity = paymentactivity;
	}
}
