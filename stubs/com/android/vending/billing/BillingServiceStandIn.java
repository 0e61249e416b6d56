// Stand-in for the Google Play billing service (the com.android.vending side of in-app billing v3).
// A plain in-memory fake for tests and examples, not a rebuild of the real service: no catalog, no
// real signing keys, and nothing is charged. It answers "unpaid" (user cancelled) unless the host
// calls setPaying(true).
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class BillingServiceStandIn extends IInAppBillingService.Stub {
    private final Context context;
    private boolean paying = false;
    private String pendingSku;
    private String pendingPayload;
    private String pendingPackage;
    private int lastResultCode = Activity.RESULT_CANCELED;
    private int orderCount = 0;
    /** Owned purchases by token: {sku, purchase data, signature}. */
    private final Map<String, String[]> owned = new LinkedHashMap<>();

    public BillingServiceStandIn(Context context) {
        this.context = context;
    }

    /** Only a test switches this on; then completePurchase() pays instead of cancelling. */
    public synchronized void setPaying(boolean paying) {
        this.paying = paying;
    }

    /** True while the buy screen is up, waiting for completePurchase(). */
    public synchronized boolean purchasing() {
        return pendingSku != null;
    }

    public synchronized boolean owns(String sku) {
        for (String[] p : owned.values()) if (p[0].equals(sku)) return true;
        return false;
    }

    /**
     * Activity result code to hand back with completePurchase()'s Intent: that of the pending
     * purchase while one waits, otherwise that of the last completion. So it may be called before
     * or after completePurchase() (Java evaluates call arguments left to right).
     */
    public synchronized int lastResultCode() {
        if (pendingSku != null) return paying ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        return lastResultCode;
    }

    /**
     * Ends the pending purchase and returns the data Intent for the activity result: RESPONSE_CODE 1
     * (cancelled) when unpaid, or RESPONSE_CODE 0 with the purchase data and signature when paying.
     * With no purchase pending it answers RESPONSE_CODE 5 (developer error).
     */
    public synchronized Intent completePurchase() {
        Intent data = new Intent();
        if (pendingSku == null) return data.putExtra("RESPONSE_CODE", 5);
        String sku = pendingSku;
        pendingSku = null;
        if (!paying) {
            lastResultCode = Activity.RESULT_CANCELED;
            return data.putExtra("RESPONSE_CODE", 1);
        }
        String token = "standin-token-" + UUID.randomUUID();
        String json;
        try {
            json = new JSONObject()
                    .put("orderId", "GPA.STANDIN-" + (++orderCount))
                    .put("packageName", pendingPackage)
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("developerPayload", pendingPayload)
                    .put("purchaseToken", token)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // A check of this value against the app's public key will fail, unlike a purchase signed
        // by the Play service.
        String signature = sign(json);
        owned.put(token, new String[] {sku, json, signature});
        lastResultCode = Activity.RESULT_OK;
        return data.putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", json)
                .putExtra("INAPP_DATA_SIGNATURE", signature);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 0);
        // The requested SKUs are ignored and the list is always empty. The Play service returns a
        // JSON entry with title and price for each known SKU.
        result.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
        return result;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku,
            String type, String developerPayload) {
        Bundle result = new Bundle();
        if (owns(sku)) {
            result.putInt("RESPONSE_CODE", 7);
            return result;
        }
        pendingSku = sku;
        pendingPayload = developerPayload;
        pendingPackage = packageName;
        Intent intent = new Intent("com.android.vending.billing.PURCHASE")
                .setPackage("com.android.vending")
                .putExtra("sku", sku);
        result.putInt("RESPONSE_CODE", 0);
        result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return result;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
            String continuationToken) {
        // continuationToken is ignored and no INAPP_CONTINUATION_TOKEN is ever returned, so every
        // owned purchase comes back in one page, whereas the Play service can split long lists.
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        if ("inapp".equals(type)) {
            for (String[] p : owned.values()) {
                skus.add(p[0]);
                data.add(p[1]);
                signatures.add(p[2]);
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 0);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? 0 : 8;
    }

    /** Not a real signature: Base64 of the SHA-256 digest of the data. */
    private static String sign(String data) {
        try {
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            return Base64.encodeToString(sha256.digest(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
