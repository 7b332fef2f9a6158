/*
 * Stand-in for the Google Play Billing 1.x interface
 * com.android.billingclient.api.ConsumeResponseListener, written for this project from how its
 * callers use it; it is not the vendor's code. Receives the answer to consumeAsync.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(@BillingClient.BillingResponse int responseCode, String purchaseToken);
}
