/*
 * Applies a confirmed mode change. When reloadPending is set, the document's stored item rows are
 * deleted and the flag cleared first, so the following clearTaskUpdated call no longer finds them.
 */
package com.gartedex.aclient.documents.passon_eqip;

import android.content.DialogInterface;

class ModeChangeConfirmListener implements DialogInterface.OnClickListener {
	final PassOnEqipActivity activity;
	final int mode;
	
	ModeChangeConfirmListener(PassOnEqipActivity activity, int mode) {
		this.activity = activity;
		this.mode = mode;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (activity.reloadPending) {
			activity.cancelEdits(true);
			activity.reloadPending = false;
		}
		
		activity.mode = mode;
		activity.clearTaskUpdated();
	}
}
