package com.gartedex.aclient.documents.worksheet;

import android.content.DialogInterface;

/** The questionnaire type list: a type opens its parameters, "Отмена" closes the screen. */
class TypeSelectListener implements DialogInterface.OnClickListener {
	final WorksheetActivity activity;

	TypeSelectListener(WorksheetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which < 0) {
			activity.finish();
		} else {
			activity.onTypeSelected(which);
		}
	}
}
