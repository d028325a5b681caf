// Stand-in for the Crashlytics SDK (com.crashlytics.sdk.android:crashlytics, no longer served):
// only the members the app calls. It reports nothing to a server; it writes the message or the
// exception to the log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
	private static final String TAG = "Crashlytics";

	public static void log(String message) {
		Log.i(TAG, message);
	}

	public static void logException(Throwable throwable) {
		Log.e(TAG, "logException", throwable);
	}
}
