/*
 * Builds a MineFansView from the activity and event sender when constructed. handleEvent has no
 * case labels, so every event passed to it is ignored.
 */
package com.mimelor.lolly.home.presenter;

import android.app.Activity;

import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.event.EventHandler;
import com.mimelor.lolly.event.EventSender;
import com.mimelor.lolly.home.view.MineFansView;

public class FansPresenter implements EventHandler {

    private static final String TAG = "FansPresenter";
    private MineFansView mFansView;
    protected Activity activity;
    protected EventSender eventSender;

    public FansPresenter(Activity activity, EventSender eventSender) {
        this.eventSender = eventSender;
        this.activity = activity;
        mFansView = new MineFansView(activity, eventSender);
    }

    @Override
    public void handleEvent(EventFactory.FissionEvent event) {
        switch (event.getEventId()) {
        }
    }
}
