/*
 * Receives the outcome of a payment: success with the submit result, paymentSuccess, failure with
 * a code from ResponseCode, and SSL errors raised by the web page.
 */
package com.evdeno.sdks.libpayment;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.evdeno.sdks.libpayment.bean.Order;
import com.evdeno.sdks.libpayment.bean.SubmitOrderBean;

/**
 * The order argument to failure and success may be null, since Payment passes null when no order
 * exists yet.
 */
public interface ResultListener {

    /**
     * 提交订单成功
     * @param order 订单信息
     * @param submitOrderBean 提交订单结果
     */
    public void success(Order order,SubmitOrderBean submitOrderBean);

    /**
     * 支付成功
     */
    public void paymentSuccess();

    /**
     * 支付流程失败
     * @param order 创建订单的实例
     * @param errorCode 错误码
     * @param errorMsg 错误结果
     */
    public void failure(Order order, int errorCode, String errorMsg);

    /**
     * WebView 收到 SSL 错误时回调
     */
    public void receivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError);
}
