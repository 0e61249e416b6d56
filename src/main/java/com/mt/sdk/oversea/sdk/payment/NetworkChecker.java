/*
 * Runs a callback once network access is confirmed: if the device is already connected it calls
 * onNetworkAvailable at once, otherwise it shows a tips dialog and checks again when the user
 * confirms.
 */
package com.mt.sdk.oversea.sdk.payment;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.mt.sdk.framework.utils.NetworkUtils;
import com.mt.sdk.framework.view.common.TNTipsDialog;
import com.mt.sdk.framework.view.common.TNViewUtils;

public class NetworkChecker {
    public static void checkNetwork(Activity activity, @NonNull final NetworkCallback callback) {
        if (NetworkUtils.isConnected()) {
            callback.onNetworkAvailable();
            return;
        }

        // Connectivity is tested again only on confirm, so the callback gets exactly one of its
        // two methods, and nothing at all if the dialog is never confirmed.
        TNViewUtils.showTipsConfirm(activity, "网络异常，请检查网络设置！", new TNTipsDialog.TipsConfirmCallback() {
            @Override
            public void onConfirm() {
                if (NetworkUtils.isConnected()) {
                    callback.onNetworkAvailable();
                } else {
                    callback.onNetworkUnavailable();
                }
            }
        });
    }

    public interface NetworkCallback {
        void onNetworkAvailable();

        void onNetworkUnavailable();
    }
}
