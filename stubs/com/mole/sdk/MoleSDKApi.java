/*
 * Stand-in for the Mole Unity bridge (outside code): the calls that the Unity layer makes on the
 * game's SDK adapter, and the Activity lifecycle that BaseActivity hands to it.
 */
package com.mole.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public abstract class MoleSDKApi {
    public abstract void onCreate(Activity activity, Bundle savedInstanceState);
    public abstract void onStart(Activity activity);
    public abstract void onRestart(Activity activity);
    public abstract void onResume(Activity activity);
    public abstract void onPause(Activity activity);
    public abstract void onStop(Activity activity);
    public abstract void onDestroy(Activity activity);
    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
    public abstract void onNewIntent(Activity activity, Intent intent);
    public abstract void onConfigurationChanged(Activity activity, Configuration newConfig);

    public abstract void InitSDK();
    public abstract void Login();
    public abstract void Logout();
    public abstract void SubmitGameData(String data);
    public abstract void SwitchAccount();
    public abstract void PayItem(String orderInfo);
    public abstract void ExitGame();
    public abstract void ShowToolBar(boolean isShowBar);
    public abstract String GetChannel();
    public abstract String GetVersion();
    public abstract void AddLocalPush(Context context, String noticeInfo);
    public abstract void RemoveLocalPush(Context context, String notiId);
    public abstract void RemoveAllLocalPush(Context context);
}
