/*
 * Starts a web checkout in onCreate. It reads the product id and first-purchase flag from the
 * intent, builds the payment User from the logged-in account, and hands the WebView, two
 * string-resource URLs and two server endpoints to Payment.GPayPay. The outcome goes to
 * PaypalActivity's PayResultListener, which finishes this screen.
 */
package com.mimelor.lolly.pay.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebView;

import com.evdeno.sdks.libpayment.Payment;
import com.evdeno.sdks.libpayment.bean.Product;
import com.evdeno.sdks.libpayment.bean.User;
import com.mimelor.lolly.BaseActivity;
import com.mimelor.lolly.R;
import com.mimelor.lolly.proflie.entity.UrlProfileList;
import com.mimelor.lolly.proflie.manager.UrlManager;
import com.zenlenix.account.AccountSdk;

/**
 * GPay 充值（渠道 4）：下单后在网页中完成支付（extras: gpay_product_id, gpay_is_first）
 */
public class GPayActivity extends BaseActivity {

    private Payment mPayment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_web);
        // The id comes as a string extra and is parsed here; a missing or non-numeric value throws
        // NumberFormatException and the screen does not open.
        int localProductId = Integer.parseInt(getIntent().getStringExtra("gpay_product_id"));
        boolean isFirst = getIntent().getBooleanExtra("gpay_is_first", false);
        User user = new User(AccountSdk.getInstance().getLoginUser().getUserId(), AccountSdk.getInstance().getLoginUser().getLoginKey());
        mPayment = new Payment(this);
        // Product is built with currency "USD" and the local id, with its other arguments left 0
        // or null.
        mPayment.GPayPay((WebView) findViewById(R.id.wv_pay), getString(R.string.gpay_page_url), getString(R.string.gpay_success_url),
                UrlManager.getUrl(UrlProfileList.RECHANGE_GPAY), UrlManager.getUrl(UrlProfileList.RECHANGE_GPAY_CHECK),
                isFirst ? Payment.Coupon.FIRST : "", user, new Product(0, "USD", localProductId, 0, null, 0),
                new PaypalActivity.PayResultListener(this));
    }

    @Override
    protected void onDestroy() {
        // mPayment is always set in onCreate, so it is released here before the activity's own
        // teardown.
        mPayment.destorySDK();
        super.onDestroy();
    }
}
