/*
 * Checks the typed user id and starts a search. The view's search button and the
 * EVENT_SEARCH_USER_LIST retry event both go through searUser. For a non-empty id it hides the
 * keyboard and sends a SearchUserEvent; otherwise it only shows a toast asking for an id. The
 * hide-input event closes the view's input.
 */
package com.mimelor.lolly.home.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.mimelor.lolly.R;
import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.event.EventHandler;
import com.mimelor.lolly.event.EventSender;
import com.mimelor.lolly.home.event.SearchUserEvent;
import com.mimelor.lolly.home.view.SearchUserTopView;
import com.mimelor.lolly.util.ToastUtils;

/**
 * Desc : 搜索用户的顶部 Presenter
 */
public class SearchUserTopPresenter implements EventHandler {
    private SearchUserTopView mSearchUserTopView;
    protected Activity activity;
    private EventSender mEventSender;

    public SearchUserTopPresenter(Activity activity, EventSender eventSender) {
        mEventSender = eventSender;
        this.activity = activity;
        mSearchUserTopView = new SearchUserTopView(activity, eventSender, new SearchUserTopView.SearchListener() {
            @Override
            public void searchUser() {
                //搜索
                SearchUserTopPresenter.this.searUser();
            }
        });
    }

    /**
     * 搜索user
     */
    private void searUser() {
        String sear_str = mSearchUserTopView.getSearchUserId();
        // Null or empty text sends no search event, so nothing downstream starts loading for a
        // blank id.
        if (sear_str != null && !TextUtils.isEmpty(sear_str)) {
            mSearchUserTopView.hideImm();//隐藏键盘
            mEventSender.sendEvent(new SearchUserEvent(sear_str));
        } else {
            ToastUtils.toast(R.string.please_in_put_id);
        }
    }

    @Override
    public void handleEvent(EventFactory.FissionEvent event) {
        switch (event.getEventId()) {
            case EventFactory.Video.EVENT_HIDE_INPUT:
                mSearchUserTopView.closeInput();
                break;
            case EventFactory.Home.EVENT_SEARCH_USER_LIST:
                // Retry reads the text box again, so it searches whatever is typed now, not the
                // earlier query.
                searUser();
                break;
        }
    }

}
