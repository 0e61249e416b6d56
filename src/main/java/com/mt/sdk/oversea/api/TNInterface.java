/*
 * Defines the calls a game makes into this layer: init with a product id, login, account switch,
 * purchase, exit, config lookup and account binding. Results arrive through a TNCallback, except
 * for the config call, which returns a string. The host Activity forwards its lifecycle, activity
 * results, new intents and configuration changes through the sdkOn* hooks.
 */
package com.mt.sdk.oversea.api;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

public interface TNInterface {
	//初始化
	void sdkInit(Activity activity, String productId, TNCallback callback);
	//登录
	void sdkLogin(Activity activity, TNCallback callback);
	//切换账号
	void sdkSwitchAccount(Activity activity, TNCallback callback);
	//支付
	void sdkPay(Activity activity, TNPayInfo tnPayInfo, TNCallback callback);
	//退出游戏
	void sdkGameExit(Activity activity, TNCallback callback);
	//获取配置
	String sdkGetConfig(Activity activity);
	//绑定账号
	void sdkBindAccount(Activity activity, String playUserId, TNCallback callback);

	/**
	 * In MTSdkImpl, only destroy and activity-result do work beyond a null check and a log line.
	 */
	void sdkOnCreate(Activity activity);
	void sdkOnStart(Activity activity);
	void sdkOnRestart(Activity activity);
	void sdkOnResume(Activity activity);
	void sdkOnPause(Activity activity);
	void sdkOnStop(Activity activity);
	void sdkOnDestroy(Activity activity);
	void sdkOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
	void sdkOnNewIntent(Activity activity, Intent intent);
	void sdkOnConfigurationChanged(Activity activity, Configuration configuration);
}
