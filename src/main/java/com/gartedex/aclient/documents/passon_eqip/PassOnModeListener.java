/*
 * Switches to mode 1 when passOnRadio is tapped. With no changed item and no stored rows the
 * switch is immediate; otherwise a dialog hands the choice to ModeChangeConfirmListener or
 * ModeChangeCancelListener.
 */
package com.gartedex.aclient.documents.passon_eqip;

import android.app.AlertDialog;
import android.view.View;

class PassOnModeListener implements View.OnClickListener {
	final PassOnEqipActivity activity;

	PassOnModeListener(PassOnEqipActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.mode == 1)
			return;
		
		if (!activity.hasSelection() && !activity.reloadPending) {
			activity.mode = 1;
			activity.clearTaskUpdated();
		} else {
			AlertDialog.Builder ab = new AlertDialog.Builder(activity);
			ab.setMessage("Все изменения будут отменены?");
			ab.setCancelable(true);
			ab.setPositiveButton("Ок", new ModeChangeConfirmListener(activity, 1));
			ab.setNegativeButton("Отмена", new ModeChangeCancelListener(activity));
			ab.create().show();
		}
	}
}
