/*
 * Runs the chat screen around the list for one conversation partner. It sets up the emoji panel,
 * the bottom input panel and the toolbar, loads the partner's profile to set the call button, and
 * turns panel actions into events on the shared EventSender. Send results come back as events: a
 * draft state shows a failure toast, a sending state adds the message to the list, and any other
 * state updates the existing entry. Calling depends on the profile load, because call() and
 * getUser() read mUserInfo.
 */
package com.mimelor.lolly.chat.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenlenix.account.AccountSdk;
import com.zenlenix.account.bean.User;
import com.mimelor.lolly.BaseActivity;
import com.mimelor.lolly.R;
import com.mimelor.lolly.chat.event.AddMessageEvent;
import com.mimelor.lolly.chat.event.ScrollMsgListToBottomEvent;
import com.mimelor.lolly.chat.event.SendMsgResultEvent;
import com.mimelor.lolly.chat.event.SendPhotoMsgEvent;
import com.mimelor.lolly.chat.event.SendTextMsgEvent;
import com.mimelor.lolly.chat.event.UpdateMessageEvent;
import com.mimelor.lolly.chat.jsonbean.message.BaseMessage;
import com.mimelor.lolly.chat.jsonbean.message.im.TextMessage;
import com.mimelor.lolly.chat.view.BottomPanel;
import com.mimelor.lolly.chat.view.EmojiPanel;
import com.mimelor.lolly.chat.view.ToolBarView;
import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.event.EventHandler;
import com.mimelor.lolly.event.EventSender;
import com.mimelor.lolly.jsonbean.UserBean;
import com.mimelor.lolly.monitor.MassMessagePageMonitor;
import com.mimelor.lolly.monitor.PrivateChatPageMonitor;
import com.mimelor.lolly.userpage.model.UserInfo;
import com.mimelor.lolly.userpage.service.UserInfoRepository;
import com.mimelor.lolly.util.DialogUtil;
import com.mimelor.lolly.util.IntegerUtil;
import com.mimelor.lolly.util.StartActivityUtil;
import com.mimelor.lolly.util.ToastUtils;
import com.mimelor.lolly.video.VideoActivity;
import com.mimelor.sdk.net.Convert;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天窗口相关逻辑控制器
 */
public class ChatPresenter implements EventHandler {
    private List<BaseMessage> textMessageList = new ArrayList<>();
    private BaseActivity context;
    private EventSender eventSender;
    private ToolBarView mToolbarView;
    private EmojiPanel emojiPanel;
    private BottomPanel bottomPanel;
    private String toUserId;
    private String toNickname;
    private String toHeadPic;
    /**
     * Stays null until the profile load succeeds; call() and getUser() dereference it.
     */
    private UserInfo mUserInfo;

    public ChatPresenter(BaseActivity context, EventSender eventSender, String toUserId, String toNickname, String toHeadPic) {
        this.context = context;
        this.eventSender = eventSender;
        this.toUserId = toUserId;
        this.toNickname = toNickname;
        this.toHeadPic = toHeadPic;
        this.emojiPanel = new EmojiPanel(context, eventSender, toUserId);
        this.bottomPanel = new BottomPanel(context.getWindow().getDecorView(), new BottomPanelCallback());
        // A target id of "0" hides the whole input panel. Both "0" and "group" hide the report
        // button.
        if("0".equals(toUserId)) {
            bottomPanel.setVisibility(View.GONE);
        }

        this.mToolbarView = new ToolBarView(context, toUserId);
        mToolbarView.setTitle(toNickname);
        if("group".equals(toUserId) || "0".equals(toUserId)) {
            mToolbarView.setReportButtonVisibility(View.GONE);
        }
        // The id string is converted with IntegerUtil.format before the lookup. On success the
        // call button follows isCallable(); any failure calls showCall(false).
        UserInfoRepository.getInstance().loadUserInfo(
                IntegerUtil.format(toUserId), false, new UserInfoRepository.LoadCallback() {
                    @Override
                    public void success(UserInfo userInfo) {
                        mUserInfo = userInfo;

                            bottomPanel.showCall(userInfo.isCallable());
                    }

                    @Override
                    public void fail(int errCode) {
                       bottomPanel.showCall(false);
                    }
                });
    }

    public void setDraft(String draft) {
        bottomPanel.setDraftContent(draft);
    }

    @Override
    public void handleEvent(EventFactory.FissionEvent event) {
        switch (event.getEventId()) {
            case EventFactory.IM.EVENT_SEND_MESSAGE_RESULT:
                handleSendMessageResultEvent((SendMsgResultEvent)event);
                break;
            //列表触摸时，通知输入控件隐藏输入键盘
            case EventFactory.IM.EVENT_CHAT_LIST_TOUCH:
                // This event is sent by ChatListPresenter.onTouch; here it only triggers setCallBg
                // on the bottom panel.
                bottomPanel.setCallBg();
                break;

            default:
                break;
        }
    }

    private void handleSendMessageResultEvent(SendMsgResultEvent event) {
        BaseMessage msg = event.getMessage();
        // The state field picks the branch. STATE_DRAFT (0) is shown as a send failure.
        // STATE_SENDING (1) adds a new entry and, for text only, clears the input box.
        // STATE_SUCCESS or STATE_FAILED update the entry that is already listed.
        if(msg.state == BaseMessage.STATE_DRAFT) {
            ToastUtils.toast(R.string.send_failed);
        }
        else if(msg.state == BaseMessage.STATE_SENDING) {
            addMessageToList(msg);
            if(msg instanceof TextMessage) {
                bottomPanel.clearInputMsg();
            }
        }
        else {
            updateMessageOfList(msg);
        }


    }

