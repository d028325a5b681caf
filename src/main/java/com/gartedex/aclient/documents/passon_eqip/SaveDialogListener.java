/*
 * Handles the "Yes" button of the back-press prompt by calling reloadDocument, as the save menu
 * item does.
 */
package com.gartedex.aclient.documents.passon_eqip;

import android.content.DialogInterface;

class SaveDialogListener implements DialogInterface.OnClickListener {
	final PassOnEqipActivity activity;
	
	SaveDialogListener(PassOnEqipActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.reloadDocument();
	}
}
