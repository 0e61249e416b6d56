/*
 * Implements TNInterface. Each call validates its arguments, stores the game's callback in a
 * CallbackHub, and starts an asynchronous step whose outcome is posted to the bus as an event that
 * the hub turns back into the callback. Init checks the network, requests storage and phone
 * permissions, runs the startup helper and posts success, which sets the static initialized flag.
 * Login, switch, pay and bind refuse to run until that flag is set, and pay and bind also need the
 * static logged-in flag that a successful login or switch sets. The application context, current
 * Activity and login manager are static and set by sdkInit, so all instances share them.
 */
package com.mt.sdk.oversea.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.kochava.base.Tracker;
import com.mt.sdk.framework.log.LogFactory;
import com.mt.sdk.framework.log.TNLog;
import com.mt.sdk.framework.permission.PermissionUtils;
import com.mt.sdk.framework.xbus.Bus;
import com.mt.sdk.oversea.MTAppProxy;
import com.mt.sdk.oversea.api.TNCallback;
import com.mt.sdk.oversea.api.TNInterface;
import com.mt.sdk.oversea.api.TNPayInfo;
import com.mt.sdk.oversea.sdk.account.LoginManager;
import com.mt.sdk.oversea.sdk.account.platform.facebook.FacebookLogin;
import com.mt.sdk.oversea.sdk.account.platform.google.GoogleLogin;
import com.mt.sdk.oversea.sdk.event.AltLoginEvent;
import com.mt.sdk.oversea.sdk.event.BindEvent;
import com.mt.sdk.oversea.sdk.event.ExitEvent;
import com.mt.sdk.oversea.sdk.event.InitEvent;
import com.mt.sdk.oversea.sdk.event.LoginEvent;
import com.mt.sdk.oversea.sdk.event.PayEvent;
import com.mt.sdk.oversea.sdk.dialog.ExitDialog;
import com.mt.sdk.oversea.sdk.payment.NetworkChecker;
import com.mt.sdk.oversea.sdk.payment.PayFlow;
import com.mt.sdk.oversea.sdk.payment.StartupHelper;
import com.mt.sdk.oversea.sdk.pay.TPayManager;

import java.util.List;

public class MTSdkImpl implements TNInterface {
    private static final String TAG = "sdk";
    /**
     * log
     */
    public static TNLog log = LogFactory.getLog(TAG, true);

    /**
     * These flags are read and written only through the synchronized static accessors below, which
     * lock on the class. CallbackHub sets initialized after a successful init event and loggedIn
     * after a successful login or switch event.
     */
    private static boolean initialized = false;
    private static boolean loggedIn = false;

    /**
     * 是否已经初始化
     * @return true 代表已经初始化
     */
    public synchronized static boolean isInitialized() {
        return initialized;
    }

    /**
     * 设置初始化过
     * @param initialized true/false
     */
    public synchronized static void setInitialized(boolean initialized) {
        MTSdkImpl.initialized = initialized;
    }

    /**
     * 是否已经登录
     * @return true 代表已经登录
     */
    public synchronized static boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * 设置是否已经登录
     * @param loggedIn true/false
     */
    public synchronized static void setLoggedIn(boolean loggedIn) {
        MTSdkImpl.loggedIn = loggedIn;
    }


    /**
     * Holds the Application obtained in sdkInit, not the Activity itself.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * The Activity passed to sdkInit. Later calls made with other Activities do not change it, and
     * the purchase query after login uses it.
     */
    private static Activity currentActivity;
    public static Activity getCurrentActivity() {
        return currentActivity;
    }


    private static LoginManager accountHandler;
    /**
     * Requires a prior sdkInit, because accountHandler is created only there; called earlier, it
     * throws NullPointerException. It binds through the init Activity using the fixed id
     * "bind_all".
     */
    public static void bindAll() {
        accountHandler.bind(currentActivity, "bind_all");
    }


    /**
     * Created lazily in initSdk and reused across repeated init calls.
     */
    private StartupHelper startupHelper;
    /**
     * Package-private so CallbackHub can query purchases after login; a new one is created on
     * every sdkInit and discarded only by reassignment.
     */
    TPayManager payManager;

    /**
     * 处理回调
     */
    private CallbackHub callbacks = new CallbackHub(this).register();

