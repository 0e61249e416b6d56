/*
 * Runs in-app purchases through IabHelper. It sets the helper up once, starts a purchase or an
 * inventory query, sends each purchase to the server for verification, consumes whatever the
 * server returns, and posts results as PayEvent objects on the default Bus. Calls that arrive
 * before setup finishes leave pending flags and the product and payload fields behind, and the
 * setup callback reads them to resume the purchase or query. The broadcast receiver, a failed
 * verification's consume and the tracker report all start a fresh inventory query, whose purchases
 * go back through verification. The host must forward activity results to handleActivityResult and
 * call dispose, which nulls the helper that the shared listeners test before acting.
 */
package com.mt.sdk.oversea.sdk.pay.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.kochava.base.Tracker;
import com.mt.sdk.framework.xbus.Bus;
import com.mt.sdk.framework.xutils.common.Callback;
import com.mt.sdk.framework.xutils.x;
import com.mt.sdk.oversea.http.ApiResponse;
import com.mt.sdk.oversea.http.error.FailedResultException;
import com.mt.sdk.oversea.http.request.GoogleVerifyRequest;
import com.mt.sdk.oversea.sdk.SdkPrefs;
import com.mt.sdk.oversea.sdk.event.PayEvent;
import com.mt.sdk.oversea.sdk.pay.TPayManager;
import com.mt.sdk.oversea.sdk.pay.google.helper.IabBroadcastReceiver;
import com.mt.sdk.oversea.sdk.pay.google.helper.IabHelper;
import com.mt.sdk.oversea.sdk.pay.google.helper.IabHelper.ConsumeFinishedListener;
import com.mt.sdk.oversea.sdk.pay.google.helper.IabHelper.IabAsyncInProgressException;
import com.mt.sdk.oversea.sdk.pay.google.helper.IabHelper.PurchaseFinishedListener;
import com.mt.sdk.oversea.sdk.pay.google.helper.IabHelper.QueryInventoryFinishedListener;
import com.mt.sdk.oversea.sdk.pay.google.helper.IabHelper.SetupFinishedListener;
import com.mt.sdk.oversea.sdk.pay.google.helper.IabResult;
import com.mt.sdk.oversea.sdk.pay.google.helper.Inventory;
import com.mt.sdk.oversea.sdk.pay.google.helper.Purchase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GoogleBillingManager {
    // Debug tag, for logging
    final static private String LOG_PREFIX = "app-in billing : ";

    // (arbitrary) request code for the purchase flow
    private static final int REQUEST_CODE = 1993;
    private Context appContext;
    /**
     * Most recent activity from prepare or launchPurchase. dispose unregisters the receiver from
     * it, and queryPurchases passes it to setup and ignores its own parameter.
     */
    private Activity activity;

    /**
     * Set to null by dispose. The purchase, consume and query listeners and the setup callback
     * check for null and stop early.
     */
    private IabHelper helper;
    /**
     * Created only after a successful setup, so it stays null until then, and dispose skips
     * unregistering.
     */
    private IabBroadcastReceiver broadcastReceiver;

    /**
     * Set when launchPurchase arrives before setup is done. The setup callback launches the stored
     * purchase and clears it, or posts a 10005 event if setup fails.
     */
    private boolean pendingPurchase = false;
    /**
     * While true, handleVerifyResponse and handleVerifyError post no events, so restored purchases
     * are verified quietly. Only launchPurchase and the setup callback clear it.
     */
    private boolean pendingQuery = false;
    private String pendingProductId = null;
    /**
     * The order number, passed to launchPurchaseFlow as the purchase payload.
     */
    private String pendingPayload = null;

    /**
     * Setup is not started here. It starts on prepare, or on the first launchPurchase or
     * queryPurchases.
     */
    public GoogleBillingManager(Context context) {
        this.appContext = context;
        // Create the helper, passing it our context
        helper = new IabHelper(context);
        // Enable debug logging according to the SDK settings.
        helper.enableDebugLogging(SdkPrefs.getRememberMe(), LOG_PREFIX);
    }

    private static void log(String message) {
        TPayManager.log(LOG_PREFIX + message);
    }

    /**
     * Starts setup early so a later launchPurchase can go straight to the purchase flow. If setup
     * is already done, setupHelper does nothing.
     */
    public void prepare(Activity activity) {
        this.activity = activity;
        setupHelper(activity);
    }

    public void launchPurchase(Activity activity, String productId, String orderNo) {
        this.activity = activity;
        this.pendingProductId = productId;
        this.pendingPayload = orderNo;
        // A new purchase clears any pending query, so this purchase's verification result is
        // posted to the Bus.
        this.pendingQuery = false;
        // Before setup the request is parked in the pending fields. The setup callback then
        // launches it with this.activity.
        if (!helper.setupDone) {
            pendingPurchase = true;
            setupHelper(this.activity);
        } else {
            startPurchaseFlow(this.activity, productId, orderNo);
        }
    }

    public void queryPurchases(Activity activity) {
        // Set first so that, if setup is still needed, the setup callback runs the query once
        // setup completes.
        this.pendingQuery = true;
        if (!helper.setupDone) {
            setupHelper(this.activity);
        } else {
            try {
                log("Do process of query purchase.");
                helper.queryInventoryAsync(queryListener);
            } catch (IabAsyncInProgressException e) {
                log("Error querying inventory. Another async operation in progress.");
            }
        }
    }

    private void setupHelper(final Activity activity) {
        if (!helper.setupDone) {
            helper.startSetup(new SetupFinishedListener() {
                @Override
                public void onSetupFinished(IabResult result) {
                    // On failure only a pending purchase is reported. A pending query stays set
                    // and nothing retries it.
                    if (!result.isSuccess()) {
                        // Oh noes, there was a problem.
                        log("Problem setting up in-app billing.");
                        if (pendingPurchase) {
                            pendingPurchase = false;
                            Bus.getDefault().post(PayEvent.create(10005, "Problem setting up in-app billing."));
                        }
                        return;
                    }
                    // if we were disposed of in the meantime, quit.
                    if (helper == null) {
                        if (pendingPurchase) {
                            pendingPurchase = false;
                            Bus.getDefault().post(PayEvent.create(10005, "IabHelper is null."));
                        }
                        return;
                    }

                    // Dynamically register for broadcast messages about updated purchases.
                    broadcastReceiver = new IabBroadcastReceiver(new IabBroadcastReceiver.Listener() {
                        @Override
                        public void onReceived() {
                            log("Received broadcast notification. Querying inventory.");
                            try {
                                log("Do process of query purchase.");
                                helper.queryInventoryAsync(queryListener);
                            } catch (IabAsyncInProgressException e) {
                                log("Error querying inventory. Another async operation in progress.");
                            }
                        }
                    });
                    IntentFilter broadcastFilter = new IntentFilter(IabBroadcastReceiver.PURCHASES_UPDATED_ACTION);
                    // The receiver is registered on the activity passed in here, while dispose
                    // unregisters it from the activity field. These are the same object when the
                    // call came from prepare or launchPurchase.
                    activity.registerReceiver(broadcastReceiver, broadcastFilter);

                    // IAB is fully set up.
                    log("Setup successful. Querying inventory.");

                    if (pendingPurchase) {
                        log("Do process of launch purchase.");
                        // A purchase resumes only if both product id and payload are non-empty.
                        // Otherwise the pending state is cleared with no event. For example,
                        // launchPurchase with an empty orderNo before setup posts nothing.
                        if (!TextUtils.isEmpty(pendingProductId) && !TextUtils.isEmpty(pendingPayload)) {
                            try {
                                startPurchaseFlow(GoogleBillingManager.this.activity, pendingProductId, pendingPayload);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        pendingPayload = null;
                        pendingProductId = null;
                        pendingPurchase = false;
                    }

                    if (pendingQuery) {
                        // The flag is cleared before queryPurchases sets it true again. Setup is
                        // now done, so that call queries the inventory directly instead of
                        // recursing into setup.
                        pendingQuery = false;
                        try {
                            queryPurchases(activity);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * The outcome arrives in purchaseListener once the host forwards the activity result with
     * REQUEST_CODE to handleActivityResult.
     */
    private void startPurchaseFlow(final Activity activity, String productId, String orderNo) {
        try {
            helper.launchPurchaseFlow(activity, productId, REQUEST_CODE, purchaseListener, orderNo);
        } catch (IabAsyncInProgressException e) {
            log("Error launching purchase flow. Another async operation in progress.");
            Bus.getDefault().post(PayEvent.create(10005, "Error launching purchase flow. Another async operation in progress."));
        }
    }

    /**
     * If another async operation is running, the consume is only logged and skipped, so the
     * purchase stays owned.
     */
    private void consumePurchase(Purchase purchase, ConsumeFinishedListener consumeListener) {
        try {
            helper.consumeAsync(purchase, consumeListener);
        } catch (IabAsyncInProgressException e) {
            log("Error consuming purchase. Another async operation in progress.");
        }
    }

    // Callback for when a purchase is finished
    private PurchaseFinishedListener purchaseListener = new PurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(IabResult result, final Purchase purchase) {
            log("Purchase finished: " + result + ", purchase: " + purchase);
            // if we were disposed of in the meantime, quit.
            if (helper == null) {
                Bus.getDefault().post(PayEvent.create(10005, "IabHelper is null."));
                return;
            }

            // A user cancel posts 10006. Any other failure posts 10005. Neither reaches the
            // server.
            if (result.isFailure()) {
                if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED) {
                    Bus.getDefault().post(PayEvent.create(10006, "User cancel purchase."));
                } else {
                    Bus.getDefault().post(PayEvent.create(10005, "in-app billing purchase error."));
                }
                return;
            }
            log("Purchase successful.");
            verifyPurchase(purchase);
        }
    };

    /**
     * The raw purchase data, order id and signature go to the server. A server answer routes to
     * handleVerifyResponse and a thrown error to handleVerifyError. Cancel and finish are ignored.
     */
    private void verifyPurchase(Purchase purchase) {
        GoogleVerifyRequest request = new GoogleVerifyRequest(purchase.getPurchaseData(), purchase.getOrderId(), purchase.getSignature());
        x.http().post(request, new Callback.CommonCallback<ApiResponse>() {

            @Override
            public void onSuccess(ApiResponse obj) {
                handleVerifyResponse(obj);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                handleVerifyError(ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void handleVerifyResponse(ApiResponse apiResponse) {
        try {
            // The server's "verify" string becomes the purchase data of a new Purchase with an
            // empty signature, and that rebuilt purchase is what gets consumed. A missing "verify"
            // key or bad JSON skips both the consume and the success event.
            String verifyData = new JSONObject(apiResponse.data).getString("verify");
            final Purchase purchase = new Purchase(IabHelper.ITEM_TYPE_INAPP, verifyData, "");
            consumePurchase(purchase, new ConsumeFinishedListener() {
                @Override
                public void onConsumeFinished(Purchase consumedPurchase, IabResult result) {
                    if (result.isFailure()) {
                        log("Error consuming: " + result);
                        return;
                    }
                    log("Consume successful.");
                    // The tracker report runs only after a successful consume while a user is
                    // logged in, and uses the rebuilt purchase's sku, data and empty signature.
                    if (SdkPrefs.getLoggedIn()) {
                        reportPurchaseEvent(purchase.getSku(), purchase.getPurchaseData(), purchase.getSignature());
                    }
                }
            });

            // Success is posted as soon as the consume is started, without waiting for its result.
            if (!pendingQuery) {
                Bus.getDefault().post(PayEvent.create("Pay for success, please check within the game."));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleVerifyError(Throwable ex) {
        // FailedResultException means the server answered with a failure. Its message is posted as
        // 10001, and the purchase rebuilt from the server data is still consumed. Other errors
        // post 10002 and leave the purchase unconsumed.
        if (ex instanceof FailedResultException) {
            if (!pendingQuery) {
                Bus.getDefault().post(PayEvent.create(10001, ((FailedResultException) ex).getServerMsg()));
            }
            try {
                String verifyData = new JSONObject(((FailedResultException) ex).getServerData()).getString("verify");
                Purchase purchase = new Purchase(IabHelper.ITEM_TYPE_INAPP, verifyData, "");
                // This uses the shared consumeListener, which queries the inventory again after
                // consuming, unlike the inline listener used on success.
                consumePurchase(purchase, consumeListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Bus.getDefault().post(PayEvent.create(10002, ex.getMessage()));
        }
    }

    // Callback for when a consumption is finished
    private ConsumeFinishedListener consumeListener = new ConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            log("Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (helper == null) return;

            if (result.isFailure()) {
                log("Error consuming: " + result);
                return;
            }
            log("Consume successful.");
            try {
                log("Do process of query purchase.");
                helper.queryInventoryAsync(queryListener);
            } catch (IabAsyncInProgressException e) {
                log("Error querying inventory. Another async operation in progress.");
            }
            log("End the process of consumption.");
        }
    };

    // Callback for when the inventory query is finished
    private QueryInventoryFinishedListener queryListener = new QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            log("Query inventory finished.");

            // if we were disposed of in the meantime, quit.
            if (helper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                log("Failed to query inventory: " + result);
                return;
            }

            log("Query inventory was successful.");
            // Do we have the purchases?
            List<Purchase> purchases = inventory.getAllPurchases();
            log("Query inventory purchases size -> " + purchases.size());
            // Each owned purchase gets its own server request, so several verifications can be in
            // flight at once, and each result is handled separately.
            if (purchases.size() > 0) {
                for (Purchase purchase : purchases) {
                    // verify purchase
                    verifyPurchase(purchase);
                }
            }
        }
    };

    /**
     * The purchase flow reports its result to purchaseListener only through this forwarding. After
     * dispose the call is dropped.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        log("handleActivityResult.");
        if (helper != null) helper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * The receiver is unregistered before the helper is disposed. The helper is then nulled even
     * if dispose throws IllegalArgumentException, which is caught.
     */
    public void dispose() {
        log("dispose");
        // unregister the purchase update receiver
        if (broadcastReceiver != null && activity != null) {
            activity.unregisterReceiver(broadcastReceiver);
        }
        if (helper != null) {
            try {
                helper.dispose();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            helper = null;
        }
    }

    /**
     * Queries details for just this sku, reports the price, title and currency with the receipt to
     * the Kochava tracker, then starts a full inventory query. It returns at once if setup is not
     * done.
     */
    private void reportPurchaseEvent(final String sku, final String purchaseData, final String purchaseSignature) {
        if (!helper.setupDone) {
            return;
        }

        ArrayList<String> ownedSkus = new ArrayList<>();
        ownedSkus.add(sku);
        try {
            helper.queryInventoryAsync(ownedSkus, null, new QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                    if (result.isFailure()) {
                        log("Failed to get sku detail: " + result);
                        return;
                    }

                    // If the details lack this sku, nothing is reported and no follow-up inventory
                    // query is started.
                    if (inv.hasDetails(sku)) {
                        // Price arrives in millionths of the currency unit. For example, 1990000
                        // becomes 1.99 after the division below.
                        double price = inv.getSkuDetails(sku).getPriceAmountMicros();
                        try {
                            // Kochava purchase event
                            Tracker.Event event = new Tracker.Event(6);
                            // price is reported in micros
                            price /= 1000000;
                            event.setPrice(price).setName(inv.getSkuDetails(sku).getTitle()).
                                    setCurrency(inv.getSkuDetails(sku).getPriceCurrencyCode())
                                    .setGooglePlayReceipt(purchaseData, purchaseSignature);
                            Tracker.sendEvent(event);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // This follow-up query sends any purchases still owned back through
                            // verifyPurchase. If another operation is running, it is only printed.
                            helper.queryInventoryAsync(queryListener);
                        } catch (IabAsyncInProgressException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (IabAsyncInProgressException e) {
            e.printStackTrace();
        }


    }
}
