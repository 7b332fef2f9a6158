/*
 * Drives the top function view of the message screen. It builds the view with a host flag taken
 * from the logged-in user and registers a receiver that updates that flag after a login. Each
 * EVENT_REQUEST_ALL_MESSAGE_FINAL reply makes it ask the conversation manager for the unread count
 * of target "0" and show that count on the view. onDestroy must be called once to unregister the
 * receiver.
 */
package com.mimelor.lolly.home.presenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.zenlenix.account.AccountSdk;
import com.mimelor.lolly.RongConversationManager;
import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.event.EventHandler;
import com.mimelor.lolly.event.EventSender;
import com.mimelor.lolly.home.view.IMTopFunctionView;
import com.mimelor.lolly.jsonbean.UserBean;

public class IMTopFunctionPresenter implements EventHandler {

    private IMTopFunctionView mIMTopFunctionView;
    private Activity context;
    private EventSender eventSender;
    private View rootView;

    public IMTopFunctionPresenter(Activity context, EventSender eventSender, View rootView) {
        this.context = context;
        this.eventSender = eventSender;
        this.rootView = rootView;
        initView();
    }

    private void initView() {
        // Stays 0 when nobody is logged in, so the view starts as non-host; only a value of
        // exactly 1 counts as host, e.g. 2 gives false.
        int isHost=0;
        if(AccountSdk.getInstance().isLogin()){
            isHost=((UserBean)AccountSdk.getInstance().getLoginUser()).getIsHost();
        }
        mIMTopFunctionView = new IMTopFunctionView(context, eventSender, rootView,isHost==1);
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_login_success");
        // Registered during construction; the receiver field is already initialized because field
        // initializers run before the constructor body.
        context.registerReceiver(receiver, filter);
    }


    @Override
    public void handleEvent(EventFactory.FissionEvent event) {
        switch (event.getEventId()) {
            case EventFactory.Home.EVENT_REQUEST_ALL_MESSAGE_FINAL:
                getSystemUnread();
                break;
        }
    }


    // Unread count of the system conversation (target id "0")
    private void getSystemUnread(){
        // The count is delivered through the callback, and whatever arrives, including 0, is
        // passed straight to showRed.
        RongConversationManager.getInstance().getTargetUnreadCount("0", new RongConversationManager.UnReadCountListener() {
            @Override
            public void unreadCount(int count) {
                mIMTopFunctionView.showRed(count);
            }
        });
    }
    /**
     * unregisterReceiver throws IllegalArgumentException if the receiver is not registered, so
     * this must run once per presenter.
     */
    public void onDestroy() {
        if (context!=null){
            context.unregisterReceiver(receiver);
        }

    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if ("action_login_success".equals(intent.getAction())) {
                    UserBean loginUser = (UserBean) AccountSdk.getInstance().getLoginUser();
                    if (mIMTopFunctionView != null) {
                       // After login the flag comes from UserBean.isHost(), whereas initView
                       // compares getIsHost() with 1.
                       mIMTopFunctionView.isHost(loginUser.isHost());
                    }
                }
            }
        }
    };
}
