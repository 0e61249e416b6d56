/*
 * Holds the single pending result listener for each operation (init, login, account switch, pay,
 * exit, bind) and delivers bus events to it. MTSdkImpl creates one hub, registers it on the bus,
 * stores the game's callback through a setter and then posts an event. The matching @BusReceiver
 * method logs the event, calls onSuccess or onFail, and clears that slot, so each stored callback
 * fires at most once. An event that arrives when its slot is empty is logged and dropped. Storing
 * a new callback before the previous event arrives replaces the old one, which then never fires.
 */
package com.mt.sdk.oversea.sdk;

import com.kochava.base.Tracker;
import com.mt.sdk.framework.xbus.Bus;
import com.mt.sdk.framework.xbus.annotation.BusReceiver;
import com.mt.sdk.oversea.api.TNCallback;
import com.mt.sdk.oversea.sdk.event.ExitEvent;
import com.mt.sdk.oversea.sdk.event.InitEvent;
import com.mt.sdk.oversea.sdk.event.LoginEvent;
import com.mt.sdk.oversea.sdk.event.PayEvent;
import com.mt.sdk.oversea.sdk.event.AltLoginEvent;
import com.mt.sdk.oversea.sdk.event.BindEvent;
import com.mt.sdk.oversea.sdk.event.SdkEvent;
import com.mt.sdk.oversea.sdk.payment.StartupHelper;

public class CallbackHub {
    private TNCallback initCallback;
    private TNCallback loginCallback;
    private TNCallback switchCallback;
    private TNCallback payCallback;
    private TNCallback exitCallback;
    private TNCallback bindCallback;

    private MTSdkImpl sdk;

    CallbackHub(MTSdkImpl sdk) {
        this.sdk = sdk;
    }

    void setInitCallback(TNCallback initCallback) {
        this.initCallback = initCallback;
    }

    void setLoginCallback(TNCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    void setSwitchCallback(TNCallback switchCallback) {
        this.switchCallback = switchCallback;
    }

    void setPayCallback(TNCallback payCallback) {
        this.payCallback = payCallback;
    }

    void setExitCallback(TNCallback exitCallback) {
        this.exitCallback = exitCallback;
    }

    void setBindCallback(TNCallback bindCallback) {
        this.bindCallback = bindCallback;
    }

    /**
     * Returns this so the hub can be created and registered in one field initializer; no handler
     * receives events before this runs.
     */
    CallbackHub register() {
        Bus.getDefault().register(this);

        return this;
    }

    /**
     * Leaves the bus and drops every pending callback. Within these files it is called after a
     * successful exit, and nothing registers the hub again.
     */
    public void unregister() {
        Bus.getDefault().unregister(this);

        initCallback = null;
        loginCallback = null;
        switchCallback = null;
        payCallback = null;
        exitCallback = null;
        bindCallback = null;
    }

    @BusReceiver
    public void onInitEvent(InitEvent event) {
        MTSdkImpl.log.print("onInitEvent --> " + event.toString());
        if (initCallback == null) {
            return;
        }

        // Calls StartupHelper.setBusy(false) whether init succeeded or failed, but only when an
        // init callback is waiting, since the early return above skips it.
        StartupHelper.setBusy(false);
        if (event.getCode() == SdkEvent.SUCCESS) {
            // Set before onSuccess so that a login call made from inside the game's callback
            // already passes the initialized check.
            MTSdkImpl.setInitialized(true);
            initCallback.onSuccess(event.getData());
        }
        else {
            initCallback.onFail(event.getErrorCode(), event.getErrorMessage());
        }

        initCallback = null;
    }

    @BusReceiver
    public void onLoginEvent(LoginEvent event) {
        MTSdkImpl.log.print("onLoginEvent --> " + event.toString());
        if (loginCallback == null) {
            return;
        }

        if (event.getCode() == SdkEvent.SUCCESS) {
            // Login is marked before the game is notified, so a pay or bind call made inside
            // onSuccess passes the logged-in check. After that, the SDK_Login Tracker event is
            // sent only if the stored login flag is set, and purchases are queried against the
            // Activity saved by sdkInit.
            MTSdkImpl.setLoggedIn(true);
            loginCallback.onSuccess(event.getData());
            if (SdkPrefs.getLoggedIn()) {
                Tracker.sendEvent(new Tracker.Event("SDK_Login"));
            }
            if (sdk != null) {
                sdk.payManager.queryPurchases(MTSdkImpl.getCurrentActivity());
            }
        }
        else {
            loginCallback.onFail(event.getErrorCode(), event.getErrorMessage());
        }

        loginCallback = null;
    }

    @BusReceiver
    public void onSwitchEvent(AltLoginEvent event) {
        MTSdkImpl.log.print("onSwitchEvent --> " + event.toString());
        if (switchCallback == null) {
            return;
        }

        if (event.getCode() == SdkEvent.SUCCESS) {
            // Handled like a login: a successful switch sets the same login flag and triggers the
            // same Tracker event and purchase query.
            MTSdkImpl.setLoggedIn(true);
            switchCallback.onSuccess(event.getData());
            if (SdkPrefs.getLoggedIn()) {
                Tracker.sendEvent(new Tracker.Event("SDK_Login"));
            }
            if (sdk != null) {
                sdk.payManager.queryPurchases(MTSdkImpl.getCurrentActivity());
            }
        }
        else {
            switchCallback.onFail(event.getErrorCode(), event.getErrorMessage());
        }

        switchCallback = null;
    }

    @BusReceiver
    public void onPayEvent(PayEvent event) {
        MTSdkImpl.log.print("onPayEvent --> " + event.toString());
        if (payCallback == null) {
            return;
        }

        if (event.getCode() == SdkEvent.SUCCESS) {
            payCallback.onSuccess(event.getData());
        }
        else {
            payCallback.onFail(event.getErrorCode(), event.getErrorMessage());
        }

        payCallback = null;
    }

    @BusReceiver
    public void onExitEvent(ExitEvent event) {
        MTSdkImpl.log.print("onExitEvent --> " + event.toString());
        if (exitCallback == null) {
            return;
        }

        if (event.getCode() == SdkEvent.SUCCESS) {
            exitCallback.onSuccess(event.getData());
            // A successful exit unregisters the hub, which also nulls every other pending
            // callback. The failure path, such as the user choosing to continue, keeps the hub
            // registered.
            unregister();
        }
        else {
            exitCallback.onFail(event.getErrorCode(), event.getErrorMessage());
        }

        exitCallback = null;
    }

    @BusReceiver
    public void onBindEvent(BindEvent event) {
        MTSdkImpl.log.print("onBindEvent --> " + event.toString());
        if (bindCallback == null) {
            return;
        }

        if (event.getCode() == SdkEvent.SUCCESS) {
            bindCallback.onSuccess(event.getData());
        }
        else {
            bindCallback.onFail(event.getErrorCode(), event.getErrorMessage());
        }

        bindCallback = null;
    }
}
