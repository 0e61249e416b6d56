/*
 * Covers PayItem after login: a purchase the billing object does not pay, a paid purchase that is
 * verified and consumed, two orders from another thread, a guest without a bound account, and pay
 * before login. loginWithAccount registers a named account, and finishPurchase waits until billing
 * is mid-purchase before delivering its answer as the activity result. NotifyPayResult gives 100
 * for a paid purchase and 501 when billing was not set to pay or the guest is unbound.
 */
package com.bralaren.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import com.mt.sdk.oversea.sdk.account.bind.BindDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class PayTest extends SdkTestBase {
    /**
     * One order as the JSON string PayItem takes. The concurrency test derives a second order by
     * swapping the bill number and the item id.
     */
    private static final String ORDER = "{\"bill_number\":\"B-1\",\"item_id\":\"gem_100\",\"item_name\":\"100 gems\","
            + "\"real_price\":\"0.99\",\"role_id\":\"r1\",\"role_name\":\"Hero\",\"role_level\":\"10\","
            + "\"server_id\":\"s1\",\"server_name\":\"Server 1\"}";

    /**
     * Uses a registered account, because an unbound guest's order is refused (see
     * unboundGuestIsAskedToBindFirst).
     */
    private void loginWithAccount() {
        launchAndInit();
        MTSDKImpl.GetInst().Login();
        this.<EditText>view("tn_ova_account_et").setText("payer");
        this.<EditText>view("tn_ova_password_et").setText("secret1");
        click("tn_ova_register_btn");
        awaitEvent("NotifyLogin", 1);
    }

    /** The host hands the billing stand-in's answer back through the activity result. */
    private void finishPurchase() {
        waitUntil(billing::purchasing);
        // Passes back the billing object's result code and purchase intent under request code
        // 1993.
        shadowOf(activity).callOnActivityResult(1993, billing.lastResultCode(), billing.completePurchase());
    }

    @Test
    public void unpaidPurchaseFails() {
        loginWithAccount();
        MTSDKImpl.GetInst().PayItem(ORDER);
        finishPurchase();
        assertEquals("{\"result_code\":\"501\"}", awaitEvent("NotifyPayResult", 1));
        // A failed purchase leaves the item unowned.
        assertFalse(billing.owns("gem_100"));
    }

    @Test
    public void paidPurchaseIsVerifiedAndConsumed() {
        // Must be set before the purchase starts.
        billing.setPaying(true);
        loginWithAccount();
        MTSDKImpl.GetInst().PayItem(ORDER);
        finishPurchase();
        assertEquals("{\"result_code\":\"100\"}", awaitEvent("NotifyPayResult", 1));
        // Consumption can follow the result event, so the test waits for the item to leave the
        // owned set.
        waitUntil(() -> !billing.owns("gem_100"));
    }

    @Test
    public void twoOrdersFromUnityAtOnceEachReachBillingInTurn() throws Exception {
        billing.setPaying(true);
        loginWithAccount();
        // Both PayItem calls come back to back from one non-main thread. join makes sure both were
        // issued before the looper runs.
        Thread unity = new Thread(() -> {
            MTSDKImpl.GetInst().PayItem(ORDER);
            MTSDKImpl.GetInst().PayItem(ORDER.replace("B-1", "B-2").replace("gem_100", "gem_200"));
        });
        unity.start();
        unity.join();
        waitUntil(billing::purchasing);
        // The purchase in progress is for the first order's item, so the second order waits its
        // turn.
        assertTrue(billing.completePurchase().getStringExtra("INAPP_PURCHASE_DATA").contains("\"gem_100\""));
    }

    @Test
    public void unboundGuestIsAskedToBindFirst() {
        launchAndInit();
        MTSDKImpl.GetInst().Login();
        click("tn_ova_guest_btn");
        awaitEvent("NotifyLogin", 1);

        MTSDKImpl.GetInst().PayItem(ORDER);
        assertEquals("{\"result_code\":\"501\"}", awaitEvent("NotifyPayResult", 1));
        // Exactly one onPayEvent line under the "sdk" tag, so the refused order is reported once.
        assertEquals(1, ShadowLog.getLogsForTag("sdk").stream().filter(log -> log.msg.startsWith("onPayEvent")).count());
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("please bind your account before paying", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // settle runs the click's posted work, which opens the bind dialog.
        settle();
        assertTrue(latestDialog() instanceof BindDialog && latestDialog().isShowing());
    }

    @Test
    public void payBeforeLoginSendsNothing() {
        launchAndInit();
        MTSDKImpl.GetInst().PayItem(ORDER);
        // settle gives any request time to run before the test asserts that none reached billing.
        settle();
        assertFalse(billing.purchasing());
        assertEquals(0, count("NotifyPayResult"));
    }
}
