/*
 * Serves a video record screen over the event bus with three server calls: a paged list of
 * records, deleting one record, and loading a user's profile. The list mode is read once from the
 * hosting activity's "jump_type" intent extra at construction and sets the "type" parameter of
 * every list request. Each kind of call has its own request tag, so onDestory can cancel all three
 * kinds while in flight. List and delete results come back as final events with status 0 on
 * success and 1 on exception or failure; the profile call posts an event only when the server
 * returns code 0 with a host.
 */
package com.mimelor.lolly.home.service;

import android.app.Activity;

import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.event.EventHandler;
import com.mimelor.lolly.event.EventSender;
import com.mimelor.lolly.home.activity.VideoRecordActivity;
import com.mimelor.lolly.home.event.RequestDeleteVREvent;
import com.mimelor.lolly.home.event.RequestDeleteVRFinalEvent;
import com.mimelor.lolly.home.event.RequestUserdataEvent;
import com.mimelor.lolly.home.event.RequestUserdataSuccessEvent;
import com.mimelor.lolly.home.event.RequestVideoRecordEvent;
import com.mimelor.lolly.home.event.RequestVideoRecordFinalEvent;
import com.mimelor.lolly.home.jsonbean.Host;
import com.mimelor.lolly.home.jsonbean.VideoRecordBean;
import com.mimelor.lolly.proflie.manager.UrlManager;
import com.mimelor.lolly.util.LogUtils;
import com.mimelor.sdk.net.HttpManager;
import com.mimelor.sdk.net.callback.CallBackEx;
import com.mimelor.sdk.net.model.BaseResponse;
import com.mimelor.sdk.net.model.HttpResponse;

import java.util.ArrayList;

public class VideoRecordService implements EventHandler {

    private EventSender eventSender;
    private Activity activity;
    private static final String TAG = "VideoRecordService";
    /**
     * Separate tags per call kind let each group of requests be cancelled on its own.
     */
    private static final String TAG_DELETE = "VideoRecordService_delete";
    private static final String TAG_USERINFO = "videorecordservice_userinfo";

    /**
     * Sent as "size" on every list request and never changed in this class.
     */
    private int DEFAULT_COUNT = 20;

    /**
     * List mode read from the intent; only compared with VIDEO_RECORD when building list requests.
     */
    private int type;


    public VideoRecordService(Activity aty, EventSender eventSender) {
        this.eventSender = eventSender;
        this.activity = aty;
        // Runs after activity is assigned, because initData reads the activity's intent.
        initData();
    }

    private void initData() {
        // An intent without "jump_type" falls back to VIDEO_RECORD mode.
        type = activity.getIntent().getIntExtra("jump_type", VideoRecordActivity.VIDEO_RECORD);

    }


    @Override
    public void handleEvent(EventFactory.FissionEvent event) {
        switch (event.getEventId()) {
            case EventFactory.Home.EVENT_REQUEST_VIDEO_RECORD:
                // Each cast relies on the event ID always arriving with its matching event class;
                // a mismatch throws ClassCastException.
                questData((RequestVideoRecordEvent) event);
                break;
            case EventFactory.Home.EVENT_REQUEST_DELETE_RECORD:
                deleteData((RequestDeleteVREvent) event);
                break;

            case EventFactory.Home.EVENT_REQUEST_USERDATA:
                getHostInfo((RequestUserdataEvent)event);
                break;
            default:
                break;
        }
    }

    private void deleteData(final RequestDeleteVREvent event){
        // Posts the record ID as "cid"; the event's position is kept in the callback so each
        // result event carries it back to the receiver.
        String url = UrlManager.getUrl("con_delete");
        HttpManager.post(url)
                .params("cid",event.getId())
                .tag(TAG_DELETE)
                .execute(new CallBackEx<BaseResponse<String>>() {
                    @Override
                    public void success(BaseResponse<String> data) {
                        LogUtils.i("fission_host", "deleteData success s:" + data.dataInfo);
                        // Status 0 is sent without checking data.code, so any answered request
                        // counts as a success.
                        eventSender.sendEvent(new RequestDeleteVRFinalEvent(0,event.getPos()));


                    }

                    @Override
                    public void exception(HttpResponse<BaseResponse<String>> response) {
                        LogUtils.e("fission_host","deleteData:" + response.getHttpRequest().getUrl() + "\n error:" + response.getException());
                        eventSender.sendEvent(new RequestDeleteVRFinalEvent(1,event.getPos()));


                    }

                    @Override
                    public void failed(HttpResponse<BaseResponse<String>> response, int code) {
                        LogUtils.e("fission_host", "deleteData:" + response.getHttpRequest().getUrl() + "\n failed:" + response.code());
                        eventSender.sendEvent(new RequestDeleteVRFinalEvent(1,event.getPos()));

                    }
                });

    }


