/*
 * Loads a leaderboard page from the "ex_rank" endpoint when a rank-to-load event arrives and
 * reports the outcome as a RankLoadDataEvent. The event's tab number is sent as the "type"
 * parameter and also sets the page length: tab 0 asks for 10 entries, any other tab for 20. The
 * result goes back through the event sender with the type parsed back to an int and a status: 0
 * when the server answered, 1 on a transport exception or HTTP failure. The Rank payload is
 * attached only when it holds at least one user.
 */
package com.mimelor.lolly.home.service;

import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.event.EventHandler;
import com.mimelor.lolly.event.EventSender;
import com.mimelor.lolly.home.event.RankLoadDataEvent;
import com.mimelor.lolly.home.event.RankToLoadEvent;
import com.mimelor.lolly.home.jsonbean.Rank;
import com.mimelor.lolly.proflie.manager.UrlManager;
import com.mimelor.lolly.util.LogUtils;
import com.mimelor.sdk.net.HttpManager;
import com.mimelor.sdk.net.callback.CallBackEx;
import com.mimelor.sdk.net.model.BaseResponse;
import com.mimelor.sdk.net.model.HttpResponse;

public class RankService implements EventHandler {
    private static final String TAG = "RankService";

    /**
     * Reassigned by every getRankList call before it is read, so it holds the length of the most
     * recent request.
     */
    private int DEFAULT_COUNT = 20;

    private EventSender eventSender;

    public RankService(EventSender eventSender) {
        this.eventSender = eventSender;
    }

    @Override
    public void handleEvent(EventFactory.FissionEvent event) {

        switch (event.getEventId()){
            case EventFactory.Home.EVENT_RANK_TO_LOAD:
                LogUtils.e(TAG,"接收到需要下载 - "+((RankToLoadEvent)event).tab);
                if (((RankToLoadEvent)event).tab == 0){
                    getRankList(String.valueOf(((RankToLoadEvent)event).tab));
                }else {
                    getRankList(String.valueOf(((RankToLoadEvent)event).tab));
                }

                break;
        }

    }


    private void getRankList(final String type) {

        // type is the decimal text of the tab, so only tab 0 matches; tab 2 gives type "2" and
        // length "20".
        if (type.equals(String.valueOf(0))){
            DEFAULT_COUNT = 10;
        }else {
            DEFAULT_COUNT = 20;
        }

        String url = UrlManager.getUrl("ex_rank");
        HttpManager.get(url)
                .params("type",type)
                .params("length",String.valueOf(DEFAULT_COUNT))
                .execute(new CallBackEx<BaseResponse<Rank>>() {
                    @Override
                    public void success(BaseResponse<Rank> baseResponse) {

                        // An empty or null user list is reported the same way as no data: status 0
                        // with no Rank attached. A null dataInfo is reported the same way.
                        if (baseResponse.code == 0 && baseResponse.dataInfo != null && baseResponse.dataInfo.getUsers() != null && baseResponse.dataInfo.getUsers().size() > 0) {
                            // Integer.valueOf turns the type text back into the tab number, so the
                            // receiver can match the result to the tab that asked; 0 is the
                            // status.
                            RankLoadDataEvent event = new RankLoadDataEvent(Integer.valueOf(type), 0, baseResponse.dataInfo);
                            eventSender.sendEvent(event);
                        } else {
                            // Same status 0 as a filled result but without a Rank, so the receiver
                            // tells "no data" from a failed request by the status, not by the
                            // payload.
                            RankLoadDataEvent event = new RankLoadDataEvent(Integer.valueOf(type), 0);
                            eventSender.sendEvent(event);

                        }

                    }

                    @Override
                    public void exception(HttpResponse<BaseResponse<Rank>> response) {
                        LogUtils.e("fission_gift", "getRankList exception url:" + response.getHttpRequest().getUrl() + "\n error:" + response.getException());
                        // Status 1 with no Rank marks a request that produced no usable body.
                        RankLoadDataEvent event = new RankLoadDataEvent(Integer.valueOf(type), 1);
                        eventSender.sendEvent(event);

                    }

                    @Override
                    public void failed(HttpResponse<BaseResponse<Rank>> response, int code) {

                        LogUtils.e("fission_gift", "getRankList failed url:" + response.getHttpRequest().getUrl() + "\n failed:" + response.code());
                        // Uses the same status 1 as the exception path, so the receiver sees both
                        // kinds of failure alike.
                        RankLoadDataEvent event = new RankLoadDataEvent(Integer.valueOf(type), 1);
                        eventSender.sendEvent(event);
                    }

                });
    }
}
