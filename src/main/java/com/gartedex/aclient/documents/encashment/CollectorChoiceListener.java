/*
 * Handles a pick in the collector dialog. The two lists are filled in the same loop, so the tapped
 * index selects both the id and the matching name.
 */
package com.gartedex.aclient.documents.encashment;

import android.content.DialogInterface;

import java.util.ArrayList;

class CollectorChoiceListener implements DialogInterface.OnClickListener {
	final EncashmentActivity activity;
	final ArrayList collectorIds;
	final ArrayList collectorNames;

	CollectorChoiceListener(EncashmentActivity activity, ArrayList collectorIds,
			 ArrayList collectorNames) {
		this.activity = activity;
		this.collectorIds = collectorIds;
		this.collectorNames = collectorNames;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		String id = (String) collectorIds.get(which);
		// Picking the current collector again changes nothing. Otherwise the id goes into the item
		// and the name into the view, from which readForm later copies it.
		if (!id.equals(activity.encashment.collectorId)) {
			activity.encashment.collectorId = id;
			activity.collectorNameView.setText((CharSequence) collectorNames.get(which));
		}
	}
}
