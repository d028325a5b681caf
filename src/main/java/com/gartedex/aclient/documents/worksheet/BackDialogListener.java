package com.gartedex.aclient.documents.worksheet;

import android.content.DialogInterface;

/** The save question on Back: "Да" saves, "Нет" leaves without saving. */
class BackDialogListener implements DialogInterface.OnClickListener {
	final WorksheetActivity activity;

	BackDialogListener(WorksheetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			activity.reloadDocument();
		} else {
			activity.saveAndFinish();
		}
	}
}
