/*
 * Parses one SKU detail JSON string from the billing service into price, currency, title and
 * description fields, and keeps the raw string for toString.
 */
package com.mt.sdk.oversea.sdk.pay.google.helper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个应用内产品的详细信息，由Google Play返回的产品JSON解析而来。
 */
public class SkuDetails {
    /**
     * mItemType is the type the query asked for ("inapp" or "subs"), while mType is read from the
     * JSON's own type field.
     */
    String mItemType;
    String mSku;
    String mType;
    String mPrice;
    long mPriceAmountMicros;
    String mPriceCurrencyCode;
    String mTitle;
    String mDescription;
    String mJson;

    /**
     * @param itemType 产品类型，例如"inapp"
     * @param jsonSkuDetails Google Play返回的产品JSON
     * @throws JSONException 产品JSON为空或无法解析时抛出
     */
    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        // Null is turned into a JSONException, as in Purchase, so querySkuDetails needs only one
        // catch.
        if (jsonSkuDetails == null) {
            throw new JSONException("Sku details data is null.");
        }
        mItemType = itemType;
        mJson = jsonSkuDetails;
        JSONObject o = new JSONObject(mJson);
        // Missing string keys give "", and a missing price_amount_micros gives 0.
        mSku = o.optString("productId");
        mType = o.optString("type");
        mPrice = o.optString("price");
        // Prices are in micros: 990000 means 0.99 in the currency below.
        mPriceAmountMicros = o.optLong("price_amount_micros");
        mPriceCurrencyCode = o.optString("price_currency_code");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
    }

    public String getSku() {
        return mSku;
    }

    /**
     * Divide by 1,000,000 for currency units; for example 1990000 is 1.99.
     */
    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }

    public String getTitle() {
        return mTitle;
    }

    @Override
    public String toString() {
        return "SkuDetails(type:" + mItemType + "):" + mJson;
    }
}
