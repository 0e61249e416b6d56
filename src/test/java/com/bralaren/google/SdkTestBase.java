/*
 * Shared JUnit base run under Robolectric. Before each test it clears static SDK state, starts a
 * fresh SdkServer whose address becomes the request base URL, and registers the billing object for
 * the billing bind intent. Tests then launch MainActivity, drive the SDK, and observe what it
 * sends back through log lines under MoleUtil.UNITY_TAG. unityEvents, count and awaitEvent read
 * those lines as "Name json". waitUntil and settle advance the main looper in 100 ms steps,
 * sleeping briefly so background threads can post their results.
 */
package com.bralaren.google;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.android.vending.billing.BillingServiceStandIn;
import com.mole.sdk.MoleUtil;
import com.mt.sdk.framework.common.ResUtil;
import com.mt.sdk.framework.xbus.Bus;
import com.mt.sdk.oversea.MTDKProxy;
import com.mt.sdk.oversea.http.builder.UrlParamsBuilder;
import com.mt.sdk.oversea.sdk.MTSdkImpl;
import com.mt.sdk.oversea.sdk.SdkPrefs;
import com.mt.sdk.oversea.sdk.account.LoginManager;
import com.mt.sdk.oversea.sdk.login.LoginController;
import com.mt.sdk.oversea.sdk.payment.StartupHelper;
import com.mt.sdk.server.SdkServer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's part for the tests: the server and billing stand-ins, MainActivity, and Unity's side
 * of the bridge (the events that MoleUtil logs).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected SdkServer server;
    protected BillingServiceStandIn billing;
    protected Application app;
    protected Activity activity;

    @Before
    public void startHost() throws Exception {
        // Robolectric keeps static state between tests: each test starts from a new SDK.
        resetStatics(MTDKProxy.class, MTDKProxy.class);
        resetStatics(MTSDKImpl.class, MTSDKImpl.class);
        resetStatics(Bus.class, Bus.class);
        setStatic(LoginController.class, "useAltEvent", false);
        MTSdkImpl.setInitialized(false);
        MTSdkImpl.setLoggedIn(false);
        StartupHelper.setBusy(false);
        SdkPrefs.clear();
        LoginManager.bindMode = false;

        server = new SdkServer();
        // start returns the base URL that requests are built on.
        UrlParamsBuilder.setBaseUrl(server.start());
        app = RuntimeEnvironment.getApplication();
        billing = new BillingServiceStandIn(app);
        // A bind for this action and package is answered by the billing object, so the SDK's
        // service bind reaches it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "BillingService"), billing);
    }

    @After
    public void stopHost() {
        server.stop();
    }

    /** Launches MainActivity and waits until the splash has gone and init has answered. */
    protected void launch() {
        // setup runs the activity through create, start and resume. waitUntil then runs the looper
        // until MTSdkImpl reports init done.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(MTSdkImpl::isInitialized);
    }

    /** Launches, then plays Unity's InitSDK. */
    protected void launchAndInit() {
        launch();
        MTSDKImpl.GetInst().InitSDK();
    }

    /** Runs the main looper (and lets background requests finish) until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) {
        // Real-time limit of 15 s. On timeout the failure lists every event seen so far.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out; Unity events: " + unityEvents());
            }
            // Each pass moves the looper clock 100 ms and runs what is due, then sleeps 5 ms so
            // worker threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Gives background work a moment, then runs what it posted. */
    protected static void settle() {
        // Always runs 20 rounds, which is 2 s of looper time and at least 200 ms of real time,
        // with no condition to stop early. Tests use it where they check that something did not
        // happen.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Every event sent to Unity so far, as "Name json". */
    protected static List<String> unityEvents() {
        List<String> events = new ArrayList<>();
        // Each message is the event name, a space, then its JSON.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MoleUtil.UNITY_TAG)) {
            events.add(item.msg);
        }
        return events;
    }

    /** Waits for the n-th (1-based) event of that name and returns its JSON. */
    protected static String awaitEvent(String name, int n) {
        // Waits for at least n matches, then finds the n-th in order. For example, n = 2 skips the
        // first NotifyLogin and returns the second's JSON after the name and space. n must be 1 or
        // more: with 0 no event ever matches and it throws.
        waitUntil(() -> count(name) >= n);
        int seen = 0;
        for (String event : unityEvents()) {
            // Matching the name plus a space keeps NotifyLogin from matching a longer name that
            // starts with it.
            if (event.startsWith(name + " ") && ++seen == n) {
                return event.substring(name.length() + 1);
            }
        }
        throw new AssertionError();
    }

    protected static int count(String name) {
        int n = 0;
        for (String event : unityEvents()) {
            if (event.startsWith(name + " ")) {
                n++;
            }
        }
        return n;
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** A view of the latest dialog, by its resource name. */
    protected <T extends View> T view(String idName) {
        // The id is resolved by name through ResUtil and searched only in the latest dialog, so
        // the lookup fails if a newer dialog covers the wanted one.
        T view = latestDialog().findViewById(ResUtil.getID(idName, app));
        if (view == null) {
            fail("no view " + idName + " in " + latestDialog());
        }
        return view;
    }

    protected void click(String idName) {
        view(idName).performClick();
    }

    private static void resetStatics(Class<?> owner, Class<?> type) throws Exception {
        // Only static fields whose declared type is exactly type are set to null; fields declared
        // with a subtype are left as they are.
        for (Field field : owner.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
    }

    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        // getDeclaredField throws if owner has no field of that name, so a rename fails startHost.
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
