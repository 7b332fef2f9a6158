/*
 * Bridges a WebView page's payment result into the app's ResultListener. The page calls
 * paymentResponse with a code and a payload, and a long toast shows both. Code 0 parses the
 * payload as a SubmitOrderBean and reports success; any other code reports failure with the raw
 * payload.
 */
package com.evdeno.sdks.libpayment.payment.paypal;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.evdeno.sdks.libpayment.ResultListener;
import com.evdeno.sdks.libpayment.bean.SubmitOrderBean;

public class PaypalWebInterface {
    Context mContext;
    ResultListener mResultListener;

    public PaypalWebInterface(Context c, ResultListener r) {
        mContext = c;
        mResultListener = r;
    }

    /**
     * The annotation lets page JavaScript call this method once the object is registered on a
     * WebView.
     */
    @JavascriptInterface
    public void paymentResponse(int code, String data) {
        Toast.makeText(mContext, "code:" + code + " data:" + data, Toast.LENGTH_LONG).show();
        if(code == 0){
            if(mResultListener != null){
                SubmitOrderBean submitOrderBean = JSON.parseObject(data, SubmitOrderBean.class);
                mResultListener.success(null, submitOrderBean);
            }
        }else{
            if(mResultListener != null){
                mResultListener.failure(null, code, data);
            }
        }
    }
}
