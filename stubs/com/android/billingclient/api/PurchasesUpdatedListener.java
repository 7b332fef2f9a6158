/*
 * Stand-in for the Google Play Billing 1.x interface
 * com.android.billingclient.api.PurchasesUpdatedListener, written for this project from how its
 * callers use it; it is not the vendor's code. Receives the outcome of a purchase flow.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    /** purchases is null unless responseCode is BillingClient.BillingResponse.OK. */
    void onPurchasesUpdated(@BillingClient.BillingResponse int responseCode, List<Purchase> purchases);
}
