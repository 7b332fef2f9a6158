/*
 * Drives paged loading of the income list by sending RequestIncomeListEvent through the
 * EventSender and, when a RequestIncomeListFinalEvent arrives in handleEvent, switching the
 * IncomeView to the matching state. The page counter is shared between the view's pull, load-more
 * and reload callbacks and the result handler. The callbacks reset it or reuse it, and only a
 * successful non-empty result advances it. The constructor sends the first request only if the
 * network is available; otherwise it shows the no-network view.
 */
package com.mimelor.lolly.income.presenter;

import android.app.Activity;

import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.event.EventHandler;
import com.mimelor.lolly.event.EventSender;
import com.mimelor.lolly.income.event.RequestIncomeListEvent;
import com.mimelor.lolly.income.event.RequestIncomeListFinalEvent;
import com.mimelor.lolly.income.view.IncomeView;
import com.mimelor.lolly.util.ConstantUtils;
import com.mimelor.lolly.views.multistateview.LollyFootView;
import com.selledor.administrator.feinnorecyclerview.action.ReloadListener;
import com.selledor.administrator.feinnorecyclerview.base.PullOrMoreListener;

public class IncomePresenter implements EventHandler {

    private static final String TAG = "IncomePresenter";
    /**
     * Next page to request. A failed or empty response leaves it unchanged, so nextPage asks for
     * the same page again.
     */
    private int page = 1;

    protected EventSender eventSender;
    protected Activity activity;
    private IncomeView mIncomeView;

    public IncomePresenter(Activity activity, EventSender eventSender) {
        this.eventSender = eventSender;
        this.activity = activity;
        mIncomeView = new IncomeView(activity, new PullOrMoreListener() {
            @Override
            public void firstPage() {
                page = 1;
                // Resetting the footer to HASMORE clears a NOMORE left by an earlier end of list;
                // without it, nextPage would refuse to load after a refresh.
                mIncomeView.changeFootState(LollyFootView.HASMORE);
                eventSender.sendEvent(new RequestIncomeListEvent(page));
            }

            @Override
            public void nextPage() {
                // Once the footer says NOMORE, a load-more gesture only stops the spinner and
                // sends no request.
                if (mIncomeView.getFootState() == LollyFootView.NOMORE) {//没有数据
                    mIncomeView.cancelMoreOrPull();
                } else {
                    eventSender.sendEvent(new RequestIncomeListEvent(page));
                }
            }
        }, new ReloadListener() {
            @Override
            public void reload() {
                mIncomeView.showLoad();
                page = 1;
                mIncomeView.changeFootState(LollyFootView.HASMORE);
                eventSender.sendEvent(new RequestIncomeListEvent(page));
            }
        });
        if (ConstantUtils.isNetworkAvailable(activity)) {
            mIncomeView.showLoad();
            eventSender.sendEvent(new RequestIncomeListEvent(page));
        } else {
            mIncomeView.showNoNet();
        }
    }

    @Override
    public void handleEvent(EventFactory.FissionEvent event) {
        switch (event.getEventId()) {
            // income list result
            case EventFactory.Home.EVENT_REQUEST_INCOME_LIST_FINAL:
                setToIncome((RequestIncomeListFinalEvent) event);
                break;
            default:
                break;
        }
    }

    private void setToIncome(RequestIncomeListFinalEvent event) {
        if (event.getCode() == 0) {
            if (event.getBeans() != null && event.getBeans().size() > 0) {
                page = page + 1;
                // isClear is true only for page 1, so a refresh replaces the list. For example,
                // after pages 1 and 2 have loaded (page is 3), a pull sets page to 1, that result
                // clears the list and adds its rows, and page becomes 2.
                mIncomeView.showNormal(event.getBeans(), event.getPage() == 1 ? true : false);
            } else {
                // An empty successful page after the first marks the end of the list; an empty
                // first page means there is no data at all.
                if (event.getPage() > 1) {
                    mIncomeView.changeFootState(LollyFootView.NOMORE);
                    mIncomeView.cancelMoreOrPull();
                } else {
                    mIncomeView.showEmpty();
                }
            }
        } else {
            // A failed later page is treated like the end of the list and blocks further load-more
            // attempts, while a failed first page shows the error view.
            if (event.getPage() > 1) {
                mIncomeView.changeFootState(LollyFootView.NOMORE);
                mIncomeView.cancelMoreOrPull();
            } else {
                mIncomeView.showError();
            }
        }
    }
}
