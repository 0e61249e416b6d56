/*
 * Checks startup behaviour. InitSDK after the splash reports 100 and fills the saved product id
 * and config, and a second InitSDK during init gets one answer. Init without network fails, and
 * the calls that follow answer 10005. The StartupHelper busy flag lets only one start run at a
 * time. logged searches Robolectric's log by tag for a substring.
 */
package com.bralaren.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.mt.sdk.oversea.MTDKProxy;
import com.mt.sdk.oversea.api.TNCallback;
import com.mt.sdk.oversea.api.TNPayInfo;
import com.mt.sdk.oversea.sdk.MTSdkImpl;
import com.mt.sdk.oversea.sdk.SdkPrefs;
import com.mt.sdk.oversea.sdk.payment.StartupHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class StartTest extends SdkTestBase {

    @Test
    public void initAfterSplashReportsSuccessAndConfig() throws Exception {
        launchAndInit();
        assertEquals("{\"result_code\":\"100\"}", awaitEvent("NotifyInitFinish", 1));
        // Init saves the product id; no user id exists until a login.
        assertEquals("YOUR_APP_KEY", SdkPrefs.getProductId());
        assertNull(SdkPrefs.getUserId());

        JSONObject config = new JSONObject(MTDKProxy.getInstance().sdkGetConfig(activity));
        assertEquals("10086", config.getString("game_id"));
        assertEquals("21", config.getString("pt_id"));
        assertEquals("google_play", config.getString("refer"));
        assertEquals("1.3.0", config.getString("sdk_version"));
    }

    @Test
    public void initAskedWhileInitRunsIsAnsweredWhenItEnds() {
        // Launches without waiting for init, so InitSDK arrives while init still runs. Its answer
        // comes when init ends, and settle confirms it is sent only once.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MTSDKImpl.GetInst().InitSDK();
        assertEquals("{\"result_code\":\"100\"}", awaitEvent("NotifyInitFinish", 1));
        settle();
        assertEquals(1, count("NotifyInitFinish"));
    }

    @Test
    public void withoutNetworkInitFailsAndEveryCallAnswersNotInitialized() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, startup shows a tip before init.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The tip waits for the user; init answers 10002 once it is confirmed.
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        tip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(MTSdkImpl.isInitialized());
        assertTrue(logged("Mole", "Init Fail! Code: 10002"));
        MTSDKImpl.GetInst().InitSDK();
        // Once init has failed, InitSDK answers 101.
        assertEquals("{\"result_code\":\"101\"}", awaitEvent("NotifyInitFinish", 1));

        // Each answer is recorded as its fail code, or 0 on success, so the list shows whether
        // each call failed with 10005.
        List<Integer> codes = new ArrayList<>();
        TNCallback callback = new TNCallback() {
            @Override
            public void onFail(int code, String message) {
                codes.add(code);
            }

            @Override
            public void onSuccess(String data) {
                codes.add(0);
            }
        };
        MTDKProxy.getInstance().sdkLogin(activity, callback);
        MTDKProxy.getInstance().sdkPay(activity, new TNPayInfo.PayBuilder().build(), callback);
        MTDKProxy.getInstance().sdkBindAccount(activity, "bind_all", callback);
        assertEquals(List.of(10005, 10005, 10005), codes);
    }

    @Test
    public void aSecondStartWaitsUntilTheFirstHasAnswered() {
        launch();
        // A one-element array so the lambda can count.
        int[] startups = new int[1];
        StartupHelper.StartupCallback callback = () -> startups[0]++;
        new StartupHelper().start(activity, callback);
        // The second start, made while the first is busy, never reaches the callback. The flag is
        // cleared by hand before the third start, which then runs.
        new StartupHelper().start(activity, callback);
        settle();
        assertEquals(1, startups[0]);
        StartupHelper.setBusy(false);
        new StartupHelper().start(activity, callback);
        settle();
        assertEquals(2, startups[0]);
    }

    /**
     * True when any line under tag contains text as a substring.
     */
    static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
