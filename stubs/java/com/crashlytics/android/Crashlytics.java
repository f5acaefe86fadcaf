// Stand-in for the Crashlytics crash reporting service, which is not served here:
// what the app reports goes to the Android log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

	private static final String TAG = "Crashlytics";

	public static void logException(Throwable throwable) {
		Log.e(TAG, "logged exception", throwable);
	}

	public static void log(String message) {
		Log.i(TAG, message);
	}
}
