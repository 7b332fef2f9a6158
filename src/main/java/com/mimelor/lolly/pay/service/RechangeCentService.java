/*
 * Handles balance queries and product purchases that arrive as events, and reports each outcome
 * back through the EventSender as a result event, with 0 for success and 1 for failure. The
 * constructor ties the payment library to the hosting screen. When a user is logged in, it also
 * configures the remedy manager so pending Google submits are resent, with callbacks that update
 * first-recharge records and the balance. Both purchase entry points, the recharge list and the
 * video prompt, funnel into payProduct, which checks login and then picks Google Play billing for
 * channel "1" or a PayPal screen for channel "5". The host must forward activity results to
 * onactivityResult and call onDestory on teardown.
 */
package com.mimelor.lolly.pay.service;

import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.zenlenix.account.AccountSdk;
import com.mimelor.lolly.BaseActivity;
import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.event.EventHandler;
import com.mimelor.lolly.event.EventSender;
import com.mimelor.lolly.jsonbean.UserBean;
import com.mimelor.lolly.pay.event.RechangePayProductEvent;
import com.mimelor.lolly.pay.event.RechangePayProductFinalEvent;
import com.mimelor.lolly.pay.event.RechangeTotalBanlanceFinalEvent;
import com.mimelor.lolly.pay.model.RechangeBean;
import com.mimelor.lolly.pay.utils.BalanceManager;
import com.mimelor.lolly.pay.utils.PayUtils;
import com.mimelor.lolly.proflie.manager.UrlManager;
import com.mimelor.lolly.util.LogUtils;
import com.mimelor.lolly.util.StartActivityUtil;
import com.mimelor.lolly.video.event.FastRechargeSuccessEvent;
import com.mimelor.lolly.video.event.HalfMinRechargeEvent;
import com.mimelor.sdk.net.HttpManager;
import com.mimelor.sdk.net.callback.CallBackEx;
import com.mimelor.sdk.net.model.BaseResponse;
import com.mimelor.sdk.net.model.HttpResponse;
import com.mimelor.sdk.net.request.GetRequest;
import com.evdeno.sdks.libpayment.Payment;
import com.evdeno.sdks.libpayment.ResultListener;
import com.evdeno.sdks.libpayment.bean.Order;
import com.evdeno.sdks.libpayment.bean.Product;
import com.evdeno.sdks.libpayment.bean.SubmitOrderBean;
import com.evdeno.sdks.libpayment.bean.User;
import com.evdeno.sdks.libpayment.remedy.RechargeRemedyConfig;
import com.evdeno.sdks.libpayment.remedy.RechargeRemedyManager;

public class RechangeCentService implements EventHandler {
    private static final String TAG = "RechangeCentService";
    private EventSender eventSender;
    /**
     * The activity must be an AppCompatActivity, because the constructor casts it. On channel "1"
     * it must also be a BaseActivity, because payProduct casts it to show progress.
     */
    private Activity activity;
    private Payment mPayment;
    /**
     * Compared with equals in payProduct, so a null channel throws NullPointerException there. Any
     * value other than "1" or "5" passes the login check and then does nothing.
     */
    private String channel;
    private String publicKey = "YOUR_GOOGLE_PLAY_PUBLIC_KEY";
    private String publicKeyGerman = "YOUR_GOOGLE_PLAY_PUBLIC_KEY_GERMAN";

    public RechangeCentService(EventSender eventSender, Activity activity, String channel) {
        this.eventSender = eventSender;
        this.activity = activity;
        this.channel=channel;
        // Throws ClassCastException if the activity is not an AppCompatActivity.
        mPayment = new Payment((AppCompatActivity) activity);
        // The remedy manager saves orders through this screen and resends the kept Google submits.
        if (AccountSdk.getInstance().isLogin()) {
            // The config is only set when a user is logged in at construction time, so a later
            // login does not configure resubmission here.
            RechargeRemedyConfig config = new RechargeRemedyConfig();
            config.setGooglePay(new RechargeRemedyConfig.GooglePay(AccountSdk.getInstance().getLoginUser().getUserId(),
                    UrlManager.getUrl("recharge_google_iab"), AccountSdk.getInstance().getLoginUser().getLoginKey()));
            RechargeRemedyManager.getInstance().setConfig(config);
        }
        // Unlike the config, this listener is registered whether or not a user is logged in.
        RechargeRemedyManager.getInstance().setRefreshUserInfo(new RechargeRemedyManager.RefreshUserInfo() {
            @Override
            public void reFreshFirstRecharge(String userId, int productId) {
                // Uses the same first-recharge store as a successful first purchase in
                // payByRecharge, so a resent order is recorded the same way.
                PayUtils.saveFirstSPPay(activity, productId, userId);
            }

            @Override
            public void curBalence(int balance) {
                BalanceManager.getInstance().changeBalance(balance);
            }
        });
        // Resubmission starts as soon as the service is built, not on any event.
        RechargeRemedyManager.getInstance().startSubmitOrder(activity);
    }

