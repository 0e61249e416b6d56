/*
 * Parses one purchase JSON string from the billing service into fields read by getters, and keeps
 * the raw string and its signature exactly as received.
 */
package com.mt.sdk.oversea.sdk.pay.google.helper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一次应用内购买的信息，由Google Play返回的购买JSON解析而来。
 */
public class Purchase {
    /**
     * Package-private, so other classes in this package can read or set them directly as well as
     * through the getters.
     */
    String mItemType;
    String mOrderId;
    String mPackageName;
    String mSku;
    long mPurchaseTime;
    int mPurchaseState;
    String mDeveloperPayload;
    String mToken;
    String mOriginalJson;
    String mSignature;

    /**
     * @param itemType 产品类型，例如"inapp"
     * @param jsonPurchaseInfo Google Play返回的购买JSON
     * @param signature 购买数据的签名，可为空字符串
     * @throws JSONException 购买JSON为空或无法解析时抛出
     */
    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        // Null is turned into a JSONException, so callers need only one catch, as IabHelper's
        // parsing paths use.
        if (jsonPurchaseInfo == null) {
            throw new JSONException("Purchase data is null.");
        }
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        // Malformed JSON throws JSONException from this constructor, and nothing is kept.
        JSONObject o = new JSONObject(mOriginalJson);
        // Missing keys do not throw: optString gives "", and optLong and optInt give 0. When
        // neither token key is present, getToken returns "", which consume rejects.
        mOrderId = o.optString("orderId");
        mPackageName = o.optString("packageName");
        mSku = o.optString("productId");
        mPurchaseTime = o.optLong("purchaseTime");
        mPurchaseState = o.optInt("purchaseState");
        mDeveloperPayload = o.optString("developerPayload");
        // Some answers carry the token under "token" instead of "purchaseToken".
        mToken = o.optString("purchaseToken", o.optString("token"));
        // Stored without any check; IabHelper passes only a non-null signature.
        mSignature = signature;
    }

    public String getItemType() {
        return mItemType;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getToken() {
        return mToken;
    }

    /**
     * 返回原始的购买JSON
     */
    public String getPurchaseData() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    @Override
    public String toString() {
        // consume includes this text in its remote-exception message.
        return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
    }
}
