/*
 * Runs an in-app purchase through BillingManager and reports the outcome to a ResultListener, with
 * an optional HistoryListener for settling purchases left unconsumed. The constructor starts a
 * no-response timer and registers the billing callbacks, which do most of the work.
 * createOrderSuccess then stores the order and listener and launches the purchase flow. On
 * success, each purchase is first saved as a GoogleSubmit in the RechargeRemedyManager store, then
 * submitted to the server and consumed; the server's success callback deletes that saved entry. On
 * failure with leftover purchases, each is paired with any cached OrderInfo, saved and consumed,
 * and lastTimeOrderTime links the later consume result back to this recovery.
 */
package com.evdeno.sdks.libpayment.payment.impl;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.evdeno.sdks.libpayment.HistoryListener;
import com.evdeno.sdks.libpayment.NoRespondHandler;
import com.evdeno.sdks.libpayment.ResultListener;
import com.evdeno.sdks.libpayment.api.sdk.google.BillingManager;
import com.evdeno.sdks.libpayment.api.server.SubmitOrderAPI;
import com.evdeno.sdks.libpayment.bean.Order;
import com.evdeno.sdks.libpayment.bean.OrderInfo;
import com.evdeno.sdks.libpayment.bean.Product;
import com.evdeno.sdks.libpayment.bean.SubmitOrderBean;
import com.evdeno.sdks.libpayment.remedy.RechargeRemedyManager;
import com.evdeno.sdks.libpayment.remedy.bean.GoogleSubmit;
import com.evdeno.sdks.libpayment.util.LogUtils;

import java.util.List;

public class GoogleBillingSDK extends AbstractSDK {

    private static final String TAG = "GoogleBillingSDK";
    /**
     * Delay in milliseconds, 5000 by default, before message 300001 reaches mNoRespondHandler. It
     * is read in the constructor, so a change only affects instances created afterwards.
     */
    public static int CONNETCTION_GOOGLE_TIME_OUT = 5 * 1000;

    private AppCompatActivity mActivity;
    private BillingManager mBillingManager;
    private String publicKey;
    /**
     * Purchase time of the last leftover purchase seen in the failure branch. onConsumeFinished
     * compares against it so that only that consume reports to mHistoryListener.
     */
    private long lastTimeOrderTime;
    private boolean isContect;
    private String submitOrderUrl;
    private boolean isFirst = false;//是否第一次充值
    private String token;
    private HistoryListener mHistoryListener;
    /**
     * Submit record built from cached order info during recovery. It is resubmitted once the
     * matching consume succeeds.
     */
    private GoogleSubmit old_GoogleSubmit;
    private Order order;
    private ResultListener resultListener;
    private NoRespondHandler mNoRespondHandler;


    public GoogleBillingSDK(AppCompatActivity activity, String publicKey, boolean isFirst, String submitOrderUrl, String token, ResultListener resultListener, HistoryListener mHistoryListener) {
        this.mActivity = activity;
        this.publicKey = publicKey;
        this.submitOrderUrl = submitOrderUrl;
        this.isFirst = isFirst;
        this.token = token;
        this.mHistoryListener = mHistoryListener;
        mNoRespondHandler = new NoRespondHandler(mActivity, resultListener);
        // The timer is armed before the billing client exists. Unless cancelHandler runs first,
        // the handler built with the constructor's resultListener receives 300001 after the
        // timeout.
        mNoRespondHandler.sendEmptyMessageDelayed(300001, CONNETCTION_GOOGLE_TIME_OUT);
        mBillingManager = new BillingManager(activity, publicKey, new BillingManager.BillingUpdatesListener() {
            @Override
            public void onBillingClientSetupFinished() {
                isContect = true;
            }

            @Override
            public void onConsumeFinished(Purchase purchase, int result) {
                //消耗完成
                System.out.println("onConsumeFinished() lastTimeOrderTime:" + lastTimeOrderTime + " result:" + result + ",purchase time:" + purchase.getPurchaseTime());
                // A successful consume only acts when its purchase time equals lastTimeOrderTime
                // and a history listener is set. In that case it resubmits old_GoogleSubmit and
                // finishes the history flow; consumes from the normal success path get no callback
                // here.
                if (result == BillingClient.BillingResponse.OK) {
                    //消耗成功
                    if (lastTimeOrderTime == purchase.getPurchaseTime() && null != mHistoryListener) {
                        RechargeRemedyManager.getInstance().startGoogleSubmitOrderSingle(old_GoogleSubmit);
                        mHistoryListener.finish();
                    }
                } else {
                    //消耗失败
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (lastTimeOrderTime == purchase.getPurchaseTime() && null != mHistoryListener) {
                                mHistoryListener.failure(200001, "consume history fail");
                            }
                        }
                    });
                }
            }


