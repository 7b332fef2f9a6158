/*
 * Stand-in for the Google Play Billing 1.x class com.android.billingclient.api.BillingClient,
 * written for this project from how its callers use it; it is not the vendor's code.
 * It answers unpaid: the connection succeeds, no product details are known, queryPurchases finds
 * nothing, and a purchase flow ends with USER_CANCELED. Only a test's own call to
 * completeNextPurchaseForTest() makes the next purchase flow deliver an OK Purchase.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class BillingClient {

    /** Response codes passed to the listeners and returned by the calls. */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingResponse {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    /** Product types. */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /** Purchases bought through the test hook and not yet consumed, shared by all clients. */
    private static final List<Purchase> OWNED = new ArrayList<>();
    private static final Random RANDOM = new Random();
    private static boolean nextPurchaseSucceedsForTest;

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * TEST ONLY; no app code calls this. Makes the next launchBillingFlow (of any client) deliver
     * OK with one Purchase of the requested sku, a generated order id and token, and original
     * JSON built from those values. The purchase stays owned until consumed. Its signature is
     * empty, since the stand-in holds no signing key.
     */
    public static synchronized void completeNextPurchaseForTest() {
        nextPurchaseSucceedsForTest = true;
    }

    public void startConnection(final BillingClientStateListener listener) {
        ready = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    /** No product catalogue is available, so the answer is OK with an empty list. */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        // The params are ignored here, while the real client looks up the skus they name.
        final boolean connected = ready;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    listener.onSkuDetailsResponse(BillingResponse.OK, new ArrayList<SkuDetails>());
                } else {
                    listener.onSkuDetailsResponse(BillingResponse.SERVICE_DISCONNECTED, null);
                }
            }
        });
    }

    /**
     * Returns OK when the flow opens; its outcome goes to the PurchasesUpdatedListener:
     * USER_CANCELED, unless a test armed completeNextPurchaseForTest().
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The activity is never used here, while the real client uses it to show the Play purchase
        // screen.
        final int code;
        final List<Purchase> purchases;
        synchronized (BillingClient.class) {
            if (!ready) {
                code = BillingResponse.SERVICE_DISCONNECTED;
                purchases = null;
            } else if (params == null || params.getSku() == null) {
                code = BillingResponse.DEVELOPER_ERROR;
                purchases = null;
            } else if (findOwnedSku(params.getSku()) != null) {
                code = BillingResponse.ITEM_ALREADY_OWNED;
                purchases = null;
            } else if (nextPurchaseSucceedsForTest) {
                nextPurchaseSucceedsForTest = false;
                Purchase purchase = newTestPurchase(params.getSku(), params.getSkuType());
                OWNED.add(purchase);
                code = BillingResponse.OK;
                purchases = Collections.singletonList(purchase);
            } else {
                code = BillingResponse.USER_CANCELED;
                purchases = null;
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(code, purchases);
            }
        });
        return code == BillingResponse.SERVICE_DISCONNECTED || code == BillingResponse.DEVELOPER_ERROR
                ? code : BillingResponse.OK;
    }

    /** Returns the owned, unconsumed purchases of the type: none unless a test bought one. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        // OWNED is an in-memory static list, so only purchases bought through the test hook in
        // this process are seen, while the real client reads the purchases the Play Store holds
        // for the account.
        if (!ready) {
            return new Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED, null);
        }
        List<Purchase> result = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase purchase : OWNED) {
                if (purchase.getSkuType().equals(skuType)) {
                    result.add(purchase);
                }
            }
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, result);
    }

    /** Consumes only a purchase this stand-in holds; any other token answers ITEM_NOT_OWNED. */
    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener listener) {
        int result;
        synchronized (BillingClient.class) {
            if (!ready) {
                result = BillingResponse.SERVICE_DISCONNECTED;
            } else {
                result = BillingResponse.ITEM_NOT_OWNED;
                for (int i = 0; i < OWNED.size(); i++) {
                    if (OWNED.get(i).getPurchaseToken().equals(purchaseToken)) {
                        OWNED.remove(i);
                        result = BillingResponse.OK;
                        break;
                    }
                }
            }
        }
        final int code = result;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(code, purchaseToken);
            }
        });
    }

    private static Purchase findOwnedSku(String sku) {
        for (Purchase purchase : OWNED) {
            if (purchase.getSku().equals(sku)) {
                return purchase;
            }
        }
        return null;
    }

    private Purchase newTestPurchase(String sku, String skuType) {
        String orderId = "GPA.TEST-" + String.format("%04d-%04d-%04d-%05d",
                RANDOM.nextInt(10000), RANDOM.nextInt(10000), RANDOM.nextInt(10000), RANDOM.nextInt(100000));
        String token = "test-token-" + UUID.randomUUID().toString();
        String packageName = context != null ? context.getPackageName() : "";
        return Purchase.create(orderId, packageName, sku, skuType == null ? SkuType.INAPP : skuType,
                System.currentTimeMillis(), token);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context, listener);
        }
    }
}
