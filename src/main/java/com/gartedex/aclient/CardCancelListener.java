/*
 * Returns the customer card screen to its non-edit mode by calling setMode(false) on each click.
 */
package com.gartedex.aclient;

import android.view.View;

class CardCancelListener implements View.OnClickListener {
		final CustomersCardActivity activity;

		CardCancelListener(CustomersCardActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.setMode(false);
		}
	}
