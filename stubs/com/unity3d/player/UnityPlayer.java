// Stand-in for the Unity engine's player: the plug-ins find it by reflection. Each message is
// written as one log line, so that what Unity would receive shows.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + ": " + message);
    }
}
