/*
 * Completion callback for a Play services task that refreshes the request page's summary text
 * whatever the task's outcome.
 */
package com.gartedex.aclient;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class RequestPageCompleteListener implements OnCompleteListener {
	final RequestPageActivity activity;
	RequestPageCompleteListener(RequestPageActivity activity) {
		this.activity = activity;
	}
	
	@SuppressWarnings("unchecked")
	public void onComplete(Task task) {
		activity.updateSummaryText();
	}
}
