/*
 * Runs the payment flows. Each channel method installs a PaymentSDK implementation in sdk and then
 * creates a server order through createOrder, either at once or after earlier purchase history is
 * handled. A created order is first saved by RechargeRemedyManager, and only then does the held
 * sdk receive createOrderSuccess, so a channel never starts on an unsaved order. The web-page flow
 * instead loads a page in a WebView and intercepts navigations starting with fission. Their JSON
 * payload is parsed into fissionMap and reported to the ResultListener. Only one sdk is held at a
 * time: onActivityResult forwards to it and destorySDK releases it, while the static onDestory
 * cancels the shared in-flight HTTP calls.
 */
package com.evdeno.sdks.libpayment;

import android.content.Intent;
import android.net.http.SslError;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evdeno.sdks.libpayment.api.server.CreateOrderAPI;
import com.evdeno.sdks.libpayment.api.server.GetPaymentChannelAPI;
import com.evdeno.sdks.libpayment.api.server.SubmitOrderAPI;
import com.evdeno.sdks.libpayment.bean.Order;
import com.evdeno.sdks.libpayment.bean.OrderInfo;
import com.evdeno.sdks.libpayment.bean.Product;
import com.evdeno.sdks.libpayment.bean.SubmitOrderBean;
import com.evdeno.sdks.libpayment.bean.User;
import com.evdeno.sdks.libpayment.payment.PaymentSDK;
import com.evdeno.sdks.libpayment.payment.impl.GPaySDK;
import com.evdeno.sdks.libpayment.payment.impl.GoogleBillingSDK;
import com.evdeno.sdks.libpayment.payment.impl.PaymentWallSDK;
import com.evdeno.sdks.libpayment.remedy.RechargeRemedyManager;
import com.evdeno.sdks.libpayment.util.LogUtils;
import com.evdeno.sdks.libpayment.util.StringUtils;
import com.evdeno.sdks.libpayment.util.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 描述：支付sdk
 */
public class Payment {
    /**
     * Used to build the channel implementations and to post create-order callbacks back to the UI
     * thread.
     */
    private AppCompatActivity activity;

    /**
     * Holds the handler, callback and params values of the last fission URL that carried a JSON
     * object; it is cleared and refilled on each such URL, and keys absent from the payload are
     * left out.
     */
    private Map<String, String> fissionMap = new HashMap<>();

    //加载地址返回参数
    private static final String MAP_HANDLER = "handler";
    private static final String MAP_CALLBACK = "callback";
    private static final String MAP_PARAMS = "params";

    public Payment(AppCompatActivity activity) {
        this.activity = activity;
    }

    //获取所支持的支付方式
    public static void getPaymentChannel(String curApiUrl, String token, GetPaymentChannelAPI.Listener listener, String... channels) {
        GetPaymentChannelAPI.getPaymentChannel(curApiUrl, token, listener, channels);
    }

    /**
     * These strings are sent to the server as the payment channel by createOrder.
     */
    public static class Channel {

        public static final String GOOGLE = "1";
        public static final String PAYPAL = "5";
        public static final String PAYMENTWALL = "paymentWall";
        public static final String GPAY = "4";

    }

    public static class Coupon {
        public static final String FIRST = "FIRST_RECHARGE";
    }

    public static class Currency {
        public static final String EUR = "eur";
        public static final String RMB = "rmb";
        public static final String GBP = "gbp";
        public static final String JPY = "jpy";
        public static final String USD = "USD";
    }

    /**
     * The current channel implementation. createOrder's callback reads this field when it runs, so
     * createOrderSuccess goes to whichever sdk is installed at that moment.
     */
    private PaymentSDK sdk;

    /**
     * Unlike the other channels, order creation is deferred: createOrder runs only when
     * GoogleBillingSDK calls finish on the HistoryListener, so pending history is always dealt
     * with before a new order. curUser must be non-null, because its token is read here and its id
     * is read in finish.
     */
    public void googlePay(final String createOrderUrl, final String submitOrderUrl, String publicKey, final String couponCode, final User curUser, final Product curProduct, final ResultListener resultListener) {
        // 有支付方式，先销毁上一个对象 然后再创建
        if (sdk != null) {
            sdk.destroy();
            sdk = null;
        }
        // The boolean is true exactly when couponCode is non-empty; createOrder stores the same
        // flag in the saved OrderInfo.
        sdk = new GoogleBillingSDK(activity, publicKey, !TextUtils.isEmpty(couponCode), submitOrderUrl, curUser.token, resultListener, new HistoryListener() {
            @Override
            public void finish() {
                // 历史订单处理完成后，再走创建订单和支付的流程
                createOrder(createOrderUrl, curUser.token, curUser.id, Channel.GOOGLE, curProduct, couponCode, resultListener);

            }

            @Override
            public void failure(int errorCode, String errorMsg) {
                // A null order is passed because history failure happens before any order exists
                // for this purchase.
                resultListener.failure(null, errorCode, errorMsg);
            }
        });
    }

