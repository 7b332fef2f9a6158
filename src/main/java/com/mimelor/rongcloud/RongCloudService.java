/*
 * Wraps RongIMClient behind one shared instance. initRongCloudSDK must run first: it sets server
 * info, initialises the SDK, registers the custom message types and installs two SDK listeners.
 * The connection listener records connectState, which connect() reads to decide whether to start a
 * connection, and maps each SDK status to the app's ISocketConnectStatusListener. The receive
 * listener hands each incoming message to a single background thread, which passes it to every
 * registered IMessageReceiveListener. The other methods are thin calls on private conversations
 * (send, insert, history, delete, extras) that turn SDK callbacks into the app's own callback
 * interfaces.
 */
package com.mimelor.rongcloud;

import android.content.Context;

import com.mimelor.rongcloud.custommessage.CallMessage;
import com.mimelor.rongcloud.custommessage.PurchaseMessage;
import com.mimelor.rongcloud.custommessage.SystemMessage;
import com.mimelor.rongcloud.custommessage.im.PhotoMessage;
import com.mimelor.rongcloud.listener.IGetHistoryMessageCallback;
import com.mimelor.rongcloud.listener.IInsertMsgCallback;
import com.mimelor.rongcloud.listener.IMessageReceiveListener;
import com.mimelor.rongcloud.listener.ISendMessageCallback;
import com.mimelor.rongcloud.listener.ISocketConnectStatusListener;
import com.mimelor.rongcloud.listener.IUpdateMessageCallback;

import io.rong.imlib.AnnotationNotFoundException;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.CommandMessage;
import io.rong.push.RongPushClient;
import io.rong.push.common.RongException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 用于封装融云即时通讯API,封装融云核心功能和对外提供接口
 * */
public class RongCloudService {

    /**
     * The shared instance, created lazily by getRongCloudService. The constructor is private, so
     * that method is the only way to obtain an instance.
     */
    private static RongCloudService rongCloudService;
    private RongCloudService(){
    }
    /**
     * Receive listeners in registration order. A thread-safe queue lets the worker thread iterate
     * it while other threads add or remove listeners.
     */
    private LinkedBlockingQueue<IMessageReceiveListener> receiveListeners = new LinkedBlockingQueue<>();
    /**
     * Uses one worker thread, so listeners get incoming messages one at a time, in the order the
     * SDK reported them.
     */
    private ExecutorService threadPool = Executors.newSingleThreadExecutor();
    /**
     * Holds extra message types. initRongCloudSDK registers them after its four built-in types, so
     * a type added after init is not registered unless init runs again.
     */
    private List<Class<? extends MessageContent>> messageTypes = new ArrayList<>();


    /**
     * 获取RongCloudService实例 采用 DCL double-check-locking(DCL)，既保证了多线程下安全的操作，又能保证性能
     * */
    public static RongCloudService getRongCloudService(){
        if (rongCloudService == null) {
            synchronized (RongCloudService.class) {
                if (rongCloudService == null) {
                    rongCloudService = new RongCloudService();
                }
            }
        }
        return rongCloudService;
    }

    /**
     * Call this before initRongCloudSDK so the type is part of the registration loop.
     */
    public void registerCustomMessageType(Class<? extends MessageContent> messageType){
        messageTypes.add(messageType);
    }

