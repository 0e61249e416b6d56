/*
 * A lazily created singleton that runs one Google sign-in round trip and reports it only through
 * the bus, so login returns nothing and every outcome arrives later as a GoogleLoginEvent. Unlike
 * the Facebook flow it attaches no extras to the outgoing intent and needs only the player id
 * back. onActivityResult checks in a fixed order: foreign request code, cancel, other non-OK code,
 * missing extras, missing player id, then success.
 */
package com.mt.sdk.oversea.sdk.account.platform.google;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.mt.sdk.framework.xbus.Bus;
import com.mt.sdk.oversea.sdk.account.LoginManager;

/**
 * Plain stand-in for Google sign-in (the provider SDK is not rebuilt here). login starts the
 * Google sign-in activity for a result, and onActivityResult turns that result into a
 * GoogleLoginEvent posted on the bus. The player identity is read from the result extras under the
 * LoginManager keys.
 */
public class GoogleLogin {
    /**
     * Only results with this request code are handled, so no other request from the same activity
     * may reuse it.
     */
    public static final int REQUEST_CODE = 9001;
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";

    private static GoogleLogin instance;

    private Context context;

    private GoogleLogin() {
    }

    public static synchronized GoogleLogin getInstance() {
        if (instance == null) {
            instance = new GoogleLogin();
        }
        return instance;
    }

    public void init(Context context) {
        if (context == null) {
            return;
        }
        // The application context is stored so no activity is held by the singleton.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void login(Activity activity) {
        if (activity == null) {
            post(new GoogleLoginEvent(GoogleLoginEvent.CODE_FAIL, "activity is null.", null));
            return;
        }
        Intent intent = new Intent(ACTION_SIGN_IN);
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            post(new GoogleLoginEvent(GoogleLoginEvent.CODE_FAIL,
                    "google sign-in activity not found: " + e.getMessage(), null));
        }
    }

    /**
     * Results for other request codes are ignored, since every activity result is offered here.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            post(new GoogleLoginEvent(GoogleLoginEvent.CODE_CANCEL, "user cancel.", null));
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            post(new GoogleLoginEvent(GoogleLoginEvent.CODE_FAIL, "unexpected result code " + resultCode + ".", null));
            return;
        }
        Bundle extras = data == null ? null : data.getExtras();
        if (extras == null) {
            post(new GoogleLoginEvent(GoogleLoginEvent.CODE_FAIL, "no sign-in data returned.", null));
            return;
        }
        String playerId = readString(extras, LoginManager.KEY_PLAYER_ID);
        // Only the player id is required; the display and Google names may be null in the result.
        if (TextUtils.isEmpty(playerId)) {
            post(new GoogleLoginEvent(GoogleLoginEvent.CODE_FAIL, "player id missing.", null));
            return;
        }
        GoogleLoginEvent.Result result = new GoogleLoginEvent.Result(playerId,
                readString(extras, LoginManager.KEY_DISPLAY_NAME),
                readString(extras, LoginManager.KEY_GOOGLE_NAME));
        post(new GoogleLoginEvent(GoogleLoginEvent.CODE_SUCCESS, null, result));
    }

    @SuppressWarnings("deprecation")
    private static String readString(Bundle extras, String key) {
        // Any stored type is turned into its string form, for example an Integer 7 becomes "7"; an
        // absent key stays null.
        Object value = extras.get(key);
        return value == null ? null : String.valueOf(value);
    }

    private static void post(GoogleLoginEvent event) {
        Bus.getDefault().post(event);
    }
}
