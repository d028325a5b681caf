/*
 * Handles a pick in the request type dialog: the chosen index maps into the parallel values and
 * labels lists, the value becomes the activity's selected type, and the action bar title is set to
 * the document name plus label before applySelectedType runs.
 */
package com.gartedex.aclient.documents.request;

import android.content.DialogInterface;
import android.util.Log;

import com.gartedex.aclient.DocumentLabels;

import java.util.ArrayList;

class RequestTypeSelectListener implements DialogInterface.OnClickListener {
	final RequestActivity activity;
	final ArrayList values;
	final ArrayList labels;

	RequestTypeSelectListener(RequestActivity activity, ArrayList values, ArrayList labels) {
		this.activity = activity;
		this.values = values;
		this.labels = labels;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.selectedType = (Integer) values.get(which);
		Log.v("RequestActivity", "select type " + activity.selectedType);
		if (activity.getActionBar() != null) {
			String docName;
			// The approve and previously variants share the plain request name; e.g.
			// request_approve with label X titles as the request name followed by ": X".
			if ("request_approve".equals(activity.documentType) ||
					"request_previously".equals(activity.documentType))
				docName = DocumentLabels.getDocumentName(activity.getBaseContext(), "request", true);
			else
				docName = DocumentLabels.getDocumentName(activity.getBaseContext(), activity.documentType, true);
			activity.getActionBar().setTitle(docName + ": " + labels.get(which));
		}
		activity.applySelectedType();
	}
}
