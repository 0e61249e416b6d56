/*
 * Wraps the Play in-app billing service (API version 3) in one helper object: startSetup binds the
 * service and checks in-app support, and only after that succeed launchPurchaseFlow,
 * queryInventoryAsync and consumeAsync. Each public operation first checks that the helper is not
 * disposed and that setup is done, then claims a single async slot through flagStartAsync, which
 * flagEndAsync frees when the result is delivered. A purchase goes through an activity:
 * launchPurchaseFlow stores the request code and listener, and handleActivityResult matches the
 * returned result against them. Inventory queries and consumption run on a new background thread
 * and post their outcome to the main looper, where a disposed helper drops it. Service replies
 * become IabResult codes, and the helper's own failures use the negative codes below.
 */
package com.mt.sdk.oversea.sdk.pay.google.helper;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Google Play应用内计费(billing API v3)的辅助类。
 * 绑定Play计费服务，发起购买、查询库存和消耗购买。
 * 同一时间只允许一个异步操作；查询和消耗在后台线程进行，结果在主线程回调。
 */
public class IabHelper {
    // Billing response codes
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    private static final int BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE = 2;
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    private static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    private static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    private static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    private static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    private static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    // The helper's own error codes
    private static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    private static final int IABHELPER_BAD_RESPONSE = -1002;
    private static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    private static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    private static final int IABHELPER_MISSING_TOKEN = -1007;
    private static final int IABHELPER_UNKNOWN_ERROR = -1008;
    private static final int IABHELPER_INVALID_CONSUMPTION = -1010;

    // Keys of the billing service's bundles and intents
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    private static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

    /**
     * Purchases, owned-item queries and consumption use only this type; the subscription type is
     * used only when asking for SKU details.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";
    private static final String ITEM_TYPE_SUBS = "subs";

    /**
     * Passed as the API version on every call to the service, including the setup support check.
     */
    private static final int API_VERSION = 3;
    // getSkuDetails accepts at most 20 skus per call
    private static final int SKU_DETAILS_BATCH = 20;
    /**
     * The bind intent names both this action and the store package, so only that package's service
     * can answer the bind.
     */
    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String VENDING_PACKAGE = "com.android.vending";

    /**
     * 计费服务是否已绑定并确认支持应用内购买
     */
    public boolean setupDone = false;

    /**
     * Both log helpers print nothing unless enableDebugLogging turned this on.
     */
    private boolean debugLog = false;
    private String debugTag = "IabHelper";

    private final Context context;
    /**
     * Background threads post their results through this handler, so query and consume listeners
     * and their flagEndAsync run on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because the connection callbacks write it on the main thread while the query and
     * consume threads read it through requireService.
     */
    private volatile IInAppBillingService service;
    /**
     * Non-null while a bind is pending or active; startSetup uses it to detect a setup in
     * progress, and the callbacks compare against it to ignore a connection that failSetup or
     * dispose already dropped.
     */
    private ServiceConnection serviceConn;
    /**
     * Held only until answerSetup, which clears it before calling it, so a setup listener fires at
     * most once.
     */
    private SetupFinishedListener setupListener;
    /**
     * One-way: nothing sets it back to false, and every public operation except
     * handleActivityResult throws IllegalStateException once it is set.
     */
    private boolean disposed = false;

    /**
     * Read and written only inside the synchronized flag methods, apart from the direct reset in
     * dispose; at most one purchase, query or consume holds it at a time.
     */
    private boolean asyncInProgress = false;
    private String asyncOperation = "";

    // State of the purchase flow that waits for its activity result
    private boolean purchasing = false;
    /**
     * These fields are filled only after a buy intent is obtained, and handleActivityResult acts
     * only while purchasing is true and the request code matches.
     */
    private int requestCode;
    /**
     * Assigned only ITEM_TYPE_INAPP, in launchPurchaseFlow; it becomes the item type of the
     * Purchase built from the result.
     */
    private String purchasingItemType;
    private PurchaseFinishedListener purchaseListener;

