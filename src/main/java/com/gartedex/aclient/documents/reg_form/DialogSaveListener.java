package com.gartedex.aclient.documents.reg_form;

import android.content.DialogInterface;

class DialogSaveListener implements DialogInterface.OnClickListener
{
	final RegFormActivity activity;
	
	DialogSaveListener(RegFormActivity regFormActivity)
	{
		activity = regFormActivity;
		
	}
	
	/**
	 * A dialog button that saves the form through saveForm.
	 */
	public void onClick(DialogInterface dialog, int which)
	{
		activity.saveForm();
		
	}
}
