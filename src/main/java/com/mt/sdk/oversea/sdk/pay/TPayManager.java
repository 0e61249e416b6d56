/*
 * Creates a store order on the server and then starts a Google Play purchase for the product the
 * server names. pay posts a PayOrderSbuyRequest with the saved account and the google channel. On
 * success, parseOrder reads the product id and uuid from the reply and calls launchPurchase on the
 * billing manager, using the activity that pay saved. Failures reach listeners as PayEvent posts
 * on the default Bus, not through a return value.
 */
package com.mt.sdk.oversea.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.mt.sdk.framework.xbus.Bus;
import com.mt.sdk.framework.xutils.common.Callback;
import com.mt.sdk.framework.xutils.x;
import com.mt.sdk.oversea.api.TNPayInfo;
import com.mt.sdk.oversea.http.ApiResponse;
import com.mt.sdk.oversea.http.error.FailedResultException;
import com.mt.sdk.oversea.http.request.PayOrderSbuyRequest;
import com.mt.sdk.oversea.sdk.MTSdkImpl;
import com.mt.sdk.oversea.sdk.SdkPrefs;
import com.mt.sdk.oversea.sdk.event.PayEvent;
import com.mt.sdk.oversea.sdk.pay.google.GoogleBillingManager;

import org.json.JSONException;
import org.json.JSONObject;

public class TPayManager {
    // debug
    private static final String TAG = "TPay";

    // channel
    private static final String CHANNEL_GOOGLE = "google";


    private Context context;
    private Activity activity;
 
    //google pay
    private GoogleBillingManager googlePay;

    public TPayManager(Context context) {
        this.context = context;

        googlePay = new GoogleBillingManager(this.context);
    }

    public static void log(String item) {
        MTSdkImpl.log.print(TAG + " --> " + item);
    }

    /**
     * This only passes the activity to the billing manager's prepare method; the activity used to
     * launch a purchase is the one saved by pay.
     */
    public void bindActivity(Activity activity) {
        googlePay.prepare(activity);
    }

    public void queryPurchases(Activity activity) {
        googlePay.queryPurchases(activity);
    }


    public void pay(Activity activity, TNPayInfo payInfo) {
        // The activity is kept in a field because parseOrder runs later, from the request
        // callback, and needs it to launch the purchase; a second pay call before the reply
        // arrives replaces it.
        this.activity = activity;
        PayOrderSbuyRequest request = new PayOrderSbuyRequest(payInfo, SdkPrefs.getAccount(), CHANNEL_GOOGLE);
        x.http().post(request, new Callback.CommonCallback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse result) {
                parseOrder(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                handleError(ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * A FailedResultException carries the server's own message and is posted as 10001; any other
     * throwable is posted as 10002 with its exception message.
     */
    private void handleError(Throwable ex) {
        if (ex instanceof FailedResultException) {
            Bus.getDefault().post(PayEvent.create(10001, ((FailedResultException) ex).getServerMsg()));
            return;
        }

        Bus.getDefault().post(PayEvent.create(10002, ex.getMessage()));
    }

    /**
     * getString throws JSONException when productid or uuid is missing, so a partial reply posts
     * 10004 and no purchase starts.
     */
    private void parseOrder(ApiResponse response) {
        try {
            JSONObject json = new JSONObject(response.data);
            String productId = json.getString("productid");
            String uuid = json.getString("uuid");

            googlePay.launchPurchase(activity, productId, uuid);
        } catch (JSONException e) {
            e.printStackTrace();
            Bus.getDefault().post(PayEvent.create(10004, "SPay parser data error."));
        }
    }


    public void dispose() {
        // google
        if (googlePay != null) {
            googlePay.dispose();
        }
    }

 
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (googlePay != null) {
            googlePay.handleActivityResult(requestCode, resultCode, data);
        }
    }

 
}
