/*
 * Drives a paged fans list: it builds the list view, sends a FansToLoadEvent for curPage, and
 * renders the reply when EVENT_FANSLIST_REQUEST_FINAL comes back. curPage is shared between the
 * listeners and setToPage. A pull or reload resets it to 1, and it advances only when a page
 * returns rows, so the next load asks for the page after the last one that had data. The footer
 * state works as a stop flag: once it is NOMORE, nextPage sends nothing until firstPage or reload
 * sets it back to HASMORE.
 */
package com.mimelor.lolly.home.presenter;

import android.app.Activity;

import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.event.EventHandler;
import com.mimelor.lolly.event.EventSender;
import com.mimelor.lolly.home.event.FansLoadDataEvent;
import com.mimelor.lolly.home.event.FansToLoadEvent;
import com.mimelor.lolly.home.view.FansListView;
import com.mimelor.lolly.util.ConstantUtils;
import com.mimelor.lolly.views.multistateview.LollyFootView;
import com.selledor.administrator.feinnorecyclerview.action.ReloadListener;
import com.selledor.administrator.feinnorecyclerview.base.PullOrMoreListener;

public class FansListPresenter implements EventHandler {

    private static final String TAG = "FansListPresenter";
    private FansListView mFansListView;
    protected EventSender eventSender;
    /**
     * Page number of the next request, not of the last page shown.
     */
    private int curPage = 1;
    protected Activity activity;

    public FansListPresenter(Activity activity, final EventSender eventSender) {
        this.eventSender = eventSender;
        this.activity = activity;
        mFansListView = new FansListView(activity, eventSender, new ReloadListener() {
            @Override
            public void reload() {
                curPage = 1;
                mFansListView.changeFootState(LollyFootView.HASMORE);
                eventSender.sendEvent(new FansToLoadEvent(curPage));
            }
        }, new PullOrMoreListener() {

            @Override
            public void firstPage() {
                curPage = 1;
                mFansListView.changeFootState(LollyFootView.HASMORE);
                eventSender.sendEvent(new FansToLoadEvent(curPage));
            }

            @Override
            public void nextPage() {
                // When the end has already been reached, only the loading indicator is cancelled
                // and no request goes out.
                if (mFansListView.getFootState() == LollyFootView.NOMORE) {
                    mFansListView.cancelMoreOrPull();
                    return;
                }
                // curPage already points past the last filled page, e.g. after page 1 returns rows
                // it is 2.
                eventSender.sendEvent(new FansToLoadEvent(curPage));
            }
        });

        // The first request is sent only when a network is available; otherwise the no-network
        // state shows and nothing loads until a reload or pull.
        if (ConstantUtils.isNetworkAvailable(activity)) {
            mFansListView.showLoad();
            eventSender.sendEvent(new FansToLoadEvent(curPage));
        } else {
            mFansListView.showNoNet();
        }
    }


    @Override
    public void handleEvent(EventFactory.FissionEvent event) {
        switch (event.getEventId()) {
            // The cast assumes every event with this id is a FansLoadDataEvent.
            case EventFactory.Home.EVENT_FANSLIST_REQUEST_FINAL:
                setToPage((FansLoadDataEvent) event);
                break;
        }
    }

    private void setToPage(FansLoadDataEvent event) {
        if (event.getErrorCode() == 0) {
            if (event.getData() != null && event.getData().size() > 0) {
                curPage++;
                // The flag tells the view whether the rows belong to page 1; curPage is
                // incremented first, so it now names the following page.
                mFansListView.showNormal(event.getData(), event.getPage() == 1);
            } else {
                // An empty later page means the list has ended, while an empty page 1 means there
                // are no fans at all.
                if (event.getPage() > 1) {
                    mFansListView.changeFootState(LollyFootView.NOMORE);
                    mFansListView.cancelMoreOrPull();
                } else {
                    mFansListView.showEmpty();
                }
            }
        } else {
            // A failed later page is handled like the end of the list, so scrolling stops
            // requesting until a pull or reload resets the footer; a failed page 1 shows the error
            // view.
            if (event.getPage() > 1) {
                mFansListView.changeFootState(LollyFootView.NOMORE);
                mFansListView.cancelMoreOrPull();
            } else {
                mFansListView.showError();
            }
        }
    }
}
