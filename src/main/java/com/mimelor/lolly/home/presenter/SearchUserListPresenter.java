/*
 * Maps search events onto the search result list's states: a search start shows loading, and the
 * final result event picks normal, empty or error. The view's retry and close-keyboard callbacks
 * are not handled here. They are forwarded as EVENT_SEARCH_USER_LIST and EVENT_HIDE_INPUT events,
 * which SearchUserTopPresenter handles by rerunning the search and closing the input.
 */
package com.mimelor.lolly.home.presenter;

import android.app.Activity;

import com.mimelor.lolly.MyApplication;
import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.event.EventHandler;
import com.mimelor.lolly.event.EventSender;
import com.mimelor.lolly.home.event.SearchUserResultEvent;
import com.mimelor.lolly.home.view.SearchUserListView;
import com.mimelor.lolly.util.LogUtils;
import com.selledor.administrator.feinnorecyclerview.action.ReloadListener;

/**
 * Desc : 搜索用户列表 Presenter
 */
public class SearchUserListPresenter implements EventHandler {
    private static final String TAG = "SearchUserListPresenter";
    private SearchUserListView mSearchUserListView;
    protected EventSender eventSender;
    protected Activity activity;

    public SearchUserListPresenter(Activity activity, EventSender eventSender) {
        this.eventSender = eventSender;
        this.activity = activity;
        mSearchUserListView = new SearchUserListView(activity, eventSender, new ReloadListener() {
            @Override
            public void reload() {
                //重新搜索
                eventSender.sendEvent(new EventFactory.FissionEvent(EventFactory.Home.EVENT_SEARCH_USER_LIST));
            }
        }, new SearchUserListView.CloseSoftInput() {
            @Override
            public void close() {
                //关闭软键盘
                eventSender.sendEvent(new EventFactory.FissionEvent(EventFactory.Video.EVENT_HIDE_INPUT));
            }
        });

    }

    @Override
    public void handleEvent(EventFactory.FissionEvent event) {
        switch (event.getEventId()) {
            // Loading is shown whenever the search-start event passes through the sender, whoever
            // sent it.
            case EventFactory.Home.EVENT_SEARCH_USER:
                //显示loading
                mSearchUserListView.showLoading();
                break;
            case EventFactory.Home.EVENT_SEARCH_USER_FINAL://接收到回调的信息
                // The cast relies on the final search event always being a SearchUserResultEvent.
                SearchUserResultEvent mRequestReSult = (SearchUserResultEvent) event;
                setToResult(mRequestReSult);
                break;
        }
    }

    private void setToResult(SearchUserResultEvent mRequestReSult) {
        LogUtils.e(TAG, "接收到回调的信息 - ");
        // For non-China users, code 0 with a non-null result shows it, while code 0 with null, or
        // code 2, shows empty. Any other code, or a China user, shows the error state. A non-null
        // result is passed to showNormal without checking its size.
        if (mRequestReSult.getCode() == 0 && !MyApplication.isChinaUser) {
            if (mRequestReSult.getSearchUser() != null) {
                mSearchUserListView.showNormal(mRequestReSult.getSearchUser());
            } else {
                mSearchUserListView.showEmpty();
            }
        } else if (mRequestReSult.getCode() == 2 && !MyApplication.isChinaUser) {
            mSearchUserListView.showEmpty();
        } else {
            mSearchUserListView.showError();
        }
    }

}
