/*
 * Drives binding the logged-in account to Facebook or Google. bind() records the activity and the
 * static bindType, then starts a platform login or opens a BindDialog, which sets bindType itself
 * before calling bindFacebook or bindGoogle. Login results arrive as bus events in onFacebookLogin
 * and onGoogleLogin, which act only while LoginManager.bindMode is on. They package the platform
 * credentials as JSON for postBind, which sends a BindVisiterRequest for the current SdkPrefs
 * account. Success replaces the stored account and posts BindEvent.success, while failures post
 * BindEvent.failure, show a tip and close the dialog.
 */
package com.mt.sdk.oversea.sdk.account.bind;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.mt.sdk.framework.common.ResUtil;
import com.mt.sdk.framework.view.dialog.BounceEnter.BounceBottomEnter;
import com.mt.sdk.framework.view.dialog.ZoomExit.ZoomOutExit;
import com.mt.sdk.framework.xbus.Bus;
import com.mt.sdk.framework.xbus.annotation.BusReceiver;
import com.mt.sdk.framework.xutils.common.Callback;
import com.mt.sdk.framework.xutils.x;
import com.mt.sdk.oversea.http.ApiResponse;
import com.mt.sdk.oversea.http.error.FailedResultException;
import com.mt.sdk.oversea.http.request.BindVisiterRequest;
import com.mt.sdk.oversea.sdk.SdkPrefs;
import com.mt.sdk.oversea.sdk.account.platform.facebook.FacebookLogin;
import com.mt.sdk.oversea.sdk.account.platform.facebook.FacebookLoginEvent;
import com.mt.sdk.oversea.sdk.account.platform.google.GoogleLogin;
import com.mt.sdk.oversea.sdk.account.platform.google.GoogleLoginEvent;
import com.mt.sdk.oversea.sdk.account.Account;
import com.mt.sdk.oversea.sdk.account.LoginManager;
import com.mt.sdk.oversea.sdk.event.BindEvent;
import com.mt.sdk.oversea.sdk.dialog.TipsDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class BindController {
    /**
     * These are the type strings accepted by bind() and the values bindType holds.
     */
    static final String BIND_ALL = "bind_all";
    static final String BIND_FACEBOOK = "bind_facebook";
    static final String BIND_TWITTER = "bind_twitter";
    static final String BIND_GOOGLE = "bind_googlePlay";

    /**
     * Static and shared with BindDialog. showError switches on it, so it must be set before any
     * error is reported.
     */
    static String bindType;
    /**
     * Set on each bind() call and used to start the logins and show the tips.
     */
    private Activity activity;
    private Context context;
    private BindDialog dialog;

    public BindController(Context context) {
        this.context = context;
    }

    /**
     * activity must be set first because the logins and tips all use it. type must not be null,
     * since a switch on a null String throws. BIND_TWITTER does nothing, and unknown values open
     * the chooser.
     */
    public void bind(Activity activity, String type) {
        this.activity = activity;
        switch (type) {
            case BIND_FACEBOOK:
                // Set before the login starts so that any later error tip names Facebook.
                bindType = BIND_FACEBOOK;
                bindFacebook();
                break;
            case BIND_TWITTER:
                break;
            case BIND_GOOGLE:
                bindType = BIND_GOOGLE;
                bindGoogle();
                break;
            case BIND_ALL:
            default:
                showBindDialog(activity);
                break;
        }
    }

    /**
     * Dismisses any chooser that is already showing, so only one BindDialog is held. The new
     * dialog receives this controller for its row clicks.
     */
    private void showBindDialog(Activity context) {
        if ((dialog != null) && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        dialog = new BindDialog(context, this);
        dialog.showAnim(new BounceBottomEnter())
                .dismissAnim(new ZoomOutExit())
                .dimEnabled(true)
                .show();
    }

    /**
     * Called at the end of every success and failure path, so the chooser closes whichever way the
     * bind ends.
     */
    private void dismissDialog() {
        if ((dialog != null) && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    void bindFacebook() {
        FacebookLogin.getInstance().login(activity);
    }

    void bindGoogle() {
        GoogleLogin.getInstance().login(activity);
    }


    /**
     * type is the server's bind code: "2" for Facebook and "1" for Google, as the callers pass.
     * Without a stored account it reports 10005 and sends no request.
     */
    private void postBind(String type, String bindInfo) {
        if (SdkPrefs.getAccount() == null) {
            showError(10005, "SDK not login.");
            return;
        }

        BindVisiterRequest bindVisiterRequest = new BindVisiterRequest(type, bindInfo, SdkPrefs.getAccount());
        Callback.CommonCallback<ApiResponse> callback = new Callback.CommonCallback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse result) {
                onResponse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Server-side failures post code 10001 and show the server's message directly,
                // skipping showError's platform tip. Any other throwable goes through showError
                // with code 10002.
                if (ex instanceof FailedResultException) {
                    Bus.getDefault().post(BindEvent.failure(10001, ((FailedResultException) ex).getServerMsg()));
                    TipsDialog.showText(activity, ((FailedResultException) ex).getServerMsg());
                    dismissDialog();
                } else {
                    showError(10002, ex.toString());
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            private void onResponse(ApiResponse responseDesc) {
                // A response whose data cannot be parsed into an account is reported as 10005
                // rather than treated as success.
                Account account = Account.parseTokenJson(responseDesc.data);
                if (account != null) {
                    onBindSuccess(account);
                } else {
                    showError(10005, "user data parse error, user is null.");
                }
            }
        };

        // The request runs asynchronously, and its outcome arrives through the callback above.
        x.http().post(bindVisiterRequest, callback);
    }

    @BusReceiver
    public void onFacebookLogin(FacebookLoginEvent event) {
        // Events are ignored unless LoginManager.bindMode is on.
        if (!LoginManager.bindMode) return;
        switch (event.getCode()) {
            // Any other code is ignored.
            case FacebookLoginEvent.CODE_CANCEL:
                showError(10006, "facebook login fail, user cancel.");
                break;
            case FacebookLoginEvent.CODE_FAIL:
                showError(10005, "facebook login error, detail --> " + event.getMessage());
                break;
            case FacebookLoginEvent.CODE_SUCCESS:
                try {
                    JSONObject jobj = new JSONObject();
                    // The token, app id, user id, refresh date and expiration date from the
                    // Facebook result form the bind info.
                    jobj.put("tokenString", event.getResult().getToken());
                    jobj.put("appid", FacebookLogin.getInstance().getAppId());
                    jobj.put("userID", event.getResult().getUserId());
                    jobj.put("refreshDate", event.getResult().getRefreshDate());
                    jobj.put("expirationDate", event.getResult().getExpirationDate());
                    postBind("2", jobj.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    showError(10005, "package facebook bind data error, exception --> " + e.toString());
                }
                break;
        }
    }

    @BusReceiver
    public void onGoogleLogin(GoogleLoginEvent event) {
        if (!LoginManager.bindMode) return;

        // Google has no cancel case, so any code other than fail or success is ignored.
        switch (event.getCode()) {
            case GoogleLoginEvent.CODE_FAIL:
                showError(10005, "google login error, detail --> " + event.getMessage());
                break;
            case GoogleLoginEvent.CODE_SUCCESS:
                try {
                    JSONObject jobj = new JSONObject();
                    // The player id, display name and Google name form the Google bind info.
                    jobj.put("playerID", event.getResult().getPlayerId());
                    jobj.put("displayName", event.getResult().getDisplayName());
                    jobj.put("googleName", event.getResult().getGoogleName());
                    postBind("1", jobj.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    showError(10005, "package google bind data error, exception --> " + e.toString());
                }
                break;
        }
    }

    /**
     * 绑定成功
     */
    private void onBindSuccess(Account account) {
        Account visiter = Account.parseBindJson(Account.loadVisitor());
        // The stored visitor record gets bindId and bindType only when it belongs to the same
        // userId as the bound account. Otherwise it is left alone.
        if ((visiter != null) && !TextUtils.isEmpty(visiter.getUserId()) && visiter.getUserId().equals(account.getUserId())) {
            visiter.setBindId(account.getBindId());
            visiter.setBindType(account.getBindType());
            Account.saveVisitor(visiter.toVisitorJson());
        }
        // The stored account is replaced by the one the server returned, and listeners receive its
        // token JSON.
        SdkPrefs.clearAccount();
        SdkPrefs.setAccount(account);
        Bus.getDefault().post(BindEvent.success(account.getTokenJson()));
        dismissDialog();
    }

    /**
     * 绑定失败（各种分支提示）
     */
    private void showError(int code, String message) {
        // The failure event is posted first. A bindType of BIND_FACEBOOK then selects the Facebook
        // tip string, and any value without its own case gets the generic bind-fail text.
        Bus.getDefault().post(BindEvent.failure(code, message));
        switch (bindType) {
            case BIND_FACEBOOK:
                TipsDialog.showText(activity, activity.getString(ResUtil.getStringID("tn_bind_fb_fail", activity)));
                break;
            case BIND_TWITTER:
                TipsDialog.showText(activity, activity.getString(ResUtil.getStringID("tn_bind_twitter_fail", activity)));
                break;
            case BIND_GOOGLE:
                TipsDialog.showText(activity, activity.getString(ResUtil.getStringID("tn_bind_google_fail", activity)));
                break;
            default:
                TipsDialog.showText(activity, activity.getString(ResUtil.getStringID("tn_bind_fail", activity)));
                break;
        }
        dismissDialog();
    }

    /**
     * 关闭弹窗
     */
    public void closeDialog() {
        if ((dialog != null) && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
