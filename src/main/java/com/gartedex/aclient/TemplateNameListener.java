/*
 * Dialog button handler that passes the text typed into the given EditText to the activity's
 * insertTemplate, whichever button was pressed.
 */
package com.gartedex.aclient;

import android.content.DialogInterface;
import android.widget.EditText;

class TemplateNameListener implements DialogInterface.OnClickListener {
	final CustomTemplatesActivity activity;
	final EditText text;

	TemplateNameListener(CustomTemplatesActivity activity, EditText view) {
		this.activity = activity;
		this.text = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String s = text.getText().toString();
		activity.insertTemplate(s);
	}
}
