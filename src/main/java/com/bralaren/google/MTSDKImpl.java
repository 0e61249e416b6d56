/*
 * Bridges the MoleSDKApi game interface to the MTDKProxy singleton. Activity lifecycle calls are
 * forwarded straight to the matching sdkOn* methods. The game-facing calls (init, login, logout,
 * account switch, pay, exit) run on the UI thread and answer by sending a result_code through
 * MoleUtil.SendUnityEvent. All state lives in the single instance from GetInst and is shared by
 * those runnables and the SDK callbacks. onCreate must come first: it stores the Activity that the
 * posted calls use and starts SDK init, whose outcome lands in initData. Login is gated on init,
 * payment on isLogin, and logout or account switch report success and set flags that reroute the
 * next Login.
 */
package com.bralaren.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.mole.sdk.MoleLog;
import com.mole.sdk.MoleSDKApi;
import com.mole.sdk.MoleSDKData;
import com.mole.sdk.MoleUtil;
import com.mt.sdk.oversea.MTDKProxy;
import com.mt.sdk.oversea.api.TNCallback;
import com.mt.sdk.oversea.api.TNPayInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class MTSDKImpl extends MoleSDKApi {
	private Activity appActivity;
	private String appkey = "YOUR_APP_KEY";
	/**
	 * game_id, pt_id, refer and sdk_version are filled only by sdkGetConfig, from the JSON it gets
	 * back.
	 */
	private String game_id = "";
	private String pt_id = "";
	private String refer = "";
	private String sdk_version = "";

	private static MTSDKImpl _inst;
	/**
	 * Creates the one instance on first call; MainActivity hands this instance out as the SDK
	 * implementation.
	 */
	public static MTSDKImpl GetInst() {
		if (_inst == null)
			_inst = new MTSDKImpl();
		return _inst;
	}

	/**
	 * Holds the init result_code: 101 from the start of initSdk and 100 once init succeeds; a
	 * failed init leaves 101. CheckInit and InitSDK both read it.
	 */
	private MoleSDKData.BaseData initData = new MoleSDKData.BaseData();
	/**
	 * initPending is set from onCreate until the init callback answers. An InitSDK call in that
	 * time sets hasCallInit, and the callback then sends the result.
	 */
	private boolean initPending = false;
	private boolean hasCallInit = false;
	/**
	 * Set on login or switch-account success and cleared on their failure and at init. Logout does
	 * not clear it, so a Login after logout takes the relogin branch in doLogin.
	 */
	private boolean isLogin = false;
	/**
	 * Blocks a second sdkLogin while one is outstanding; every login and switch-account callback
	 * clears it.
	 */
	private boolean hasCallLogin = false;
	/**
	 * Becomes true only when sdkGetConfig reads all four keys.
	 */
	private boolean isGetConfigSuccess = false;
	
	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		// Login, Logout, PayItem and the other posted calls use this Activity, so they need
		// onCreate to have run first; InitSDK checks for it through CheckAppActivity.
		appActivity = activity;
		// Init is posted to the UI thread; an InitSDK call before it answers waits for the result.
		synchronized (this) {
			initPending = true;
		}
		appActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				initSdk(appActivity);
			}
		});
	}

	private void initSdk(Activity activity){
		MoleLog.i("init SDK");
		// Each init starts logged out, so the next Login does not take the relogin branch.
		isLogin = false;
		MTDKProxy.getInstance().sdkOnCreate(activity);
		// 添加init结果
		initData.SetData("result_code", String.valueOf(101));
		MTDKProxy.getInstance().sdkInit(activity, appkey, new TNCallback(){

			@Override
			public void onSuccess(String data) {
				ShowTextMessage("初始化成功！");
				MoleLog.i("Init Success! (Set initData success...)");
				initData.SetData("result_code", String.valueOf(100));
				finishInit();
			}

			@Override
			public void onFail(int code, String msg) {
				ShowTextMessage("初始化失败！");
				MoleLog.e("Init Fail! Code: " + String.valueOf(code) + ", Message: " + msg);
				// Called on failure too, so an InitSDK that is waiting still gets its answer, in
				// this case 101.
				finishInit();
			}});
	}

	/**
	 * Shares the lock with the block in InitSDK. A call arriving as init ends either sees
	 * initPending true and is answered here, or sees it false and sends the result itself. Two
	 * InitSDK calls made during init collapse into one send.
	 */
	private synchronized void finishInit() {
		initPending = false;
		if (hasCallInit) {
			hasCallInit = false;
			MoleUtil.SendUnityEvent("NotifyInitFinish", initData.DataToString());
		}
	}

	@Override
	public void onStart(Activity activity) {
		MTDKProxy.getInstance().sdkOnStart(activity);
	}

	@Override
	public void onRestart(Activity activity) {
		MTDKProxy.getInstance().sdkOnRestart(activity);
	}

	@Override
	public void onResume(Activity activity) {
		MTDKProxy.getInstance().sdkOnResume(activity);
	}

	@Override
	public void onPause(Activity activity) {
		MTDKProxy.getInstance().sdkOnPause(activity);
	}

	@Override
	public void onStop(Activity activity) {
		MTDKProxy.getInstance().sdkOnStop(activity);
	}

	@Override
	public void onDestroy(Activity activity) {
		MTDKProxy.getInstance().sdkOnDestroy(activity);
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		MTDKProxy.getInstance().sdkOnActivityResult(activity, requestCode, resultCode, data);
	}

	@Override
	public void onNewIntent(Activity activity, Intent intent) {
		MTDKProxy.getInstance().sdkOnNewIntent(activity, intent);
	}

	@Override
	public void onConfigurationChanged(Activity activity, Configuration newConfig) {
		MTDKProxy.getInstance().sdkOnConfigurationChanged(activity, newConfig);
	}
	
	/**
	 * doLogout and doSwitchAccount set both flags together, and doLogin consumes them.
	 * m_TryRelogin makes the next Login report 202, and m_SwitchAccount then starts
	 * sdkSwitchAccount.
	 */
	boolean m_TryRelogin = false;
	boolean m_SwitchAccount = false;
	/*--------------------------初始化--------------------------*/
	@Override
	public void InitSDK() {
		// If onCreate has not run, nothing is sent to the game at all.
		if (!CheckAppActivity())
			return;

		/*
		 * Mole回调：
		 * 返回初始化结果，成功才能继续登录流程
		 * 
		 * 需要填入的字段：
		 * result_code： 100成功，否则为101
		 */
		MoleLog.i("Add for mole, init result...");

		// Sends 100 after a successful init, otherwise 101. While init still runs, the result is
		// sent by finishInit once the callback answers.
		synchronized (this) {
			if (initPending) {
				hasCallInit = true;
				return;
			}
		}
		// Init has already answered, so the stored code goes out at once: 100 after success, 101
		// after failure.
		MoleUtil.SendUnityEvent("NotifyInitFinish", initData.DataToString());
	}
	
	/*--------------------------登录登出--------------------------*/
	@Override
	public void Login() {
		// The flags are read and written later, on the UI thread, inside doLogin.
		appActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				doLogin();
			}
		});
	}
	private void doLogin() {
		// Rejects login while the init code is 0 or 101; no NotifyLogin is sent in that case.
		if (!CheckInit())
			return;
		
		ShowTextMessage("doLogin！");
		MoleLog.i("doLogin!");
		// Already logged in: this is either the relogin path after logout or account switch, or a
		// repeated call that is only logged.
		if (isLogin) {
			if (m_TryRelogin) {
				MoleLog.i("Relogin!");
				m_TryRelogin = false;
				
				MoleSDKData.LoginResultData errorData = new MoleSDKData.LoginResultData();
				// 200 + 2 gives 202, the login-failure code. It is sent before the account switch
				// starts.
				errorData.SetData("result_code", String.valueOf(200 + 2));
				
				/*
				 * Mole回调：
				 * 返回登录结果，成功表示登录成功，进入游戏，失败重新登录
				 * 
				 * 需要填入的字段：
				 * result_code： 100成功，202失败
				 */
				MoleLog.i("Add for mole, login fail...(show login button)");

				MoleUtil.SendUnityEvent("NotifyLogin", errorData.DataToString());

				if (m_SwitchAccount) {
					ShowTextMessage("sdkSwitchAccount");
					m_SwitchAccount = false;
					MTDKProxy.getInstance().sdkSwitchAccount(appActivity, new TNCallback() {

						@Override
						public void onSuccess(String data) {
							ShowTextMessage("切换账号成功！");
							MoleLog.i("SwitchAccount Success!");
							//登录成功
							isLogin = true;
							hasCallLogin = false;
							try {
								// All five keys must be present. A missing one makes getString
								// throw, and then no NotifyLogin is sent even though isLogin is
								// already true.
								JSONObject jsonObject = new JSONObject(data);
								 String token=jsonObject.getString("token");
								 String userId=jsonObject.getString("userId");
								 String userName=jsonObject.getString("userName");
								 String bindId=jsonObject.getString("bindId");
								 String bindType=jsonObject.getString("bindType");
								 
								 MoleSDKData.LoginResultData loginResultData = new MoleSDKData.LoginResultData();
								 // 渠道返回的游戏内唯一的用户ID。
								 loginResultData.SetData("user_id", userId);
								 // 渠道返回的登录令牌。
								 loginResultData.SetData("session_id", token);
								 loginResultData.SetData("result_code", String.valueOf(100));
								 MoleLog.i("Add for mole, SwitchAccount login success...");
								 MoleUtil.SendUnityEvent("NotifyLogin", loginResultData.DataToString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFail(int code, String msg) {
							isLogin = false;
							hasCallLogin = false;
							ShowTextMessage("切换账号失败！");
							MoleLog.e("SwitchAccount Fail! Code: " + String.valueOf(code) + ", Message: " + msg);
							MoleSDKData.LoginResultData loginResultData = new MoleSDKData.LoginResultData();
							loginResultData.SetData("result_code", String.valueOf(200 + 2));
							
							/*
							 * Mole回调：
							 * 返回登录结果，成功表示登录成功，进入游戏，失败重新登录
							 * 
							 * 需要填入的字段：
							 * result_code： 100成功，202失败
							 */
							MoleLog.i("Add for mole, SwitchAccount login fail...(show login button)");
							MoleUtil.SendUnityEvent("NotifyLogin", loginResultData.DataToString());
						}
					});
				}
			}
			else {
				MoleLog.e("Please do not repeat login!");
			}
			return;
		}
		
		// A login is already in flight, so this call is dropped without sending a result.
		if (hasCallLogin) {
			ShowTextMessage("hasCallLogin!");
			MoleLog.e("hasCallLogin!");
			return;
		}
		hasCallLogin = true;
		
		ShowTextMessage("sdkLogin!");
		MoleLog.i("sdkLogin!");
		MTDKProxy.getInstance().sdkLogin(appActivity, new TNCallback() {
			
			@Override
			public void onSuccess(String data) {
				ShowTextMessage("登录成功");
				MoleLog.i("Login Success!");
				//登录成功
				isLogin = true;
				hasCallLogin = false;
				try {
					// The same five-key rule applies as on the switch-account path: if a key is
					// missing, isLogin stays true but nothing is sent.
					JSONObject jsonObject = new JSONObject(data);
					 String token=jsonObject.getString("token");
					 String userId=jsonObject.getString("userId");
					 String userName=jsonObject.getString("userName");
					 String bindId=jsonObject.getString("bindId");
					 String bindType=jsonObject.getString("bindType");
					 
					 MoleSDKData.LoginResultData loginResultData = new MoleSDKData.LoginResultData();
					 // 渠道返回的游戏内唯一的用户ID。
					 loginResultData.SetData("user_id", userId);
					 // 渠道返回的登录令牌。
					 loginResultData.SetData("session_id", token);
					 loginResultData.SetData("result_code", String.valueOf(100));
					 
					 /*
					  * Mole回调：
					  * 返回登录结果，成功表示登录成功，进入游戏，失败重新登录
					  * 
					  * 需要填入的字段：
					  * result_code： 100成功，202失败
					  */
					 MoleLog.i("Add for mole, login success...");

					 MoleUtil.SendUnityEvent("NotifyLogin", loginResultData.DataToString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				}
			
			@Override
			public void onFail(int code, String msg) {
				ShowTextMessage("登录失败");
				ShowTextMessage("Login Fail! Code: " + String.valueOf(code) + ", Message: " + msg);
				MoleLog.i("Login Fail! Code: " + String.valueOf(code) + ", Message: " + msg);
				// Both flags are cleared so the next Login calls sdkLogin again.
				isLogin = false;
				hasCallLogin = false;
				MoleSDKData.LoginResultData loginResultData = new MoleSDKData.LoginResultData();
				loginResultData.SetData("result_code", String.valueOf(200 + 2));
				
				/*
				 * Mole回调：
				 * 返回登录结果，成功表示登录成功，进入游戏，失败重新登录
				 * 
				 * 需要填入的字段：
				 * result_code： 100成功，202失败
				 */
				MoleLog.i("Add for mole, login fail...(show login button)");

				MoleUtil.SendUnityEvent("NotifyLogin", loginResultData.DataToString());
			}
		});
	}
	
	@Override
	public void Logout() {
		appActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				doLogout();
			}
		});
	}
	private void doLogout() {
		// Logout needs a current login; otherwise nothing is sent.
		if (!isLogin) {
			MoleLog.e("Login is failed, you should login before logout!");
			return;
		}
		
		MoleLog.i("doLogout!");
		// isLogin stays true. These flags route the next Login through the 202 notice and
		// sdkSwitchAccount instead of sdkLogin.
		m_TryRelogin = true;
		m_SwitchAccount = true;
		
		MoleSDKData.BaseData result = new MoleSDKData.BaseData();
		result.SetData("result_code", String.valueOf(100));
		
		/*
		 * Mole回调：
		 * 返回登出结果，之后再次登录时会重新走登录流程
		 * 
		 * 需要填入的字段：
		 * result_code： 100成功
		 */
		MoleLog.i("Add for mole, logout success...(logout, try relogin)");

		// Reports 100 at once; no MTDKProxy method is called for logout.
		MoleUtil.SendUnityEvent("NotifyLogout", result.DataToString());
	}
	
	@Override
	public void SubmitGameData(String data) {
	}
	
	/*--------------------------账号变更--------------------------*/
	@Override
	public void SwitchAccount() {
		appActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				doSwitchAccount();
			}
		});
	}
	/**
	 * Unlike doLogout, there is no isLogin check. When not logged in, the flags stay set but the
	 * next Login still uses sdkLogin, because the relogin branch needs isLogin.
	 */
	private void doSwitchAccount() {
		MoleLog.i("doSwitchAccount!");
		m_TryRelogin = true;
		m_SwitchAccount = true;
		
		MoleSDKData.BaseData result = new MoleSDKData.BaseData();
		result.SetData("result_code", String.valueOf(100));
		
		/*
		 * Mole回调：
		 * 返回切换账号结果，成功为登出成功，后续流程和登出一致
		 * 
		 * 需要填入的字段：
		 * result_code： 100成功
		 */
		MoleLog.i("Add for mole, logout success...(switch account, try relogin)");

		MoleUtil.SendUnityEvent("NotifyLogout", result.DataToString());
	}
	
	/*--------------------------支付--------------------------*/
	@Override
	public void PayItem(final String orderInfo) {
		// Each posted runnable carries its own order, so a second PayItem before it runs keeps both.
		appActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				doPay(orderInfo);
			}
		});
	}
	private void doPay(String orderInfoJson) {
		// Payment needs a completed login; otherwise the order is dropped and no NotifyPayResult
		// is sent.
		if (!isLogin) {
			MoleLog.e("InitSuc is false, you should login before pay!");
			return;
		}
		
		MoleSDKData.PayInfoData orderInfo = new MoleSDKData.PayInfoData(); 
		// The order arrives as JSON and is parsed into PayInfoData. The values below are read from
		// it by key: bill_number, item_id, real_price, role and server fields.
		orderInfo.StringToData(orderInfoJson);
		// 订单号
		String strBillNumber = orderInfo.GetData("bill_number");
		// 商品唯一ID
		String productId = orderInfo.GetData("item_id");
		String productName = orderInfo.GetData("item_name");
		// 商品价格
		float price = orderInfo.GetFloat("real_price");
		// 透传
		String sdkExtra = "";
		//角色id
		String roleId = orderInfo.GetData("role_id");
		//角色名字
		String roleName = orderInfo.GetData("role_name");
		//角色等级
		int roleLevel = orderInfo.GetInt("role_level");
		//服务器ID
		String serverId = orderInfo.GetData("server_id");
		//服务器名字
		String serverName = orderInfo.GetData("server_name");
		
		ShowTextMessage("sdkPay productID: " + productId + " , price: " + price);
		// The builder maps bill_number to the order id and real_price to the amount. The callback
		// answers with NotifyPayResult, 100 on success and 501 on failure.
		MTDKProxy.getInstance().sdkPay(appActivity, new TNPayInfo
				.PayBuilder().payOrderId(strBillNumber).payMoney(price)
				.payGoodsId(productId).payOrderName(productName).payExt(sdkExtra)
				.payRoleId(roleId).payRoleName(roleName)
				.payRoleLevel(roleLevel).payServerId(serverId).payServerName(serverName)
				.build(), new TNCallback() {

					@Override
					public void onSuccess(String data) {
						ShowTextMessage("支付成功！");
						MoleLog.i("Pay Success!");
						
						MoleSDKData.PayResultData resultData = new MoleSDKData.PayResultData();
						resultData.SetData("result_code", String.valueOf(100));
						
						/*
						 * Mole回调：
						 * 1、返回支付结果，成功或者失败
						 * 
						 * 需要填入的字段：
						 * result_code： 100成功，501失败
						 */
						MoleLog.i("Add for mole, pay success...");

						MoleUtil.SendUnityEvent("NotifyPayResult", resultData.DataToString());
					
					}
					
					@Override
					public void onFail(int code, String msg) {
						ShowTextMessage("支付失败！");
						ShowTextMessage("Pay Fail! Code: " + String.valueOf(code) + ", Message: " + msg);
						MoleLog.e("Pay Fail! Code: " + String.valueOf(code) + ", Message: " + msg);
						
						MoleSDKData.PayResultData resultData = new MoleSDKData.PayResultData();
						resultData.SetData("result_code", String.valueOf(501));
						
						/*
						 * Mole回调：
						 * 1、返回支付结果，成功或者失败
						 * 
						 * 需要填入的字段：
						 * result_code： 100成功，501失败
						 */
						MoleLog.i("Add for mole, pay fail...");

						MoleUtil.SendUnityEvent("NotifyPayResult", resultData.DataToString());
					}
				});
	}

    /*--------------------------退出--------------------------*/
	@Override
	public void ExitGame() {
		appActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				doExit();
			}
		});
	}
	private void doExit() {
		MoleLog.i("doExit!");
		MTDKProxy.getInstance().sdkGameExit(appActivity, new TNCallback() {

			@Override
			public void onSuccess(String data) {
				ShowTextMessage("退出游戏成功！");
				MoleLog.i("Exit Success!");

				MoleSDKData.BaseData resultData = new MoleSDKData.BaseData();
				// 100 + 301 gives 401, the exit-confirmed code.
				resultData.SetData("result_code", String.valueOf(100 + 301));
				
				/*
				 * Mole回调：
				 * 退出确认后发此消息
				 * 
				 * 需要填入的字段：
				 * result_code： 401确认退出
				 */
				MoleLog.i("Add for mole, exit confirm...");

				MoleUtil.SendUnityEvent("NotifyExitGame", resultData.DataToString());
			}
			
			@Override
			public void onFail(int code, String msg) {
				// A failed exit is only logged; no NotifyExitGame is sent.
				ShowTextMessage("退出游戏失败！");
				MoleLog.i("Exit Fail! Code: " + String.valueOf(code) + ", Message: " + msg);
			}
		});
	}
	
	
	/*--------------------------其他接口--------------------------*/
	// 是否显示浮标
	@Override
	public void ShowToolBar(boolean isShowBar) {
		
	}
	
	// 获取渠道ID
	@Override
	public String GetChannel() {
		// No channel is reported; callers get null.
		return null;
	}
	
	// 获取SDK版本
	@Override
	public String GetVersion() {
		return null;
	}
	
	// 添加本地推送
	@Override
	public void AddLocalPush(Context context, String noticeInfo) {
		
	}
	
	// 移除单个本地推送
	@Override
	public void RemoveLocalPush(Context context, String notiId) {
		
	}
	
	// 移除所有本地推送
	@Override
	public void RemoveAllLocalPush(Context context) {
		
	}
	
	/*--------------------------Private_Function--------------------------*/
	private boolean CheckAppActivity() {
		if (appActivity == null) {
			MoleLog.e("AppActivity is null, please exit game and try again");
			return false;
		}
		
		return true;
	}
	
	private boolean CheckInit() {
		int resultCode = initData.GetInt("result_code");
		// Both 0 and 101 count as not initialized. Of the codes this class stores, only the 100
		// from a successful init passes.
		if (resultCode == 0 || resultCode == 101) {
			MoleLog.e("SDK is not initialized, please exit game and try again");
			return false;
		}
		
		return true;
	}

	private void sdkGetConfig() {
		isGetConfigSuccess = false;
		// The returned JSON must hold all four keys. A missing one leaves isGetConfigSuccess
		// false, though the keys read before it are already stored in the fields.
		String jsonData = MTDKProxy.getInstance().sdkGetConfig(appActivity);
		try {
			JSONObject jsonObject = new JSONObject(jsonData);
			game_id = jsonObject.getString("game_id");
			pt_id = jsonObject.getString("pt_id");
			refer = jsonObject.getString("refer");
			sdk_version = jsonObject.getString("sdk_version");
			
			isGetConfigSuccess = true;
			ShowTextMessage("SDK参数获取成功！");
			MoleLog.i("Get SDK Config Success!");
		} catch (JSONException e) {
			e.printStackTrace();
			ShowTextMessage("SDK参数获取失败！");
			MoleLog.e("Get SDK Config Fail!");
		}

	}
	
	private void ShowTextMessage(String message) {
	}
}