    private void sendInput(String input) {
        // Without a login the user is sent to the login screen and the text is dropped. Otherwise
        // it goes out as a SendTextMsgEvent.
        if (!AccountSdk.getInstance().isLogin()) {
            StartActivityUtil.startLoginActivity(context);
        } else {
            SendTextMsgEvent event = new SendTextMsgEvent(input);
            eventSender.sendEvent(event);
        }

    }

    /**
     * Same login gate as sendInput; the paths and price travel unchanged in a SendPhotoMsgEvent.
     */
    public void sendPhotoMessage(String originPath, String cropPath, int price) {
        if (!AccountSdk.getInstance().isLogin()) {
            StartActivityUtil.startLoginActivity(context);
            return;
        }
            SendPhotoMsgEvent event = new SendPhotoMsgEvent(originPath, cropPath, price);
            eventSender.sendEvent(event);
    }

    private void addMessageToList(BaseMessage message) {
        AddMessageEvent event = new AddMessageEvent(message);
        eventSender.sendEvent(event);
    }

    private void updateMessageOfList(BaseMessage message) {
        UpdateMessageEvent event = new UpdateMessageEvent(message);
        eventSender.sendEvent(event);
    }

    public void onDestroy() {

    }

    public String getInputMsg() {
        return bottomPanel != null ? bottomPanel.getInputMsg() : null;
    }


    public boolean canBack() {
        // canBack is the negation of emojiPanel.onBackPress(), so back navigation is allowed only
        // when that call returns false.
        return !emojiPanel.onBackPress();
    }

    public void onPause() {
        emojiPanel.onPause();
    }

    private class BottomPanelCallback implements BottomPanel.IBottomPanelCallback {
        @Override
        public void onSendClick(String content) {
            // Each button first reports to a monitor chosen by the target: "group" uses the
            // mass-message monitor and any other id uses the private-chat one. Then the action
            // runs.
            if (toUserId.equals("group")) {
                MassMessagePageMonitor.obtainMonitor().SendMessage();
            }else {
                PrivateChatPageMonitor.obtainMonitor().SendMessagePrivateChatPage();
            }
            sendInput(content);
        }

        @Override
        public void onCameraClick() {
            if (toUserId.equals("group")) {
                MassMessagePageMonitor.obtainMonitor().TakePhoto();
            }else {
                PrivateChatPageMonitor.obtainMonitor().TakePhotoPrivateChatPage();
            }
            // Camera and gallery first ask the activity for their permission. They then send a
            // ScrollMsgListToBottomEvent so the list moves to the newest message.
            context.requestProfilePermission();
            eventSender.sendEvent(new ScrollMsgListToBottomEvent());
        }

        @Override
        public void onGalleryClick() {
            if (toUserId.equals("group")) {
                MassMessagePageMonitor.obtainMonitor().Pic();
            }else {
                PrivateChatPageMonitor.obtainMonitor().PicPrivateChatPage();
            }
            context.requestWriteStorage();
            eventSender.sendEvent(new ScrollMsgListToBottomEvent());
        }

        @Override
        public void onSwitchClick() {
            bottomPanel.showGallery(true);
        }
        @Override
        public void onCall(){
            PrivateChatPageMonitor.obtainMonitor().CallPrivateChatPage();
            call();
        }

    }
    private void call() {
        UserBean self = (UserBean) AccountSdk.getInstance().getLoginUser();
        // A call starts when the balance covers the partner's price or free time remains. For
        // example, a balance of 30 against a price of 50 still calls with free time 1, and goes to
        // recharge with free time 0.
        if (self.getBalance() >= mUserInfo.getHostInfo().getPrice()||self.getFreeTime()>0) {
            Intent intent = new Intent(context, VideoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("type", VideoActivity.TYPE_CALL);
            // The partner reaches VideoActivity as JSON of the UserBean from getUser, together
            // with type TYPE_CALL.
            bundle.putString("user", Convert.toJson(getUser()));
            intent.putExtras(bundle);
            context.startActivity(intent);
        }else{
            DialogUtil.showToReChange(context);
        }
    }
    private User getUser(){
        // Copies identity, description, age, sex, avatar and birthday from the loaded profile,
        // plus only the price from the host info. The numeric uid becomes the string user id
        // through concatenation.
        UserBean userBean = new UserBean();
        userBean.setUserId(mUserInfo.getUid() + "");
        userBean.setUserDesc(mUserInfo.getDesc());
        userBean.setNickName(mUserInfo.getNickName());
        userBean.setUserAge(mUserInfo.getAge());
        userBean.setSex(mUserInfo.getSex());
        userBean.setHeadPic(mUserInfo.getHeadPic());
        userBean.setBirthday(mUserInfo.getBirth());
        UserBean.HostAttribute hostAttribute = new UserBean.HostAttribute();
        hostAttribute.setPrice(mUserInfo.getHostInfo().getPrice());
        userBean.setHostAttribute(hostAttribute);
        return userBean;
    }
}
