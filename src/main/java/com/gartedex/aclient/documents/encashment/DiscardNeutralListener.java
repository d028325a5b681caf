/*
 * Handles the "Нет" button of the back-press save prompt: leaves without saving, closing the
 * activity with RESULT_CANCELED through saveAndFinish.
 */
package com.gartedex.aclient.documents.encashment;

import android.app.Activity;
import android.content.DialogInterface;

class DiscardNeutralListener implements DialogInterface.OnClickListener {
	final EncashmentActivity activity;

	DiscardNeutralListener(EncashmentActivity activity) {
		this.activity = activity;
	}


	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.setResult(Activity.RESULT_CANCELED);
		activity.saveAndFinish();
	}
	
}
