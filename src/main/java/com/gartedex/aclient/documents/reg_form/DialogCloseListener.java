package com.gartedex.aclient.documents.reg_form;

import android.content.DialogInterface;

class DialogCloseListener implements DialogInterface.OnClickListener
{
	final RegFormActivity activity;
	
	DialogCloseListener(RegFormActivity regFormActivity)
	{
		activity = regFormActivity;
		
	}
	
	/**
	 * A dialog button that closes the form through closeForm.
	 */
	public void onClick(DialogInterface dialog, int which)
	{
		activity.closeForm();
		
	}
}