    /**
     * 初始化融云SDK
     */
    public void initRongCloudSDK(Context application, String rongCloudKey, String naviServer, String fileServer, String
            rongStatisticDomain, final ISocketConnectStatusListener statusListener){
        try {
            // A failed FCM push registration is caught and logged, and SDK setup goes on without
            // it.
            RongPushClient.registerFCM(application);
        } catch (RongException e) {
            LogUtils.e("tag_rong_cloud", "RongPushClient registerFCM:"+e.getMessage() );
        }
        RongIMClient.setServerInfo(naviServer, fileServer);
        RongIMClient.setStatisticDomain(rongStatisticDomain);
        try {
            // A failed init is caught and logged, and the listener and type registration below
            // still run.
            RongIMClient.init(application, rongCloudKey);
        } catch (Exception e) {
            LogUtils.e("tag_rong_cloud", "RongIMClient init:"+e.getMessage());
        }

        // 连接状态映射为对外的状态码
        RongIMClient.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {
            @Override
            public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {

                LogUtils.e("tag_rong_cloud", "connectionStatus:" + connectionStatus.getValue() + "," + connectionStatus
                        .getMessage());

                // Stores the SDK enum ordinal, not getValue(), because connect() compares against
                // ordinals. A status with no branch below still updates this field but reaches no
                // app listener.
                connectState = connectionStatus.ordinal();
                // The branches match by getValue() and forward the app's own enum. For example, an
                // SDK CONNECTED status becomes ConnectStatus.CONNECTED.
                if (connectionStatus.getValue() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONN_USER_BLOCKED.getValue()) {
                    statusListener.onChanged(ISocketConnectStatusListener.ConnectStatus.CONN_USER_BLOCKED);
                } else if (connectionStatus.getValue() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED.getValue()) {

                    statusListener.onChanged(ISocketConnectStatusListener.ConnectStatus.CONNECTED);
                } else if (connectionStatus.getValue() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTING.getValue()) {

                    statusListener.onChanged(ISocketConnectStatusListener.ConnectStatus.CONNECTING);
                } else if (connectionStatus.getValue() == RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED.getValue()) {

                    statusListener.onChanged(ISocketConnectStatusListener.ConnectStatus.DISCONNECTED);
                } else if (connectionStatus.getValue() == RongIMClient.ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT.getValue()) {
                    statusListener.onChanged(ISocketConnectStatusListener.ConnectStatus.TOKEN_INCORRECT);
                } else if (connectionStatus.getValue() == RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT.getValue()) {

                    statusListener.onChanged(ISocketConnectStatusListener.ConnectStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
                } else if (connectionStatus.getValue() == RongIMClient.ConnectionStatusListener.ConnectionStatus.SERVER_INVALID.getValue()) {

                    statusListener.onChanged(ISocketConnectStatusListener.ConnectStatus.SERVER_INVALID);
                } else if (connectionStatus.getValue() == ConnectionStatus.NETWORK_UNAVAILABLE.getValue()) {

                    statusListener.onChanged(ISocketConnectStatusListener.ConnectStatus.NETWORK_UNAVAILABLE);
                }
            }
        });

        //注册自定义消息类型
        try {
            RongIMClient.registerMessageType(CallMessage.class);
            RongIMClient.registerMessageType(PhotoMessage.class);
            RongIMClient.registerMessageType(PurchaseMessage.class);
            RongIMClient.registerMessageType(SystemMessage.class);
            // These are the types added through registerCustomMessageType. All registrations share
            // one try, so an AnnotationNotFoundException from any type skips every registration
            // after it.
            for(Class<? extends MessageContent> messageType : messageTypes){
                RongIMClient.registerMessageType(messageType);
            }
        } catch (AnnotationNotFoundException e) {
            LogUtils.e("tag_rong_cloud", "register message type error:" + e.getMessage());
        }

        //设置接收消息事件监听，在线程池中分发给已注册的接收监听
        RongIMClient.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(final Message message, int i) {
                LogUtils.i("tag_rong_cloud", "receive message uid:" + message.getUId() + ",targetId:" + message.getTargetId() + ",objectName:"
                        + message.getObjectName() + ",senderUserId:" + message.getSenderUserId() + ",messageId:" + message
                        .getMessageId() + ",sendTime:" + message.getSentTime() + ",receivedTime:" + message.getReceivedTime() + ",i:" + i);

                // Runs the dispatch on the single worker so this SDK callback returns at once. The
                // final message is captured by the runnable.
                threadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        for(IMessageReceiveListener listener : receiveListeners){
                            if(listener != null){
                                listener.notify(message);
                            }
                        }
                    }
                });
                return false;
            }
        });
    }

    /**
     * Last status the SDK listener reported, as an enum ordinal, starting at DISCONNECTED. It is
     * public, and connect() reads it. logout() and disconnect() change it only through the status
     * the SDK then reports.
     */
    public int connectState = RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED.ordinal();


    /**
     * 用于连接融云，仅在未连接或被其他端踢下线时发起连接
     */
    public void connect(final String token, final RongConnectListener listener){
        // Connects only from DISCONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT, TOKEN_INCORRECT,
        // NETWORK_UNAVAILABLE or SERVER_INVALID. In any other state the call does nothing and the
        // listener is never called.
        if(connectState == RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED.ordinal()
                || connectState == RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT.ordinal()
                || connectState == RongIMClient.ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT.ordinal()
                || connectState == RongIMClient.ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE.ordinal()
                || connectState == RongIMClient.ConnectionStatusListener.ConnectionStatus.SERVER_INVALID.ordinal()){
            // Each SDK outcome goes to the optional listener first and is then logged.
            RongIMClient.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {
                    if(listener != null){
                        listener.onTokenIncorrect();
                    }

                    LogUtils.e("tag_rong_cloud", "connect... token incorrect!");
                }

                @Override
                public void onSuccess(String userid) {
                    if(listener != null){
                        listener.onSuccess(userid);
                    }

                    LogUtils.e("tag_rong_cloud", "connect... connected!userid:" + userid);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    if(listener != null){
                        listener.onFail(errorCode);
                    }
                    LogUtils.e("tag_rong_cloud", "connect... error!errorCode:" + errorCode);
                }
            });
        }
    }

    /**
     * 私聊内容发送
     * @param targetId
     * @param baseMessage
     * @param iSendMessageCallback
     */
    public void sendMessage(final String targetId, final BaseMessage baseMessage, final ISendMessageCallback iSendMessageCallback){
        // Wraps the payload as an SDK CommandMessage: the name is the decimal command id and the
        // data is the JSON text. getInformation() must not be null, or this line throws a
        // NullPointerException.
        CommandMessage commandMessage = CommandMessage.obtain(baseMessage.getCommandIdStr(), baseMessage.getInformation().toString());
        // The message always goes to a private conversation with targetId.
        Message myMessage = Message.obtain(targetId, Conversation.ConversationType.PRIVATE, commandMessage);

        // No push content or push data is passed, and onAttached is ignored. The outcome goes to
        // iSendMessageCallback, which must not be null, with the original targetId and
        // baseMessage.
        RongIMClient.getInstance().sendMessage(myMessage, null, null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {

            }

            @Override
            public void onSuccess(Message message) {
                iSendMessageCallback.onSuccess(targetId, baseMessage);
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                iSendMessageCallback.onError(targetId, baseMessage, errorCode.getValue());
            }
        });
    }

    /**
     * 插入一条私聊消息
     * */
    public void insertMessage(String targetId, MessageContent messageContent, final IInsertMsgCallback iInsertMsgCallback){
        // Stores the content in the private conversation with targetId, stamped with the device's
        // current time. On success the callback gets the new local message id. On error it gets
        // onFailed with no code, which appears only in the log.
        RongIMClient.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, targetId,
                null, messageContent, System.currentTimeMillis(), new RongIMClient.ResultCallback<Message>() {
            @Override
            public void onSuccess(Message message) {
                LogUtils.e("tag_rong_cloud", "insertMessage...mid:" + message.getMessageId());
                iInsertMsgCallback.onSuccess(message.getMessageId());
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                LogUtils.e("tag_rong_cloud", "insertMessage...code:" + errorCode.getValue() + "," + errorCode.getMessage());
                iInsertMsgCallback.onFailed();
            }
        });
    }

    /**
     * 融云消息状态更改处理
     * @param messageId
     * @param sentStatus
     */
    public void setMessageStatus(int messageId, SentStatus sentStatus){
        // Turns the wrapper's SentStatus into the SDK value. For example, STATE_FAILED becomes
        // Message.SentStatus.FAILED.
        RongIMClient.getInstance().setMessageSentStatus(messageId, sentStatus.getValue());
    }


    /**
     * 同步获取历史消息记录
     * */
    public List<Message> getHistoryMessages(String targetId, int startId, int count){
        // Returns the SDK's list directly to the caller, with startId and count passed through
        // unchanged.
        return RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, targetId, startId, count);
    }

    /**
     * 获取历史消息记录
     * @param targetId
     * @param startId
     * @param count
     */
    public void getHistoryMessages(String targetId, int startId, int count, final IGetHistoryMessageCallback callback){
        // Results and error codes go to the callback when one is given. A null callback drops
        // them.
        RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, targetId, startId, count, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                if(callback != null){
                    callback.onSuccess(messages);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if(callback != null){
                    callback.onError(errorCode.getValue());
                }
            }
        });
    }

    /**
     * 删除一条记录
     * */
    public void deleteMessage(int mid){
        // Deletes one message by its local id. Both success and failure are ignored, so callers
        // get no signal either way.
        RongIMClient.getInstance().deleteMessages(new int[]{mid}, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {

            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
    }

    /**
     * 获取所有的个人聊天历史记录
     * */
    public void getAllPrivateChatMessage(RongIMClient.ResultCallback<List<Conversation>> resultCallback) {
        // Asks only for private conversations and passes the caller's SDK callback through
        // unchanged.
        RongIMClient.getInstance().getConversationList(resultCallback, Conversation.ConversationType.PRIVATE);
    }


    /**
     * 更新某条消息的扩展辅助字段，例如描述信息
     * @param mid
     * @param extra
     */
    public void setMessageExtra(int mid, String extra){
        // A null callback means the result of the update is discarded.
        setMessageExtra(mid, extra, null);
    }

    /**
     * 更新某条消息的扩展辅助字段，例如描述信息
     * @param mid
     * @param extra
     * @param callback
     */
    public void setMessageExtra(int mid, String extra, final IUpdateMessageCallback callback){
        RongIMClient.getInstance().setMessageExtra(mid, extra, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                if(callback != null){
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if(callback != null){
                    callback.onError(errorCode.getValue());
                }
            }
        });
    }

    /**
     * 融云服务注销
     * */
    public void logout() {
        RongIMClient.getInstance().logout();
    }

    /**
     * 融云服务端断开连接
     * */
    public void disconnect() {
        RongIMClient.getInstance().disconnect();
    }


    /**
     * 注册消息接收监听
     * @param iMessageReceiveListener
     */
    public void registerMessageReceiveListener(IMessageReceiveListener iMessageReceiveListener){
        // The same listener added twice is notified twice per message, and each unRegister call
        // removes one occurrence. A null listener makes add throw a NullPointerException.
        receiveListeners.add(iMessageReceiveListener);
    }

    /**
     * 取消消息接收监听
     * @param iMessageReceiveListener
     */
    public void unRegisterMessageReceiveListener(IMessageReceiveListener iMessageReceiveListener){
        receiveListeners.remove(iMessageReceiveListener);
    }


    //消息发送状态
    public enum SentStatus {
        /**
         * Maps each wrapper state to the SDK Message.SentStatus that setMessageStatus passes to
         * setMessageSentStatus.
         */
        STATE_SENDING(Message.SentStatus.SENDING), STATE_SUCCESS(Message.SentStatus.SENT), STATE_FAILED(Message
                .SentStatus.FAILED);

        private Message.SentStatus value;
        SentStatus(Message.SentStatus value){
            this.value = value;
        }

        Message.SentStatus getValue() {
            return value;
        }
    }

    //融云连接监听
    public interface RongConnectListener {
        /**
         * Receives the SDK ErrorCode when connect fails. A bad token arrives through
         * onTokenIncorrect instead.
         */
        void onFail(RongIMClient.ErrorCode errorCode);

        void onSuccess(String userId);

        void onTokenIncorrect();
    }




}
