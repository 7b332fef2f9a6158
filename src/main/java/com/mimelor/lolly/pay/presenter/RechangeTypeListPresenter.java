/*
 * Loads the list of payment channels and moves its view between the loading, no-network, normal,
 * empty and error states. A load shows the loading state and sends EVENT_LOAD_CHANNEL. The reply
 * comes back as a RechangeTypeLoadFinalEvent, which reaches setToResult only while this presenter
 * is a registered event handler.
 */
package com.mimelor.lolly.pay.presenter;

import android.app.Activity;

import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.event.EventHandler;
import com.mimelor.lolly.event.EventSender;
import com.mimelor.lolly.pay.event.RechangeTypeLoadFinalEvent;
import com.mimelor.lolly.pay.view.RechangeTypeListView;
import com.mimelor.lolly.util.ConstantUtils;
import com.mimelor.lolly.util.LogUtils;
import com.selledor.administrator.feinnorecyclerview.action.ReloadListener;

public class RechangeTypeListPresenter implements EventHandler {

    private static final String TAG = "RechangeTypeListPresenter";
    protected EventSender eventSender;
    protected Activity activity;

    private RechangeTypeListView mRechangeTypeListView;

    public RechangeTypeListPresenter(final Activity activity, final EventSender eventSender) {
        this.eventSender = eventSender;
        this.activity = activity;
        // Reload repeats the load without checking the network first.
        mRechangeTypeListView = new RechangeTypeListView(activity, new ReloadListener() {
            @Override
            public void reload() {
                mRechangeTypeListView.showLoad();
                eventSender.sendEvent(new EventFactory.FissionEvent(EventFactory.Recharge.EVENT_LOAD_CHANNEL));
            }
        });

        // Without a connection, no request is sent and only the no-network state is shown until a
        // reload.
        if (ConstantUtils.isNetworkAvailable(activity)){
            mRechangeTypeListView.showLoad();
            eventSender.sendEvent(new EventFactory.FissionEvent(EventFactory.Recharge.EVENT_LOAD_CHANNEL));
        }else {
            mRechangeTypeListView.showNoNet();
        }
    }

    @Override
    public void handleEvent(EventFactory.FissionEvent event) {
        switch (event.getEventId()) {
            case EventFactory.Recharge.EVENT_LOAD_CHANNEL_FINAL:
                setToResult((RechangeTypeLoadFinalEvent) event);
                break;
        }
    }

    private void setToResult(RechangeTypeLoadFinalEvent event) {
        LogUtils.e(TAG, "下载数据结束 - " + event.getCode());
        // Code 0 with a non-null, non-empty data map shows the channels. Code 0 with a null or
        // empty map shows the empty state, and any other code shows the error state.
        if (event.getCode() == 0) {
            if (event.getPaymentChannel() != null && event.getPaymentChannel().getDataInfo() != null && event.getPaymentChannel().getDataInfo().keySet().size() > 0) {
                LogUtils.e(TAG, "开始下载数据 - 长度 - " + event.getPaymentChannel().getDataInfo().keySet().size());
                mRechangeTypeListView.showNormal(event.getPaymentChannel());
            }else {
                mRechangeTypeListView.showEmpty();
            }
        } else {//出现错误
            //显示错误
            mRechangeTypeListView.showErr();
        }
    }

}
