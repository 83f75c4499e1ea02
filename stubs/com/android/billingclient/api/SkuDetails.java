// Stand-in for Google Play Billing (the store is a billing service and is not rebuilt here).
// Built from JSON with the keys sku, type, price, priceMicros and currency.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        json = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return json.optString("sku");
    }

    public String getType() {
        return json.optString("type", BillingClient.SkuType.INAPP);
    }

    public String getPrice() {
        return json.optString("price");
    }

    public long getPriceAmountMicros() {
        return json.optLong("priceMicros");
    }

    public String getPriceCurrencyCode() {
        return json.optString("currency");
    }
}
