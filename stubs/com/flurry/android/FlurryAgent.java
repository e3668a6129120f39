// Stand-in for the Flurry analytics SDK: the served versions lack onStartSession(Context, String).
// Records each session start and end, event, timed-event end and error in the Android log.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    /**
     * These four setters do nothing in this stub and leave no log line, unlike the Flurry SDK,
     * where they set the origin, uncaught-exception capture and logging.
     */
    public static void addOrigin(String name, String version) {
    }

    public static void setCaptureUncaughtExceptions(boolean capture) {
    }

    public static void setLogEnabled(boolean enabled) {
    }

    public static void setLogLevel(int level) {
    }

    /**
     * This only writes a log line; unlike the Flurry SDK, no session is opened or reported.
     */
    public static void onStartSession(Context context, String apiKey) {
        Log.i(TAG, "onStartSession " + apiKey);
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "onEndSession");
    }

    public static void logEvent(String eventId) {
        logEvent(eventId, null, false);
    }

    public static void logEvent(String eventId, boolean timed) {
        logEvent(eventId, null, timed);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        logEvent(eventId, parameters, false);
    }

    public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
        Log.i(TAG, "logEvent " + eventId + " " + parameters + (timed ? " timed" : ""));
    }

    public static void endTimedEvent(String eventId) {
        endTimedEvent(eventId, null);
    }

    public static void endTimedEvent(String eventId, Map<String, String> parameters) {
        Log.i(TAG, "endTimedEvent " + eventId + " " + parameters);
    }

    public static void onError(String errorId, String message, String errorClass) {
        Log.i(TAG, "onError " + errorId + " " + message + " " + errorClass);
    }
}
