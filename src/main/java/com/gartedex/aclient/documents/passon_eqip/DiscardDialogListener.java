/*
 * Handles the "No" button of the back-press prompt by calling saveAndFinish, which deletes a new
 * document's header and closes the screen.
 */
package com.gartedex.aclient.documents.passon_eqip;

import android.content.DialogInterface;

class DiscardDialogListener implements DialogInterface.OnClickListener {
	final PassOnEqipActivity activity;
	
	DiscardDialogListener(PassOnEqipActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.saveAndFinish();
	}
}