    /**
     * Builds the page query from the arguments and loads it. The result comes back only through
     * fission URLs caught by the WebViewClient, not from any server call made in this method.
     */
    public void paypalPay(final WebView webView, String url, final String client_id, final String mode,
                          String language, final String token, final String _v, final String machineType, final String
                                  machineId, final String local_poroduct_id, final String coupon_code, String url_order, String
                                  url_submit, String url_stc, final ResultListener resultListener) {
        final Map<String, String> urlParams = new HashMap<>();
        urlParams.put("client_id", client_id);
        urlParams.put("mode", mode);
        urlParams.put("lg", language);
        urlParams.put("_t", "200");
        urlParams.put("token", token);
        urlParams.put("_v", _v);
        urlParams.put("machineType", machineType);

        // imei and coupon_code are added only when non-empty; every other key is always put, even
        // when its value is null.
        if (!TextUtils.isEmpty(machineId)) {
            urlParams.put("imei", machineId);
        }
        urlParams.put("local_product_id", local_poroduct_id);

        if (!TextUtils.isEmpty(coupon_code)) {
            urlParams.put("coupon_code", coupon_code);
        }
        urlParams.put("url_order", url_order);
        urlParams.put("url_submit", url_submit);
        urlParams.put("url_stc", url_stc);


        // The loaded page needs JavaScript and DOM storage to run.
        WebSettings websetting = webView.getSettings();
        websetting.setJavaScriptEnabled(true);
        websetting.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.e("paypal webview", "shouldOverrideUrlLoading url:" + url);

                // Every navigation starting with fission is consumed (returns true) and never
                // loaded, whatever its content; all other URLs load normally.
                if (url != null && url.startsWith("fission")) {
                    String decodeUrl = null;
                    try {
                        // Percent-escapes are decoded so the JSON after logic? can be parsed as
                        // plain text.
                        decodeUrl = URLDecoder.decode(url, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        LogUtils.e("paypal webview", "err:" + e.getMessage());
                    }
                    parseDecodeUrl(decodeUrl);

                    // Only a handler value of paymentResponse leads to a callback; other handlers
                    // are consumed silently. Example: a payload
                    // {"handler":"paymentResponse","params":"{\"code\":0}"} calls success with a
                    // null order, while code 6000006 in params calls failure with 6000006.
                    if ("paymentResponse".equals(fissionMap.get(MAP_HANDLER))) {
                        String params = fissionMap.get(MAP_PARAMS);
                        SubmitOrderBean submitOrderBean = JSON.parseObject(params, SubmitOrderBean.class);
                        // A params value that parses to null produces no callback at all.
                        if (submitOrderBean != null) {
                            if (submitOrderBean.getCode() == 0) {
                                if (resultListener != null) {
                                    resultListener.success(null, submitOrderBean);
                                }
                            } else {
                                if (resultListener != null) {
                                    resultListener.failure(null, submitOrderBean.getCode(), "error");
                                }
                            }
                        }
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (resultListener != null) {
                    resultListener.receivedSslError(view, handler, error);
                }
            }
        });
        LogUtils.e("tag", "neirong  - " + url);
        // The final address is url with urlParams added by StringUtils.addUrlParams.
        webView.loadUrl(StringUtils.addUrlParams(url, urlParams));
    }

    /**
     * Takes the text after the first logic? marker (the question mark is escaped for the regex
     * split) as JSON. Example: fission:logic?{"handler":"h"} gives json {"handler":"h"} and
     * fissionMap {handler=h}. With no marker, or with text that is not a JSON object, fissionMap
     * keeps its previous entries.
     */
    private void parseDecodeUrl(String decodeUrl) {
        String[] urlParts = decodeUrl.split("logic\\?");
        if (urlParts.length > 1) {
            String json = urlParts[1];

            if (Utils.isJsonObject(json)) {
                fissionMap.clear();
                JSONObject jsonObject = JSONObject.parseObject(json);
                // Each key is copied only if present, and values are stored as their string form
                // through getString.
                if (jsonObject.containsKey(MAP_HANDLER)) {
                    fissionMap.put(MAP_HANDLER, jsonObject.getString(MAP_HANDLER));
                }
                if (jsonObject.containsKey(MAP_CALLBACK)) {
                    fissionMap.put(MAP_CALLBACK, jsonObject.getString(MAP_CALLBACK));
                }
                if (jsonObject.containsKey(MAP_PARAMS)) {
                    fissionMap.put(MAP_PARAMS, jsonObject.getString(MAP_PARAMS));
                }
            }
        }
    }


