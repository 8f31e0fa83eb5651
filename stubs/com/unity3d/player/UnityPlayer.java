// Stand-in for Unity's player (Unity itself is not rebuilt here): only the members the plug-in uses.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Hands the message to the game's script; here it goes to the Android log, tag "Unity". */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + ": " + message);
    }
}
