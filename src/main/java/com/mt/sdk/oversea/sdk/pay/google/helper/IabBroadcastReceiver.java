/*
 * Forwards every broadcast it receives to the listener given at construction, without checking the
 * intent's action. PURCHASES_UPDATED_ACTION is the action this receiver is meant to be registered
 * for.
 */
package com.mt.sdk.oversea.sdk.pay.google.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 接收Google Play购买状态更新广播的广播接收器，
 * 收到广播时通知监听器。
 */
public class IabBroadcastReceiver extends BroadcastReceiver {
    /**
     * Google Play用于通知应用购买
     * 状态变化的广播Action
     */
    public static final String PURCHASES_UPDATED_ACTION = "com.android.vending.billing.PURCHASES_UPDATED";

    /**
     * 由广播接收器调用以提醒有关billing的事件的监听器
     */
    public interface Listener {
        /**
         * 收到广播时调用
         */
        void onReceived();
    }

    private final Listener listener;

    public IabBroadcastReceiver(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null listener turns received broadcasts into no-ops.
        if (listener != null) {
            listener.onReceived();
        }
    }
}
