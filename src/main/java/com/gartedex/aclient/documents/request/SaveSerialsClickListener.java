/*
 * Save button handler that calls SerialsSellActivity.saveMyChanges for its activity, with false as
 * the second argument.
 */
package com.gartedex.aclient.documents.request;

import android.view.View;

/** Save changes handler **/
class SaveSerialsClickListener implements View.OnClickListener {
	final SerialsSellActivity activity;

	SaveSerialsClickListener(SerialsSellActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		SerialsSellActivity.saveMyChanges(activity, false);
	}
}
