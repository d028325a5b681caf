package com.gartedex.aclient.documents.reg_form;

import android.content.DialogInterface;

class ApplyDialogListener  implements DialogInterface.OnClickListener
{
	final RegFormActivity activity;
    final String value;
	
	ApplyDialogListener(RegFormActivity regFormActivity, String value)
	{
		this.activity = regFormActivity;
        this.value = value;
	}
	
	/**
	 * Marks the form modified before applying the value, then refreshes the list and the summary.
	 */
	public void onClick(DialogInterface dialog, int which)
	{
		activity.modified = true;
		activity.applyValue(value);
		activity.refreshList();
		activity.updateSummary();
		dialog.dismiss();
        
	}
}
