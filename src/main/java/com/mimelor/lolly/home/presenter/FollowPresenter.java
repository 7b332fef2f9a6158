/*
 * Builds a MineFollowView from the activity and event sender when constructed. handleEvent has no
 * case labels, so no event changes anything.
 */
package com.mimelor.lolly.home.presenter;

import android.app.Activity;

import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.event.EventHandler;
import com.mimelor.lolly.event.EventSender;
import com.mimelor.lolly.home.view.MineFollowView;

public class FollowPresenter implements EventHandler {
    private static final String TAG = "FollowPresenter";
    private MineFollowView mFollowView;
    protected EventSender eventSender;

    protected Activity activity;

    public FollowPresenter(Activity activity, final EventSender eventSender) {
        this.eventSender = eventSender;
        this.activity = activity;
        initView();
    }

    /**
     * Runs from the constructor after both fields are assigned, so the view receives the real
     * activity and sender rather than nulls.
     */
    private void initView() {
        mFollowView = new MineFollowView(activity, eventSender);
    }


    @Override
    public void handleEvent(EventFactory.FissionEvent event) {
        switch (event.getEventId()) {
        }
    }
}
