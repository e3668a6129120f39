// Stand-in for the Crashlytics SDK, which no registry here serves: records start, each log
// line and each exception, with its stack trace, in the Android log.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void start(Context context) {
        Log.i(TAG, "start " + context);
    }

    public static void log(String msg) {
        Log.i(TAG, "log " + msg);
    }

    public static void logException(Throwable throwable) {
        Log.i(TAG, "logException " + throwable.getMessage(), throwable);
    }
}
