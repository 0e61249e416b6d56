/*
 * Stand-in for the Mole Unity bridge (outside code): its log.
 */
package com.mole.sdk;

import android.util.Log;

public class MoleLog {
    private static final String TAG = "Mole";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
