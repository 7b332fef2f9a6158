/*
 * Looks up a single user by ID when a search-user event arrives and posts a SearchUserResultEvent
 * with the result. The ID is appended to the "host_search" URL, and the request is tagged so
 * onDestory can cancel it while in flight. The status separates the outcomes: 0 with the response
 * data on success, 1 after an exception and 2 after an HTTP failure, the last two without data.
 */
package com.mimelor.lolly.home.service;

import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.event.EventHandler;
import com.mimelor.lolly.event.EventSender;
import com.mimelor.lolly.home.event.SearchUserEvent;
import com.mimelor.lolly.home.event.SearchUserResultEvent;
import com.mimelor.lolly.home.jsonbean.SearchUser;
import com.mimelor.lolly.proflie.manager.UrlManager;
import com.mimelor.lolly.util.LogUtils;
import com.mimelor.sdk.net.HttpManager;
import com.mimelor.sdk.net.callback.CallBackEx;
import com.mimelor.sdk.net.model.BaseResponse;
import com.mimelor.sdk.net.model.HttpResponse;

public class SearchUserService implements EventHandler {
    private EventSender eventSender;

    private static final String TAG = "SearchUserService";

    public SearchUserService(EventSender evenSender) {
        this.eventSender = evenSender;
    }

    private void getSearchUser(String userId) {

        // The ID is appended as-is with no separator added, so the base URL must supply any slash
        // before it.
        String url = UrlManager.getUrl("host_search") + userId;
        HttpManager.get(url)
                .tag(TAG)
                .execute(new CallBackEx<BaseResponse<SearchUser>>() {
                    @Override
                    public void success(BaseResponse<SearchUser> baseResponse) {
                        LogUtils.i("fission_host", "getFollowList success s:" + String.valueOf(baseResponse.dataInfo));

                        // baseResponse.code is not checked, so any answered request gives status 0
                        // with whatever dataInfo holds, possibly null.
                        SearchUserResultEvent event = new SearchUserResultEvent(0, baseResponse.dataInfo);
                        eventSender.sendEvent(event);

                    }

                    @Override
                    public void exception(HttpResponse<BaseResponse<SearchUser>> response) {
                        LogUtils.e("fission_host","getFollowList:" + response.getHttpRequest().getUrl() + "\n error:" + response.getException());
                        SearchUserResultEvent event = new SearchUserResultEvent(1, null);
                        eventSender.sendEvent(event);

                    }

                    @Override
                    public void failed(HttpResponse<BaseResponse<SearchUser>> response, int code) {
                        LogUtils.e("fission_host", "getFollowList:" + response.getHttpRequest().getUrl() + "\n failed:" + response.code());
                        // Status 2 differs from the exception path's 1, so the receiver can tell
                        // an HTTP failure from an exception.
                        SearchUserResultEvent event = new SearchUserResultEvent(2, null);
                        eventSender.sendEvent(event);

                    }
                });

    }


    @Override
    public void handleEvent(EventFactory.FissionEvent event) {
        switch (event.getEventId()) {

            case EventFactory.Home.EVENT_SEARCH_USER:
                getSearchUser(((SearchUserEvent) event).getUserId());
                break;
            default:
                break;
        }
    }

    public void onDestory() {
        // Cancels every request tagged by getSearchUser, since all of them share TAG.
        HttpManager.getInstance().cancelTag(TAG);
    }
}
