/*
 * Stand-in for the Google Play Billing 1.x interface
 * com.android.billingclient.api.BillingClientStateListener, written for this project from how its
 * callers use it; it is not the vendor's code. Told when BillingClient's connection is set up.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(@BillingClient.BillingResponse int responseCode);

    void onBillingServiceDisconnected();
}
