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
  private BindController playGamesLogin;
  private LoginController googleLogin;

  public static final String KEY_TOKEN_STRING = "tokenString";
  public static final String KEY_APP_ID = "appid";
  public static final String KEY_USER_ID = "userID";
  public static final String KEY_REFRESH_DATE = "refreshDate";
  public static final String KEY_EXPIRATION_DATE = "expirationDate";
  public static final String KEY_PLAYER_ID = "playerID";
  public static final String KEY_DISPLAY_NAME = "displayName";
  public static final String KEY_GOOGLE_NAME = "googleName";

  public static boolean googleMode;

  public LoginManager(Context context) {
    this.context = context;
    googleLogin = new LoginController(context);
    playGamesLogin = new BindController(context);
    Bus.getDefault().register(googleLogin);
    Bus.getDefault().register(playGamesLogin);
  }

  public void signIn(Activity activity) {
    googleMode = false;
    googleLogin.startNormalLogin(activity);
  }

  public void signOut(Activity activity) {
    googleMode = false;
    googleLogin.startAltLogin(activity);
  }

  public void loginPlayGames(Activity activity, String loginType) {
    googleMode = true;
    playGamesLogin.bind(activity, loginType);
  }

  public void release() {
    if (googleLogin != null) {
      Bus.getDefault().unregister(googleLogin);
      googleLogin.release();
    }
    googleLogin = null;

    if (playGamesLogin != null) {
      Bus.getDefault().unregister(playGamesLogin);
      playGamesLogin.closeDialog();
    }
    playGamesLogin = null;
  }
}
