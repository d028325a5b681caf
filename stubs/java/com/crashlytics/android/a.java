// Stand-in for an obfuscated Crashlytics SDK class (com.crashlytics.android.a) as the app calls it:
// a(String) logs a message, a(Throwable) logs an exception. Both go to android.util.Log.
package com.crashlytics.android;

import android.util.Log;

public class a {
	private static final String TAG = "Crashlytics";

	public static void a(String message) {
		Log.i(TAG, message);
	}

	public static void a(Throwable throwable) {
		Crashlytics.logException(throwable);
	}
}
