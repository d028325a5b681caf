/*
 * Forwards a dialog button click to the product image screen's onDialogConfirmed, whichever button
 * index was pressed.
 */
package com.gartedex.aclient;

import android.content.DialogInterface;

class ProductImageDialogListener implements DialogInterface.OnClickListener {
		final ProductImageActivity activity;

		ProductImageDialogListener(ProductImageActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			activity.onDialogConfirmed();
		}
	}
