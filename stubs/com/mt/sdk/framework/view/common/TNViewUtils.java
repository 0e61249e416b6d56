/* Stand-in for the maker's framework (outside code): shortcuts for the SDK's message dialogs. */
package com.mt.sdk.framework.view.common;

import android.app.Activity;

public final class TNViewUtils {
    private TNViewUtils() {
    }

    public static void showConfirmDialog(Activity activity, String message, boolean cancelable,
            TNConfirmDialog.ConfirmCallback callback) {
        TNConfirmDialog.show(activity, message, cancelable, callback);
    }

    public static void showTipsConfirm(Activity activity, String message,
            TNTipsDialog.TipsConfirmCallback callback) {
        TNTipsDialog.show(activity, message, callback);
    }
}
