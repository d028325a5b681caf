// Stand-in for the Crashlytics SDK (com.crashlytics.sdk.android:crashlytics, no longer served):
// only the member the app calls. It reports nothing to a server; it writes the exception to the log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
	private static final String TAG = "Crashlytics";

	public static void logException(Throwable throwable) {
		Log.e(TAG, "logException", throwable);
	}
}
