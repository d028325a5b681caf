/*
 * Runs when the user backs out of a mode change: mode is still unchanged, so re-checking the radio
 * button that matches it undoes the tapped one.
 */
package com.gartedex.aclient.documents.passon_eqip;

import android.content.DialogInterface;
import android.widget.RadioButton;

class ModeChangeCancelListener implements DialogInterface.OnClickListener {
	final PassOnEqipActivity activity;
	
	ModeChangeCancelListener(PassOnEqipActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {			
		RadioButton defaultButton = activity.mode == 1 ? activity.passOnRadio : activity.returnRadio;
		defaultButton.setChecked(true);
	}
}
