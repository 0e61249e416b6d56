/*
 * Shows a splash dialog and calls the startup callback from the dialog's dismiss listener; a
 * main-looper timer dismisses the dialog after 1.5 seconds if it is still showing. The busy flag
 * is static, so it is shared by every StartupHelper instance.
 */
package com.mt.sdk.oversea.sdk.payment;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mt.sdk.oversea.sdk.dialog.SplashDialog;

/**
 * Shows the splash for a short while, then reports the start. While one start runs (until the
 * init result clears the busy flag) a second start does nothing.
 */
public class StartupHelper {
    private static final long SPLASH_MILLIS = 1500;

    /**
     * Read and written only under the class lock, through setBusy and takeBusy.
     */
    private static boolean busy = false;

    /**
     * The only way to clear the flag: until it is called with false, every later start returns at
     * once and shows nothing.
     */
    public static synchronized void setBusy(boolean busy) {
        StartupHelper.busy = busy;
    }

    /**
     * Test and set happen in one synchronized step, so two concurrent starts cannot both pass.
     */
    private static synchronized boolean takeBusy() {
        if (busy) {
            return false;
        }
        busy = true;
        return true;
    }

    public void start(Activity activity, final StartupCallback callback) {
        if (!takeBusy()) {
            return;
        }
        // The start is reported from the dialog's dismiss listener, not from the timer.
        final SplashDialog splash = new SplashDialog(activity, new SplashDialog.DismissListener() {
            @Override
            public void onDismissed() {
                callback.onStartup();
            }
        });
        splash.show();
        // The handler uses the main looper whatever thread calls start, and the isShowing check
        // skips dismiss when the dialog is already gone after 1500 ms.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (splash.isShowing()) {
                    splash.dismiss();
                }
            }
        }, SPLASH_MILLIS);
    }

    public interface StartupCallback {
        void onStartup();
    }
}
