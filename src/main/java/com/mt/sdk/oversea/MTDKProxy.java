/*
 * A lazily created singleton that implements TNInterface by passing every call, with its arguments
 * unchanged, to the single MTSdkImpl it owns, and returning that object's answer for sdkGetConfig.
 * It adds no checks, threading or state of its own, so null handling and the order in which init,
 * login, pay and the lifecycle hooks must be called are decided by MTSdkImpl. Because every method
 * goes to the same MTSdkImpl, state kept there by one call is seen by the next.
 */
package com.mt.sdk.oversea;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.mt.sdk.oversea.api.TNCallback;
import com.mt.sdk.oversea.api.TNInterface;
import com.mt.sdk.oversea.api.TNPayInfo;
import com.mt.sdk.oversea.sdk.MTSdkImpl;

/**
 * The SDK's front for the game: one instance, which hands every call to one MTSdkImpl.
 */
public class MTDKProxy implements TNInterface {
    private static MTDKProxy instance;

    /**
     * Created with the proxy and never replaced, so the whole process shares one MTSdkImpl through
     * getInstance.
     */
    private final MTSdkImpl sdk = new MTSdkImpl();

    private MTDKProxy() {
    }

    /**
     * The class lock makes two threads that call this first get the same proxy, instead of two
     * proxies with separate MTSdkImpl state.
     */
    public static synchronized MTDKProxy getInstance() {
        if (instance == null) {
            instance = new MTDKProxy();
        }
        return instance;
    }

    @Override
    public void sdkInit(Activity activity, String productId, TNCallback callback) {
        sdk.sdkInit(activity, productId, callback);
    }

    @Override
    public void sdkLogin(Activity activity, TNCallback callback) {
        sdk.sdkLogin(activity, callback);
    }

    @Override
    public void sdkSwitchAccount(Activity activity, TNCallback callback) {
        sdk.sdkSwitchAccount(activity, callback);
    }

    @Override
    public void sdkPay(Activity activity, TNPayInfo tnPayInfo, TNCallback callback) {
        sdk.sdkPay(activity, tnPayInfo, callback);
    }

    @Override
    public void sdkGameExit(Activity activity, TNCallback callback) {
        sdk.sdkGameExit(activity, callback);
    }

    @Override
    public String sdkGetConfig(Activity activity) {
        return sdk.sdkGetConfig(activity);
    }

    @Override
    public void sdkBindAccount(Activity activity, String playUserId, TNCallback callback) {
        sdk.sdkBindAccount(activity, playUserId, callback);
    }

    @Override
    public void sdkOnCreate(Activity activity) {
        sdk.sdkOnCreate(activity);
    }

    @Override
    public void sdkOnStart(Activity activity) {
        sdk.sdkOnStart(activity);
    }

    @Override
    public void sdkOnRestart(Activity activity) {
        sdk.sdkOnRestart(activity);
    }

    @Override
    public void sdkOnResume(Activity activity) {
        sdk.sdkOnResume(activity);
    }

    @Override
    public void sdkOnPause(Activity activity) {
        sdk.sdkOnPause(activity);
    }

    @Override
    public void sdkOnStop(Activity activity) {
        sdk.sdkOnStop(activity);
    }

    @Override
    public void sdkOnDestroy(Activity activity) {
        sdk.sdkOnDestroy(activity);
    }

    @Override
    public void sdkOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Every activity result is passed on unfiltered, whatever its request code.
        sdk.sdkOnActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void sdkOnNewIntent(Activity activity, Intent intent) {
        sdk.sdkOnNewIntent(activity, intent);
    }

    @Override
    public void sdkOnConfigurationChanged(Activity activity, Configuration configuration) {
        sdk.sdkOnConfigurationChanged(activity, configuration);
    }
}