            @Override
            public void onPurchasesUpdated(boolean paySuccess, List<Purchase> purchases) {
                // Any purchase update, successful or not, stops the no-response timer.
                cancelHandler();
                if (paySuccess) {//成功
                    if (purchases == null || purchases.size() == 0) {
                        // A success that carries no purchases is not reported; the manager is only
                        // asked to query purchases again.
                        mBillingManager.queryPurchases();
                        return;
                    } else {
                        // Each purchase is saved to the store before anything else. Only if that
                        // save succeeds is the cached order info dropped, the server submit
                        // started and the purchase consumed, so a record exists until the server
                        // accepts it.
                        for (Purchase purchase : purchases) {
                            LogUtils.e(TAG, "has a data  paySuccess");
                            // 将提交参数存到sp中
                            if (RechargeRemedyManager.getInstance().addSubmitToSp("google_pay", new GoogleSubmit(order.getDataInfo().getRechargeSerialId(), purchase.getOriginalJson(), purchase.getSignature(), isFirst, order.getDataInfo().getLocalProductId()))) {
                                // 移除订单缓存
                                RechargeRemedyManager.getInstance().removeOrderInfoToSp();
                                // 提交服务器成功回调中移除提交参数
                                submitOrder(purchase, order.getDataInfo().getRechargeSerialId());
                                mBillingManager.consumeAsync(purchase);//消耗
                                System.out.println("onPurchasesUpdated() paySuccess:" + paySuccess);
                            } else {
                                // If the save fails, failure code 100001 is reported and the loop
                                // stops, leaving this and any remaining purchases unconsumed.
                                resultListener.failure(order, 100001, "");
                                return;
                            }
                        }
                    }
                } else {// 失败
                    // With nothing left to settle, history mode clears the cached order info and
                    // finishes. Without a history listener, nothing happens.
                    if (purchases == null || purchases.size() <= 0) {
                        if (mHistoryListener != null) {
                            RechargeRemedyManager.getInstance().removeOrderInfoToSp();
                            mHistoryListener.finish();
                        }
                    } else {
                        for (Purchase purchase : purchases) {
                            // This value is overwritten on every iteration, so with several
                            // leftover purchases only the last one's consume matches in
                            // onConsumeFinished.
                            lastTimeOrderTime = purchase.getPurchaseTime();
                            LogUtils.e(TAG, "current thread id:" + Thread.currentThread().getId() + " , should consume a purchase " + purchase.getOriginalJson());
                            String oldOrderInfo = RechargeRemedyManager.getInstance().queryOrderInfo();
                            // When order info is cached, the purchase is saved with that order's
                            // serial id, first-charge flag and product id. It is consumed, and the
                            // cache removed, only after the save succeeds; if the save fails, the
                            // purchase stays unconsumed.
                            if (oldOrderInfo != null && !TextUtils.isEmpty(oldOrderInfo)) {
                                OrderInfo oldOrder = JSON.parseObject(oldOrderInfo, OrderInfo.class);
                                old_GoogleSubmit = new GoogleSubmit(oldOrder.getRechargeSerialId(), purchase.getOriginalJson(), purchase.getSignature(), oldOrder.isFirst(), oldOrder.getLocalProductId());
                                if (RechargeRemedyManager.getInstance().addSubmitToSp("google_pay", old_GoogleSubmit)) {
                                    mBillingManager.consumeAsync(purchase);
                                    RechargeRemedyManager.getInstance().removeOrderInfoToSp();//提交参数存成功了再去掉订单存储
                                }
                            } else {
                                //没有存储OrderInfo直接必须立即消耗原有未消耗的订单
                                mBillingManager.consumeAsync(purchase);
                            }

                        }
                    }
                }

                System.out.println("onPurchasesUpdated() purchases size:" + (purchases == null ? 0 : purchases.size()));
            }

            @Override
            public void onPurasesOtherState(final int resultCode) {
                // Other result codes, such as network errors or a user cancel, clear the cached
                // order info and stop the timer on the UI thread. The code is then passed
                // unchanged to resultListener.failure.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //其他错误，如网络,用户拒绝或取消
                        RechargeRemedyManager.getInstance().removeOrderInfoToSp();
                        cancelHandler();
                        resultListener.failure(order, resultCode, "");
                    }
                });

            }


        });

    }


    @Override
    public void createOrderSuccess(Order order, Product curProduct, ResultListener resultListener) {
        // The order and listener are needed by every purchase callback, so they are stored before
        // the flow starts. The product's paymentProductId is used as an in-app SKU.
        this.order = order;
        this.resultListener = resultListener;
        mBillingManager.initiatePurchaseFlow(curProduct.paymentProductId, BillingClient.SkuType.INAPP);
    }

    /**
     * paymentSuccess is reported on the UI thread straight away, before server verification. The
     * final success or failure follows from the submit callbacks.
     */
    private void submitOrder(final Purchase purchase, final String rechargeSerialId) {//直接服务器验证
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resultListener.paymentSuccess();
            }
        });
        LogUtils.e(TAG, " ------- 正常提交订单 -----------");
        SubmitOrderAPI.googleSubmitOrder(submitOrderUrl, purchase.getSignature(), purchase.getOriginalJson(), rechargeSerialId, isFirst, new SubmitOrderAPI.Listener() {
            @Override
            public void onSuccess(final SubmitOrderBean submitOrderBean) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The record deleted here is rebuilt from the same five fields used when
                        // saving it in onPurchasesUpdated, so it matches that saved entry.
                        RechargeRemedyManager.getInstance().deleteSubmitToSp("google_pay", new GoogleSubmit(rechargeSerialId, purchase.getOriginalJson(), purchase.getSignature(), isFirst, order.getDataInfo().getLocalProductId()));
                        resultListener.success(order, submitOrderBean);
                    }
                });
            }

            @Override
            public void onFailure(final int errorCode, final String errorMsg) {

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On server failure the saved submit record is left in the store, so
                        // RechargeRemedyManager still has it.
                        resultListener.failure(order, errorCode, errorMsg);
                    }
                });

            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Google flow does not use activity results; this override only logs the result code.
        System.out.println("onActivityResult() resultCode:" + resultCode);
    }

    @Override
    public void destroy() {
        // Releases the billing manager and stops any pending timeout message.
        if (mBillingManager != null) {
            mBillingManager.destroy();
        }
        cancelHandler();
    }

    /**
     * Removes every pending message and drops the handler, so repeated calls do nothing and the
     * timeout can no longer fire.
     */
    private void cancelHandler() {
        if (null != mNoRespondHandler) {
            mNoRespondHandler.removeCallbacksAndMessages(null);
            mNoRespondHandler = null;
        }
    }

}