    public IabHelper(Context context) {
        // Prefers the application context so the binding is not tied to one activity's lifetime;
        // if getApplicationContext returns null, the given context is kept instead.
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    /**
     * Affects only logDebug and logError, and the tag is used exactly as given.
     */
    public void enableDebugLogging(boolean enable, String tag) {
        debugLog = enable;
        debugTag = tag;
    }

    /**
     * 绑定Play计费服务并检查是否支持应用内购买，完成后回调监听器(成功时结果码为0)。
     * 绑定失败或服务不可用时结果码为3(BILLING_UNAVAILABLE)。
     */
    public void startSetup(final SetupFinishedListener listener) {
        // Throws IllegalStateException after dispose, before any state is touched.
        checkNotDisposed();
        if (setupDone) {
            // Already set up: answer at once.
            if (listener != null) listener.onSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            return;
        }
        if (serviceConn != null) {
            // A setup is already waiting for the service; the newest listener gets its answer.
            logDebug("Setup already in progress, replacing its listener.");
            setupListener = listener;
            return;
        }
        logDebug("Starting in-app billing setup.");
        setupListener = listener;
        // A new connection object is made for every bind, so callbacks from an earlier, dropped
        // connection fail the serviceConn != this test below.
        serviceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // Callbacks that arrive after dispose, or from a connection that failSetup
                // replaced, return without touching any state.
                if (disposed || serviceConn != this) return;
                logDebug("Billing service connected.");
                if (setupDone) {
                    // Reconnected after a disconnect: only refresh the service.
                    service = IInAppBillingService.Stub.asInterface(binder);
                    return;
                }
                service = IInAppBillingService.Stub.asInterface(binder);
                // asInterface yields null for a null binder, and that case is reported as billing
                // unavailable (code 3).
                if (service == null) {
                    failSetup(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                    return;
                }
                try {
                    // Only in-app support is checked; a non-zero answer is passed to the listener
                    // unchanged, and failSetup drops the connection.
                    int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        failSetup(new IabResult(response, "Error checking for billing v3 support."));
                        return;
                    }
                } catch (RemoteException e) {
                    failSetup(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
                    return;
                }
                logDebug("In-app billing version 3 supported for " + context.getPackageName());
                // setupDone is set before the listener runs, so the listener can start an
                // operation at once.
                setupDone = true;
                answerSetup(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the service reference is cleared: setupDone stays true and the connection
                // stays registered, so a reconnect takes the refresh branch above, and calls made
                // in between fail in requireService with -1001.
                logDebug("Billing service disconnected.");
                service = null;
            }
        };

        Intent serviceIntent = new Intent(BIND_ACTION).setPackage(VENDING_PACKAGE);
        boolean bound;
        // bindService returns false when no matching service exists; a SecurityException is
        // treated the same way, and both end in failSetup with code 3.
        try {
            bound = context.bindService(serviceIntent, serviceConn, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            bound = false;
        }
        if (!bound) {
            failSetup(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * Called after a failed bindService and from onServiceConnected; in the first case
     * unbindService may reject the connection, and that rejection is caught below.
     */
    private void failSetup(IabResult result) {
        // Drop the connection so a later startSetup binds afresh.
        ServiceConnection conn = serviceConn;
        serviceConn = null;
        service = null;
        if (conn != null) {
            try {
                context.unbindService(conn);
            } catch (IllegalArgumentException e) {
                // never bound
            }
        }
        answerSetup(result);
    }

    /**
     * The listener is taken and cleared before it is called, so a listener that calls startSetup
     * again starts from a clean state.
     */
    private void answerSetup(IabResult result) {
        logDebug("Setup finished: " + result);
        SetupFinishedListener listener = setupListener;
        setupListener = null;
        if (listener != null) listener.onSetupFinished(result);
    }

    /**
     * 解除计费服务的绑定并清除状态。之后不能再使用此对象。
     * unbindService可能抛出IllegalArgumentException，由调用方处理。
     */
    public void dispose() {
        logDebug("Disposing.");
        // The connection is captured before the fields are cleared, so it can still be unbound at
        // the end.
        ServiceConnection conn = serviceConn;
        // Set first; results that background threads post later see it and are dropped, and
        // pending setup or purchase listeners are never called.
        disposed = true;
        setupDone = false;
        serviceConn = null;
        service = null;
        setupListener = null;
        purchasing = false;
        purchaseListener = null;
        asyncInProgress = false;
        asyncOperation = "";
        if (conn != null) {
            logDebug("Unbinding from service.");
            context.unbindService(conn);
        }
    }

    /**
     * 发起购买流程：向计费服务请求购买Intent并启动它，结果经handleActivityResult返回。
     * 购买流程从启动到收到Activity结果为止算作进行中的异步操作。
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   PurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        // Both checks throw before flagStartAsync, so a failed check never leaves the async slot
        // claimed.
        checkNotDisposed();
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        IabResult result;
        try {
            // Throws IabException with -1001 while the service is disconnected; the catch below
            // turns it into a listener result.
            IInAppBillingService s = requireService();
            logDebug("Constructing buy intent for " + sku + ", item type: " + ITEM_TYPE_INAPP);
            Bundle buyIntentBundle = s.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = getResponseCodeFromBundle(buyIntentBundle);
            // A service error such as 7 (item already owned) frees the slot and reaches the
            // listener with the service's own code and a null purchase.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                logError("Unable to buy item, Error response: " + getResponseDesc(response));
                flagEndAsync();
                if (listener != null) listener.onPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            if (pendingIntent == null) {
                throw new IabException(IABHELPER_BAD_RESPONSE, "Buy intent missing from getBuyIntent() answer.");
            }
            logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
            // Purchase state is stored only just before launching, so an earlier failure leaves
            // nothing for handleActivityResult to match.
            this.requestCode = requestCode;
            this.purchaseListener = listener;
            this.purchasingItemType = ITEM_TYPE_INAPP;
            this.purchasing = true;
            // On success the method returns with the slot still held; handleActivityResult or
            // dispose frees it.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
            return;
        } catch (IntentSender.SendIntentException e) {
            logError("SendIntentException while launching purchase flow for sku " + sku);
            result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            logError("RemoteException while launching purchase flow for sku " + sku);
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        } catch (IabException e) {
            result = e.getResult();
        }
        // Every failure after flagStartAsync ends here: stored purchase state is cleared, the slot
        // is freed, and the listener gets the error with a null purchase.
        purchasing = false;
        purchaseListener = null;
        flagEndAsync();
        if (listener != null) listener.onPurchaseFinished(result, null);
    }

    /**
     * 处理购买流程的Activity结果。
     * @return 该结果属于本次购买流程并已处理时返回true；否则返回false
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, results when no purchase is pending, and results after
        // dispose return false and change no state, so every activity result can be passed in
        // here.
        if (requestCode != this.requestCode || !purchasing || disposed) return false;
        PurchaseFinishedListener listener = purchaseListener;
        // State and slot are freed before the listener runs, so the listener may start another
        // operation.
        purchasing = false;
        purchaseListener = null;
        flagEndAsync();

        IabResult result;
        Purchase purchase = null;
        if (data == null) {
            logError("Null data in IAB activity result.");
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
        } else {
            // A missing code, or an intent with no extras, counts as 0, so resultCode also takes
            // part in the decision below.
            int response = getResponseCodeFromIntent(data);
            String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
            String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
            logDebug("Activity result: resultCode " + resultCode + ", response " + getResponseDesc(response));
            // Cancel wins: RESULT_CANCELED or response 1 gives code 1, even when purchase data is
            // present.
            if (resultCode == Activity.RESULT_CANCELED || response == BILLING_RESPONSE_RESULT_USER_CANCELED) {
                result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled.");
            } else if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
                // Both strings are needed; without them no Purchase can be built, and the result
                // is -1008.
                if (purchaseData == null || dataSignature == null) {
                    logError("IAB returned null purchaseData or dataSignature");
                    result = new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature");
                } else {
                    try {
                        purchase = new Purchase(purchasingItemType, purchaseData, dataSignature);
                        result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                    } catch (JSONException e) {
                        logError("Failed to parse purchase data.");
                        result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                    }
                }
            } else if (response != BILLING_RESPONSE_RESULT_OK) {
                result = new IabResult(response, "Problem purchasing item.");
            } else {
                logError("Purchase failed. Result code: " + resultCode);
                result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
            }
        }
        // The purchase is non-null only on the parsed success branch.
        if (listener != null) listener.onPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * Passing two null lists skips both SKU detail queries, so only owned in-app purchases are
     * fetched.
     */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        queryInventoryAsync(null, null, listener);
    }

    /**
     * 在后台线程查询已拥有的购买，以及给定SKU的详细信息，结果在主线程回调。
     * @param moreSkus 需要查询详细信息的应用内产品SKU，可为null
     * @param moreSubsSkus 需要查询详细信息的订阅SKU，可为null
     */
    public void queryInventoryAsync(final List<String> moreSkus, final List<String> moreSubsSkus,
                                    final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        checkNotDisposed();
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        // A new thread runs each query; the slot stays claimed until the posted runnable calls
        // flagEndAsync on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                Inventory inventory = null;
                try {
                    // On failure inventory stays null, so the listener never sees a partly filled
                    // Inventory.
                    inventory = queryInventory(moreSkus, moreSubsSkus);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                } catch (IabException e) {
                    result = e.getResult();
                }
                final IabResult finalResult = result;
                final Inventory finalInventory = inventory;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // After dispose the result is dropped and the listener is never called;
                        // dispose has already freed the slot.
                        if (disposed) return;
                        flagEndAsync();
                        if (listener != null) listener.onQueryInventoryFinished(finalResult, finalInventory);
                    }
                });
            }
        }, "IabHelper-query").start();
    }

    private Inventory queryInventory(List<String> moreSkus, List<String> moreSubsSkus) throws IabException {
        // Steps run in this order: owned purchases, then in-app details, then subscription
        // details. The first failure stops the rest.
        Inventory inventory = new Inventory();
        try {
            IInAppBillingService s = requireService();
            queryPurchases(s, inventory, ITEM_TYPE_INAPP);
            querySkuDetails(s, inventory, ITEM_TYPE_INAPP, moreSkus);
            querySkuDetails(s, inventory, ITEM_TYPE_SUBS, moreSubsSkus);
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
        }
        return inventory;
    }

    private void queryPurchases(IInAppBillingService s, Inventory inventory, String itemType)
            throws RemoteException, IabException {
        logDebug("Querying owned items, item type: " + itemType);
        // Pages through owned items: the first call passes null, each reply may carry a
        // continuation token for the next call, and a null or empty token ends the loop.
        String continuationToken = null;
        do {
            Bundle ownedItems = s.getPurchases(API_VERSION, context.getPackageName(), itemType, continuationToken);
            int response = getResponseCodeFromBundle(ownedItems);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Error refreshing inventory (querying owned items).");
            }
            ArrayList<String> dataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            // The item list key must exist, and the data and signature lists must be the same
            // length, because they are paired by index below.
            if (!ownedItems.containsKey(RESPONSE_INAPP_ITEM_LIST) || dataList == null || signatureList == null
                    || dataList.size() != signatureList.size()) {
                throw new IabException(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
            }
            for (int i = 0; i < dataList.size(); i++) {
                try {
                    inventory.addPurchase(new Purchase(itemType, dataList.get(i), signatureList.get(i)));
                } catch (JSONException e) {
                    // One bad entry fails the whole query with -1002, and purchases added earlier
                    // are discarded with the inventory.
                    throw new IabException(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.", e);
                }
            }
            continuationToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continuationToken));
    }

    private void querySkuDetails(IInAppBillingService s, Inventory inventory, String itemType, List<String> skus)
            throws RemoteException, IabException {
        // A null or empty list makes no service call for that type.
        if (skus == null || skus.isEmpty()) return;
        logDebug("Querying SKU details, item type: " + itemType);
        // Duplicates are removed and first-seen order is kept; for example [a, b, a] becomes [a,
        // b].
        List<String> skuList = new ArrayList<>(new LinkedHashSet<>(skus));
        // Each pass sends at most 20 SKUs; for example 45 unique SKUs become the slices [0,20),
        // [20,40) and [40,45), which makes three calls.
        for (int start = 0; start < skuList.size(); start += SKU_DETAILS_BATCH) {
            ArrayList<String> batch = new ArrayList<>(skuList.subList(start, Math.min(start + SKU_DETAILS_BATCH, skuList.size())));
            Bundle query = new Bundle();
            query.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, batch);
            Bundle skuDetails = s.getSkuDetails(API_VERSION, context.getPackageName(), itemType, query);
            int response = getResponseCodeFromBundle(skuDetails);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                // A failed batch aborts the whole query, even if earlier batches succeeded.
                throw new IabException(response, "Error querying SKU details.");
            }
            ArrayList<String> details = skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
            if (details == null) {
                throw new IabException(IABHELPER_BAD_RESPONSE, "getSkuDetails() returned a bundle with neither an error nor a detail list.");
            }
            for (String json : details) {
                try {
                    inventory.addSkuDetails(new SkuDetails(itemType, json));
                } catch (JSONException e) {
                    throw new IabException(IABHELPER_BAD_RESPONSE, "Failed to parse SKU details.", e);
                }
            }
        }
    }

    /**
     * 在后台线程消耗一个应用内购买，结果在主线程回调。
     */
    public void consumeAsync(final Purchase purchase, final ConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        checkNotDisposed();
        checkSetupDone("consume");
        flagStartAsync("consume");
        // Same threading as queryInventoryAsync: the work runs on a new thread, and the result and
        // slot release are posted to the main looper.
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                try {
                    consume(purchase);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
                } catch (IabException e) {
                    result = e.getResult();
                }
                final IabResult finalResult = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // After dispose the result is dropped, and the listener is never called.
                        if (disposed) return;
                        flagEndAsync();
                        if (listener != null) listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }, "IabHelper-consume").start();
    }

    private void consume(Purchase purchase) throws IabException {
        // This check runs on the background thread, so a non-in-app purchase reaches the listener
        // as -1010 and no exception reaches the caller.
        if (!ITEM_TYPE_INAPP.equals(purchase.getItemType())) {
            throw new IabException(IABHELPER_INVALID_CONSUMPTION,
                    "Items of type '" + purchase.getItemType() + "' can't be consumed.");
        }
        String token = purchase.getToken();
        String sku = purchase.getSku();
        // isEmpty covers both null and ""; Purchase stores "" when the JSON has no token key, and
        // that case gives -1007.
        if (TextUtils.isEmpty(token)) {
            logError("Can't consume " + sku + ". No token.");
            throw new IabException(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + sku);
        }
        try {
            logDebug("Consuming sku: " + sku + ", token: " + token);
            // requireService gives -1001 if the service disconnected after setup; any non-zero
            // reply is passed on as the error code.
            int response = requireService().consumePurchase(API_VERSION, context.getPackageName(), token);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                logDebug("Error consuming sku " + sku + ". " + getResponseDesc(response));
                throw new IabException(response, "Error consuming sku " + sku);
            }
            logDebug("Successfully consumed sku: " + sku);
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase, e);
        }
    }

    /**
     * 返回结果码的文字描述：计费服务的0..8，以及本类自己的负数错误码。
     */
    public static String getResponseDesc(int code) {
        // Codes not listed, such as 9 or -1003, map to "Unknown".
        switch (code) {
            case BILLING_RESPONSE_RESULT_OK: return "OK";
            case BILLING_RESPONSE_RESULT_USER_CANCELED: return "User Canceled";
            case BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE: return "Service Unavailable";
            case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE: return "Billing Unavailable";
            case BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE: return "Item unavailable";
            case BILLING_RESPONSE_RESULT_DEVELOPER_ERROR: return "Developer Error";
            case BILLING_RESPONSE_RESULT_ERROR: return "Error";
            case BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED: return "Item Already Owned";
            case BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED: return "Item not owned";
            case IABHELPER_REMOTE_EXCEPTION: return "Remote exception during initialization";
            case IABHELPER_BAD_RESPONSE: return "Bad response received";
            case IABHELPER_SEND_INTENT_FAILED: return "Send intent failed";
            case IABHELPER_UNKNOWN_PURCHASE_RESPONSE: return "Unknown purchase response";
            case IABHELPER_MISSING_TOKEN: return "Missing token";
            case IABHELPER_UNKNOWN_ERROR: return "Unknown error";
            case IABHELPER_INVALID_CONSUMPTION: return "Invalid consumption attempt";
            default: return "Unknown";
        }
    }

    // A missing RESPONSE_CODE means OK; it may come as an int or a long.
    private int getResponseCodeFromBundle(Bundle b) {
        // A null bundle counts as a bad response (-1002), never as OK.
        if (b == null) return IABHELPER_BAD_RESPONSE;
        return responseCodeOf(b.get(RESPONSE_CODE));
    }

    private int getResponseCodeFromIntent(Intent i) {
        Bundle extras = i.getExtras();
        // An intent without extras counts as OK; handleActivityResult then relies on resultCode.
        return extras == null ? BILLING_RESPONSE_RESULT_OK : responseCodeOf(extras.get(RESPONSE_CODE));
    }

    private int responseCodeOf(Object o) {
        if (o == null) return BILLING_RESPONSE_RESULT_OK;
        if (o instanceof Integer) return (Integer) o;
        // A long is narrowed to int by the cast.
        if (o instanceof Long) return (int) ((Long) o).longValue();
        // Any other type, such as a String, gives -1002.
        logError("Unexpected type for response code: " + o.getClass().getName());
        return IABHELPER_BAD_RESPONSE;
    }

    private IInAppBillingService requireService() throws IabException {
        // The volatile field is read once into a local, so the null check and the returned value
        // agree even if a disconnect clears the field meanwhile.
        IInAppBillingService s = service;
        if (s == null) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Billing service is not connected.");
        }
        return s;
    }

    private void checkNotDisposed() {
        if (disposed) throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
    }

    private void checkSetupDone(String operation) {
        if (!setupDone) {
            logError("Illegal state for operation (" + operation + "): IAB helper is not set up.");
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    /**
     * Check and claim happen under the instance lock, so two callers on different threads cannot
     * both see the slot free.
     */
    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (asyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
        asyncInProgress = true;
        logDebug("Starting async operation: " + operation);
    }

    /**
     * Frees the slot without checking which operation held it.
     */
    private synchronized void flagEndAsync() {
        logDebug("Ending async operation: " + asyncOperation);
        asyncOperation = "";
        asyncInProgress = false;
    }

    private void logDebug(String msg) {
        if (debugLog) Log.d(debugTag, msg);
    }

    private void logError(String msg) {
        if (debugLog) Log.e(debugTag, "In-app billing error: " + msg);
    }

    /**
     * 已有异步操作进行中时，再发起异步操作会抛出此异常
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * Called from inside startSetup when setup is already done or bindService fails, and from the
     * connection callback otherwise.
     */
    public interface SetupFinishedListener {
        void onSetupFinished(IabResult result);
    }

    /**
     * info is non-null only when the result code is 0.
     */
    public interface PurchaseFinishedListener {
        void onPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * inv is null unless the result code is 0; the listener is called on the main thread.
     */
    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    /**
     * Called on the main thread, and never after dispose.
     */
    public interface ConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }
}
