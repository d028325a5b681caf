// Stand-in for Google Play services' tasks API (play-services-tasks, served only on Google's own
// repository): the listener a Task calls on the main thread once it is complete.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
	void onComplete(Task<TResult> task);
}
