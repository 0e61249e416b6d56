/*
 * Drives account binding end to end: a guest logs in through the login dialog, the test calls
 * sdkBindAccount, taps the Facebook row, and feeds a Facebook activity result back. It then checks
 * what the TNCallback recorded and what was saved. Every callback answer is appended to the shared
 * answers buffer as one line, and facebookResult waits until that buffer is non-empty. A test must
 * therefore clear the buffer before it starts another bind. Launch, clicks and the notify events
 * come from SdkTestBase.
 */
package com.bralaren.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.mt.sdk.oversea.MTDKProxy;
import com.mt.sdk.oversea.api.TNCallback;
import com.mt.sdk.oversea.sdk.account.Account;
import com.mt.sdk.oversea.sdk.account.bind.BindDialog;
import com.mt.sdk.oversea.sdk.account.platform.facebook.FacebookLogin;
import com.mt.sdk.oversea.sdk.account.platform.google.GoogleLogin;

import org.json.JSONObject;
import org.junit.Test;

public class BindTest extends SdkTestBase {
    /**
     * Each answer is one line, "ok <data>" or "fail <code> <message>". The success test drops the
     * three characters of "ok " with substring(3) to parse the JSON that follows.
     */
    private final StringBuilder answers = new StringBuilder();
    private final TNCallback callback = new TNCallback() {
        @Override
        public void onFail(int code, String message) {
            answers.append("fail ").append(code).append(' ').append(message).append('\n');
        }

        @Override
        public void onSuccess(String data) {
            answers.append("ok ").append(data).append('\n');
        }
    };

    /**
     * Login must open the login dialog. loginEvent is the 1-based NotifyLogin count to wait for,
     * so it includes earlier events: after a Facebook login and a switch it is 3, because the
     * reopened dialog's 202 is event 2 and the guest tap is event 3.
     */
    private void guestLogin(int loginEvent) {
        MTSDKImpl.GetInst().Login();
        click("tn_ova_guest_btn");
        awaitEvent("NotifyLogin", loginEvent);
    }

    /**
     * First checks that the bind started the Facebook sign-in activity. It then returns a result
     * under that same request code and runs the main looper until the callback has written an
     * answer.
     */
    private void facebookResult(int resultCode, Intent data) {
        assertEquals(FacebookLogin.REQUEST_CODE, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        shadowOf(activity).callOnActivityResult(FacebookLogin.REQUEST_CODE, resultCode, data);
        waitUntil(() -> answers.length() > 0);
    }

    @Test
    public void facebookBindReplacesTheSessionAndTheSavedVisitor() throws Exception {
        launchAndInit();
        guestLogin(1);
        // guestLogin already waited for event 1; it is read again here for the user id.
        String userId = new JSONObject(awaitEvent("NotifyLogin", 1)).getString("user_id");

        MTDKProxy.getInstance().sdkBindAccount(activity, "bind_all", callback);
        assertTrue(latestDialog() instanceof BindDialog && latestDialog().isShowing());
        click("tn_ova_fb_ll");
        facebookResult(Activity.RESULT_OK, LoginTest.facebookResult("fb-1"));
        JSONObject account = new JSONObject(answers.toString().substring(3));
        assertEquals("2", account.getString("bindType"));
        assertEquals(userId, account.getString("userId"));

        // The bind must also rewrite the saved visitor record, so the later guest tap logs in as
        // the same user.
        Account visitor = Account.parseBindJson(Account.loadVisitor());
        assertEquals("fb-1", visitor.getBindId());
        assertEquals("2", visitor.getBindType());
        MTSDKImpl.GetInst().Logout();
        MTSDKImpl.GetInst().Login();
        // Login after a logout answers 202 first, as event 2, before the guest tap gives event 3.
        awaitEvent("NotifyLogin", 2);
        click("tn_ova_guest_btn");
        JSONObject again = new JSONObject(awaitEvent("NotifyLogin", 3));
        assertEquals("100", again.getString("result_code"));
        assertEquals(userId, again.getString("user_id"));
    }

    @Test
    public void failedBindsAnswerTheirCodes() {
        launchAndInit();
        // A Facebook identity that another account already holds.
        MTSDKImpl.GetInst().Login();
        click("tn_ova_fb_btn");
        // fb-2 is first used for an ordinary login, so that another account already holds it when
        // the guest tries to bind it.
        shadowOf(activity).callOnActivityResult(FacebookLogin.REQUEST_CODE, Activity.RESULT_OK, LoginTest.facebookResult("fb-2"));
        awaitEvent("NotifyLogin", 1);
        MTSDKImpl.GetInst().SwitchAccount();
        guestLogin(3);

        MTDKProxy.getInstance().sdkBindAccount(activity, "bind_all", callback);
        click("tn_ova_fb_ll");
        facebookResult(Activity.RESULT_OK, LoginTest.facebookResult("fb-2"));
        assertEquals("fail 10001 this account is already bound to another user\n", answers.toString());

        // Clear the buffer so the next answer is the only line compared.
        answers.setLength(0);
        MTDKProxy.getInstance().sdkBindAccount(activity, "bind_all", callback);
        click("tn_ova_fb_ll");
        facebookResult(Activity.RESULT_CANCELED, null);
        assertEquals("fail 10006 facebook login fail, user cancel.\n", answers.toString());
        // A cancelled bind also shows a tips dialog with the tn_bind_fb_fail text.
        assertEquals(app.getString(com.bralaren.google.R.string.tn_bind_fb_fail),
                this.<TextView>view("tn_ova_tips_tv").getText().toString());

        // The bind_googlePlay type starts the Google sign-in activity at once, with no row to tap
        // in the bind dialog.
        MTDKProxy.getInstance().sdkBindAccount(activity, "bind_googlePlay", callback);
        assertEquals(GoogleLogin.REQUEST_CODE, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }
}
