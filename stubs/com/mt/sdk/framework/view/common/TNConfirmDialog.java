/* Stand-in for the maker's framework (outside code): an OK / Cancel message dialog. */
package com.mt.sdk.framework.view.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public final class TNConfirmDialog {
    private TNConfirmDialog() {
    }

    /**
     * Shows the message with OK (onConfirm) and Cancel (onCancel). When cancelable, the back key
     * also counts as onCancel. Returns null, showing nothing, if the activity is null or finishing.
     */
    public static AlertDialog show(Activity activity, String message, boolean cancelable,
            final ConfirmCallback callback) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (callback != null) {
                            callback.onConfirm();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }

    public interface ConfirmCallback {
        void onConfirm();

        void onCancel();
    }
}
