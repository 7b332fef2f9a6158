/*
 * Opens the PaymentWall local payment screen for an order the server has already created, and
 * handles the screen's result. createOrderSuccess builds a CustomRequest from the configured keys,
 * the current user and the order data. It starts PwLocalActivity with a fixed request code, so the
 * host activity must forward its onActivityResult here. A success result starts server submission
 * with the user's token; cancel and error results only show toasts.
 */
package com.evdeno.sdks.libpayment.payment.impl;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.evdeno.sdks.libpayment.ResultListener;
import com.evdeno.sdks.libpayment.api.server.SubmitOrderAPI;
import com.evdeno.sdks.libpayment.bean.Order;
import com.evdeno.sdks.libpayment.bean.Product;
import com.evdeno.sdks.libpayment.bean.SubmitOrderBean;
import com.evdeno.sdks.libpayment.bean.User;
import com.paymentwall.sdk.pwlocal.message.CustomRequest;
import com.paymentwall.sdk.pwlocal.ui.PwLocalActivity;

public class PaymentWallSDK extends AbstractSDK {

    private Activity activity;
    private String submitOrderUrl;
    /**
     * onActivityResult ignores any result whose request code differs from this one.
     */
    private static final int PAYMENTWALL_REQEUST_CODE = 10002;
    private String app_name;
    private String paymentwall, paymentwall_widget, paymentwall_secret;
    private User curUser;
    private Order order;
    private ResultListener resultListener;

    public PaymentWallSDK(Activity activity, String submitOrderUrl, String app_name, String paymentwall, String paymentwall_widget, String paymentwall_secret, User curUser) {
        this.activity = activity;
        this.submitOrderUrl = submitOrderUrl;
        this.app_name = app_name;
        this.paymentwall = paymentwall;
        this.paymentwall_widget = paymentwall_widget;
        this.paymentwall_secret = paymentwall_secret;
        this.curUser = curUser;
    }

    @Override
    public void createOrderSuccess(Order order, Product curProduct, ResultListener resultListener) {
        this.order = order;
        this.resultListener = resultListener;
        CustomRequest request = new CustomRequest();
        request.put("key", paymentwall);
        request.put("widget", paymentwall_widget);
        request.put("evaluation", "1"); // test mode

        // Numeric values are turned into strings by concatenation. For example, a money value of
        // 4.99 is sent as "4.99", and the order id is sent in its string form.
        request.put("uid", curUser.id);
        request.put("ag_external_id", "testitem");
        request.put("ag_name", app_name);
        request.put("currencyCode", order.getDataInfo().getCurrency());
        request.put("amount", order.getDataInfo().getMoney() + "");
        request.put("ag_type", "fixed"); // non-recurrent payment
        request.put("orderId", order.getDataInfo().getOrderId() + "");

        // The secret and signature version 3 are set on the request after all the parameters above
        // have been added.
        request.setSecret(paymentwall_secret);
        request.setSignVersion(3);

        Intent intent = new Intent(activity, PwLocalActivity.class);

        intent.putExtra("custom_request_type", "subscription");
        // The request map travels as an intent extra under the key the PaymentWall activity reads,
        // with the request type set to "subscription".
        intent.putExtra("custom_request_map", request);

        // Enable local payment status callback
        intent.putExtra("enable_payment_status", true);


        // The result comes back to the host activity's onActivityResult, which has to call this
        // class's onActivityResult.
        activity.startActivityForResult(intent, PAYMENTWALL_REQEUST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PAYMENTWALL_REQEUST_CODE) {
            // Only codes 5, 1 and 2 are handled, and other codes fall through silently. The cancel
            // and error toasts need order data info, which exists only after createOrderSuccess.
            switch (resultCode) {
                case 5:
                    // The user cancelled the payment
                    if (null != order.getDataInfo()) {
                        Toast.makeText(activity, "PaymentWall Cancel", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1:
                    // The payment succeeded; submit the order to the server
                    submitOrder();
                    break;
                case 2:
                    // An error occurred during the payment flow
                    String errorMessage = data.getStringExtra("sdk_error_message");
                    if (null != order.getDataInfo()) {
                        Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    /**
     * Nothing is registered or held that needs releasing, so this is a no-op.
     */
    @Override
    public void destroy() {

    }

    private void submitOrder() {
        // The submit call sends only the submit URL and the current user's token; no order or
        // payment data is passed.
        SubmitOrderAPI.paymentWallSubmitOrder(submitOrderUrl, curUser.token, new SubmitOrderAPI.Listener() {
            @Override
            public void onSuccess(final SubmitOrderBean submitOrderBean) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
    }

}
