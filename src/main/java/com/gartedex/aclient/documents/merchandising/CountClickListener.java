package com.gartedex.aclient.documents.merchandising;

import android.view.View;

/**
 * A tap on the plan (first) or fact (second) count of a row; the row's position is the view's tag.
 */
class CountClickListener implements View.OnClickListener {
	final MerchandisingActivity activity;
	final boolean first;

	CountClickListener(MerchandisingActivity activity, boolean first) {
		this.activity = activity;
		this.first = first;
	}

	@Override
	public void onClick(View v) {
		activity.showCountDialog((Integer) v.getTag(), first);
	}
}
