/*
 * Builds the chat pane and the gift view for the peer user named in the activity's "user" intent
 * extra, then routes bus events to them. Keyboard show and hide events resize the message pane.
 * Received gifts and successfully sent gifts are added to the gift view, and a gift-list response
 * opens the gift popup. Incoming text and the one-minute recharge prompt become new chat messages.
 * onDestroy releases both views.
 */
package com.mimelor.lolly.video;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.zenlenix.account.bean.User;
import com.mimelor.lolly.R;
import com.mimelor.lolly.base.events.KeyboardShowEvent;
import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.event.EventHandler;
import com.mimelor.lolly.event.EventSender;
import com.mimelor.lolly.util.LogUtils;
import com.mimelor.lolly.util.ToastUtils;
import com.mimelor.lolly.video.event.RecGiftEvent;
import com.mimelor.lolly.video.event.RecTextMsgEvent;
import com.mimelor.lolly.video.event.ResponseGiftListEvent;
import com.mimelor.lolly.video.event.SendGiftResultEvent;
import com.mimelor.lolly.video.jsonbean.GiftBean;
import com.mimelor.lolly.video.jsonbean.RecVideoTextMsg;
import com.mimelor.lolly.video.views.VideoGiftView;
import com.mimelor.lolly.video.views.VideoMsgView;

/**
 * 管理聊天和礼物View的类， 绑定 VideoMsgView，VideoGiftView
 */
public class ChatAndGiftPresenter implements EventHandler {
    private static final String TAG = "ChatAndGiftPresenter";
    //要通话的人的 用户 ID
    public static final String TO_USER_ID = "toUid";

    private VideoMsgView videoMsgView;

    private VideoGiftView videoGiftView;


    private Activity context;

    /**
     * The intent must carry the peer as User JSON under "user". Without it, parseObject yields
     * null and the next lines throw.
     */
    public ChatAndGiftPresenter(Activity context, EventSender eventSender) {
        this.context = context;

        User mUser = JSONObject.parseObject(context.getIntent().getStringExtra("user"), User.class);
        //初始化 聊天框
        videoMsgView = new VideoMsgView(context, eventSender, mUser.getUserId());
        //初始化 礼物框
        videoGiftView = new VideoGiftView(context, eventSender,  mUser.getUserId());
    }

    @Override
    public void handleEvent(EventFactory.FissionEvent event) {
        // Each case must match the id the event class reports; unknown ids are ignored.
        switch (event.getEventId()) {
            // The keyboard height is passed to the pane, and the hide case passes 0.
            case EventFactory.Base.EVENT_KEYBOARD_SHOW: {
                //弹出键盘
                KeyboardShowEvent keyboardShowEvent = (KeyboardShowEvent) event;
                videoMsgView.showMessagePane(keyboardShowEvent.getKeyboardHeight());
            }
            break;
            case EventFactory.Base.EVENT_KEYBOARD_HIDE: {
                //隐藏键盘
                videoMsgView.showMessagePane(0);
            }
            break;
            case EventFactory.Video.EVENT_REC_MSG_GIFT: {
                //接受到对方发的礼物的事件
                LogUtils.e(TAG, "接收到一条礼物 - " + ((RecGiftEvent) event).recGiftMsg.toString());
                // Copies the received gift's id, picture and resource into a GiftBean, the same
                // type a successful send passes to addGitToView.
                videoGiftView.addGitToView(new GiftBean(((RecGiftEvent) event).recGiftMsg.getGiftId(), ((RecGiftEvent) event).recGiftMsg.getGiftPic(), ((RecGiftEvent) event).recGiftMsg.getGiftRes()));
            }
            break;
            case EventFactory.Video.EVENT_SEND_GIFT_RESULT: {
                //送礼物的结果
                setToGiftResult((SendGiftResultEvent) event);
            }
            break;
            case EventFactory.Video.EVENT_RESPONSE_GIFT_LIST: {
                //弹出礼物弹框
                videoGiftView.setToGiftToPop((ResponseGiftListEvent) event);
            }
            break;
            case EventFactory.Video.EVENT_REC_MSG_TEXT: {
                //处理接收到到消息，添加到RecyclerView上
                handleInsertMsgEvent((RecTextMsgEvent) event);
            }
            break;
            // The recharge prompt is not sent by the other side. A local RecTextMsgEvent of type
            // FAST_RECHARGE is built so it goes through the same insert path as received text.
            case EventFactory.Video.EVENT_ONE_MIN_RECHARGE: {
                //插入快速充值提示
                handleInsertMsgEvent(new RecTextMsgEvent(context.getString(R.string.charge_continue), RecTextMsgEvent.FAST_RECHARGE));
            }
            break;
        }
    }

    /**
     * 送礼物返回的结果，成功与否
     */
    private void setToGiftResult(SendGiftResultEvent event) {
        // Only code 0 counts as success and adds the gift to the view. Any other code shows a
        // toast and displays no gift.
        if (event.getCode() == 0) {
            LogUtils.e(TAG, "送礼成功 - " + event.getSendGiftBean().getGiftRes());
            videoGiftView.addGitToView(event.getSendGiftBean());
        } else {
            LogUtils.e(TAG, "送礼失败");
            ToastUtils.toast(R.string.send_fail);
        }
    }

    /**
     * 处理接收到到消息，添加到RecyclerView上
     */
    private void handleInsertMsgEvent(RecTextMsgEvent event) {
        RecVideoTextMsg msg = new RecVideoTextMsg();
        LogUtils.e(TAG, "接收到来融云的信息 -- " + msg);
        msg.textMsg = event.textMsg;
        // Every message inserted here, including the local recharge prompt, is marked as coming
        // from the other party.
        msg.isFromOther = true;
        // isFastRecharge is set only for the FAST_RECHARGE type; other types keep the field's
        // default.
        if (event.type == RecTextMsgEvent.FAST_RECHARGE) {
            msg.isFastRecharge = true;
        }
        videoMsgView.addNewMsg(msg);
    }


    /**
     * VideoActivity calls this from its own onDestroy.
     */
    public void onDestroy() {
        videoMsgView.onDestory();
        videoGiftView.onDestory();
    }
}