    @Override
    public void handleEvent(EventFactory.FissionEvent event) {
        // 2904 queries the balance, 2902 pays from the recharge list, 1114 pays from the video
        // prompt, and any other id is ignored.
        switch (event.getEventId()) {
            // No event is sent when the call succeeds with a null response or empty dataInfo, so
            // the listener gets no result in that case.
            case EventFactory.Recharge.EVENT_GET_BANLANCE:
                requestBanlance();
                break;
            case EventFactory.Recharge.EVENT_PAY_PRODUCT:
                payByRecharge((RechangePayProductEvent) event);
                break;
            case EventFactory.Video.EVENT_HALF_MIN_RECHARGE:
                payByVideo((HalfMinRechargeEvent) event);
                break;
        }
    }

    private void requestBanlance() {
        String url = UrlManager.getUrl("balance_query_myself_balance");
        GetRequest request = HttpManager.get(url).tag(TAG);
        request.execute(new CallBackEx<BaseResponse<String>>() {

            @Override
            public void success(BaseResponse<String> response) {
                // On success, the raw dataInfo string is passed on unparsed in a code-0 result
                // event.
                if (response != null && !TextUtils.isEmpty(response.dataInfo)) {
                    eventSender.sendEvent(new RechangeTotalBanlanceFinalEvent(0, response.dataInfo));
                }
            }

            @Override
            public void exception(HttpResponse<BaseResponse<String>> response) {
                // Both network exceptions and server failures produce the same code-1 event with
                // null data.
                eventSender.sendEvent(new RechangeTotalBanlanceFinalEvent(1, null));
            }

            @Override
            public void failed(HttpResponse<BaseResponse<String>> response, int errorCode) {
                eventSender.sendEvent(new RechangeTotalBanlanceFinalEvent(1, null));
            }


        });
    }

    /**
     * 常规充值流程
     */
    private void payByRecharge(final RechangePayProductEvent event) {
        // Both outcomes carry the event's pos, so the receiver can match the result to the list
        // item that was tapped.
        payProduct(event, new RechargeResultListen() {
            @Override
            public void success(Order order, SubmitOrderBean submitOrderBean, boolean isRechange, String userId) {
                // isRechange false means the product was still eligible for its first recharge, so
                // the purchase is saved under its local product id and user id.
                if (!isRechange) {//首充
                    PayUtils.saveFirstSPPay(activity, order.getDataInfo().getLocalProductId(), userId);
                } else {
                    LogUtils.e(TAG, "获取的这条已经充值过 ，不用存数据库");
                }
                eventSender.sendEvent(new RechangePayProductFinalEvent(0, submitOrderBean, event.getPos()));
            }

            @Override
            public void fail(Order order, int code, String message) {
                eventSender.sendEvent(new RechangePayProductFinalEvent(1, null, event.getPos()));
            }
        });
    }

    /**
     * 视频链接充值流程
     */
    private void payByVideo(final HalfMinRechargeEvent event) {
        String productId = event.getProductId();
        int localProductId = event.getLocalProductId();

        // Wraps the prompt's local id and store product id in a product priced in "USD". The bean
        // is marked as already recharged, so googlePay gets an empty tag instead of
        // FIRST_RECHARGE. The pos is 0.
        RechangePayProductEvent rechangePayProductEvent = new RechangePayProductEvent(new RechangeBean(true, new Product(0, "USD", localProductId,0, productId, 0)), 0);
        payProduct(rechangePayProductEvent, new RechargeResultListen() {
            @Override
            public void success(Order order, SubmitOrderBean submitOrderBean, boolean isRechange, String userId) {
                // Unlike payByRecharge, this path saves no first-recharge record and sends
                // FastRechargeSuccessEvent instead of RechangePayProductFinalEvent.
                eventSender.sendEvent(new FastRechargeSuccessEvent(submitOrderBean));
            }

            @Override
            public void fail(Order order, int code, String message) {
                // A failed video purchase closes the hosting activity and sends no failure event.
                activity.finish();
            }
        });
    }


