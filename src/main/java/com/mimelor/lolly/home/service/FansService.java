/*
 * Loads one page of the fans ranking on request from the event bus and reports it as a
 * FansLoadDataEvent carrying the same page number, so a listener can match each reply to its
 * request. A FansToLoadEvent supplies the page, and each request is tagged so onDestory can cancel
 * it while still pending. Body code 0 gives code 0 with the users; a non-zero code, an exception
 * or an HTTP failure gives code 1 with only the page.
 */
package com.mimelor.lolly.home.service;

import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.event.EventHandler;
import com.mimelor.lolly.event.EventSender;
import com.mimelor.lolly.home.event.FansLoadDataEvent;
import com.mimelor.lolly.home.event.FansToLoadEvent;
import com.mimelor.lolly.home.jsonbean.Fans;
import com.mimelor.lolly.proflie.manager.UrlManager;
import com.mimelor.lolly.util.LogUtils;
import com.mimelor.sdk.net.HttpManager;
import com.mimelor.sdk.net.callback.CallBackEx;
import com.mimelor.sdk.net.model.BaseResponse;
import com.mimelor.sdk.net.model.HttpResponse;

public class FansService implements EventHandler {
    /**
     * Tag attached to each request, later used by onDestory to cancel all of them at once.
     */
    private static final String TAG = "FansService";
    /**
     * Page size sent as the size parameter on every request.
     */
    private int DEFAULT_COUNT = 20;
    private EventSender eventSender;

    public FansService(EventSender eventSender) {
        this.eventSender = eventSender;
    }

    /**
     * page is final so each callback can echo it back. For page 3 the request sends no as "3" and
     * size as "20".
     */
    private void getFansList(final int page) {
        LogUtils.i("fission_host", "getFansList 需要请求 页数:"+page);
        String url = UrlManager.getUrl("ex_fans_rank");
        HttpManager.get(url)
                .params("no", String.valueOf(page))
                .params("size", String.valueOf(DEFAULT_COUNT))
                .tag(TAG)
                .execute(new CallBackEx<BaseResponse<Fans>>() {

                    @Override
                    public void success(BaseResponse<Fans> s) {
                        if(0 == s.code){
                            LogUtils.i("fission_host", "getFansList success s:" + String.valueOf(s.dataInfo));
                            // A null body is reported as no users, like an empty list.
                            FansLoadDataEvent event = new FansLoadDataEvent(0,page,s.dataInfo == null ? null : s.dataInfo.getUsers());
                            eventSender.sendEvent(event);
                        }else{
                            FansLoadDataEvent event = new FansLoadDataEvent(1,page);
                            eventSender.sendEvent(event);
                        }
                    }

                    @Override
                    public void exception(HttpResponse<BaseResponse<Fans>> response) {
                        LogUtils.e("fission_host", "getFansList:"+response.getHttpRequest().getUrl() + '\n' + " error:" + response.getException());
                        FansLoadDataEvent event = new FansLoadDataEvent(1,page);
                        eventSender.sendEvent(event);
                    }

                    @Override
                    public void failed(HttpResponse<BaseResponse<Fans>> response, int statusCode) {
                        LogUtils.e("fission_host", "getFansList:"+response.getHttpRequest().getUrl() + '\n' + " failed:" + response.code());
                        FansLoadDataEvent event = new FansLoadDataEvent(1,page);
                        eventSender.sendEvent(event);
                    }
                });
    }


    @Override
    public void handleEvent(EventFactory.FissionEvent event) {
        switch (event.getEventId()){
            case EventFactory.Home.EVENT_FANSLIST_REQUEST:
                // The event is cast without a check, so this id must only arrive on a
                // FansToLoadEvent, or a ClassCastException is thrown.
                getFansList(((FansToLoadEvent)event).getPage());
                break;
            default:
                break;
        }
    }

    /**
     * Cancels, through the shared HttpManager instance, every request tagged with TAG.
     */
    public void onDestory(){
        HttpManager.getInstance().cancelTag(TAG);
    }
}
