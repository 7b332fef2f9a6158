/*
 * Starts a web checkout in onCreate. Payment.paypalPay gets the WebView, three string resources,
 * the app language, login key, version name, platform, device IMEI, the product id, the coupon
 * choice and three server endpoints. PayResultListener turns the outcome into a toast and
 * finish(), and onDestroy releases the Payment instance.
 */
package com.mimelor.lolly.pay.activity;

import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.evdeno.sdks.libpayment.Payment;
import com.evdeno.sdks.libpayment.ResultListener;
import com.evdeno.sdks.libpayment.bean.Order;
import com.evdeno.sdks.libpayment.bean.SubmitOrderBean;
import com.mimelor.lolly.BaseActivity;
import com.mimelor.lolly.MyApplication;
import com.mimelor.lolly.R;
import com.mimelor.lolly.pay.utils.BalanceManager;
import com.mimelor.lolly.proflie.entity.UrlProfileList;
import com.mimelor.lolly.proflie.manager.UrlManager;
import com.mimelor.lolly.util.ConstantUtils;
import com.mimelor.lolly.util.ToastUtils;
import com.mimelor.lolly.util.Utils;
import com.zenlenix.account.AccountSdk;

/**
 * PayPal 充值（渠道 5）：在网页中完成支付（extras: paypal_product_id, paypal_is_first）
 */
public class PaypalActivity extends BaseActivity {

    private Payment mPayment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_web);
        // Unlike GPayActivity, the id is passed on as the raw string, so no parsing can fail here.
        String productId = getIntent().getStringExtra("paypal_product_id");
        boolean isFirst = getIntent().getBooleanExtra("paypal_is_first", false);
        mPayment = new Payment(this);
        mPayment.paypalPay((WebView) findViewById(R.id.wv_pay), getString(R.string.paypal_page_url),
                getString(R.string.paypal_client_id), getString(R.string.paypal_mode),
                MyApplication.getInstance().getAppLanguage(), AccountSdk.getInstance().getLoginUser().getLoginKey(),
                ConstantUtils.getVersionName(this), "android", Utils.getIMEI(this), productId,
                isFirst ? Payment.Coupon.FIRST : "", UrlManager.getUrl(UrlProfileList.PAYPAL_CREATE),
                UrlManager.getUrl(UrlProfileList.PAYPAL_SUBMIT), UrlManager.getUrl(UrlProfileList.PAYPAL_STC),
                new PayResultListener(this));
    }

    @Override
    protected void onDestroy() {
        mPayment.destorySDK();
        super.onDestroy();
    }

    /**
     * Shared with GPayActivity: a submitted order sets the new balance; either way the screen
     * closes with a toast.
     */
    static class PayResultListener implements ResultListener {
        /**
         * Holds the activity only to finish it; both success and failure close the screen.
         */
        private BaseActivity activity;

        PayResultListener(BaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void success(Order order, SubmitOrderBean submitOrderBean) {
            // The total handed to BalanceManager.changeBalance is balance plus returnBalance from
            // the submit reply; for example, 100 and 20 give 120.
            SubmitOrderBean.Current current = submitOrderBean.getDataInfo().getCurrent();
            BalanceManager.getInstance().changeBalance(current.getBalance() + current.getReturnBalance());
            ToastUtils.toast(R.string.recharge_successful);
            activity.finish();
        }

        @Override
        public void paymentSuccess() {
        }

        @Override
        public void failure(Order order, int errorCode, String errorMsg) {
            // The library's error code and message are not shown; the user sees only the generic
            // failure toast.
            ToastUtils.toast(R.string.recharge_failed);
            activity.finish();
        }

        @Override
        public void receivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // Cancelling stops the load of a page whose certificate check failed, instead of going
            // on with the checkout.
            sslErrorHandler.cancel();
        }
    }
}
