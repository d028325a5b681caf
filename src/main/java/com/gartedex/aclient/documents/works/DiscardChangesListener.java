/*
 * Neutral button of the works screen's back-press prompt; it takes the same saveAndFinish path as
 * a back press without pending changes.
 */
package com.gartedex.aclient.documents.works;

import android.content.DialogInterface;

class DiscardChangesListener implements DialogInterface.OnClickListener {
	final WorksActivity activity;
	
	DiscardChangesListener(WorksActivity activity) {
		this.activity = activity;
	}
	
    @Override
	public void onClick(DialogInterface dialog, int which) {
		activity.saveAndFinish();
	}
	
}
