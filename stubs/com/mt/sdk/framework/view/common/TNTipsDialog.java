/* Stand-in for the maker's framework (outside code): a single-button tip dialog. */
package com.mt.sdk.framework.view.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public final class TNTipsDialog {
    private TNTipsDialog() {
    }

    /**
     * Shows the message with one OK button (onConfirm); it cannot be cancelled. Returns null,
     * showing nothing, if the activity is null or finishing.
     */
    public static AlertDialog show(Activity activity, String message, final TipsConfirmCallback callback) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (callback != null) {
                            callback.onConfirm();
                        }
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }

    public interface TipsConfirmCallback {
        void onConfirm();
    }
}
