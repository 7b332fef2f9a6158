/*
 * Performs the network calls for the followed-host list and for follow or unfollow actions, and
 * answers each through the event sender. handleEvent sends EVENT_FOLLOWLIST_REQUEST to a paged GET
 * and EVENT_FOLLOW_CHANGE to a follow-state GET. Each callback shown, covering server codes,
 * exceptions and failed calls, sends exactly one result event, which lets the presenter leave its
 * loading or progress state. Both kinds of request carry the tag TAG, which onDestory uses to
 * cancel whatever is still pending.
 */
package com.mimelor.lolly.follow.service;

import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.event.EventHandler;
import com.mimelor.lolly.event.EventSender;
import com.mimelor.lolly.follow.event.FollowChangeEvent;
import com.mimelor.lolly.follow.event.FollowChangeResultEvent;
import com.mimelor.lolly.follow.event.FollowLoadDataEvent;
import com.mimelor.lolly.follow.event.FollowToLoadEvent;
import com.mimelor.lolly.follow.model.Follow;
import com.mimelor.lolly.proflie.manager.UrlManager;
import com.mimelor.lolly.util.LogUtils;
import com.mimelor.sdk.net.HttpManager;
import com.mimelor.sdk.net.callback.CallBackEx;
import com.mimelor.sdk.net.model.BaseResponse;
import com.mimelor.sdk.net.model.HttpResponse;
import com.mimelor.sdk.net.request.GetRequest;

import java.util.ArrayList;

public class FollowService implements EventHandler {
    private static final String TAG = "FollowService";
    /**
     * Page size sent as the size parameter. The list does not stop on a short page; it stops only
     * when a later page comes back empty or failed.
     */
    private int DEFAULT_COUNT = 20;
    private EventSender eventSender;

    public FollowService(EventSender eventSender) {
        this.eventSender = eventSender;
    }

    private void getFollowList(final int page) {
        // The page number goes out as the no parameter, counted from 1 like the presenter's
        // cur_page.
        String url = UrlManager.getUrl("user_favorite_rank");
        HttpManager.get(url)
                .params("no", String.valueOf(page))
                .params("size", String.valueOf(DEFAULT_COUNT))
                .tag(TAG)
                .execute(new CallBackEx<BaseResponse<ArrayList<Follow>>>() {
                    @Override
                    public void success(BaseResponse<ArrayList<Follow>> baseResponse) {
                        LogUtils.i("fission_host", "getFollowList success s:" + baseResponse.dataInfo);
                        // A reply with a non-zero code is reported as error 1 with no data, the
                        // same as a transport failure.
                        if (baseResponse.code == 0) {
                            // dataInfo may be null or empty. The presenter treats that as the end
                            // of the list on later pages and as an empty list on page 1.
                            FollowLoadDataEvent event = new FollowLoadDataEvent(0, page, baseResponse.dataInfo);
                            eventSender.sendEvent(event);
                        } else {
                            FollowLoadDataEvent event = new FollowLoadDataEvent(1, page);
                            eventSender.sendEvent(event);
                        }
                    }

                    @Override
                    public void exception(HttpResponse<BaseResponse<ArrayList<Follow>>> response) {
                        LogUtils.e("fission_host", "getFollowList:" + response.getHttpRequest().getUrl() + "\n error:" + response.getException());
                        FollowLoadDataEvent event = new FollowLoadDataEvent(1, page);
                        eventSender.sendEvent(event);
                    }

                    @Override
                    public void failed(HttpResponse<BaseResponse<ArrayList<Follow>>> response, int code) {
                        LogUtils.e("fission_host", "getFollowList:" + response.getHttpRequest().getUrl() + "\n failed:" + response.code());
                        FollowLoadDataEvent event = new FollowLoadDataEvent(1, page);
                        eventSender.sendEvent(event);
                    }
                });
    }

    /**
     * These are the values of the type parameter. FollowListView compares the echoed value with
     * TYPE_UNFOLLOW to pick its messages.
     */
    public static final int TYPE_FOLLOW = 1;
    public static final int TYPE_UNFOLLOW = 2;

    /**
     * isFollow and pos are final so the anonymous callbacks can put them into the result event.
     */
    private void requestChangeFollowStates(int hostId, final int isFollow, final int pos) {
        String url = UrlManager.getUrl("user_favorite");
        HttpManager.get(url)
                .params("hid", String.valueOf(hostId))
                .params("type", String.valueOf(isFollow))
                .tag(TAG)
                .execute(new CallBackEx<BaseResponse<Object>>() {
                    @Override
                    public void success(BaseResponse<Object> baseResponse) {
                        LogUtils.i("fission_host", "getFollowList success s:" + baseResponse.dataInfo);
                        // The server code passes through unchanged, so the view reports any
                        // non-zero code as a failure.
                        FollowChangeResultEvent event = new FollowChangeResultEvent(baseResponse.code, pos, isFollow);
                        eventSender.sendEvent(event);
                    }

                    @Override
                    public void exception(HttpResponse<BaseResponse<Object>> response) {
                        LogUtils.e("fission_host", "getFollowList:" + response.getHttpRequest().getUrl() + "\n error:" + response.getException());
                        // Exceptions and failed calls both report code 1, which the view shows as
                        // a failure.
                        FollowChangeResultEvent event = new FollowChangeResultEvent(1, pos, isFollow);
                        eventSender.sendEvent(event);
                    }


                    @Override
                    public void failed(HttpResponse<BaseResponse<Object>> response, int code) {
                        LogUtils.e("fission_host", "getFollowList:" + response.getHttpRequest().getUrl() + "\n failed:" + response.code());
                        FollowChangeResultEvent event = new FollowChangeResultEvent(1, pos, isFollow);
                        eventSender.sendEvent(event);
                    }
                });
    }

    @Override
    public void handleEvent(EventFactory.FissionEvent event) {
        switch (event.getEventId()) {
            case EventFactory.Home.EVENT_FOLLOWLIST_REQUEST:
                getFollowList(((FollowToLoadEvent) event).getPage());
                break;
            case EventFactory.Home.EVENT_FOLLOW_CHANGE:
                // The change event's states value is sent as the type parameter and comes back as
                // isFollow.
                requestChangeFollowStates(((FollowChangeEvent) event).getHostId(), ((FollowChangeEvent) event).getStates(), ((FollowChangeEvent) event).getPos());
                break;
        }
    }

    /**
     * Cancels every pending request started here, since list and follow requests share TAG.
     */
    public void onDestory() {
        HttpManager.getInstance().cancelTag(TAG);
    }
}
