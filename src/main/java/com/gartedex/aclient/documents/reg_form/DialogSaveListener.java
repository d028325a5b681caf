/*
 * Dialog button handler bound to the form activity; a click calls saveAndFinish and nothing else,
 * ignoring the button index.
 */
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
	 * The "Нет" button: leaves without saving through saveAndFinish.
	 */
	public void onClick(DialogInterface dialog, int which)
	{
		activity.saveAndFinish();
		
	}
}
