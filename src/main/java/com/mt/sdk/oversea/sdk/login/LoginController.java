/*
 * Runs SDK login. It shows LoginDialog, starts Google or Facebook sign-in or a saved visitor
 * login, posts login requests to the server, and reports the outcome on the event bus. Both start
 * methods record the Activity and set the static useAltEvent flag, which chooses whether
 * LoginEvent or AltLoginEvent is posted, and then show the dialog. Request callbacks end in
 * onLoginSuccess, which stores the account and posts success, or in onLoginError, which posts
 * failure; both reset the flag and close the dialog. Platform results arrive through @BusReceiver
 * methods, so the instance has to be registered on the bus; release drops the dialog and the
 * Activity.
 */
package com.mt.sdk.oversea.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.mt.sdk.framework.common.ResUtil;
import com.mt.sdk.framework.permission.PermissionUtils;
import com.mt.sdk.framework.utils.Utils;
import com.mt.sdk.framework.view.common.TNConfirmDialog;
import com.mt.sdk.framework.view.common.TNViewUtils;
import com.mt.sdk.framework.view.dialog.BounceEnter.BounceBottomEnter;
import com.mt.sdk.framework.view.dialog.ZoomExit.ZoomOutExit;
import com.mt.sdk.framework.xbus.Bus;
import com.mt.sdk.framework.xbus.annotation.BusReceiver;
import com.mt.sdk.framework.xutils.common.Callback;
import com.mt.sdk.framework.xutils.x;
import com.mt.sdk.oversea.http.ApiResponse;
import com.mt.sdk.oversea.http.error.FailedResultException;
import com.mt.sdk.oversea.http.request.LoginRegRequest;
import com.mt.sdk.oversea.http.request.VisiterRegRequest;
import com.mt.sdk.oversea.sdk.SdkPrefs;
import com.mt.sdk.oversea.sdk.account.Account;
import com.mt.sdk.oversea.sdk.account.AccountCache;
import com.mt.sdk.oversea.sdk.account.LoginManager;
import com.mt.sdk.oversea.sdk.dialog.TipsDialog;
import com.mt.sdk.oversea.sdk.account.platform.facebook.FacebookLogin;
import com.mt.sdk.oversea.sdk.account.platform.facebook.FacebookLoginEvent;
import com.mt.sdk.oversea.sdk.account.platform.google.GoogleLogin;
import com.mt.sdk.oversea.sdk.account.platform.google.GoogleLoginEvent;
import com.mt.sdk.oversea.sdk.event.AltLoginEvent;
import com.mt.sdk.oversea.sdk.event.LoginEvent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginController {

    private Context context;
    private LoginDialog dialog;
    /**
     * Set by the start methods and cleared by release. Dialogs and platform logins use it, so a
     * start call must come first.
     */
    private Activity activity;
    /**
     * Static, so one value is shared by all instances. It is set by the start methods and cleared
     * after each success or error.
     */
    static boolean useAltEvent = false;
    /**
     * Set when the user cancels the storage rationale, so the denial that follows proceeds
     * instead of asking again. A new guest tap clears it.
     */
    private boolean storageRationaleDeclined = false;

    public LoginController(Context context) {
        this.context = context;
    }

    public void startNormalLogin(Activity activity) {
        this.activity = activity;
        useAltEvent = false;
        showDialog();
    }

    public void startAltLogin(Activity activity) {
        this.activity = activity;
        useAltEvent = true;
        showDialog();
    }

    /**
     * Routes a parsed bind record. Type "3" does nothing, and "1" and "2" start Google or Facebook
     * sign-in. Type "4" posts a login and then breaks rather than returning, so the credential
     * check below runs as well. Any other type logs in with the stored username and password when
     * both are present, and otherwise shows the dialog.
     */
    private void handleUserState(String data) {
        Account user = Account.parseBindJson(data);
        if (user != null) {
            switch (user.getBindType()) {
                case "3":
                    return;

                case "1":
                    loginWithGoogle();
                    return;

                case "2":
                    loginWithFacebook();
                    return;

                case "4":
                    // to normal login
                    postLoginRequest("4", null, user);
                    break;
            }
            if (!TextUtils.isEmpty(user.getUserName()) && !TextUtils.isEmpty(user.getPassword()))
                postLoginRequest("4", null, user);
            else
                showDialog();
        } else {
            // if user is null, show common login dialog
            showDialog();
        }
    }

    /**
     * Closes any dialog that is showing before creating a new one, so this controller keeps at
     * most one LoginDialog visible. The new dialog receives this controller.
     */
    private void showDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        dialog = new LoginDialog(activity, this);
        dialog.showAnim(new BounceBottomEnter())
                .dismissAnim(new ZoomOutExit())
                .dimEnabled(true)
                .show();
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    void loginWithFacebook() {
        FacebookLogin.getInstance().login(activity);
    }

    void loginWithGoogle() {
        GoogleLogin.getInstance().login(activity);
    }

    /**
     * Package-visible entry point. It clears the declined flag first, so an earlier cancel does
     * not make the next denial go straight on to login.
     */
    void retryStoragePermission() {
        storageRationaleDeclined = false;
        requestStoragePermission();
    }

    /**
     * The storage group is requested before the saved visitor session is read. The rationale
     * dialog lets the user retry or give up. A grant, a permanent denial or a cancelled rationale
     * continue to loginWithSavedSession; any other denial asks again.
     */
    private void requestStoragePermission() {
        PermissionUtils.permission("android.permission-group.STORAGE")
                .rationale(new PermissionUtils.OnRationaleListener() {
                    @Override
                    public void rationale(final PermissionUtils.OnRationaleListener.ShouldRequest request) {
                        // Both the string resource and its ID are looked up through
                        // Utils.getContext, not the controller's context.
                        String str_permission_request_message = Utils.getContext().getString(ResUtil.getStringID("tn_visitor_permission_rationale_message", Utils.getContext()));
                        TNViewUtils.showConfirmDialog(activity, str_permission_request_message, false,
                                new TNConfirmDialog.ConfirmCallback() {
                                    @Override
                                    public void onCancel() {
                                        // Set before again(false), so that if onDenied is reached
                                        // afterwards it proceeds instead of requesting again.
                                        storageRationaleDeclined = true;
                                        request.again(false);
                                    }

                                    @Override
                                    public void onConfirm() {
                                        request.again(true);
                                    }
                                });
                    }
                })
                .callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(List<String> permissionsGranted) {
                        loginWithSavedSession();
                    }

                    @Override
                    public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                        // "Don't ask again" or a cancelled rationale ends the loop and proceeds
                        // without the permission. Otherwise the request repeats.
                        if (!permissionsDeniedForever.isEmpty() || storageRationaleDeclined) {
                            loginWithSavedSession();
                        } else {
                            // Each plain denial starts a whole new request chain, including the
                            // rationale, until one of the exit conditions holds.
                            requestStoragePermission();
                        }
                    }
                })
                .request();
    }


    /**
     * Reads the stored visitor record. If the record is missing, or its username or password is
     * empty, a new guest is registered. Otherwise a type "4" login is posted, and when both bind
     * fields are present it also carries JSON built from them. For example, bindId "x" and
     * bindType "1" give {"bid":"x","btype":"1"}.
     */
    private void loginWithSavedSession() {
        Account user = Account.parseBindJson(Account.loadVisitor());
        if (user == null || TextUtils.isEmpty(user.getUserName()) || TextUtils.isEmpty(user.getPassword()))
            postGuestLogin();
        else {
            // saved credentials found, log in with them
            if (TextUtils.isEmpty(user.getBindId()) || TextUtils.isEmpty(user.getBindType())) {
                // normal login request
                postLoginRequest("4", null, user);
            } else {
                JSONObject json = new JSONObject();
                try {
                    json.put("bid", user.getBindId());
                    json.put("btype", user.getBindType());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // normal login with facebook or google
                postLoginRequest("4", json.toString(), user);
            }
        }
    }

    /**
     * Null or empty data selects the request constructor without data. On success the response
     * data is parsed into an account, and a null result becomes error 10005. FailedResultException
     * maps to 10001 with the server message; any other throwable maps to 10002 with its text.
     * Cancel and finish do nothing, so a cancelled request posts no event and leaves the dialog
     * open.
     */
    private void postLoginRequest(String type, String data, Account user) {
        LoginRegRequest request;
        if (TextUtils.isEmpty(data))
            request = new LoginRegRequest(type, user);
        else
            request = new LoginRegRequest(type, data, user);
        x.http().post(request, new Callback.CommonCallback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse apiResponse) {
                Account user = Account.parseTokenJson(apiResponse.data);
                if (user != null) {
                    onLoginSuccess(user);
                } else {
                    onLoginError(10005, "user data parse error, user is null.");
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                if (throwable instanceof FailedResultException) {
                    onLoginError(10001, ((FailedResultException) throwable).getServerMsg());
                } else {
                    onLoginError(10002, throwable.toString());
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Registers a new visitor. On success the account's visitor JSON is saved before the success
     * path runs, so loginWithSavedSession can read it on a later login. Parse and request failures
     * use the same codes as postLoginRequest.
     */
    private void postGuestLogin() {
        VisiterRegRequest request = new VisiterRegRequest();
        x.http().post(request, new Callback.CommonCallback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse apiResponse) {
                Account user = Account.parseTokenJson(apiResponse.data);
                if (user != null) {
                    Account.saveVisitor(user.toVisitorJson());
                    onLoginSuccess(user);
                } else {
                    onLoginError(10005, "user data parse error, user is null.");
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                if (throwable instanceof FailedResultException) {
                    onLoginError(10001, ((FailedResultException) throwable).getServerMsg());
                } else {
                    onLoginError(10002, throwable.toString());
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Replaces the stored account, saves it as the last login and caches it, then closes the
     * dialog before posting success. The flag is reset after posting, so the next login defaults
     * to LoginEvent unless startAltLogin sets it again.
     */
    public void onLoginSuccess(Account user) {
        SdkPrefs.clearAccount();
        SdkPrefs.setAccount(user);
        SdkPrefs.setLastLoginUser(user.toJson());
        AccountCache.save(user);
        dismissDialog();
        if (!useAltEvent) {
            // 登陆成功回调
            Bus.getDefault().post(LoginEvent.success(user.getTokenJson()));
        } else {
            Bus.getDefault().post(AltLoginEvent.success(user.getTokenJson()));
        }
        useAltEvent =false;
    }

    /**
     * Builds a two-part message, the first tip grey and the second red, and posts success only
     * when the user confirms the tips dialog. Unlike onLoginSuccess, it leaves useAltEvent
     * unchanged and stores nothing.
     */
    private void showLoginTips(final Account user) {
        String tip1 = context.getString(ResUtil.getStringID("tn_visitor_login_tips_1", context));
        String tip2 = context.getString(ResUtil.getStringID("tn_visitor_login_tips_2", context));

        SpannableStringBuilder spb1 = new SpannableStringBuilder();
        SpannableString out1 = new SpannableString(tip1);
        ForegroundColorSpan ps1 = new ForegroundColorSpan(Color.parseColor("#9B9B9B"));
        out1.setSpan(ps1, 0, tip1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        SpannableString out2 = new SpannableString(tip2);
        ForegroundColorSpan ps2 = new ForegroundColorSpan(Color.parseColor("#FB4F4F"));
        out2.setSpan(ps2, 0, tip2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spb1.append(out1);
        spb1.append(out2);

        TipsDialog.showSpannable(activity, spb1, new TipsDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // 访客登陆成功回调
                if (!useAltEvent) {
                    // 登陆成功回调
                    Bus.getDefault().post(LoginEvent.success(user.getTokenJson()));
                } else {
                    Bus.getDefault().post(AltLoginEvent.success(user.getTokenJson()));
                }
            }
        });
    }

    /**
     * Codes used by callers: 10001 for a server-reported failure, 10002 for other request errors,
     * 10005 for parse or platform errors, and 10006 for a Facebook cancel. Failure is posted
     * before the dialog closes, the reverse of the success order.
     */
    private void onLoginError(int errCode, String errMsg) {
        if (!useAltEvent) {
            Bus.getDefault().post(LoginEvent.failure(errCode, errMsg));
        } else {
            Bus.getDefault().post(AltLoginEvent.failure(errCode, errMsg));
        }
        useAltEvent =false;
        dismissDialog();
    }

    /**
     * A cancel maps to 10006 and a failure to 10005. Success packs the token, app ID, user ID and
     * both dates into JSON and posts a type "2" login with no account. Codes not handled by the
     * switch post nothing.
     */
    @BusReceiver
    public void onFacebookLoginEvent(FacebookLoginEvent event) {
        // While LoginManager.bindMode is set, Facebook results are ignored here.
        if (LoginManager.bindMode) return;
        switch (event.getCode()) {
            case FacebookLoginEvent.CODE_CANCEL:
                onLoginError(10006, "facebook login fail, user cancel.");
                break;

            case FacebookLoginEvent.CODE_FAIL:
                onLoginError(10005, "facebook login error, detail --> " + event.getMessage());
                break;

            case FacebookLoginEvent.CODE_SUCCESS:
                try {
                    JSONObject data = new JSONObject();
                    data.put("tokenString", event.getResult().getToken());
                    data.put("appid", FacebookLogin.getInstance().getAppId());
                    data.put("userID", event.getResult().getUserId());
                    data.put("refreshDate", event.getResult().getRefreshDate());
                    data.put("expirationDate", event.getResult().getExpirationDate());
                    postLoginRequest("2", data.toString(), null);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onLoginError(10005, "package facebook bind data error, exception --> " + e.toString());
                }
                break;
        }
    }

    @BusReceiver
    public void onGoogleLoginEvent(GoogleLoginEvent event) {
        // While bindMode is set, Google results are ignored here, as Facebook results are above.
        if (LoginManager.bindMode) return;
        // Only failure and success are handled; any other code posts nothing. Success sends the
        // player ID and both names as a type "1" login with no account.
        switch (event.getCode()) {
            case GoogleLoginEvent.CODE_FAIL:
                onLoginError(10005, "google login error, detail --> " + event.getMessage());
                break;

            case GoogleLoginEvent.CODE_SUCCESS:
                try {
                    JSONObject data = new JSONObject();
                    data.put("playerID", event.getResult().getPlayerId());
                    data.put("displayName", event.getResult().getDisplayName());
                    data.put("googleName", event.getResult().getGoogleName());
                    postLoginRequest("1", data.toString(), null);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onLoginError(10005, "package google bind data error, exception --> " + e.toString());
                }
                break;
        }
    }

    /**
     * Leaves useAltEvent and the storage-declined flag as they are. A later dialog or platform
     * login needs a new start call to set the Activity again.
     */
    public void release() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        activity = null;
    }
}