    private void questData(RequestVideoRecordEvent event) {

        String url = UrlManager.getUrl("con_list");
        // type is "" in VIDEO_RECORD mode and "h" in any other; for example an intent without
        // "jump_type" sends type "". bid and aid come from the event's new and old IDs.
        HttpManager.get(url)
                .params("type",type==VideoRecordActivity.VIDEO_RECORD?"":"h")
                .params("bid",event.getNewId())
                .params("aid",event.getOldId())
                .params("size",DEFAULT_COUNT)
                .tag(TAG)
                .execute(new CallBackEx<BaseResponse<ArrayList<VideoRecordBean>>>() {
                    @Override
                    public void success(BaseResponse<ArrayList<VideoRecordBean>> data) {
                        LogUtils.i("fission_host", "questData success s:" + String.valueOf(data.dataInfo));


                        // dataInfo is passed on unchecked, so a success may carry a null or empty
                        // list.
                        eventSender.sendEvent(new RequestVideoRecordFinalEvent(0,data.dataInfo));

                    }

                    @Override
                    public void exception(HttpResponse<BaseResponse<ArrayList<VideoRecordBean>>> response) {
                        LogUtils.e("fission_host","questData:" + response.getHttpRequest().getUrl() + "\n error:" + response.getException());
                        // Status 1 with a null list; the failed path below sends the same event.
                        eventSender.sendEvent(new RequestVideoRecordFinalEvent(1,null));

                    }

                    @Override
                    public void failed(HttpResponse<BaseResponse<ArrayList<VideoRecordBean>>> response, int code) {
                        LogUtils.e("fission_host", "questData:" + response.getHttpRequest().getUrl() + "\n failed:" + response.code());
                        eventSender.sendEvent(new RequestVideoRecordFinalEvent(1,null));

                    }
                });

    }

    /**
     * Public, so it can be called directly as well as through handleEvent.
     */
    public void getHostInfo(RequestUserdataEvent requestUserdataEvent) {

        String url = UrlManager.getUrl("host_info") + requestUserdataEvent.getUserId();
        HttpManager.get(url)
                .tag(TAG_USERINFO)
                .execute(new CallBackEx<BaseResponse<Host>>() {
                    @Override
                    public void success(BaseResponse<Host> baseResponse) {
                        LogUtils.i("fission_host", "handleGetHostListEvent success s:" + String.valueOf(baseResponse.dataInfo));
                        Host hostInfo = null;
                        // A nonzero code or a null host ends here without any event, so the
                        // receiver gets nothing in that case.
                        if (baseResponse.code == 0) {
                            hostInfo = baseResponse.dataInfo;
                            if (hostInfo != null) {
                                RequestUserdataSuccessEvent event = new RequestUserdataSuccessEvent(hostInfo);
                                eventSender.sendEvent(event);

                            }

                        }
                    }

                    @Override
                    public void exception(HttpResponse<BaseResponse<Host>> response) {
                        // Exception and failure are only logged; no result event is sent for the
                        // profile call.
                        LogUtils.e("fission_host","url:" + response.getHttpRequest().getUrl() + "\n error:" + response.getException());
                    }

                    @Override
                    public void failed(HttpResponse<BaseResponse<Host>> response, int code) {
                        LogUtils.e("fission_host", "url:" + response.getHttpRequest().getUrl() + "\n failed:" + response.code());
                    }
                });

    }

    /**
     * Cancels all three tags, one for each kind of call this service makes.
     */
    public void onDestory() {
        HttpManager.getInstance().cancelTag(TAG);
        HttpManager.getInstance().cancelTag(TAG_DELETE);
        HttpManager.getInstance().cancelTag(TAG_USERINFO);
    }
}
