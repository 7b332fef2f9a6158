/*
 * Drives the paged list of followed hosts. It builds the list view, sends page requests as
 * FollowToLoadEvent, and turns the service's load and follow-change events back into view states.
 * The counter cur_page is shared by the reload, pull-to-refresh and load-more callbacks, and it
 * advances only when a page arrives with items. Construction needs the activity's layout already
 * in place, because FollowListView looks up its widgets at once. The activity must also be a
 * BaseActivity for the progress calls in handleEvent.
 */
package com.mimelor.lolly.follow.presenter;

import android.app.Activity;

import com.mimelor.lolly.BaseActivity;
import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.event.EventHandler;
import com.mimelor.lolly.event.EventSender;
import com.mimelor.lolly.follow.event.FollowChangeResultEvent;
import com.mimelor.lolly.follow.event.FollowLoadDataEvent;
import com.mimelor.lolly.follow.event.FollowToLoadEvent;
import com.mimelor.lolly.follow.view.FollowListView;
import com.mimelor.lolly.util.ConstantUtils;
import com.mimelor.lolly.views.multistateview.LollyFootView;
import com.selledor.administrator.feinnorecyclerview.action.ReloadListener;
import com.selledor.administrator.feinnorecyclerview.base.PullOrMoreListener;

public class FollowListPresenter implements EventHandler {
    private static final String TAG = "FollowListPresenter";
    private FollowListView mFollowListView;
    protected EventSender eventSender;
    protected Activity activity;

    public FollowListPresenter(Activity activity, EventSender eventSender) {
        this.eventSender = eventSender;
        this.activity = activity;
        initView();
        initEvent();
    }

    /**
     * Holds the next page to request, starting at 1. Example: after pages 1 and 2 both return
     * items it is 3, so load-more asks for page 3.
     */
    private int cur_page = 1;

    private void initView() {
        mFollowListView = new FollowListView(activity, eventSender, new ReloadListener() {
            @Override
            public void reload() {
                // Reload retries cur_page as it stands rather than resetting to 1, and resets the
                // footer so load-more works again.
                mFollowListView.showLoad();
                mFollowListView.changeFootState(LollyFootView.HASMORE);
                eventSender.sendEvent(new FollowToLoadEvent(cur_page));
            }
        }, new PullOrMoreListener() {
            @Override
            public void firstPage() {
                // Pull-to-refresh restarts from page 1. The old items are cleared only when that
                // page comes back with items, inside showNormal.
                cur_page = 1;
                mFollowListView.changeFootState(LollyFootView.HASMORE);
                eventSender.sendEvent(new FollowToLoadEvent(cur_page));
            }

            @Override
            public void nextPage() {
                // Once the footer is NOMORE, no request is sent and the load-more indicator is
                // simply stopped.
                if (mFollowListView.getFootState() == LollyFootView.NOMORE) {
                    mFollowListView.cancelMoreOrPull();
                } else {
                    eventSender.sendEvent(new FollowToLoadEvent(cur_page));
                }
            }
        });
    }

    private void initEvent() {
        // Without a network the first request is not sent and the no-network view is shown
        // instead.
        if (ConstantUtils.isNetworkAvailable(activity)) {
            mFollowListView.showLoad();
            eventSender.sendEvent(new FollowToLoadEvent(cur_page));
        } else {
            mFollowListView.showNonet();
        }
    }


    @Override
    public void handleEvent(EventFactory.FissionEvent event) {
        switch (event.getEventId()) {
            case EventFactory.Home.EVENT_FOLLOWLIST_REQUEST_FINAL:
                setToFollowPage((FollowLoadDataEvent) event);
                break;
            // FollowService acts on this same event id to send the request. Here the presenter
            // only shows progress until EVENT_FOLLOW_CHANGE_FINAL dismisses it.
            case EventFactory.Home.EVENT_FOLLOW_CHANGE:
                ((BaseActivity) activity).showProgress(true);
                break;
            case EventFactory.Home.EVENT_FOLLOW_CHANGE_FINAL:
                ((BaseActivity) activity).dismissProgress();
                mFollowListView.changeFollowState((FollowChangeResultEvent) event);
                break;

        }
    }

    private void setToFollowPage(FollowLoadDataEvent event) {
        // Example outcomes: page 1 with items clears and fills the list, page 3 with no items
        // marks the footer NOMORE, and page 1 with no items shows the empty view.
        if (event.getErrorCode() == 0) {
            if (event.getData() != null && event.getData().size() > 0) {
                cur_page++;
                mFollowListView.showNormal(event.getData(), event.getPage() == 1);
            } else {
                //没数据
                if (event.getPage() > 1) {
                    mFollowListView.changeFootState(LollyFootView.NOMORE);
                    mFollowListView.cancelMoreOrPull();
                } else {
                    mFollowListView.showEmpty();
                }
            }
        } else {

            // A failed later page is handled like the end of the list, so the items already loaded
            // stay visible. Only a failed first page replaces the list with the error view.
            if (event.getPage() > 1) {
                mFollowListView.changeFootState(LollyFootView.NOMORE);
                mFollowListView.cancelMoreOrPull();
            } else {
                mFollowListView.showError();
            }
        }
    }

}
