/*
 * Starts login, account-switch and binding flows by delegating to LoginController and
 * BindController. Both controllers are registered on the default Bus at construction and
 * unregistered in release(), so release() is what stops them receiving events. The static bindMode
 * flag records which kind of flow started last and is shared across all instances. The two login
 * methods clear it, and bind sets it, before handing off.
 */
package com.mt.sdk.oversea.sdk.account;

import android.app.Activity;
import android.content.Context;

import com.mt.sdk.framework.xbus.Bus;
import com.mt.sdk.oversea.sdk.account.bind.BindController;
import com.mt.sdk.oversea.sdk.login.LoginController;

public class LoginManager {
  public static final String TYPE_FIRST = "1";
  public static final String TYPE_SECOND = "2";
  public static final String TYPE_THIRD = "3";
  public static final String TYPE_FOURTH = "4";

  private Context context;
  private BindController bindController;
  private LoginController loginController;

  public static final String KEY_TOKEN_STRING = "tokenString";
  public static final String KEY_APP_ID = "appid";
  public static final String KEY_USER_ID = "userID";
  public static final String KEY_REFRESH_DATE = "refreshDate";
  public static final String KEY_EXPIRATION_DATE = "expirationDate";
  public static final String KEY_PLAYER_ID = "playerID";
  public static final String KEY_DISPLAY_NAME = "displayName";
  public static final String KEY_GOOGLE_NAME = "googleName";

  /**
   * Static, so the last call on any instance decides its value.
   */
  public static boolean bindMode;

  public LoginManager(Context context) {
    this.context = context;
    loginController = new LoginController(context);
    bindController = new BindController(context);
    Bus.getDefault().register(loginController);
    Bus.getDefault().register(bindController);
  }

  public void signIn(Activity activity) {
    bindMode = false;
    loginController.startNormalLogin(activity);
  }

  public void switchAccount(Activity activity) {
    bindMode = false;
    loginController.startAltLogin(activity);
  }

  public void bind(Activity activity, String type) {
    bindMode = true;
    bindController.bind(activity, type);
  }

  public void release() {
    if (loginController != null) {
      Bus.getDefault().unregister(loginController);
      loginController.release();
    }
    loginController = null;

    if (bindController != null) {
      Bus.getDefault().unregister(bindController);
      bindController.closeDialog();
    }
    bindController = null;
  }
}