    /**
     * 初始化sdk
     *
     * @param activity       调用SDK接口的Activity
     * @param productIdParam 产品id
     * @param callback       回调监听
     */
    @Override
    public void sdkInit(final Activity activity, String productIdParam, TNCallback callback) {
        log.print("sdkInit called.");
        // Null or empty arguments throw instead of being reported through the callback; every
        // later failure goes through the callback.
        if (activity == null || TextUtils.isEmpty(productIdParam) || callback == null) {
            throw new RuntimeException("mt sdk exception. param contain null, please check sdkInit api.");
        }

        // Each call replaces the shared context, Activity, login manager and pay manager, so a
        // second init discards the previous managers.
        appContext = activity.getApplication();
        currentActivity = activity;
        accountHandler = new LoginManager(activity.getApplication());
        payManager = new TPayManager(activity.getApplication());
        // Must be stored before any InitEvent is posted, because the hub drops events that find no
        // waiting callback.
        callbacks.setInitCallback(callback);
        SdkPrefs.setProductId(productIdParam);

        // Stored account data is cleared on every init, before the network check runs.
        SdkPrefs.clearAccount();

        // 检测网络
        NetworkChecker.checkNetwork(activity, new NetworkChecker.NetworkCallback() {
            @Override
            public void onNetworkAvailable() {
                requestPermissions(activity);
            }

            @Override
            public void onNetworkUnavailable() {
                // Fails init with code 10002; the game's init callback receives this through
                // CallbackHub.onInitEvent.
                InitEvent event = InitEvent.failure(10002, "network error. please check.");
                Bus.getDefault().post(event);
            }
        });
    }

