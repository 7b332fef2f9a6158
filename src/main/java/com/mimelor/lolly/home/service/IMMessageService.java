/*
 * Bridges the event bus and the shared RongConversationManager so a screen can get its full
 * conversation list. Both a request-all-messages event and a refresh callback from the manager
 * trigger the same load, which posts an IMLoadAllMessageFinalEvent holding the list, or null if
 * the manager reports an error. The constructor registers this service with the manager singleton
 * and onDestory unregisters it, so onDestory has to be called when the owning screen ends to stop
 * further refresh callbacks.
 */
package com.mimelor.lolly.home.service;

import android.app.Activity;

import com.mimelor.lolly.RongConversationManager;
import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.event.EventHandler;
import com.mimelor.lolly.event.EventSender;
import com.mimelor.lolly.home.event.IMLoadAllMessageFinalEvent;
import com.mimelor.lolly.home.jsonbean.RongWebUIMessageBean;
import com.mimelor.lolly.home.modle.RongIMMessageBean;

import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.List;

public class IMMessageService implements EventHandler, RongConversationManager.RefreshUiListener {

    private static final String TAG = "IMMessageService";
    private Activity activity;
    private EventSender eventSender;

    public IMMessageService(Activity activity, EventSender eventSender) {
        this.eventSender = eventSender;
        this.activity = activity;
        // Registering here is what makes the manager call refresh() later; it lasts until
        // onDestory.
        RongConversationManager.getInstance().register(this);
    }


    @Override
    public void handleEvent(EventFactory.FissionEvent event) {
        switch (event.getEventId()) {
            case EventFactory.Home.EVENT_REQUEST_ALL_MESSAGE:
                getAllChatList();
                break;
            default:
                break;
        }
    }

    public void onDestory() {
        RongConversationManager.getInstance().unregister(this);
    }

    private void getAllChatList() {
        RongConversationManager.getInstance().getAllRongConversition(new RongConversationManager.ConversitionListListener() {
            @Override
            public void success(List<RongWebUIMessageBean> list) {
                eventSender.sendEvent(new IMLoadAllMessageFinalEvent((ArrayList<RongWebUIMessageBean>) list));
            }

            @Override
            public void fail(RongIMClient.ErrorCode code) {
                // A null list marks failure, so the receiver can tell it apart from an empty list.
                eventSender.sendEvent(new IMLoadAllMessageFinalEvent(null));
            }
        });
    }


    private void delete(RongIMMessageBean messageBean){

    }

    @Override
    public void refresh() {
        getAllChatList();
    }
}
