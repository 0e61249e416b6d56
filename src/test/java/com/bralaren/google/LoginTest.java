/*
 * Exercises the login dialog that Login opens: guest login with and without a storage-permission
 * rationale, registration, remembered accounts in the drop-down popup, server error tips, and
 * Facebook and Google sign-in through activity results. Each flow is read back from the
 * NotifyLogin and NotifyLogout events that SdkTestBase counts. The n passed to awaitEvent must
 * count every earlier event of that name in the test, including the 202 that reopening the dialog
 * produces. BindTest also uses facebookResult to build its sign-in intent.
 */
package com.bralaren.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mt.sdk.framework.common.ResUtil;
import com.mt.sdk.oversea.sdk.account.AccountCache;
import com.mt.sdk.oversea.sdk.account.LoginManager;
import com.mt.sdk.oversea.sdk.account.platform.facebook.FacebookLogin;
import com.mt.sdk.oversea.sdk.account.platform.google.GoogleLogin;
import com.mt.sdk.oversea.sdk.login.LoginDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginTest extends SdkTestBase {

    private void openLoginDialog() {
        // LoginDialog must become the latest dialog, because later view() lookups search only that
        // dialog.
        MTSDKImpl.GetInst().Login();
        assertTrue(latestDialog() instanceof LoginDialog && latestDialog().isShowing());
    }

    /** SwitchAccount, then Login: 202 first, then the dialog again. */
    private void switchAccount(int loginEventsSoFar) {
        MTSDKImpl.GetInst().SwitchAccount();
        // count is read before waiting, so this relies on the logout event already being logged
        // when SwitchAccount returns. On a first switch, a count of 0 would make awaitEvent find
        // no 0th event and throw. loginEventsSoFar + 1 is the reopened dialog's 202; for example,
        // switchAccount(1) waits for login event 2.
        assertEquals("{\"result_code\":\"100\"}", awaitEvent("NotifyLogout", count("NotifyLogout")));
        openLoginDialog();
        assertEquals("{\"result_code\":\"202\"}", awaitEvent("NotifyLogin", loginEventsSoFar + 1));
    }

    private void type(String name, String password) {
        // Fills the fields of the latest dialog; call it only while the login dialog is on top.
        this.<EditText>view("tn_ova_account_et").setText(name);
        this.<EditText>view("tn_ova_password_et").setText(password);
    }

    /**
     * The token is derived from the id, so "fb-1" gives "fb-token-fb-1". The refresh and
     * expiration values are passed as strings.
     */
    static Intent facebookResult(String userId) {
        return new Intent().putExtra(LoginManager.KEY_TOKEN_STRING, "fb-token-" + userId)
                .putExtra(LoginManager.KEY_USER_ID, userId)
                .putExtra(LoginManager.KEY_REFRESH_DATE, "1700000000")
                .putExtra(LoginManager.KEY_EXPIRATION_DATE, "1800000000");
    }

    @Test
    public void guestLogsInAndAfterLogoutTheSavedVisitorLogsInAgain() throws Exception {
        launchAndInit();
        openLoginDialog();
        click("tn_ova_guest_btn");
        JSONObject first = new JSONObject(awaitEvent("NotifyLogin", 1));
        assertEquals("100", first.getString("result_code"));
        // Only non-emptiness is checked here; the values are compared with the second login below.
        assertFalse(first.getString("user_id").isEmpty());
        assertFalse(first.getString("session_id").isEmpty());

        MTSDKImpl.GetInst().Logout();
        assertEquals("{\"result_code\":\"100\"}", awaitEvent("NotifyLogout", 1));
        openLoginDialog();
        // Reopening the dialog after logout answers 202 first, as event 2.
        assertEquals("{\"result_code\":\"202\"}", awaitEvent("NotifyLogin", 2));
        click("tn_ova_guest_btn");
        JSONObject again = new JSONObject(awaitEvent("NotifyLogin", 3));
        assertEquals("100", again.getString("result_code"));
        assertEquals(first.getString("user_id"), again.getString("user_id"));
        // A second login of the same visitor keeps the user id but gets a new session id.
        assertNotEquals(first.getString("session_id"), again.getString("session_id"));
    }

    @Test
    public void guestAsksForStorageWithItsRationaleThenLogsIn() throws Exception {
        launchAndInit();
        // With a rationale wanted for the write permission, the guest tap shows an alert carrying
        // the rationale message before logging in.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        openLoginDialog();
        click("tn_ova_guest_btn");
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.tn_visitor_permission_rationale_message), shadowOf(rationale).getMessage().toString());
        // Both storage permissions are granted before the positive button is pressed, and the
        // login then answers 100.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("100", new JSONObject(awaitEvent("NotifyLogin", 1)).getString("result_code"));
    }

    @Test
    public void guestWhoDeclinesTheStorageRationaleStillLogsIn() throws Exception {
        launchAndInit();
        // Both permissions ask for a rationale; the negative button below declines, and the guest
        // still logs in with 100.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        openLoginDialog();
        click("tn_ova_guest_btn");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("100", new JSONObject(awaitEvent("NotifyLogin", 1)).getString("result_code"));
    }

    @Test
    public void registeredAccountLogsInAndIsRememberedUntilDeleted() throws Exception {
        launchAndInit();
        openLoginDialog();
        type("alice", "secret1");
        // Register also logs the new account in, as NotifyLogin event 1.
        click("tn_ova_register_btn");
        String userId = new JSONObject(awaitEvent("NotifyLogin", 1)).getString("user_id");

        // The remembered account fills the fields, and logs in with them.
        switchAccount(1);
        // The arrow opens a popup whose ListView lists remembered accounts. populateItems makes
        // Robolectric build the row views, so getChildAt(0) is not null.
        click("tn_ova_account_more_iv");
        ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        shadowOf(list).populateItems();
        assertEquals("alice", ((TextView) list.getChildAt(0).findViewById(ResUtil.getID("name_tv", app))).getText().toString());
        // Picking the row fills the password as well, and the login below uses it.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("secret1", this.<EditText>view("tn_ova_password_et").getText().toString());
        click("tn_ova_login_btn");
        JSONObject login = new JSONObject(awaitEvent("NotifyLogin", 3));
        assertEquals("100", login.getString("result_code"));
        assertEquals(userId, login.getString("user_id"));

        // Delete removes it from the remembered accounts.
        switchAccount(3);
        click("tn_ova_account_more_iv");
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        list = (ListView) popup.getContentView();
        shadowOf(list).populateItems();
        // The row's delete icon must empty AccountCache and close the popup.
        list.getChildAt(0).findViewById(ResUtil.getID("del_img", app)).performClick();
        assertTrue(AccountCache.load().isEmpty());
        assertFalse(popup.isShowing());
    }

    @Test
    public void emptyPasswordShowsTheServersMessageAndTheDialogStays() {
        launchAndInit();
        openLoginDialog();
        Dialog loginDialog = latestDialog();
        type("bob", "");
        click("tn_ova_register_btn");
        // A failed register opens a tips dialog over the login dialog. The test waits for that
        // change so view() reads the tips text rather than the login fields.
        waitUntil(() -> latestDialog() != loginDialog);
        assertEquals("user name and password are required", this.<TextView>view("tn_ova_tips_tv").getText().toString());
        assertTrue(loginDialog.isShowing());
        // The failure sends no login event at all.
        assertEquals(0, count("NotifyLogin"));
    }

    @Test
    public void facebookAndGoogleSignInLogIn() throws Exception {
        launchAndInit();
        Activity host = activity;

        // A cancelled Facebook sign-in answers 202.
        openLoginDialog();
        click("tn_ova_fb_btn");
        // Checks that the Facebook sign-in activity was started with its request code before any
        // result is returned.
        assertEquals(FacebookLogin.REQUEST_CODE, shadowOf(host).getNextStartedActivityForResult().requestCode);
        shadowOf(host).callOnActivityResult(FacebookLogin.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertEquals("{\"result_code\":\"202\"}", awaitEvent("NotifyLogin", 1));

        openLoginDialog();
        click("tn_ova_fb_btn");
        // On this second attempt the started-activity check is skipped; the result alone logs in,
        // as event 2.
        shadowOf(host).callOnActivityResult(FacebookLogin.REQUEST_CODE, Activity.RESULT_OK, facebookResult("fb-1"));
        assertEquals("100", new JSONObject(awaitEvent("NotifyLogin", 2)).getString("result_code"));

        // The switch adds event 3 (a 202), so the Google result is event 4.
        switchAccount(2);
        click("tn_ova_google_btn");
        assertEquals(GoogleLogin.REQUEST_CODE, shadowOf(host).getNextStartedActivityForResult().requestCode);
        // The Google result carries a player id, display name and account name.
        shadowOf(host).callOnActivityResult(GoogleLogin.REQUEST_CODE, Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.KEY_PLAYER_ID, "g-1")
                .putExtra(LoginManager.KEY_DISPLAY_NAME, "Gina")
                .putExtra(LoginManager.KEY_GOOGLE_NAME, "gina@example.com"));
        assertEquals("100", new JSONObject(awaitEvent("NotifyLogin", 4)).getString("result_code"));
    }
}
