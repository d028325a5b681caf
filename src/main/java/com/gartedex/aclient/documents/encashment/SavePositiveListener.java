/*
 * Handles the "Да" button of the back-press prompt: runs reloadDocument, which reads the form,
 * checks the collector and saves.
 */
package com.gartedex.aclient.documents.encashment;

import android.content.DialogInterface;

class SavePositiveListener implements DialogInterface.OnClickListener {
	final EncashmentActivity activity;

	SavePositiveListener(EncashmentActivity activity) {
		this.activity = activity;
	}


	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.reloadDocument();
	}
	
}
