/*
 * Loads and pages the user's video call records or called records, depending on the jump_type
 * intent extra, which is read before the view is built. The constructor shows loading and sends
 * the first RequestVideoRecordEvent with both ids empty. Refresh and reload put getRequestId(0) in
 * the second argument, and next page puts getRequestId(1) in the first. Results come back through
 * handleEvent, where the isRefresh flag set by the last request decides how they are shown.
 * Deleting goes through a confirmation dialog and a progress indicator that the delete result
 * dismisses, and missing user info on a row is requested and patched into the list.
 */
package com.mimelor.lolly.home.presenter;

import android.app.Activity;

import com.mimelor.lolly.BaseActivity;
import com.mimelor.lolly.R;
import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.event.EventHandler;
import com.mimelor.lolly.event.EventSender;
import com.mimelor.lolly.home.activity.VideoRecordActivity;
import com.mimelor.lolly.home.adapter.VideoRecordAdapter;
import com.mimelor.lolly.home.event.RequestDeleteVREvent;
import com.mimelor.lolly.home.event.RequestDeleteVRFinalEvent;
import com.mimelor.lolly.home.event.RequestUserdataEvent;
import com.mimelor.lolly.home.event.RequestUserdataSuccessEvent;
import com.mimelor.lolly.home.event.RequestVideoRecordEvent;
import com.mimelor.lolly.home.event.RequestVideoRecordFinalEvent;
import com.mimelor.lolly.home.jsonbean.VideoRecordBean;
import com.mimelor.lolly.home.view.VideoRecordView;
import com.mimelor.lolly.util.DialogUtil;
import com.mimelor.lolly.util.ToastUtils;
import com.mimelor.lolly.views.multistateview.LollyFootView;
import com.selledor.administrator.feinnorecyclerview.action.ReloadListener;
import com.selledor.administrator.feinnorecyclerview.base.PullOrMoreListener;

import java.util.ArrayList;

/**
 * Desc : 视频通话记录 presenter
 */

public class VideoRecordPresenter implements EventHandler {
    private static final String TAG = "VideoRecordPresenter";
    private VideoRecordView mVideoRecordView;
    protected EventSender eventSender;
    protected Activity activity;
    //是否是刷新 (the first load is one)
    private boolean isRefresh = true;
    //0 视频通话记录 1 被呼叫记录
    private int type;

    public VideoRecordPresenter(Activity activity, EventSender eventSender) {
        this.eventSender = eventSender;
        this.activity = activity;
        // initData must run before initView, because the view is built with type and its title is
        // chosen from it.
        initData();
        initView();
        mVideoRecordView.showLoad();
        eventSender.sendEvent(new RequestVideoRecordEvent("", ""));
    }

    /**
     * 初始化view
     */
    private void initView() {
        mVideoRecordView = new VideoRecordView(activity, eventSender, type, new VideoRecordView.DeleteRecord() {
            @Override
            public void deleteItem(final int pos, final int id) {
                DialogUtil.showCommonDialog((BaseActivity) activity, R.string.are_you_sure_to_delete, new DialogUtil.DialogSureAndCancelListener() {
                    @Override
                    public void sure() {
                        ((BaseActivity) activity).showProgress(true);
                        // The position travels with the request and comes back in the result,
                        // which is how setToDeleteRecord knows which row to remove.
                        eventSender.sendEvent(new RequestDeleteVREvent(pos, id));
                    }

                    @Override
                    public void cancel() {

                    }
                });
            }
        }, new PullOrMoreListener() {
            @Override
            public void firstPage() {
                isRefresh = true;
                // A refresh resets the footer to HASMORE, so paging works again after an earlier
                // NOMORE.
                mVideoRecordView.changeFootState(LollyFootView.HASMORE);
                eventSender.sendEvent(new RequestVideoRecordEvent("", mVideoRecordView.getRequestId(0)));
            }

            @Override
            public void nextPage() {
                isRefresh = false;
                // Once the footer is NOMORE, no request is sent and the load-more spinner is
                // simply cancelled.
                if (mVideoRecordView.getFootState() == LollyFootView.NOMORE) {
                    mVideoRecordView.cancelMoreOrPull();
                    return;
                }
                eventSender.sendEvent(new RequestVideoRecordEvent(mVideoRecordView.getRequestId(1), ""));
            }
        }, new ReloadListener() {
            @Override
            public void reload() {
                isRefresh = true;
                mVideoRecordView.showLoad();
                mVideoRecordView.changeFootState(LollyFootView.HASMORE);
                eventSender.sendEvent(new RequestVideoRecordEvent("", mVideoRecordView.getRequestId(0)));
            }
        }, new VideoRecordAdapter.NoUserInfoListener() {
            @Override
            public void noData(int userID) {
                // The answer arrives as EVENT_REQUEST_USERDATA_SUCCESS and is merged into the rows
                // by setToUserInfo.
                eventSender.sendEvent(new RequestUserdataEvent(userID));//发送请求
            }
        });
        // Any type other than VIDEO_RECORD gets the called-record title.
        if (type == VideoRecordActivity.VIDEO_RECORD) {
            mVideoRecordView.setTitle(R.string.video_call);
        } else {
            mVideoRecordView.setTitle(R.string.called_record);
        }
    }