    /**
     * The PaymentWallSDK is installed before createOrder, so createOrderSuccess reaches it once
     * the order is saved.
     */
    public void paymentWallPay(final String createOrderUrl, final String submitOrderUrl, String app_name,
                               String paymentwall, String paymentwall_widget, String paymentwall_secret, final String couponCode, User curUser, final Product curProduct, final ResultListener resultListener) {
        sdk = new PaymentWallSDK(activity, submitOrderUrl, app_name, paymentwall, paymentwall_widget, paymentwall_secret, curUser);
        createOrder(createOrderUrl, curUser.token, curUser.id, Channel.PAYMENTWALL, curProduct, couponCode, resultListener);

    }

    /**
     * Same order as paymentWallPay: GPaySDK gets the WebView and the load and success URLs, then
     * the order is created with the GPAY channel.
     */
    public void GPayPay(WebView webview, String loadUrl, String successUrl,
                        final String createOrderUrl, final String submitOrderUrl, String couponCode, User curUser, final Product curProduct, final ResultListener resultListener) {
        sdk = new GPaySDK(activity, webview, loadUrl, successUrl, submitOrderUrl, curUser.token);
        createOrder(createOrderUrl, curUser.token, curUser.id, Channel.GPAY, curProduct, couponCode, resultListener);
    }

    /**
     * localProductId is joined with an empty string to send its text form. Both callbacks hop to
     * the UI thread with runOnUiThread, so listener calls and sdk use happen on the main thread.
     */
    private void createOrder(String createOrderUrl, String token, final String userId, String paymentChannel, final Product curProduct, final String couponCode, final ResultListener resultListener) {
        CreateOrderAPI.createOrder(createOrderUrl, token, paymentChannel, curProduct.localProductId + "", couponCode,
                new CreateOrderAPI.Listener() {
                    @Override
                    public void onSuccess(final Order order) {
                        /**
                         * 创建订单成功之后保存订单信息  进行创建订单的持久化
                         */
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only server code 0 counts as created; any other code goes
                                // straight to failure together with the returned order.
                                if (order.getCode() == 0) {

                                    // OrderInfo combines the response data with the coupon flag
                                    // and userId. If reSetOrderInfoToSp returns false, the order
                                    // is reported as failed and the sdk is never handed the order.
                                    if (RechargeRemedyManager.getInstance().reSetOrderInfoToSp(new OrderInfo(
                                            !TextUtils.isEmpty(couponCode), order.getCode(), order.getTimestmap(), order.getDataInfo().getBalance(),
                                            order.getDataInfo().getCurrency(), order.getDataInfo().getLocalProductId(),
                                            order.getDataInfo().getMoney(), order.getDataInfo().getOrderId(),
                                            order.getDataInfo().getReturnBalance(), order.getDataInfo().getRechargeSerialId(), userId))) {
                                        sdk.createOrderSuccess(order, curProduct, resultListener);
                                    } else {
                                        resultListener.failure(order, order.getCode(), "创建订单成功之后持久化订单失败");
                                    }
                                } else {
                                    resultListener.failure(order, order.getCode(), "该错误码是服务器的错误码");
                                }
                            }
                        });

                    }

                    @Override
                    public void onFailure(final IOException e) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The message stays empty when no exception is supplied; the error
                                // code is always CREATE_ORDER_FAILED.
                                String errorMsg = "";
                                if (e != null) {
                                    errorMsg = e.getMessage();
                                }
                                resultListener.failure(null, ResponseCode.CREATE_ORDER_FAILED, errorMsg);
                            }
                        });
                    }
                });

    }

    /**
     * 此方法必须在对应的activity的同名方法里进行调用
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Nothing happens when no sdk is installed, for example before any pay method or after
        // destorySDK.
        if (sdk != null) {
            sdk.onActivityResult(requestCode, resultCode, data);
        }

    }


    /**
     * Static: cancels whichever shared calls are still active, whichever Payment started them,
     * then nulls the fields so later checks see no call. The instance sdk is left alone;
     * destorySDK handles it.
     */
    public static void onDestory() {
        if (GetPaymentChannelAPI.getChannelCall != null && !GetPaymentChannelAPI.getChannelCall.isCanceled()) {
            GetPaymentChannelAPI.getChannelCall.cancel();
        }
        if (CreateOrderAPI.createOrderCall != null && !CreateOrderAPI.createOrderCall.isCanceled()) {
            CreateOrderAPI.createOrderCall.cancel();
        }
        if (SubmitOrderAPI.submitOrderCall != null && !SubmitOrderAPI.submitOrderCall.isCanceled()) {
            SubmitOrderAPI.submitOrderCall.cancel();
        }
        GetPaymentChannelAPI.getChannelCall = null;
        CreateOrderAPI.createOrderCall = null;
        SubmitOrderAPI.submitOrderCall = null;
    }


    /**
     * The field is nulled after destroy, so repeated calls do nothing and onActivityResult stops
     * forwarding.
     */
    public void destorySDK() {
        if (sdk != null) {
            sdk.destroy();
            sdk = null;
        }
    }


}
