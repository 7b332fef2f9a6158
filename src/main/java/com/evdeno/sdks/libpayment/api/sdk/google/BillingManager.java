/*
 * Wraps a Play Billing client for one activity. The constructor connects, and once connected it
 * tells the listener that setup is done and reports the owned in-app purchases. Every request goes
 * through executeServiceRequest, which runs it at once while the connected flag is set, or
 * otherwise reconnects first and runs it on success. Purchases from both queries and purchase
 * flows pass through signature verification, so the listener only sees purchases signed with the
 * given public key; purchases that fail are logged and dropped. Consume results and non-OK flow
 * outcomes are forwarded unchanged.
 */
package com.evdeno.sdks.libpayment.api.sdk.google;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.evdeno.sdks.libpayment.util.LogUtils;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives Google Play Billing: connects, then reports the owned purchases; launches purchase
 * flows and consumes. Only purchases whose signature verifies with the app's public key (base64,
 * X.509) are passed on.
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "BillingManager";

    private Activity mActivity;
    private String mPublicKey;
    private BillingUpdatesListener mBillingUpdatesListener;
    private BillingClient mBillingClient;
    /**
     * Only the connection callbacks set this flag; a disconnect clears it, so the next request
     * reconnects.
     */
    private boolean mIsServiceConnected;

    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConsumeFinished(Purchase purchase, int result);

        /**
         * paySuccess is true for the outcome of a purchase flow, false for the owned purchases
         * found by queryPurchases.
         */
        void onPurchasesUpdated(boolean paySuccess, List<Purchase> purchases);

        /**
         * A purchase flow ended with a code other than OK (cancelled, network, already owned...).
         */
        void onPurasesOtherState(int resultCode);
    }

    public BillingManager(Activity activity, String publicKey, final BillingUpdatesListener updatesListener) {
        mActivity = activity;
        mPublicKey = publicKey;
        mBillingUpdatesListener = updatesListener;
        // The client reports the outcome of each purchase flow back to this object's
        // onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(activity).setListener(this).build();
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                updatesListener.onBillingClientSetupFinished();
                queryPurchases();
            }
        });
    }

    /**
     * The client calls this when a purchase flow ends. On OK the purchases are filtered by
     * signature, which can leave an empty list; any other code goes to onPurasesOtherState with no
     * purchases.
     */
    @Override
    public void onPurchasesUpdated(int resultCode, List<Purchase> purchases) {
        if (resultCode == BillingClient.BillingResponse.OK) {
            mBillingUpdatesListener.onPurchasesUpdated(true, verified(purchases));
        } else {
            mBillingUpdatesListener.onPurasesOtherState(resultCode);
        }
    }

    public void initiatePurchaseFlow(final String skuId, final String billingType) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                mBillingClient.launchBillingFlow(mActivity, BillingFlowParams.newBuilder().setSku(skuId).setType(billingType).build());
            }
        });
    }

    public void queryPurchases() {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // Reads the purchases the client already knows of, for the in-app product type
                // only.
                Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                if (result.getResponseCode() == BillingClient.BillingResponse.OK) {
                    mBillingUpdatesListener.onPurchasesUpdated(false, verified(result.getPurchasesList()));
                } else {
                    LogUtils.e(TAG, "queryPurchases failed: " + result.getResponseCode());
                }
            }
        });
    }

    public void consumeAsync(final Purchase purchase) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // The listener is called for every response code, success or not, and receives the
                // purchase given here rather than one looked up by token.
                mBillingClient.consumeAsync(purchase.getPurchaseToken(), new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(int responseCode, String purchaseToken) {
                        mBillingUpdatesListener.onConsumeFinished(purchase, responseCode);
                    }
                });
            }
        });
    }

    public void destroy() {
        if (mBillingClient.isReady()) {
            mBillingClient.endConnection();
        }
    }

    /**
     * Only an OK setup sets the flag and runs the pending request; after any other code the
     * request is logged and dropped, and the caller hears nothing back.
     */
    private void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                if (responseCode == BillingClient.BillingResponse.OK) {
                    mIsServiceConnected = true;
                    executeOnSuccess.run();
                } else {
                    LogUtils.e(TAG, "billing setup failed: " + responseCode);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                mIsServiceConnected = false;
            }
        });
    }

    /**
     * A request made while disconnected starts a fresh connection that carries only that request.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            startServiceConnection(runnable);
        }
    }

    /**
     * Null input gives an empty list, never null, so listeners need no null check.
     */
    private List<Purchase> verified(List<Purchase> purchases) {
        List<Purchase> result = new ArrayList<>();
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                if (verifyPurchase(purchase.getOriginalJson(), purchase.getSignature())) {
                    result.add(purchase);
                } else {
                    LogUtils.e(TAG, "signature does not verify, purchase dropped: " + purchase.getOrderId());
                }
            }
        }
        return result;
    }

    /**
     * Any empty input fails at once. The key is decoded from base64 as an X.509 RSA public key,
     * and the signature is checked as SHA1withRSA over the purchase JSON. A malformed base64
     * string or key throws; the exception is caught and counts as not verified.
     */
    private boolean verifyPurchase(String signedData, String signature) {
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(mPublicKey) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mPublicKey, Base64.DEFAULT))));
            verifier.update(signedData.getBytes());
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            LogUtils.e(TAG, "signature check failed: " + e);
            return false;
        }
    }
}
