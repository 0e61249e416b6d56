/*
 * A lazily created singleton that runs one Facebook sign-in round trip and reports it only through
 * the bus: login returns nothing, and every outcome, including a null activity or a missing
 * handler, arrives later as a FacebookLoginEvent. init should run before login, because the app id
 * it reads is the only value attached to the outgoing intent. onActivityResult sorts a result in a
 * fixed order: foreign request code, cancel, other non-OK code, missing extras, missing token or
 * user id, then success.
 */
package com.mt.sdk.oversea.sdk.account.platform.facebook;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.mt.sdk.framework.common.ResUtil;
import com.mt.sdk.framework.xbus.Bus;
import com.mt.sdk.oversea.sdk.account.LoginManager;

/**
 * Plain stand-in for the Facebook SDK login (the provider SDK is not rebuilt here). login starts
 * the Facebook sign-in activity for a result, and onActivityResult turns that result into a
 * FacebookLoginEvent posted on the bus. The token data is read from the result extras under the
 * LoginManager keys.
 */
public class FacebookLogin {
    /**
     * onActivityResult acts only on results carrying this request code, so it has to differ from
     * any other code the host activity uses.
     */
    public static final int REQUEST_CODE = 64206;
    public static final String ACTION_LOGIN = "com.facebook.sdk.LOGIN";

    private static FacebookLogin instance;

    private Context context;
    private String appId;

    private FacebookLogin() {
    }

    public static synchronized FacebookLogin getInstance() {
        if (instance == null) {
            instance = new FacebookLogin();
        }
        return instance;
    }

    /**
     * Keeps the application context and reads the app id from the facebook_app_id string.
     */
    public void init(Context context) {
        if (context == null) {
            return;
        }
        // The application context is kept rather than the given one, so an activity passed in is
        // not held past its life.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        int id = ResUtil.getStringID("facebook_app_id", this.context);
        // A resource id of 0 is taken as no such string, leaving appId null.
        appId = id != 0 ? this.context.getString(id) : null;
    }

    public String getAppId() {
        return appId;
    }

    public void login(Activity activity) {
        if (activity == null) {
            post(new FacebookLoginEvent(FacebookLoginEvent.CODE_FAIL, "activity is null.", null));
            return;
        }
        Intent intent = new Intent(ACTION_LOGIN);
        // With no app id, because init never ran or the resource is missing, the intent goes out
        // without it.
        if (!TextUtils.isEmpty(appId)) {
            intent.putExtra(LoginManager.KEY_APP_ID, appId);
        }
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            post(new FacebookLoginEvent(FacebookLoginEvent.CODE_FAIL,
                    "facebook login activity not found: " + e.getMessage(), null));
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
            post(new FacebookLoginEvent(FacebookLoginEvent.CODE_CANCEL, "user cancel.", null));
            return;
        }
        // Any other code, such as RESULT_FIRST_USER (1), is a failure.
        if (resultCode != Activity.RESULT_OK) {
            post(new FacebookLoginEvent(FacebookLoginEvent.CODE_FAIL, "unexpected result code " + resultCode + ".", null));
            return;
        }
        Bundle extras = data == null ? null : data.getExtras();
        if (extras == null) {
            post(new FacebookLoginEvent(FacebookLoginEvent.CODE_FAIL, "no login data returned.", null));
            return;
        }
        String token = readString(extras, LoginManager.KEY_TOKEN_STRING);
        String userId = readString(extras, LoginManager.KEY_USER_ID);
        // Token and user id are both required; the two dates are optional and may stay null in the
        // result.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(userId)) {
            post(new FacebookLoginEvent(FacebookLoginEvent.CODE_FAIL, "access token or user id missing.", null));
            return;
        }
        FacebookLoginEvent.Result result = new FacebookLoginEvent.Result(token, userId,
                readString(extras, LoginManager.KEY_REFRESH_DATE),
                readString(extras, LoginManager.KEY_EXPIRATION_DATE));
        post(new FacebookLoginEvent(FacebookLoginEvent.CODE_SUCCESS, null, result));
    }

    public void destroy() {
        // After this, login sends no app id until init runs again.
        context = null;
        appId = null;
    }

    /**
     * Dates may come back as numbers or strings, so any value is taken in its string form.
     */
    @SuppressWarnings("deprecation")
    private static String readString(Bundle extras, String key) {
        // For example a Long 42 under a key becomes "42"; an absent key gives null, not "null".
        Object value = extras.get(key);
        return value == null ? null : String.valueOf(value);
    }

    private static void post(FacebookLoginEvent event) {
        Bus.getDefault().post(event);
    }
}
