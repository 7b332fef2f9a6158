/*
 * Builds the product rows for one payment channel from the launching intent and keeps their
 * bought-before flags in step with payments. The constructor reads the intent bundle, turns that
 * channel's products into RechangeBean rows, and then creates a RechangeCentListView whose pay
 * callback sends RechangePayProductEvent. When a successful EVENT_PAY_PRODUCT_FINAL arrives, the
 * row at the event's position is refreshed.
 */
package com.mimelor.lolly.pay.presenter;

import android.app.Activity;
import android.os.Bundle;

import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.event.EventHandler;
import com.mimelor.lolly.event.EventSender;
import com.mimelor.lolly.pay.event.RechangePayProductEvent;
import com.mimelor.lolly.pay.event.RechangePayProductFinalEvent;
import com.mimelor.lolly.pay.model.RechangeBean;
import com.mimelor.lolly.pay.utils.PayUtils;
import com.mimelor.lolly.pay.view.RechangeCentListView;
import com.mimelor.lolly.util.LogUtils;
import com.evdeno.sdks.libpayment.bean.PaymentChannel;
import com.evdeno.sdks.libpayment.bean.Product;

import java.util.ArrayList;

public class RechangeCentListPresenter implements EventHandler {

    private static final String TAG = "RechangeCentTopPresenter";
    protected EventSender eventSender;
    protected Activity activity;

    private RechangeCentListView mRechangeCentListView;

    private ArrayList<RechangeBean> mRechangeBeans;
    private ArrayList<Product> mProducts;
    private String channel;

    public RechangeCentListPresenter(Activity activity, EventSender eventSender) {
        this.eventSender = eventSender;
        this.activity = activity;
        // The order matters here. getIntentData fills channel and mProducts, which
        // setToProductList needs, and the view below needs the finished mRechangeBeans list.
        getIntentData();
        setToProductList();
        mRechangeCentListView = new RechangeCentListView(activity, mRechangeBeans, new RechangeCentListView.PayListener() {
            @Override
            public void pay(RechangeBean rechangeBeans, int position) {
                eventSender.sendEvent(new RechangePayProductEvent(rechangeBeans, position));
            }
        });
    }

    private void setToProductList() {

        // A new list is built on each call. If mProducts is null, the list stays empty and the
        // view gets no rows.
        mRechangeBeans = new ArrayList<>();
        //先判断本地是否购买过,将购买过的购买序列取出
        ArrayList<Integer> has_pay = PayUtils.getHasPayProduct(activity, channel);
        LogUtils.e(TAG, "这里保存的的长度 - " + (has_pay == null ? "has == null" : has_pay.size()));

        if (mProducts != null) {
            int count = mProducts.size();
            for (int i = 0; i < count; i++) {

                // With no stored ids, every product is marked as not bought. Otherwise a product
                // is marked as bought only when its localProductId is among the stored ids. For
                // example, with stored ids [3] and products with local ids 3 and 5, the rows
                // become true and false.
                if (has_pay == null || has_pay.size() == 0) {
                    mRechangeBeans.add(new RechangeBean(false, mProducts.get(i)));
                } else {
                    if (has_pay.contains(mProducts.get(i).localProductId)) {
                        mRechangeBeans.add(new RechangeBean(true, mProducts.get(i)));
                    } else {
                        mRechangeBeans.add(new RechangeBean(false, mProducts.get(i)));
                    }
                }

            }
        }


    }

    /**
     * 获取上个页面传过来的Intent
     */
    private void getIntentData() {
        // Expects the launching intent to hold a "key_bundle" bundle containing "key_channel" and
        // a serialized PaymentChannel under "key_product". A missing bundle or channel object
        // throws NullPointerException.
        Bundle bundle = activity.getIntent().getBundleExtra("key_bundle");
        channel = bundle.getString("key_channel");
        PaymentChannel paymentChannel = (PaymentChannel) bundle.getSerializable("key_product");
        // The channel data map is keyed by the channel string. A key that is not in the map gives
        // null, which leaves the row list empty.
        mProducts = (ArrayList<Product>) paymentChannel.getDataInfo().get(channel);
    }

    @Override
    public void handleEvent(EventFactory.FissionEvent event) {
        switch (event.getEventId()) {

            // 支付完成
            case EventFactory.Recharge.EVENT_PAY_PRODUCT_FINAL:
                RechangePayProductFinalEvent rechangePayProductFinalEvent = (RechangePayProductFinalEvent) event;
                setToOrder(rechangePayProductFinalEvent);
                break;

        }
    }

    /**
     * A failed payment is only logged, and the list is left as it was.
     */
    private void setToOrder(RechangePayProductFinalEvent rechangePayProductFinalEvent) {
        LogUtils.e(TAG, "支付结果 - " + rechangePayProductFinalEvent.getCode() + " - 列表位置 - " + rechangePayProductFinalEvent.getPos());
        if (rechangePayProductFinalEvent.getCode() == RechangePayProductFinalEvent.SUCCESS) {
            //支付成功,刷新该条的首充状态
            mRechangeCentListView.reSetFirstRechangeState(rechangePayProductFinalEvent.getPos());
        }
    }

}
