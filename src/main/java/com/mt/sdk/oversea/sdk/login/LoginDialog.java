/*
 * onCreateView finds every view and must run before setUiBeforeShow, which points all six
 * clickable views at the one onClick that dispatches by view id. Login and register each send one
 * request through x.http().post; the callback turns apiResponse.data into an Account with
 * Account.parseTokenJson and, if that yields null, shows apiResponse.msg instead. The account
 * popup is held in a field so that it is released before each rebuild and when the dialog is
 * dismissed.
 */
package com.mt.sdk.oversea.sdk.login;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.mt.sdk.framework.common.ResUtil;
import com.mt.sdk.framework.view.dialog.BaseDialog;
import com.mt.sdk.framework.xutils.common.Callback;
import com.mt.sdk.framework.xutils.x;
import com.mt.sdk.oversea.http.ApiResponse;
import com.mt.sdk.oversea.http.error.FailedResultException;
import com.mt.sdk.oversea.http.request.BaseRequest;
import com.mt.sdk.oversea.http.request.LoginRequest;
import com.mt.sdk.oversea.http.request.RegisterRequest;
import com.mt.sdk.oversea.sdk.account.Account;
import com.mt.sdk.oversea.sdk.account.AccountCache;
import com.mt.sdk.oversea.sdk.account.AccountPopup;
import com.mt.sdk.oversea.sdk.dialog.TipsDialog;

/**
 * Account login dialog. Login and register send the typed name and password to the server; a
 * parsed account goes to LoginController.onLoginSuccess, which dismisses this dialog. Failures
 * show the server's message in a tip and leave this dialog open. Guest, Facebook and Google hand
 * over to the controller. The fields are not checked here: the server answers empty values with
 * its own message.
 */
public class LoginDialog extends BaseDialog<LoginDialog> implements View.OnClickListener {

    // views
    private EditText accountEdit;
    private EditText passwordEdit;
    private ImageView moreImage;
    private Button loginButton;
    private Button registerButton;
    private Button guestButton;
    private Button facebookButton;
    private Button googleButton;

    // data
    private Activity activity;
    /**
     * Receives the guest, Facebook, Google and successful logins; the dialog itself never stores
     * an account.
     */
    private LoginController controller;
    /**
     * Kept so releasePopup can release the last popup before a new one is built or the dialog
     * closes.
     */
    private AccountPopup accountPopup;

    public LoginDialog(Activity context, LoginController controller) {
        super(context, false);
        this.activity = context;
        this.controller = controller;
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(
                ResUtil.getLayoutID("tn_ova_login_dialog", mContext), null);
        accountEdit = view.findViewById(ResUtil.getID("tn_ova_account_et", mContext));
        passwordEdit = view.findViewById(ResUtil.getID("tn_ova_password_et", mContext));
        moreImage = view.findViewById(ResUtil.getID("tn_ova_account_more_iv", mContext));
        loginButton = view.findViewById(ResUtil.getID("tn_ova_login_btn", mContext));
        registerButton = view.findViewById(ResUtil.getID("tn_ova_register_btn", mContext));
        guestButton = view.findViewById(ResUtil.getID("tn_ova_guest_btn", mContext));
        facebookButton = view.findViewById(ResUtil.getID("tn_ova_fb_btn", mContext));
        googleButton = view.findViewById(ResUtil.getID("tn_ova_google_btn", mContext));
        return view;
    }

    @Override
    public void setUiBeforeShow() {
        // The game needs a login, so neither the back key nor an outside tap closes the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        moreImage.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        guestButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        googleButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Matched against the views' own ids, so every clickable view in the layout needs a
        // distinct id.
        int id = view.getId();
        if (id == moreImage.getId()) {
            showAccounts();
        } else if (id == loginButton.getId()) {
            post(new LoginRequest(getText(accountEdit), getText(passwordEdit)));
        } else if (id == registerButton.getId()) {
            post(new RegisterRequest(getText(accountEdit), getText(passwordEdit)));
        } else if (id == guestButton.getId()) {
            // The guest button goes through controller.retryStoragePermission, not a request from
            // this dialog.
            controller.retryStoragePermission();
        } else if (id == facebookButton.getId()) {
            controller.loginWithFacebook();
        } else if (id == googleButton.getId()) {
            controller.loginWithGoogle();
        }
    }

    /**
     * A new popup is built on every tap so it always lists the current cache. Picking an account
     * fills both fields; the popup's own delete removes the entry from the cache.
     */
    private void showAccounts() {
        releasePopup();
        // The popup is anchored to the field's parent and, once laid out, matches its width.
        View anchor = (View) accountEdit.getParent();
        // Before layout the width is 0, so the popup falls back to WRAP_CONTENT.
        int width = anchor.getWidth() > 0 ? anchor.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT;
        accountPopup = new AccountPopup(mContext, width, AccountCache.load(),
                new AccountPopup.OnAccountSelectListener() {
                    @Override
                    public void onAccountSelected(Account account) {
                        fillAccount(account);
                    }

                    @Override
                    public void onDismissed() {
                        moreImage.setSelected(false);
                    }
                });
        // Marked selected while the popup shows; onDismissed clears the state again.
        moreImage.setSelected(true);
        accountPopup.showAt(anchor);
    }

    private void fillAccount(Account account) {
        if (account == null) {
            return;
        }
        accountEdit.setText(account.getUserName());
        passwordEdit.setText(account.getPassword());
        // Puts the cursor after the filled name, e.g. at position 7 for "player1".
        accountEdit.setSelection(accountEdit.getText().length());
    }

    private void post(BaseRequest request) {
        x.http().post(request, new Callback.CommonCallback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse apiResponse) {
                // A success response whose data does not parse into an account is handled as a
                // failure, showing the server's msg.
                Account account = Account.parseTokenJson(apiResponse.data);
                if (account != null) {
                    // The controller dismisses this dialog and posts the login event.
                    controller.onLoginSuccess(account);
                } else {
                    TipsDialog.showText(activity, apiResponse.msg);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                if (throwable instanceof FailedResultException) {
                    // A FailedResultException carries the server's message; any other error, such
                    // as a network timeout, is shown as its raw toString text.
                    TipsDialog.showText(activity, ((FailedResultException) throwable).getServerMsg());
                } else {
                    TipsDialog.showText(activity, throwable.toString());
                }
            }

            // Nothing to undo here, since the dialog starts no loading state before a request.
            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Sent as typed, without trimming or checks.
     */
    private static String getText(EditText editText) {
        return editText.getText().toString();
    }

    private void releasePopup() {
        // Nulling the field after release makes repeated calls, from showAccounts and dismiss,
        // harmless.
        if (accountPopup != null) {
            accountPopup.release();
        }
        accountPopup = null;
    }

    @Override
    public void dismiss() {
        // Released first so no account popup stays on screen once the dialog is gone.
        releasePopup();
        super.dismiss();
    }
}
