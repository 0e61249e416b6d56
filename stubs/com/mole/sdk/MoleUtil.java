/*
 * Stand-in for the Mole Unity bridge (outside code). SendUnityEvent stands in for Unity: it logs
 * the event with its JSON under the tag "Unity", where the host reads it.
 */
package com.mole.sdk;

import android.util.Log;

public class MoleUtil {
    public static final String UNITY_TAG = "Unity";

    public static void SendUnityEvent(String event, String json) {
        Log.i(UNITY_TAG, event + " " + json);
    }
}
