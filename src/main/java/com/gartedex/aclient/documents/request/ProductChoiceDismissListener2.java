/*
 * Finishes the product choice activity when the dialog button it is attached to is pressed,
 * whichever button index is passed.
 */
package com.gartedex.aclient.documents.request;

import android.content.DialogInterface;

class ProductChoiceDismissListener2 implements DialogInterface.OnClickListener {
	final ProductChoiceActivity activity;

	ProductChoiceDismissListener2(ProductChoiceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
