package com.gartedex.aclient.documents.works;

import android.content.DialogInterface;

class SaveChangesListener implements DialogInterface.OnClickListener {
	final WorksActivity activity;
	
	SaveChangesListener(WorksActivity activity) {
		this.activity = activity;
	}
	
    @Override
	public void onClick(DialogInterface dialog, int which) {
		// Yes in the back-press prompt: saves through reloadDocument.
		activity.reloadDocument();
	}
}
