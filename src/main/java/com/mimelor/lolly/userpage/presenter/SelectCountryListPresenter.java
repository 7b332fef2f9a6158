/*
 * Drives the country picker. The constructor builds the SelectCountryView, puts it into its
 * loading state and sends a country-list request event, and the reply comes back later through
 * handleEvent. A successful reply with at least one entry fills the list, a successful reply with
 * a null or empty list shows the empty state, and a failed reply shows the error state.
 */
package com.mimelor.lolly.userpage.presenter;

import android.app.Activity;

import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.event.EventHandler;
import com.mimelor.lolly.event.EventSender;
import com.mimelor.lolly.userpage.event.RequestCountyListFinalEvent;
import com.mimelor.lolly.userpage.view.SelectCountryView;
import com.selledor.administrator.feinnorecyclerview.action.ReloadListener;

public class SelectCountryListPresenter implements EventHandler {
    private static final String TAG = "SelectCountryListPresenter";
    protected Activity activity;//基activity
    protected EventSender eventSender;//事件发送者
    private SelectCountryView mSelectCountryView;

    public SelectCountryListPresenter(Activity activity, EventSender eventSender) {
        this.eventSender = eventSender;
        this.activity = activity;

        mSelectCountryView = new SelectCountryView(activity, eventSender, new ReloadListener() {
            @Override
            public void reload() {

            }
        });
        // Loading is shown before the request goes out, so the view has a state to show while the
        // reply is pending.
        mSelectCountryView.showLoad();
        // request the country list
        eventSender.sendEvent(new EventFactory.FissionEvent(EventFactory.Home.EVENT_REQUEST_COUNTRY_LIST));
    }

    @Override
    public void handleEvent(EventFactory.FissionEvent event) {
        // Only the final country-list event is handled and cast; the id check is what makes the
        // cast to RequestCountyListFinalEvent valid, and every other event id is ignored.
        switch (event.getEventId()) {
            case EventFactory.Home.EVENT_REQUEST_COUNTRY_LIST_FINAL: // country list returned
                setToCountry((RequestCountyListFinalEvent) event);
                break;
        }
    }

    private void setToCountry(RequestCountyListFinalEvent event) {
        if (event.isSuccess()) {
            if (event.getSortCountryBeans() != null && event.getSortCountryBeans().size() > 0) {
                mSelectCountryView.showNormal(event.getSortCountryBeans());
            } else {
                mSelectCountryView.showEmpty();
            }
        } else {
            mSelectCountryView.showError();
        }
    }
}
