/*
 * Wraps a call-signalling protocol. Outgoing actions (dial, cancel, answer, reject, hang up,
 * keep-alive) are HTTP GETs to URLs looked up by key in the map given to the constructor, each
 * carrying the logged-in user's key as "token", and each reports its outcome through its own
 * RequestCallBack. Incoming events arrive as IM messages through notify, which decodes them on the
 * handler's thread and forwards them to the one SignalingChannelListener set with setListener.
 * Command messages that carry a "msg_id" are acknowledged with a POST to the receipt URL and
 * de-duplicated against the last 100 ids seen. The listener must be set before messages arrive,
 * because notify drops everything while it is null.
 */
package com.mimelor.rtcsdk;

import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.zenlenix.account.AccountSdk;
import com.zenlenix.account.bean.User;
import com.mimelor.rongcloud.LogUtils;
import com.mimelor.rongcloud.custommessage.CallMessage;
import com.mimelor.rongcloud.listener.IMessageReceiveListener;
import com.mimelor.rtcsdk.agora.AgoraMediaEngine;
import com.mimelor.rtcsdk.bean.AccountChangeItem;
import com.mimelor.rtcsdk.logs.MessageLog;
import com.mimelor.sdk.net.Convert;
import com.mimelor.sdk.net.HttpManager;
import com.mimelor.sdk.net.callback.CallBackEx;
import com.mimelor.sdk.net.model.BaseResponse;
import com.mimelor.sdk.net.model.HttpResponse;
import com.mimelor.sdk.net.request.GetRequest;
import com.mimelor.sdk.net.request.PostRequest;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.CommandMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SignalingChannel implements iSignalingChannel, IMessageReceiveListener {

    /**
     * Command ids are compared with the integer form of a CommandMessage name; each call-control
     * id is this base plus an offset, e.g. hang-up is 100000 + 1 = 100001.
     */
    private static final int PREFIX_VIDEO_MESSAGE_ID = 100000;
    private static final int MESSAGE_ID_HANGUP = PREFIX_VIDEO_MESSAGE_ID + 1;
    private static final int MESSAGE_ID_ANSWER = PREFIX_VIDEO_MESSAGE_ID + 2;
    private static final int MESSAGE_ID_REJECT = PREFIX_VIDEO_MESSAGE_ID + 3;
    private static final int MESSAGE_ID_DIAL = PREFIX_VIDEO_MESSAGE_ID + 4;
    private static final int MESSAGE_ID_CANCEL = PREFIX_VIDEO_MESSAGE_ID + 6;
    /**
     * Income and expense ids use a separate range: 200000 + 100001 = 300001 here and 300002 for
     * expenses.
     */
    private static final int MESSAGE_ID_INCOME = 200000 + 100001;// 收入
    private static final int MESSAGE_ID_EXPENSES = 200000 + 100002;//支出

    /**
     * Keys into the URL map passed to the constructor; each send method looks up its endpoint with
     * one of these, so a key missing from the map makes that lookup yield null.
     */
    private static final String NAV_KEY_CREATE = "con_create";
    private static final String NAV_KEY_CANCEL = "con_cancel";
    private static final String NAV_KEY_STOP = "con_stop";
    private static final String NAV_KEY_ACCEPT = "con_accept";
    private static final String NAV_KEY_REFUSE = "con_refuse";
    private static final String NAV_KEY_KEEP = "con_keep";
    /**
     * Endpoint used to acknowledge a received command message by its msg_id.
     */
    private static final String NAV_KEY_RECEIPT = "con_msg_receipt";//接收消息回执

    /**
     * new Handler() binds to the Looper of the thread that constructs this object, so the channel
     * must be created on a thread with a Looper, and every listener callback from notify runs on
     * that thread.
     */
    private Handler handler = new Handler();
    private Map<String, String> mUrls;
    /**
     * User subclass into which the "user" object of an incoming call message is deserialised
     * before onDialing.
     */
    private Class<? extends User> mUserType;

    private SignalingChannelListener listener;
    /**
     * Recently handled msg_id values, oldest first, kept to at most 100 entries by notify and used
     * to drop redelivered command messages.
     */
    private List<String> msgIds = new ArrayList<>();

    /**
     * urls must hold the endpoint keys above; type picks the concrete User class handed to
     * onDialing.
     */
    public SignalingChannel(Map<String, String> urls, Class<? extends User> type) {
        mUrls = urls;
        mUserType = type;
    }

    @Override
    public void setListener(SignalingChannelListener listener) {
        this.listener = listener;
    }

    /**
     * Read on every request to build the token parameter; when no user is logged in, the token is
     * sent as an empty string.
     */
    private AccountSdk userAccountSdk = AccountSdk.getInstance();

    /**
     * hid is sent together with the media SDK type. On code 0 the integer dataInfo is handed to
     * onSuccess as the communication id, whereas every other request reports 0 on success.
     */
    @Override
    public void sendDialRequest(int hid, final RequestCallBack callBack) {
        GetRequest request = HttpManager.get(mUrls.get(NAV_KEY_CREATE))
                .headers("Content-Type", "application/x-www-form-urlencoded")
                .params("hid", hid)
                .params("sdt", AgoraMediaEngine.SDK_TYPE)
                .params("token", userAccountSdk.isLogin() ? userAccountSdk.getLoginUser().getLoginKey() : "");
        request.execute(new CallBackEx<BaseResponse<Integer>>() {
            @Override
            public void success(BaseResponse<Integer> response) {
                // Code 0 means success; any other code goes to onError with the server's dataInfo
                // as the second argument.
                if (response.code == 0) {
                    int commId = response.dataInfo;
                    callBack.onSuccess(commId);
                } else {
                    callBack.onError(response.code, response.dataInfo);
                }
            }

            @Override
            public void exception(HttpResponse<BaseResponse<Integer>> response) {
                // The exception path has no usable response, so a fixed code of -1 with data 0 is
                // reported.
                callBack.onError(-1, 0);
            }

            @Override
            public void failed(HttpResponse<BaseResponse<Integer>> response, int code) {
                // failed passes the transport-level code and falls back to 0 as data when there is
                // no body or no dataInfo.
                callBack.onError(code, response.body() != null && response.body().dataInfo != null ? response.body().dataInfo : 0);
            }
        });
    }

    @Override
    public void sendCancelDialRequest(int hid, int cid, final RequestCallBack callBack) {
        GetRequest request = HttpManager.get(mUrls.get(NAV_KEY_CANCEL))
                .headers("Content-Type", "application/x-www-form-urlencoded")
                .params("hid", hid)
                .params("cid", cid)
                .params("token", userAccountSdk.isLogin() ? userAccountSdk.getLoginUser().getLoginKey() : "");
        request.execute(new CallBackEx<BaseResponse<Integer>>() {
            @Override
            public void success(BaseResponse<Integer> response) {
                if (response.code == 0) {
                    callBack.onSuccess(0);
                } else {
                    callBack.onError(response.code, response.dataInfo);
                }
            }

            @Override
            public void exception(HttpResponse<BaseResponse<Integer>> response) {
                callBack.onError(-1, 0);
            }

            @Override
            public void failed(HttpResponse<BaseResponse<Integer>> response, int code) {
                callBack.onError(code, response.body() != null && response.body().dataInfo != null ? response.body().dataInfo : 0);
            }
        });
    }

    /**
     * Identified by uid and cid; a success reaches onSuccess with 0.
     */
    @Override
    public void sendAnswerRequest(int uid, int cid, final RequestCallBack callBack) {
        GetRequest request = HttpManager.get(mUrls.get(NAV_KEY_ACCEPT))
                .headers("Content-Type", "application/x-www-form-urlencoded")
                .params("uid", uid)
                .params("cid", cid)
                .params("token", userAccountSdk.isLogin() ? userAccountSdk.getLoginUser().getLoginKey() : "");
        request.execute(new CallBackEx<BaseResponse<Integer>>() {
            @Override
            public void success(BaseResponse<Integer> response) {
                if (response.code == 0) {
                    callBack.onSuccess(0);
                } else {
                    callBack.onError(response.code, response.dataInfo);
                }
            }

            @Override
            public void exception(HttpResponse<BaseResponse<Integer>> response) {
                callBack.onError(-1, 0);
            }

            @Override
            public void failed(HttpResponse<BaseResponse<Integer>> response, int code) {
                callBack.onError(code, response.body() != null && response.body().dataInfo != null ? response.body().dataInfo : 0);
            }
        });
    }

    /**
     * Same parameters and result mapping as the answer request, sent to the refuse endpoint.
     */
    @Override
    public void sendRejectRequest(int uid, int cid, final RequestCallBack callBack) {
        GetRequest request = HttpManager.get(mUrls.get(NAV_KEY_REFUSE))
                .headers("Content-Type", "application/x-www-form-urlencoded")
                .params("uid", uid)
                .params("cid", cid)
                .params("token", userAccountSdk.isLogin() ? userAccountSdk.getLoginUser().getLoginKey() : "");
        request.execute(new CallBackEx<BaseResponse<Integer>>() {
            @Override
            public void success(BaseResponse<Integer> response) {
                if (response.code == 0) {
                    callBack.onSuccess(0);
                } else {
                    callBack.onError(response.code, response.dataInfo);
                }
            }

            @Override
            public void exception(HttpResponse<BaseResponse<Integer>> response) {
                callBack.onError(-1, 0);
            }

            @Override
            public void failed(HttpResponse<BaseResponse<Integer>> response, int code) {
                callBack.onError(code, response.body() != null && response.body().dataInfo != null ? response.body().dataInfo : 0);
            }
        });
    }

    /**
     * Sends uid, hid and cid together; results map onto the callback as in the other requests.
     */
    @Override
    public void sendHangUpRequest(int uid, int hid, int cid, final RequestCallBack callBack) {
        GetRequest request = HttpManager.get(mUrls.get(NAV_KEY_STOP))
                .headers("Content-Type", "application/x-www-form-urlencoded")
                .params("uid", uid)
                .params("hid", hid)
                .params("cid", cid)
                .params("token", userAccountSdk.isLogin() ? userAccountSdk.getLoginUser().getLoginKey() : "");
        request.execute(new CallBackEx<BaseResponse<Integer>>() {
            @Override
            public void success(BaseResponse<Integer> response) {
                if (response.code == 0) {
                    callBack.onSuccess(0);
                } else {
                    callBack.onError(response.code, response.dataInfo);
                }
            }

            @Override
            public void exception(HttpResponse<BaseResponse<Integer>> response) {
                callBack.onError(-1, 0);
            }

            @Override
            public void failed(HttpResponse<BaseResponse<Integer>> response, int code) {
                callBack.onError(code, response.body() != null && response.body().dataInfo != null ? response.body().dataInfo : 0);
            }
        });
    }

    /**
     * Same parameters as hang-up, sent to the keep-alive endpoint.
     */
    @Override
    public void sendKeepAliveRequest(int uid, int hid, int cid, final RequestCallBack callBack) {
        GetRequest request = HttpManager.get(mUrls.get(NAV_KEY_KEEP))
                .headers("Content-Type", "application/x-www-form-urlencoded")
                .params("uid", uid)
                .params("hid", hid)
                .params("cid", cid)
                .params("token", userAccountSdk.isLogin() ? userAccountSdk.getLoginUser().getLoginKey() : "");
        request.execute(new CallBackEx<BaseResponse<Integer>>() {
            @Override
            public void success(BaseResponse<Integer> response) {
                if (response.code == 0) {
                    callBack.onSuccess(0);
                } else {
                    callBack.onError(response.code, response.dataInfo);
                }
            }

            // No callback is made here, so a caller waiting on a keep-alive gets neither onSuccess
            // nor onError in this case.
            @Override
            public void exception(HttpResponse<BaseResponse<Integer>> response) {

            }

            @Override
            public void failed(HttpResponse<BaseResponse<Integer>> response, int code) {
                callBack.onError(code, response.body() != null && response.body().dataInfo != null ? response.body().dataInfo : 0);
            }
        });
    }

    /**
     * Entry point for received IM messages. It does nothing when the listener, the message or its
     * content is null, and it handles only CommandMessage and CallMessage content; anything else
     * is ignored. Logging happens on the calling thread, while parsing and listener calls are
     * posted to the handler so that they run in order on its thread.
     */
    @Override
    public void notify(Message message) {
        if (listener != null) {
            if (message != null) {
                MessageContent messageContent = message.getContent();
                if (messageContent != null) {
                    if (messageContent instanceof CommandMessage) {
                        CommandMessage commandMessage = (CommandMessage) messageContent;
                        LogUtils.i("SignalingChannel",
                                "receive message uid:" + message.getUId() +
                                        ",targetId:" + message.getTargetId() +
                                        ",objectName:" + message.getObjectName() +
                                        ",senderUserId:" + message.getSenderUserId() +
                                        ",messageId:" + message.getMessageId() +
                                        ",sendTime:" + message.getSentTime() +
                                        ",receivedTime:" + message.getReceivedTime() +
                                        ",name:" + commandMessage.getName() +
                                        ",data:" + commandMessage.getData());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The command name is converted to an int for the switch below; a
                                // name that matches none of the MESSAGE_ID constants falls to
                                // default and has no effect beyond the receipt and id bookkeeping.
                                int commandId = IntegerUtil.format(commandMessage.getName());
                                JSONObject jsonObject;
                                try {
                                    // Data that fails to parse is logged and the message is
                                    // dropped before any receipt is sent; a null result is also
                                    // treated as nothing to handle.
                                    jsonObject = JSONObject.parseObject(commandMessage.getData());
                                } catch (Exception e) {
                                    LogUtils.e("SignalingChannel", "error:" + e.getMessage());
                                    return;
                                }
                                if (jsonObject == null) {
                                    return;
                                }

                                // getIntValue yields 0 when "cid" is absent, so such events reach
                                // the listener with cid 0.
                                int commId = jsonObject.getIntValue("cid");
                                String msgId = jsonObject.getString("msg_id");
                                LogUtils.i("MessageReceipt", "receive message:" + msgId);

                                // The receipt is sent before the duplicate check, so a redelivered
                                // message is acknowledged again but not dispatched again. Messages
                                // without a msg_id skip both the receipt and the de-duplication
                                // and are always dispatched.
                                if (!TextUtils.isEmpty(msgId)) {
                                    sendMessageReceipt(msgId);
                                    if (msgIds.contains(msgId)) {
                                        LogUtils.i("MessageReceipt", "duplicated message:" + msgId + " exit handle");
                                        return;
                                    }

                                    msgIds.add(msgId);
                                    // Once a 101st id is added, the oldest is removed, so the
                                    // history stays at 100 and an id older than that would be
                                    // handled a second time.
                                    if (msgIds.size() > 100) {
                                        LogUtils.i("MessageReceipt", "message id history is full");
                                        msgIds.remove(0);
                                    }
                                }
                                // 解析message json
                                switch (commandId) {
                                    case MESSAGE_ID_HANGUP:
                                        // "type" is forwarded as the hang-up cause and is 0 when
                                        // absent.
                                        int type = jsonObject.getIntValue("type");
                                        listener.onHangup(commId, type);
                                        // Each handled event is also written to MessageLog after
                                        // the listener returns.
                                        MessageLog.getInstance().writeMessage(message);
                                        break;
                                    case MESSAGE_ID_ANSWER:
                                        listener.onAnswer(commId);
                                        MessageLog.getInstance().writeMessage(message);
                                        break;
                                    case MESSAGE_ID_REJECT:
                                        listener.onRejected(commId);
                                        MessageLog.getInstance().writeMessage(message);
                                        break;
                                    case MESSAGE_ID_CANCEL:
                                        listener.onCancelled(commId);
                                        MessageLog.getInstance().writeMessage(message);
                                        break;
                                    case MESSAGE_ID_INCOME:
                                        LogUtils.e("CallManager", "已经开始回话 - cid income - " + commId);
                                        // For income and expense, the whole data JSON is mapped
                                        // onto AccountChangeItem, and the message's targetId is
                                        // passed along with cid.
                                        AccountChangeItem changeItemIn = Convert.fromJson(commandMessage.getData(), AccountChangeItem.class);
                                        listener.onIncome(commId, message.getTargetId(), changeItemIn);
                                        MessageLog.getInstance().writeMessage(message);
                                        break;
                                    case MESSAGE_ID_EXPENSES:
                                        LogUtils.e("CallManager", "已经开始回话 - cid expenses- " + commId);
                                        AccountChangeItem changeItemEx = Convert.fromJson(commandMessage.getData(), AccountChangeItem.class);
                                        listener.onExpenses(commId, message.getTargetId(), changeItemEx);
                                        MessageLog.getInstance().writeMessage(message);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                    } else if (messageContent instanceof CallMessage) {
                        LogUtils.v("PIiRoomMediaEngine", "call message");
                        CallMessage callMessage = (CallMessage) messageContent;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // "cid" and "user" are required fields here, while "sdt" is
                                // optional and defaults to "". The user object is serialised back
                                // to text and then deserialised into mUserType, so the listener
                                // receives the configured subclass.
                                JsonObject jsonObject = new JsonParser().parse(callMessage.getData()).getAsJsonObject();
                                int commId = jsonObject.get("cid").getAsInt();
                                String sdt = jsonObject.get("sdt") == null ? "" : jsonObject.get("sdt").getAsString();
                                User user = Convert.fromJson(jsonObject.get("user").getAsJsonObject().toString(), mUserType);
                                listener.onDialing(commId, user, sdt);
                                MessageLog.getInstance().writeMessage(message);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * The POST's outcome is only logged and never reaches the listener, so a failed receipt does
     * not stop the message from being handled.
     */
    private void sendMessageReceipt(String msgId) {
        LogUtils.i("MessageReceipt", "send message receipt");
        String url = mUrls.get(NAV_KEY_RECEIPT);
        PostRequest request = HttpManager.post(url)
                .params("msg_id", msgId);
        request.execute(new CallBackEx<BaseResponse<Object>>() {
            @Override
            public void success(BaseResponse<Object> response) {
                LogUtils.i("MessageReceipt", "send message receipt success code:" + response.code);
            }

            @Override
            public void exception(HttpResponse<BaseResponse<Object>> response) {
                LogUtils.i("MessageReceipt", "send message receipt exception");
            }

            @Override
            public void failed(HttpResponse<BaseResponse<Object>> response, int code) {
                LogUtils.i("MessageReceipt", "send message receipt failed:" + code);
            }
        });
    }
}
