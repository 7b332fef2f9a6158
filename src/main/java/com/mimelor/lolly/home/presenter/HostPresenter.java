/*
 * Connects the host list view and the banner view to the event bus and to two app broadcasts. The
 * constructor reads the logged-in user, builds both views, shows loading, registers the receiver
 * and requests the host list if someone is logged in. Replies come back through handleEvent as
 * host list, disturb-state and banner events, and each is drawn into the views. The receiver
 * registered in the constructor stays registered until onDestroy, so the owner must call onDestroy
 * once when it is torn down.
 */
package com.mimelor.lolly.home.presenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zenlenix.account.AccountSdk;
import com.mimelor.lolly.MyApplication;
import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.event.EventHandler;
import com.mimelor.lolly.event.EventSender;
import com.mimelor.lolly.home.event.ResponseBannerListEvent;
import com.mimelor.lolly.home.event.ResponseHostListEvent;
import com.mimelor.lolly.home.event.ResultHostDisturbEvent;
import com.mimelor.lolly.home.view.BannerView;
import com.mimelor.lolly.home.view.EmptyView;
import com.mimelor.lolly.home.view.HostListView;
import com.mimelor.lolly.jsonbean.UserBean;
import com.mimelor.lolly.views.NSLinearLayout;

public class HostPresenter implements EventHandler {
    private HostListView hostListView;
    private NSLinearLayout rootView;
    private Activity context;
    private EventSender eventSender;
    private UserBean userBean;
    private BannerView bannerView;

    public HostPresenter(final Activity context, EventSender eventSender, NSLinearLayout rootView) {
        this.context = context;
        this.eventSender = eventSender;
        this.rootView = rootView;
        userBean = (UserBean) AccountSdk.getInstance().getLoginUser();
        hostListView = new HostListView(context, rootView, userBean, eventSender);
        bannerView = new BannerView(context,eventSender);
        // Loading stays visible until a host list reply calls showResult.
        hostListView.showLoading();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_login_success");
        filter.addAction("action_china_ip");
        // The receiver field is initialized before the constructor body runs, so it is non-null
        // here even though it is declared further down.
        context.registerReceiver(receiver, filter);

        // Without a login nothing is requested now; the login-success broadcast sends the request
        // later.
        if (AccountSdk.getInstance().isLogin()) {
            eventSender.sendEvent(EventFactory.simple(EventFactory.Home.EVENT_REQUEST_HOST_LIST));
        }
    }

    public void setNestedListener(NSLinearLayout.NestedListener nestedListener){
        hostListView.setNestedListener(nestedListener);
    }


    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // After a login, the view gets the new user before the list is requested, so the
                // reply renders for that user.
                if ("action_login_success".equals(intent.getAction())) {
                    UserBean loginUser = (UserBean) AccountSdk.getInstance().getLoginUser();
                    if (hostListView != null) {
                        hostListView.initData(loginUser);
                        eventSender.sendEvent(EventFactory.simple(EventFactory.Home.EVENT_REQUEST_HOST_LIST));
                    }
                }
                if ("action_china_ip".equals(intent.getAction())) {
                    if (hostListView != null) {
                        // HostPresenter.this.context is needed because onReceive's own context
                        // parameter shadows the field.
                        hostListView.setEmptyView(new EmptyView(HostPresenter.this.context).getvEmptyView());
                    }
                }
            }
        }
    };

    @Override
    public void handleEvent(EventFactory.FissionEvent event) {
        switch (event.getEventId()) {
            case EventFactory.Home.EVENT_RESPONSE_HOST_LIST:
                handleResponseHostListEvent((ResponseHostListEvent) event);
                break;
            case EventFactory.Home.EVENT_HOST_RESULT_DISTURB:
                handleDisturbHostStatusResult((ResultHostDisturbEvent) event);
                break;
            case EventFactory.Home.EVENT_RESPONSE_BANNER_LIST:
                handleResponseBannerListEvent((ResponseBannerListEvent)event);
                break;
        }
    }


    private void handleDisturbHostStatusResult(ResultHostDisturbEvent event) {
        // The button state is read before any branch, because the user-initiated case flips it
        // relative to its current value.
        int state = hostListView.getOnLineBtnState();
        // For a user-initiated result, code 1 flips the button, e.g. OPEN becomes
        // setStateBtn(false); other codes leave it unchanged. Otherwise the button is synced to
        // getToBeState only when it differs from the current state.
        if (event.isFormUser) {
            if (event.code == 1) {
                if (hostListView != null) {
                    if (state == ResultHostDisturbEvent.OPEN) {
                        hostListView.setStateBtn(false);
                    } else {
                        hostListView.setStateBtn(true);
                    }
                }
            }
        } else {
            if (state != event.getToBeState()) {
                hostListView.setStateBtn(event.getToBeState() ==ResultHostDisturbEvent.OPEN);
            }
        }

    }

    private void handleResponseHostListEvent(ResponseHostListEvent event) {
        // The refresh indicator stops for every reply, whether it succeeds or fails.
        hostListView.setRefreshIng(false);
        // The list is shown only for code 0 when MyApplication.isChinaUser is false; any other
        // code or a China user gets showResult(false).
        if (event.code == 0 && !MyApplication.isChinaUser) {
            hostListView.showResult(true);
            hostListView.showHostList(event.hostList);
            // A null or empty list gets the empty placeholder, and a non-empty list clears it by
            // passing null.
            if (event.hostList == null || event.hostList.size() == 0) {
                hostListView.setEmptyView(new EmptyView(context).getvEmptyView());
            } else {
                hostListView.setEmptyView(null);
            }
        } else {
            hostListView.showResult(false);
        }
    }

    private void handleResponseBannerListEvent(ResponseBannerListEvent event) {
        // On a non-zero code the banner keeps whatever it showed before.
        if(event.code==0){
            bannerView.bindData(event.bannerList);
            hostListView.setBanner(bannerView.getBanner());
        }

    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
     * this must run once per constructed presenter.
     */
    public void onDestroy(){
        if (context!=null){
            context.unregisterReceiver(receiver);
        }

    }
}