    @Override
    public void handleEvent(EventFactory.FissionEvent event) {
        switch (event.getEventId()) {
            case EventFactory.Home.EVENT_REQUEST_VIDEO_RECORD_FINAL:
                setToLoadData((RequestVideoRecordFinalEvent) event);
                break;
            case EventFactory.Home.EVENT_REQUEST_DELETE_RECORD_FINAL://删除记录结果
                setToDeleteRecord((RequestDeleteVRFinalEvent) event);
                break;
            case EventFactory.Home.EVENT_REQUEST_USERDATA_SUCCESS:
                setToUserInfo((RequestUserdataSuccessEvent) event);
                break;
            default:
                break;
        }
    }

    /**
     * 设置用户信息
     */
    private void setToUserInfo(RequestUserdataSuccessEvent event) {
        ArrayList<VideoRecordBean> recordBeen = mVideoRecordView.getList();
        if (recordBeen != null) {
            int count = recordBeen.size();
            for (int i = 0; i < count; i++) {
                // For call records the other party is matched by host id, and for called records
                // by user id; both are compared with the returned host's id. Every matching row is
                // updated, not only the first.
                if (type == VideoRecordActivity.VIDEO_RECORD) {
                    if (recordBeen.get(i).getHostId() == event.getHost().getHostId()) {
                        recordBeen.get(i).setToUserName(event.getHost().getNickname());
                        recordBeen.get(i).setToUserUrl(event.getHost().getHeadPic());
                    }
                } else if (type == VideoRecordActivity.CALLED_RECORD) {
                    if (recordBeen.get(i).getUserId() == event.getHost().getHostId()) {
                        recordBeen.get(i).setToUserName(event.getHost().getNickname());
                        recordBeen.get(i).setToUserUrl(event.getHost().getHeadPic());
                    }
                }
            }
            // The view is refreshed once after the whole pass, even when no row matched.
            mVideoRecordView.notifyView();
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Falls back to VIDEO_RECORD when the extra is absent.
        type = activity.getIntent().getIntExtra("jump_type", VideoRecordActivity.VIDEO_RECORD);//0 视频通话记录 1 被呼叫记录
    }

    /**
     * 设置加载数据
     */
    private void setToLoadData(RequestVideoRecordFinalEvent event) {
        if (event.getCode() == 0) {
            // With code 0 and at least one row, the data is handed to the view together with
            // isRefresh.
            if (event.getData() != null && event.getData().size() > 0) {
                mVideoRecordView.showNormal(event.getData(), isRefresh);
            } else {
                // An empty next page means the end of the records, so the footer becomes NOMORE.
                if (!isRefresh) {
                    mVideoRecordView.changeFootState(LollyFootView.NOMORE);
                } else {
                    // After an empty refresh, existing rows are kept and paging reopened; the
                    // empty state shows only when the list has no rows at all.
                    if (mVideoRecordView.getListCount() > 0) {
                        mVideoRecordView.showNormal(event.getData(), isRefresh);
                        mVideoRecordView.changeFootState(LollyFootView.HASMORE);
                    } else {
                        mVideoRecordView.showEmpty();
                    }
                }
            }
        } else {
            // A failed next page with rows already shown ends paging instead of hiding the list.
            // For example, if page 3 fails with 40 rows loaded, the footer becomes NOMORE and the
            // rows stay. Any other failure shows the error state.
            if (mVideoRecordView.getListCount() > 0 && !isRefresh) {
                mVideoRecordView.changeFootState(LollyFootView.NOMORE);
                mVideoRecordView.cancelMoreOrPull();
            } else {
                mVideoRecordView.showError();
            }
        }
    }

    /**
     * 删除记录结果
     */
    private void setToDeleteRecord(RequestDeleteVRFinalEvent event) {
        ((BaseActivity) activity).dismissProgress();//取消进度条
        // The progress indicator is dismissed before the code is checked, so it also closes on
        // failure; the row at the returned position is removed only on success.
        if (event.getCode() == 0) {//成功
            mVideoRecordView.deleteItem(event.getPos());
        } else {
            ToastUtils.toast(R.string.operation_fail);//请求失败
        }
    }
}
