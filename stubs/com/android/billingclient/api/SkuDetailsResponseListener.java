/*
 * Stand-in for the Google Play Billing 1.x interface
 * com.android.billingclient.api.SkuDetailsResponseListener, written for this project from how its
 * callers use it; it is not the vendor's code. Receives the answer to querySkuDetailsAsync.
 */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(@BillingClient.BillingResponse int responseCode, List<SkuDetails> skuDetailsList);
}
