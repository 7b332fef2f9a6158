/*
 * Bridges in-call chat between the RongCloud messaging service and the event bus, in both
 * directions. Outgoing text requests arrive as events, are wrapped into a message object and are
 * sent to the target user. Incoming command messages are filtered, de-duplicated by their msg_id
 * and turned into gift or text events on the sender. The receive listener is registered in the
 * constructor, and onDestroy is the only place it is unregistered. msgIds is the only state shared
 * between deliveries and holds a bounded history of recent ids.
 */
package com.mimelor.lolly.video.services;

import android.text.TextUtils;

import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.event.EventHandler;
import com.mimelor.lolly.event.EventSender;
import com.mimelor.lolly.monitor.VideoPageMonitor;
import com.mimelor.lolly.util.IntegerUtil;
import com.mimelor.lolly.util.JsonParserUtil;
import com.mimelor.lolly.util.LogUtils;
import com.mimelor.lolly.util.MessageBuildUtil;
import com.mimelor.lolly.video.event.RecGiftEvent;
import com.mimelor.lolly.video.event.RecTextMsgEvent;
import com.mimelor.lolly.video.event.SendTextMsgEvent;
import com.mimelor.lolly.video.jsonbean.RecGiftMsg;
import com.mimelor.lolly.video.jsonbean.RecVideoTextMsg;
import com.mimelor.rongcloud.BaseMessage;
import com.mimelor.rongcloud.RongCloudService;
import com.mimelor.rongcloud.listener.MessageReceiveAdapter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.CommandMessage;

import java.util.ArrayList;
import java.util.List;

public class VideoMsgService implements EventHandler {
    private EventSender eventSender;
    /**
     * Recent message ids in arrival order, oldest first, kept to at most 100 so that a
     * re-delivered command is handled only once.
     */
    private List<String> msgIds = new ArrayList<>();

    public VideoMsgService(EventSender eventSender) {
        this.eventSender = eventSender;
        // Field initializers run before the constructor body, so the listener is already built
        // here. Messages can arrive as soon as this line runs.
        RongCloudService.getRongCloudService().registerMessageReceiveListener(iMessageReceiveListener);
    }

    public void onDestroy() {
        // Unregisters before dropping the reference, because the same object must be passed to
        // remove it.
        RongCloudService.getRongCloudService().unRegisterMessageReceiveListener(iMessageReceiveListener);
        if (iMessageReceiveListener != null) {
            iMessageReceiveListener = null;
        }
    }

    @Override
    public void handleEvent(EventFactory.FissionEvent event) {
        switch (event.getEventId()) {
            case EventFactory.Video.EVENT_SEND_MSG_TEXT:
                handleSendMsgEvent((SendTextMsgEvent) event);
                break;
        }
    }

    private void handleSendMsgEvent(SendTextMsgEvent event) {
        // The monitor counts the send before it happens, whatever the outcome. The caller's
        // callback receives the actual send result.
        VideoPageMonitor.obtainMonitor().SendMessageVideoPage();
        BaseMessage baseMessage = MessageBuildUtil.buildVideoTextMsgObject(event.textMsg);
        RongCloudService.getRongCloudService().sendMessage(event.toUid, baseMessage, event.callback);
    }

    /**
     * Called for every incoming message. Only messages named "RC:CmdMsg" whose content is a
     * CommandMessage are handled; all others return without effect.
     */
    public MessageReceiveAdapter iMessageReceiveListener = new MessageReceiveAdapter() {
        @Override
        public void notify(Message message) {
            if (message == null) {return;}
            if ("RC:CmdMsg".equals(message.getObjectName())) {
                MessageContent messageContent = message.getContent();
                if ((messageContent != null) && (messageContent instanceof CommandMessage)) {
                    CommandMessage commandMessage = (CommandMessage) messageContent;
                    LogUtils.i("tag_rong_cloud", "receive message" +
                           " uid:" + message.getUId()+
                           ",targetId:" + message.getTargetId() +
                           ",objectName:" + message.getObjectName() +
                           ",senderUserId:" + message.getSenderUserId() +
                           ",messageId:" + message.getMessageId() +
                           ",sendTime:" + message.getSentTime() +
                           ",receivedTime:" + message.getReceivedTime() +
                           ",name:" + commandMessage.getName() +
                           ",data:" + commandMessage.getData());

                    // The command data must be a JSON object, because getAsJsonObject throws for
                    // any other JSON shape.
                    JsonObject jsonObject = new JsonParser().parse(commandMessage.getData()).getAsJsonObject();
                    if (jsonObject.get("msg_id") != null) {
                        String msgId = jsonObject.get("msg_id").getAsString();
                        LogUtils.i("MessageReceipt", "receive message:" + msgId);
                        // Messages with a missing or empty msg_id skip de-duplication and are
                        // always processed.
                        if (!TextUtils.isEmpty(msgId)) {
                            if (msgIds.contains(msgId)) {
                                LogUtils.i("MessageReceipt", "duplicated message:" + msgId + " exit handle");
                                return;
                            } else {
                                msgIds.add(msgId);
                                // The check runs after the add, so the list briefly reaches 101
                                // and the oldest id is dropped. After 100 distinct ids, the 101st
                                // evicts the first, and a later redelivery of that first id would
                                // be handled again.
                                if (msgIds.size() > 100) {
                                    LogUtils.i("MessageReceipt", "message id history is full");
                                    msgIds.remove(0);
                                }
                            }
                        }
                    }

                    // The command name holds a numeric command id; names matching no case below are
                    // dropped once their id is recorded.
                    int commandId = IntegerUtil.format(commandMessage.getName());
                    switch (commandId) {
                        case 100005: // 礼物消息
                            // Only a non-null bean produces an event; a null result is dropped
                            // without notice.
                            RecGiftMsg recGiftMsg = JsonParserUtil.getBean(commandMessage.getData(), RecGiftMsg.class);
                            if (recGiftMsg != null) {
                                RecGiftEvent giftEvent = new RecGiftEvent(recGiftMsg);
                                eventSender.sendEvent(giftEvent);
                            }
                            break;
                        case 110001:
                            RecVideoTextMsg recTextMsg = JsonParserUtil.getBean(commandMessage.getData(), RecVideoTextMsg.class);
                            if (recTextMsg != null) {
                                // Only the textMsg field of the parsed message travels on the
                                // event.
                                RecTextMsgEvent textMsgEvent = new RecTextMsgEvent(recTextMsg.textMsg);
                                eventSender.sendEvent(textMsgEvent);
                            }
                    }
                }
            }
        }
    };
}
