/*
 * Stand-in for the Google Play Billing 1.x class com.android.billingclient.api.Purchase,
 * written for this project from how its callers use it; it is not the vendor's code.
 * Only BillingClient's test hook creates one; its fields are read from the original JSON.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {

    private final String originalJson;
    private final String signature;
    private final String skuType;
    private final JSONObject json;

    /**
     * Private here, unlike the real 1.x Purchase, whose public constructor takes the original JSON
     * and signature, so callers cannot build one from stored JSON.
     */
    private Purchase(String originalJson, String signature, String skuType) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.skuType = skuType;
        this.json = new JSONObject(originalJson);
    }

    /** Builds the original JSON from the given values; the signature is empty (no signing key). */
    static Purchase create(String orderId, String packageName, String sku, String skuType,
                           long purchaseTime, String purchaseToken) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", orderId);
            json.put("packageName", packageName);
            json.put("productId", sku);
            json.put("purchaseTime", purchaseTime);
            json.put("purchaseState", 0);
            json.put("purchaseToken", purchaseToken);
            return new Purchase(json.toString(), "", skuType);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Package-private and absent from the real Purchase class.
     */
    String getSkuType() {
        return skuType;
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    public String getPackageName() {
        return json.optString("packageName");
    }

    public String getSku() {
        return json.optString("productId");
    }

    public long getPurchaseTime() {
        return json.optLong("purchaseTime");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }

    /** Result of BillingClient.queryPurchases. */
    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchasesList;

        PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
