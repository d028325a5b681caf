/*
 * Sends any click on its view to the request page activity's handleButtonClick.
 */
package com.gartedex.aclient;

import android.view.View;

class RequestPageClickListener implements View.OnClickListener {
		final RequestPageActivity activity;

		RequestPageClickListener(RequestPageActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.handleButtonClick();
		}
	}
