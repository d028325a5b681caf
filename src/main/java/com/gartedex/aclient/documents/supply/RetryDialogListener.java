/*
 * Dialog button handler that closes the dialog and applies the stored position and flag again
 * without saving first, unlike ItemSelectDialogListener.
 */
package com.gartedex.aclient.documents.supply;

import android.content.DialogInterface;

class RetryDialogListener implements DialogInterface.OnClickListener {
	
	final SerialsSupplyActivity activity;
	final int position;
	final boolean flag;
	
	RetryDialogListener(SerialsSupplyActivity activity, int position, boolean flag) {		
		this.activity = activity;
		this.position = position;
		this.flag = flag;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.applyMode(position, flag);
	}
}