    /**
     * Asks for the storage and phone permission groups, then continues to initSdk whether they are
     * granted or denied, so a refusal does not stop init.
     */
    private void requestPermissions(final Activity activity) {
        PermissionUtils.permission("android.permission-group.STORAGE", "android.permission-group.PHONE").
            callback(new PermissionUtils.FullCallback() {
                @Override
                public void onGranted(List<String> permissionsGranted) {
                    initSdk(activity);
                }

                @Override
                public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                    initSdk(activity);
                }
            }).request();
    }

    private void initSdk(final Activity activity) {

        if (startupHelper == null) {
            startupHelper = new StartupHelper();
        }
        startupHelper.start(activity, new StartupHelper.StartupCallback() {
            @Override
            public void onStartup() {
                // Runs once startup finishes. The Facebook and Google sign-in singletons are set
                // up, and the pay manager is bound to this Activity, before the success event is
                // posted.
                FacebookLogin.getInstance().init(activity.getApplicationContext());
                GoogleLogin.getInstance().init(activity.getApplicationContext());
                payManager.bindActivity(activity);
                // This success event, through CallbackHub, is what sets the initialized flag and
                // reaches the game's init callback.
                InitEvent event = InitEvent.success();
                Bus.getDefault().post(event);
                // Tracker is configured only when the app config has a non-empty app guid and the
                // stored login flag is already set. Otherwise the stored flag is reset to false,
                // which later suppresses the SDK_Login Tracker event in CallbackHub.
                if (!TextUtils.isEmpty(MTAppProxy.getSdkConfig().getAppGuid()) && SdkPrefs.getLoggedIn()) {
                    SdkPrefs.setLoggedIn(true);
                    Tracker.configure(new Tracker.Configuration(activity.getApplicationContext())
                            .setAppGuid(MTAppProxy.getSdkConfig().getAppGuid()));
                }
                else {
                    SdkPrefs.setLoggedIn(false);
                }
            }
        });
    }

    /**
     * 登录
     *
     * @param activity 调用SDK接口的Activity
     * @param callback 回调监听
     */
    @Override
    public void sdkLogin(final Activity activity, TNCallback callback) {
        log.print("sdkLogin called.");
        if (activity == null || callback == null) {
            throw new RuntimeException("mt sdk exception. param contain null, please check sdkLogin api.");
        }

        // Stored before the initialized check, so even the not-initialized failure posted below
        // reaches this callback.
        callbacks.setLoginCallback(callback);

        // 初始化检测
        if (!MTSdkImpl.isInitialized()) {
            // Code 10005 with a not-initialized message; no network check or sign-in happens in
            // this case.
            LoginEvent event = LoginEvent.failure(10005, "sdk not initial.");
            Bus.getDefault().post(event);
            return;
        }

        // 检测网络
        NetworkChecker.checkNetwork(activity, new NetworkChecker.NetworkCallback() {
            @Override
            public void onNetworkAvailable() {
                // Starts sign-in through the login manager created in sdkInit.
                accountHandler.signIn(activity);
            }

            @Override
            public void onNetworkUnavailable() {
                LoginEvent event = LoginEvent.failure(10002, "network error. please check.");
                Bus.getDefault().post(event);
            }
        });
    }

    /**
     * 切换账号
     *
     * @param activity 调用SDK接口的Activity
     * @param callback 回调监听
     */
    @Override
    public void sdkSwitchAccount(final Activity activity, TNCallback callback) {
        log.print("sdkSwitchAccount called.");
        if (activity == null || callback == null) {
            throw new RuntimeException("mt sdk exception. param contain null, please check sdkSwitchAccount api.");
        }

        // Follows the same order as sdkLogin. Because failures here are AltLoginEvents, they reach
        // the switch callback and never the login one.
        callbacks.setSwitchCallback(callback);

        // 初始化检测
        if (!MTSdkImpl.isInitialized()) {
            AltLoginEvent event = AltLoginEvent.failure(10005, "sdk not initial.");
            Bus.getDefault().post(event);
            return;
        }

        // 检测网络
        NetworkChecker.checkNetwork(activity, new NetworkChecker.NetworkCallback() {
            @Override
            public void onNetworkAvailable() {
                // Switching shows the login dialog again; its result comes as an AltLoginEvent.
                accountHandler.switchAccount(activity);
            }

            @Override
            public void onNetworkUnavailable() {
                AltLoginEvent event = AltLoginEvent.failure(10002, "network error. please check.");
                Bus.getDefault().post(event);
            }
        });
    }

    /**
     * @param activity 调用SDK接口的Activity
     * @param params 购买详细信息
     * @param callback 回调监听
     */
    @Override
    public void sdkPay(final Activity activity, final TNPayInfo params, TNCallback callback) {
        log.print("sdkPay called.");
        if (activity == null || params == null || callback == null) {
            throw new RuntimeException("mt sdk exception. param contain null, please check sdkPay api.");
        }

        // Stored first, as in sdkLogin, so each early failure below reaches it.
        callbacks.setPayCallback(callback);

        // 初始化检测
        if (!MTSdkImpl.isInitialized()) {
            // Pay failures use PayEvent.create with a code and message. The initialized and
            // logged-in checks both report code 10005 and differ only in the message.
            PayEvent event = PayEvent.create(10005, "sdk not initial.");
            Bus.getDefault().post(event);
            return;
        }

        // 登录检测
        if (!MTSdkImpl.isLoggedIn()) {
            PayEvent event = PayEvent.create(10005, "sdk not login.");
            Bus.getDefault().post(event);
            return;
        }

        // 检测网络
        NetworkChecker.checkNetwork(activity, new NetworkChecker.NetworkCallback() {
            @Override
            public void onNetworkAvailable() {
                startPay(activity, params);
            }

            @Override
            public void onNetworkUnavailable() {
                PayEvent event = PayEvent.create(10002, "network error. please check.");
                Bus.getDefault().post(event);
            }
        });
    }

    /**
     * Created on the first purchase and reused afterwards.
     */
    private PayFlow payDispatcher;
    private void startPay(final Activity activity, final TNPayInfo params) {
        if (payDispatcher == null) {
            payDispatcher = new PayFlow();
        }
        // PayFlow hands back the pay info to use, which goes to the pay manager from sdkInit
        // together with the same Activity.
        payDispatcher.startPay(params, new PayFlow.PayCallback() {
            @Override
            public void onPayInfoReady(TNPayInfo payInfo) {
                payManager.pay(activity, payInfo);
            }
        });
    }


    private boolean pending = false;
    /**
     * 游戏退出
     *
     * @param activity 调用SDK接口的Activity
     * @param callback 回调监听
     */
    @Override
    public void sdkGameExit(final Activity activity, TNCallback callback) {
        log.print("sdkGameExit called.");
        if (activity == null || callback == null) {
            throw new RuntimeException("mt sdk exception. param contain null, please check sdkGameExit api.");
        }

        // Exit has no initialized or login check; it only shows the dialog and waits for the
        // user's choice.
        callbacks.setExitCallback(callback);
        ExitDialog.showDialog(activity, new ExitDialog.ExitListener() {
            @Override
            public void onContinue() {
                // Choosing to continue reports failure code 10005 with a user-cancel message and
                // leaves the hub registered.
                ExitEvent event = ExitEvent.failure(10005, "user cancel.");
                Bus.getDefault().post(event);
            }

            @Override
            public void onExit() {
                // Choosing to exit reports success, after which CallbackHub unregisters itself and
                // drops every pending callback.
                ExitEvent event = ExitEvent.success();
                Bus.getDefault().post(event);
            }
        });
    }

    /**
     * 获取配置
     *
     * @param activity 调用SDK接口的Activity
     * @return 配置字符串
     */
    @Override
    public String sdkGetConfig(Activity activity) {
        log.print("sdkGetConfig called.");
        // The Activity is only null-checked; the returned string is the app config's toString.
        if (activity == null) {
            throw new RuntimeException("mt sdk exception. param contain null, please check sdkGetConfig api.");
        }

        return MTAppProxy.getSdkConfig().toString();
    }

    /**
     * 绑定账号
     *
     * @param activity 调用SDK接口的Activity
     * @param playUserId 游戏玩家id
     * @param callback 回调监听
     */
    @Override
    public void sdkBindAccount(final Activity activity, final String playUserId, TNCallback callback) {
        log.print("sdkBindAccount called.");
        // playUserId must also be non-empty; it is forwarded unchanged to the login manager's
        // bind.
        if (activity == null || callback == null || TextUtils.isEmpty(playUserId)) {
            throw new RuntimeException("mt sdk exception. param contain null, please check sdkBindAccount api.");
        }

        callbacks.setBindCallback(callback);

        // 初始化检测
        if (!MTSdkImpl.isInitialized()) {
            // Uses the same two 10005 failures as sdkPay, sent as BindEvents to the bind callback.
            BindEvent event = BindEvent.failure(10005, "sdk not initial.");
            Bus.getDefault().post(event);
            return;
        }

        // 登录检测
        if (!MTSdkImpl.isLoggedIn()) {
            BindEvent event = BindEvent.failure(10005, "sdk not login.");
            Bus.getDefault().post(event);
            return;
        }

        // 检测网络
        NetworkChecker.checkNetwork(activity, new NetworkChecker.NetworkCallback() {
            @Override
            public void onNetworkAvailable() {
                accountHandler.bind(activity, playUserId);
            }

            @Override
            public void onNetworkUnavailable() {
                BindEvent event = BindEvent.failure(10002, "network error. please check.");
                Bus.getDefault().post(event);
            }
        });
    }

    /**
     * SDK 内部适应Activity 周期
     *
     * @param activity the host Activity
     */
    @Override
    public void sdkOnCreate(Activity activity) {
        log.print("sdkOnCreate called.");
        // Only logs and rejects a null Activity. The start, restart, resume, pause, stop,
        // new-intent and configuration hooks below do the same and nothing else.
        if (activity == null) {
            throw new RuntimeException("mt sdk exception. param contain null, please check sdkOnCreate api.");
        }
    }

    @Override
    public void sdkOnStart(Activity activity) {
        log.print("sdkOnStart called.");
        if (activity == null) {
            throw new RuntimeException("mt sdk exception. param contain null, please check sdkOnStart api.");
        }
    }

    @Override
    public void sdkOnRestart(Activity activity) {
        log.print("sdkOnRestart called.");
        if (activity == null) {
            throw new RuntimeException("mt sdk exception. param contain null, please check sdkOnRestart api.");
        }
    }

    @Override
    public void sdkOnResume(Activity activity) {
        log.print("sdkOnResume called.");
        if (activity == null) {
            throw new RuntimeException("mt sdk exception. param contain null, please check sdkOnResume api.");
        }
    }

    @Override
    public void sdkOnPause(Activity activity) {
        log.print("sdkOnPause called.");
        if (activity == null) {
            throw new RuntimeException("mt sdk exception. param contain null, please check sdkOnPause api.");
        }
    }

    @Override
    public void sdkOnStop(Activity activity) {
        log.print("sdkOnStop called.");
        if (activity == null) {
            throw new RuntimeException("mt sdk exception. param contain null, please check sdkOnStop api.");
        }
    }

    @Override
    public void sdkOnDestroy(Activity activity) {
        log.print("sdkOnDestroy called.");
        if (activity == null) {
            throw new RuntimeException("mt sdk exception. param contain null, please check sdkOnDestroy api.");
        }
        // payManager is null if sdkInit never ran, hence the check. The hub stays registered and
        // the static state stays set after destroy.
        if (payManager != null) {
            payManager.dispose();
        }
        FacebookLogin.getInstance().destroy();
    }

    @Override
    public void sdkOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        log.print("sdkOnActivityResult called.");
        if (activity == null) {
            throw new RuntimeException("mt sdk exception. param contain null, please check sdkOnActivityResult api.");
        }

        // Every result goes to the pay manager, when one exists, and to both sign-in singletons,
        // with no filtering by requestCode here.
        if (payManager != null) {
            payManager.onActivityResult(requestCode, resultCode, data);
        }
        FacebookLogin.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        GoogleLogin.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void sdkOnNewIntent(Activity activity, Intent intent) {
        log.print("sdkOnNewIntent called.");
        if (activity == null) {
            throw new RuntimeException("mt sdk exception. param contain null, please check sdkOnNewIntent api.");
        }
    }

    @Override
    public void sdkOnConfigurationChanged(Activity activity, Configuration newConfig) {
        log.print("sdkOnConfigurationChanged called.");
        if (activity == null) {
            throw new RuntimeException("mt sdk exception. param contain null, please check sdkOnConfigurationChanged api.");
        }
    }
}
