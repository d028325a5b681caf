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
	 * Marks the form modified, removes the confirmed product, then refreshes the list and the total.
	 */
	public void onClick(DialogInterface dialog, int which)
	{
		activity.reloadPending = true;
		activity.removeProduct(value);
		activity.clearTaskUpdated();
		activity.updateTotal();
		dialog.dismiss();
        
	}
}
