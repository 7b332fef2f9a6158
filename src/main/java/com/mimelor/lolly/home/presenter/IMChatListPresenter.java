/*
 * Shows the conversation list: it sends IMLoadAllMessageEvent, filters the returned beans and
 * hands them to the view, or shows the empty state. Deleting goes through a confirm dialog, a
 * progress spinner, the conversation manager's delete, a reload on success and a dismiss in every
 * case. isPause gates handleEvent, so replies that arrive while the screen is paused are dropped
 * rather than queued, and onResume sends a fresh request to catch up. The casts assume the context
 * is a BaseActivity.
 */
package com.mimelor.lolly.home.presenter;

import android.app.Activity;
import android.view.View;

import com.mimelor.lolly.BaseActivity;
import com.mimelor.lolly.R;
import com.mimelor.lolly.RongConversationManager;
import com.mimelor.lolly.chat.service.ChatService;
import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.event.EventHandler;
import com.mimelor.lolly.event.EventSender;
import com.mimelor.lolly.home.event.IMAddMessageEvent;
import com.mimelor.lolly.home.event.IMLoadAllMessageEvent;
import com.mimelor.lolly.home.event.IMLoadAllMessageFinalEvent;
import com.mimelor.lolly.home.event.IMUpDataStateMessageFinalEvent;
import com.mimelor.lolly.home.jsonbean.RongWebUIMessageBean;
import com.mimelor.lolly.home.view.IMChatListView;
import com.mimelor.lolly.util.DialogUtil;
import com.mimelor.lolly.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class IMChatListPresenter implements EventHandler {

    private static final String TAG ="IMChatListPresenter";
    private IMChatListView mIMChatListView;
    private Activity context;
    private EventSender eventSender;
    private View rootView;
    /**
     * False at construction, so replies are handled before the first onPause.
     */
    private boolean isPause;

    public IMChatListPresenter(Activity context, EventSender eventSender, View rootView) {
        this.context = context;
        this.eventSender = eventSender;
        this.rootView = rootView;
        initView();
    }

    public void onResume(){
        // The request is sent before isPause is cleared, so its reply is handled only if it is
        // delivered after this method returns.
        reFresh();
        isPause=false;
    }
    public void onPause(){
        isPause=true;
    }

    private void initView() {
        mIMChatListView = new IMChatListView(context, eventSender, rootView, new IMChatListView.IMListener() {
            @Override
            public void reload() {
                eventSender.sendEvent(new IMLoadAllMessageEvent());
            }

            @Override
            public void delete(RongWebUIMessageBean bean) {
                controlUiDelete(bean);
            }
        });
        // The loading state remains until the first handled reply shows the list or the empty
        // state.
        mIMChatListView.showLoad();
    }

    @Override
    public void handleEvent(EventFactory.FissionEvent event) {
        // While paused, every event is discarded with no record kept.
        if(!isPause){
            switch (event.getEventId()) {
                case EventFactory.Home.EVENT_REQUEST_ALL_MESSAGE_FINAL:
                    setToAllMessage((IMLoadAllMessageFinalEvent) event);
                    break;
                // The delete reply is cast to IMLoadAllMessageFinalEvent and rendered exactly like
                // a full load, so it must carry the whole list.
                case EventFactory.Home.EVENT_REQUEST_DELETE_MESSAGE_FINAL:
                    setToAllMessage((IMLoadAllMessageFinalEvent) event);
                    break;
            }
        }
    }

    private void deleteMessage(RongWebUIMessageBean bean) {
        // Deletes by the bean's target id; only a successful delete triggers a reload, but the
        // progress dialog is dismissed either way so a failure does not leave it spinning.
        RongConversationManager.getInstance().deleteTargetMessage(bean.getCharTargeId(), new RongConversationManager.DelelteTargetMessageListener() {
            @Override
            public void delete(boolean issucess) {
                if(issucess){
                    eventSender.sendEvent(new IMLoadAllMessageEvent());
                }
                ((BaseActivity) context).dismissProgress();
            }

        });
    }

    private void setToAllMessage(IMLoadAllMessageFinalEvent message) {
        // The filter returns null for a null or empty input, and an empty list when every entry is
        // removed; both cases reach showEmpty.
        List<RongWebUIMessageBean> messageBeans=filterSystemConv(message.getMessageBeans());
        LogUtils.e(TAG,"拉取到的数据 ："+(messageBeans==null?0: messageBeans.size()));
        if (messageBeans != null && messageBeans.size() > 0) {
            mIMChatListView.showNormalView(messageBeans);
        } else {
            mIMChatListView.showEmpty();
        }
    }

    private void setToMessState(IMUpDataStateMessageFinalEvent messState) {
        if(messState.isSuccess()){

        }
    }

    private void setToUpdataMessage(IMAddMessageEvent event) {
        if (event.getBean().getCharTargeId().equals("0")) {

        }
    }

    /**
     * Confirming shows progress before deleting, so the dismiss in deleteMessage always has a
     * dialog to close; cancelling does nothing.
     */
    private void controlUiDelete(final RongWebUIMessageBean bean) {
        DialogUtil.showCommonDialog((BaseActivity) context, R.string.are_you_sure_to_delete, new DialogUtil.DialogSureAndCancelListener() {
            @Override
            public void sure() {
                ((BaseActivity) context).showProgress(true);
                deleteMessage(bean);
            }

            @Override
            public void cancel() {

            }
        });
    }

    /**
     * Sends the same load request as the view's reload callback.
     */
    public void reFresh() {
        eventSender.sendEvent(new IMLoadAllMessageEvent());
    }


    // Drops the system conversation (target id "0"); returns null for a null or empty list
    private List<RongWebUIMessageBean> filterSystemConv(List<RongWebUIMessageBean> messageBeans) {
        List<RongWebUIMessageBean> result=null;
        if(messageBeans!=null &&messageBeans.size()!=0){
            result=new ArrayList<>();
            for (RongWebUIMessageBean bean:messageBeans){
                // Also removes the ChatService.GROUP_TARGET_ID conversation; a null target id
                // throws NullPointerException here. E.g. ids "0", "42", GROUP_TARGET_ID leave only
                // "42".
                if(!bean.getCharTargeId().equals("0") && !bean.getCharTargeId().equals(ChatService.GROUP_TARGET_ID)){
                    result.add(bean);
                }
            }
        }
        return result;
    }
}
