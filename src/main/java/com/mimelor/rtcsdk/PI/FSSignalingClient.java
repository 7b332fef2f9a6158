/*
 * Relays signaling text for the media engine in both directions. Outgoing text goes out as an HTTP
 * POST to the send URL, with room id, target uid and text as form parameters. Incoming command
 * messages arrive through the registered receive listener, are filtered on the handler's thread
 * and handed back to the engine's onMessageInput. connect must be called before any message is
 * received, and disconnect stops delivery; sending works without either.
 */
package com.mimelor.rtcsdk.PI;

import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.mimelor.rongcloud.LogUtils;
import com.mimelor.rongcloud.RongCloudService;
import com.mimelor.rongcloud.listener.IMessageReceiveListener;
import com.mimelor.rtcsdk.IntegerUtil;
import com.mimelor.rtcsdk.logs.MessageLog;
import com.mimelor.sdk.net.HttpManager;
import com.mimelor.sdk.net.callback.CallBackEx;
import com.mimelor.sdk.net.model.BaseResponse;
import com.mimelor.sdk.net.model.HttpResponse;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.CommandMessage;

import java.util.ArrayList;
import java.util.List;

public class FSSignalingClient implements IMessageReceiveListener {

    /**
     * Command name that marks a signaling message; command messages whose parsed name differs are
     * logged once and otherwise ignored.
     */
    private static final int MESSAGE_ID_CLIENT_CMD = 100007;

    private String mUid;
    private PIiRoomMediaEngine mPeer;
    private String mSendUrl;
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that
     * constructs this client; every receive step after the type check runs there.
     */
    private Handler handler = new Handler();
    /**
     * Recent msg_id values, oldest first, used to drop redelivered messages; it is only read or
     * changed inside the posted runnable, so only on the handler's thread.
     */
    private List<String> msgIds = new ArrayList<String>();

    public FSSignalingClient(String uid, PIiRoomMediaEngine peer, String sendUrl) {
        this.mUid = uid;
        this.mPeer = peer;
        this.mSendUrl = sendUrl;
    }

    public void connect() {
        RongCloudService.getRongCloudService().registerMessageReceiveListener(this);
    }

    public void disconnect() {
        RongCloudService.getRongCloudService().unRegisterMessageReceiveListener(this);
    }

    /**
     * The outcome is only logged by the callbacks below; nothing is reported to the caller or
     * retried.
     */
    public void sendMessage(long roomid, String receiverUid, String message) {

        LogUtils.v("FSSignalingClient",
                "sendMessage roomid:" + roomid + ", receiverUid:" + receiverUid + ", message:" + message);
        HttpManager.post(mSendUrl)
                .params("cid", roomid)
                .params("tid", receiverUid)
                .params("msg", message)
                .execute(new CallBackEx<BaseResponse<String>>() {
                    @Override
                    public void exception(HttpResponse<BaseResponse<String>> httpResponse) {
                        LogUtils.v("FSSignalingClient", "sendMessage fail:");
                    }

                    @Override
                    public void failed(HttpResponse<BaseResponse<String>> httpResponse, int code) {
                        LogUtils.v("FSSignalingClient", "sendMessage fail:" + code);
                    }

                    @Override
                    public void success(BaseResponse<String> stringBaseResponse) {
                        LogUtils.v("FSSignalingClient", "sendMessage success:" + stringBaseResponse.code);
                    }
                });
    }

    @Override
    public void notify(Message message) {
        if (message == null) {
            return;
        }
        MessageContent msg = message.getContent();
        if (msg == null)
            return;
        if (msg instanceof CommandMessage) {
            final CommandMessage commandMessage = (CommandMessage) msg;
            LogUtils.v("FSSignalingClient", "receive message:" + commandMessage.getName());

            // Everything below runs later on the handler's thread, not inside the listener call
            // itself.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (IntegerUtil.format(commandMessage.getName()) ==
                            MESSAGE_ID_CLIENT_CMD) {
                        LogUtils.v("FSSignalingClient", "receive message:" + commandMessage.getData());
                        JSONObject data;
                        // Malformed JSON is logged and the message dropped; a null parse result is
                        // dropped as well.
                        try {
                            data = JSONObject.parseObject(commandMessage.getData());
                        } catch (Exception e) {
                            LogUtils.v("FSSignalingClient", "invalid message data");
                            return;
                        }
                        if (data == null) {
                            return;
                        }
                        String from = message.getSenderUserId();
                        int roomid = data.getIntValue("cid");
                        String to = data.getString("tid");
                        String msgText = data.getString("msg");
                        String msgId = data.getString("msg_id");

                        LogUtils.i("MessageReceipt", "receive message:" + msgId);
                        // Messages without msg_id skip deduplication entirely. Ids are recorded
                        // before the sender and target checks below, so ids of messages dropped
                        // there still take a history slot.
                        if (!TextUtils.isEmpty(msgId)) {
                            if (msgIds.contains(msgId)) {
                                LogUtils.i("MessageReceipt", "duplicated message:" + msgId + " exit handle");
                                return;
                            } else {
                                msgIds.add(msgId);
                                // Caps the history at 100 ids: adding the 101st makes the size
                                // 101, and removing index 0 drops the oldest to get back to 100.
                                if (msgIds.size() > 100) {
                                    LogUtils.i("MessageReceipt", "message id history is full");
                                    msgIds.remove(0);
                                }
                            }
                        }

                        LogUtils.v("FSSignalingClient",
                                "receive message:" + commandMessage.getData() + " uid=" + mUid +
                                        ", from=" + from + " , to=" + to);
                        // Echoes of this client's own messages are ignored.
                        if (TextUtils.equals(from, mUid)) {
                            return;
                        }
                        // Accepted targets are this uid, an empty or missing tid, or "0"; a tid of
                        // "0" passes for any receiver, while a tid naming another uid is dropped.
                        if (!TextUtils.equals(to, mUid) &&
                                !TextUtils.isEmpty(to) &&
                                !TextUtils.equals(to, "0")) {
                            return;
                        }
                        // Only the msg field is forwarded, and the message is written to the
                        // message log only when an engine is present.
                        if (mPeer != null) {
                            LogUtils.v("FSSignalingClient",
                                    "mPeer.onMessageInput message:" + commandMessage.getData());
                            mPeer.onMessageInput(msgText);
                            MessageLog.getInstance().writeMessage(message);
                        }
                    }
                }
            });
        }
    }
}