    private void payProduct(final RechangePayProductEvent event, final RechargeResultListen mRechargeResultListen) {
        // The failure event goes out before the login screen opens. For the video path it is a
        // RechangePayProductFinalEvent with pos 0, and the activity is not closed.
        if (!AccountSdk.getInstance().isLogin()) {
            eventSender.sendEvent(new RechangePayProductFinalEvent(1, null, event.getPos()));
            StartActivityUtil.startLoginActivity(activity);
            return;
        }
        UserBean loginUser = (UserBean) AccountSdk.getInstance().getLoginUser();
        User user = new User(loginUser.getUserId(), loginUser.getLoginKey());
        RechangeBean rechangeBean = event.getProduct();
        // Captured as final so the Google callback can pass the buyer's id on to the result
        // listener.
        final String userId = AccountSdk.getInstance().getLoginUser().getUserId();
        final String url = UrlManager.getUrl("recharge_create_order");
        final String submitUrl = UrlManager.getUrl("recharge_google_iab");
        LogUtils.e(TAG, "点击发起支付功能 首充：" + !rechangeBean.isRechange() + ",localId" + rechangeBean.getProduct().localProductId + "-createUrl:" + url + " - submitUrl :" + submitUrl);
        if (channel.equals("1")) {
            final boolean isRechange = rechangeBean.isRechange();
            ((BaseActivity) activity).showProgress(true);
            String publicKey_result;
            if ("product".startsWith("german")) {
                publicKey_result = publicKeyGerman;
            } else {
                publicKey_result = publicKey;
            }
            // An already recharged product gets an empty tag, and a first purchase is tagged
            // "FIRST_RECHARGE". For example, a bean with isRechange false sends "FIRST_RECHARGE".
            mPayment.googlePay(url, submitUrl, publicKey_result, isRechange ? "" : "FIRST_RECHARGE", user, rechangeBean.getProduct(), new ResultListener() {

                @Override
                public void success(Order order, SubmitOrderBean submitOrderBean) {
                    ((BaseActivity) activity).dismissProgress();
                    // Reads submitOrderBean's dataInfo without a null check, so the library must
                    // supply both on success.
                    LogUtils.e(TAG, "开启googlepay 成功 - order - " + submitOrderBean.getDataInfo().getPurchaseId());
                    // The listener is checked for null even though both callers in this class pass
                    // one.
                    if (mRechargeResultListen != null) {
                        mRechargeResultListen.success(order, submitOrderBean, isRechange, userId);
                    }
                }

                @Override
                public void failure(Order order, int code, String message) {
                    ((BaseActivity) activity).dismissProgress();
                    LogUtils.e(TAG, "开启googlepay 失败" + code);
                    if (mRechargeResultListen != null) {
                        mRechargeResultListen.fail(order, code, message);
                    }
                }

                @Override
                public void paymentSuccess() {

                }

                @Override
                public void receivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                }
            });
        } else if (channel.equals("5")) {
            // The PayPal path shows no progress and does not call the result listener. Its third
            // argument is true for a first recharge, the inverse of isRechange.
            StartActivityUtil.startPaypalActivity(activity,String.valueOf(rechangeBean.getProduct().localProductId),!rechangeBean.isRechange());
        }
    }

    /**
     * Lets each entry point react differently to the same purchase outcome. isRechange and userId
     * are the values captured before the purchase started.
     */
    public interface RechargeResultListen {
        void success(Order order, SubmitOrderBean submitOrderBean, boolean isRechange, String userId);

        void fail(Order order, int code, String message);
    }

    /**
     * Must be called from the host's onActivityResult so the payment library receives billing
     * results.
     */
    public void onactivityResult(int requestCode, int resultCode, Intent data) {
        if (mPayment != null) {
            mPayment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onDestory() {
        // Pending requests tagged with TAG (made through HttpManager) are cancelled before the
        // payment library is released, so no callback posts events after teardown.
        HttpManager.getInstance().cancelTag(TAG);
        mPayment.destorySDK();
    }
}
