/*
 * Turns two event-bus requests into HTTP calls and answers each with a result event on the same
 * sender. A gift-list request runs a GET against the "gift_query" URL and replies with a
 * ResponseGiftListEvent. A send-gift request posts the gift to the "gift_send" URL and replies
 * with a SendGiftResultEvent. Replies are sent only from the HTTP callbacks, so callers must react
 * to the result event, not to handleEvent returning. Each of the three callbacks sends exactly one
 * result event.
 */
package com.mimelor.lolly.video.services;

import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.event.EventHandler;
import com.mimelor.lolly.event.EventSender;
import com.mimelor.lolly.monitor.VideoPageMonitor;
import com.mimelor.lolly.proflie.manager.UrlManager;
import com.mimelor.lolly.util.LogUtils;
import com.mimelor.lolly.video.event.ResponseGiftListEvent;
import com.mimelor.lolly.video.event.SendGiftEvent;
import com.mimelor.lolly.video.event.SendGiftResultEvent;
import com.mimelor.lolly.video.jsonbean.GiftBean;
import com.mimelor.lolly.video.jsonbean.SendGiftBean;
import com.mimelor.sdk.net.HttpManager;
import com.mimelor.sdk.net.callback.CallBackEx;
import com.mimelor.sdk.net.model.BaseResponse;
import com.mimelor.sdk.net.model.HttpResponse;
import com.mimelor.sdk.net.request.PostRequest;

import java.util.List;

public class GiftService implements EventHandler {

    /**
     * Destination for every result event; it is set once by the owner.
     */
    private EventSender eventSender;

    public GiftService(EventSender eventSender) {
        this.eventSender = eventSender;
    }

    /**
     * Only the two video ids below are acted on. Any other event id falls through the switch and
     * is ignored, so this handler can share a bus with unrelated events.
     */
    @Override
    public void handleEvent(EventFactory.FissionEvent event) {
        switch (event.getEventId()) {
            case EventFactory.Video.EVENT_REQUEST_GIFT_LIST:
                getGiftList();
                break;
            case EventFactory.Video.EVENT_SEND_GIFT:
                // The page monitor is told of the send before the request goes out, so it counts
                // attempts, including ones that later fail.
                VideoPageMonitor.obtainMonitor().SendGiftVideoPage();
                sendGift((SendGiftEvent) event);
                break;
        }
    }

    private void getGiftList() {
        String url = UrlManager.getUrl("gift_query");
        HttpManager.get(url).execute(new CallBackEx<BaseResponse<List<GiftBean>>>() {
            @Override
            public void success(BaseResponse<List<GiftBean>> s) {
                LogUtils.i("fission_gift", "getGiftList success s:" + s.dataInfo);
                // Only code 0 carries the list. Code 1 covers every failure: a non-zero server
                // code, an exception and a failed response all give the same event, so listeners
                // cannot tell them apart.
                if (s.code == 0) {
                    ResponseGiftListEvent event = new ResponseGiftListEvent(0, s.dataInfo);
                    eventSender.sendEvent(event);
                } else {
                    ResponseGiftListEvent event = new ResponseGiftListEvent(1);
                    eventSender.sendEvent(event);
                }
            }

            @Override
            public void exception(HttpResponse<BaseResponse<List<GiftBean>>> response) {
                LogUtils.e("fission_gift", "url:" + response.getHttpRequest().getUrl() + "\n error:" + response.getException());
                ResponseGiftListEvent event = new ResponseGiftListEvent(1);
                eventSender.sendEvent(event);
            }

            @Override
            public void failed(HttpResponse<BaseResponse<List<GiftBean>>> response, int code) {
                LogUtils.e("fission_gift", "url:" + response.getHttpRequest().getUrl() + "\n failed:" + response.code());
                ResponseGiftListEvent event = new ResponseGiftListEvent(1);
                eventSender.sendEvent(event);
            }
        });
    }

    /**
     * Posts tid (host id), cvid (video session id), gid (gift id) and num (count) from the event.
     * The parameter is final because the callbacks read its giftPic later.
     */
    private void sendGift(final SendGiftEvent sendGiftEvent) {
        String url = UrlManager.getUrl("gift_send");
        com.mimelor.sdk.config.LogUtils.e("CallManager", "送礼的房间号 -  "+sendGiftEvent.videoSessionId);
        HttpManager.post(url)
                .params("tid", sendGiftEvent.hostId)
                .params("cvid", sendGiftEvent.videoSessionId)
                .params("gid", sendGiftEvent.giftId)
                .params("num", sendGiftEvent.giftNum)
                .execute(new CallBackEx<BaseResponse<SendGiftBean>>() {
            @Override
            public void success(BaseResponse<SendGiftBean> s) {
                LogUtils.i("fission_gift", "upload success s:" + s.dataInfo);
                // The picture is copied from the request event onto the response bean so the
                // result event can show it. This step is skipped when the server returns no data.
                if (s.dataInfo != null) {
                    s.dataInfo.setGiftPic(sendGiftEvent.giftPic);
                }
                SendGiftResultEvent event;
                // Unlike the gift list, the server code is passed through unchanged. For example,
                // a server code of 3 reaches listeners as 3, while transport errors below always
                // report 1.
                if (s.code == 0) {
                    event = new SendGiftResultEvent(s.code, s.dataInfo);
                } else {
                    event = new SendGiftResultEvent(s.code);
                }
                eventSender.sendEvent(event);
            }

            @Override
            public void exception(HttpResponse<BaseResponse<SendGiftBean>> response) {
                LogUtils.e("fission_gift", "url:" + response.getHttpRequest().getUrl() + "\n error:" + response.getException());
                // Exception and failed responses both map to code 1, which a server reply with
                // code 1 also produces.
                SendGiftResultEvent event = new SendGiftResultEvent(1);
                eventSender.sendEvent(event);
            }

            @Override
            public void failed(HttpResponse<BaseResponse<SendGiftBean>> response, int code) {
                LogUtils.e("fission_gift", "url:" + response.getHttpRequest().getUrl() + "\n failed:" + response.code());
                SendGiftResultEvent event = new SendGiftResultEvent(1);
                eventSender.sendEvent(event);
            }
        });
    }
}
