/*
 * Dialog button handler bound to the form activity; whichever button it is attached to, a click
 * only calls reloadDocument.
 */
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
	 * The "Да" button: saves the document through reloadDocument.
	 */
	public void onClick(DialogInterface dialog, int which)
	{
		activity.reloadDocument();
		
	}
}
