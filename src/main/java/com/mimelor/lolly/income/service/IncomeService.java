/*
 * Answers income-list requests with an HTTP GET and reports the outcome back through the same
 * EventSender as a RequestIncomeListFinalEvent. handleEvent picks out RequestIncomeListEvent, and
 * getIncomeList sends the page number as "no" and the page size as "size". Each of the three
 * callbacks sends one final event. Code 0 carries the response data; code 1 carries no list.
 * Requests carry TAG so that onDestory can cancel those still pending.
 */
package com.mimelor.lolly.income.service;

import android.app.Activity;

import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.event.EventHandler;
import com.mimelor.lolly.event.EventSender;
import com.mimelor.lolly.income.event.RequestIncomeListEvent;
import com.mimelor.lolly.income.event.RequestIncomeListFinalEvent;
import com.mimelor.lolly.income.model.IncomeBean;
import com.mimelor.lolly.proflie.manager.UrlManager;
import com.mimelor.lolly.util.LogUtils;
import com.mimelor.sdk.net.HttpManager;
import com.mimelor.sdk.net.callback.CallBackEx;
import com.mimelor.sdk.net.model.BaseResponse;
import com.mimelor.sdk.net.model.HttpResponse;

import java.util.ArrayList;

public class IncomeService implements EventHandler {
    private static final String TAG = "IncomeService";

    /**
     * Page size sent as "size"; each request asks for 20 records.
     */
    private int DEFAULT_COUNT = 20;

    private EventSender eventSender;
    private Activity activity;

    public IncomeService(EventSender eventSender, Activity activity) {
        this.eventSender = eventSender;
        this.activity = activity;
    }

    @Override
    public void handleEvent(EventFactory.FissionEvent event) {
        switch (event.getEventId()) {
            // income list request
            case EventFactory.Home.EVENT_REQUEST_INCOME_LIST:
                getIncomeList(((RequestIncomeListEvent) event).getPage());
                break;
            default:
                break;
        }
    }

    /**
     * page is final so the asynchronous callbacks can echo it in the result event, which lets the
     * presenter tell the first page from later ones.
     */
    private void getIncomeList(final int page) {
        String url = UrlManager.getUrl("ex_income_list");
        HttpManager.get(url)
                .params("no", String.valueOf(page), new boolean[0])
                .params("size", String.valueOf(DEFAULT_COUNT), new boolean[0])
                .tag(TAG)
                .execute(new CallBackEx<BaseResponse<ArrayList<IncomeBean>>>() {
                    @Override
                    public void success(BaseResponse<ArrayList<IncomeBean>> stringBaseResponse) {
                        LogUtils.i("fission_host", "getIncomeList success s:" + String.valueOf(stringBaseResponse.dataInfo));
                        // Only a response code of 0 counts as success. dataInfo is passed on as
                        // is, possibly null or empty, and the presenter chooses between the
                        // normal, empty and end-of-list states.
                        if (stringBaseResponse.code == 0) {
                            RequestIncomeListFinalEvent event = new RequestIncomeListFinalEvent(0, page, stringBaseResponse.dataInfo);
                            eventSender.sendEvent(event);
                        } else {
                            // Every non-zero server code becomes code 1 with no list, so the
                            // presenter cannot tell one server error from another.
                            RequestIncomeListFinalEvent event = new RequestIncomeListFinalEvent(1, page);
                            eventSender.sendEvent(event);
                        }
                    }

                    @Override
                    public void exception(HttpResponse<BaseResponse<ArrayList<IncomeBean>>> response) {
                        LogUtils.e("fission_host", "getIncomeList:" + response.getHttpRequest().getUrl() + "\n error:" + response.getException());
                        // exception and failed look the same to the presenter; they differ only in
                        // what is logged.
                        RequestIncomeListFinalEvent event = new RequestIncomeListFinalEvent(1, page);
                        eventSender.sendEvent(event);
                    }

                    @Override
                    public void failed(HttpResponse<BaseResponse<ArrayList<IncomeBean>>> response, int code) {
                        LogUtils.e("fission_host", "getIncomeList:" + response.getHttpRequest().getUrl() + "\n failed:" + response.code());
                        RequestIncomeListFinalEvent event = new RequestIncomeListFinalEvent(1, page);
                        eventSender.sendEvent(event);
                    }
                });
    }

    /**
     * TAG is a static constant, so this cancels pending income-list requests from every
     * IncomeService instance, not only this one.
     */
    public void onDestory(){
        HttpManager.getInstance().cancelTag(TAG);
    }
}
