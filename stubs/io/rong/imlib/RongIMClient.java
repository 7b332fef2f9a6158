/*
 * Stand-in for the IM vendor SDK's RongIMClient, written for this project. It works in memory and
 * is not the vendor's code.
 *
 * Token rule: a token is "user:<userId>" (tokenOf(userId) builds one). A null token, a token
 * without that prefix, or an empty user id or one containing whitespace is answered with
 * ConnectCallback.onTokenIncorrect().
 *
 * Storage: for every user that has connected, the client keeps the conversations and their
 * messages (ids are unique within the process, in arrival order). Whether a message is kept
 * depends on its type's @MessageTag flag: bit 1 = kept in history, bit 2 = a received message
 * counts as unread. Locally inserted messages are always kept. A text draft is kept per
 * conversation, apart from its messages.
 *
 * Far side: what the IM server would deliver (a relayed chat message, an incoming call, a
 * command) is passed in through the one entry point
 *     deliverReceivedMessage(String toUserId, String senderUserId,
 *                            Conversation.ConversationType type, String targetId, MessageContent content)
 * The content is encoded and decoded again through its registered type, stored as a received
 * message and handed to the receive listener. Messages for a user who is not connected are kept
 * (only types with flag bit 1) and handed over when that user connects.
 * Messages the app sends with sendMessage are handed to the observer set with
 * setSentMessageObserver (if any), as the server would receive them.
 *
 * Callbacks and listeners are called on the main Looper.
 */
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.CommandMessage;
import io.rong.message.TextMessage;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class RongIMClient {

    private static final String TAG = "RongIMClient";

    public static final String TOKEN_PREFIX = "user:";

    private static final int FLAG_PERSISTED = 1;
    private static final int FLAG_COUNTED = 2;

    private static final RongIMClient INSTANCE = new RongIMClient();
    private static final Object LOCK = new Object();

    private static final Map<String, Class<? extends MessageContent>> messageTypes = new HashMap<>();
    private static final Map<String, UserStore> stores = new HashMap<>();

    private static Context appContext;
    private static String appKey;
    private static String naviServer;
    private static String fileServer;
    private static String statisticDomain;
    private static ConnectionStatusListener connectionStatusListener;
    private static OnReceiveMessageListener receiveMessageListener;
    private static SentMessageObserver sentMessageObserver;
    private static String currentUserId;
    private static ConnectionStatusListener.ConnectionStatus status =
            ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    private static int lastMessageId = 0;

    static {
        messageTypes.put("RC:TxtMsg", TextMessage.class);
        messageTypes.put("RC:CmdMsg", CommandMessage.class);
    }

    private RongIMClient() {
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    // ---------------------------------------------------------------- callback types

    public enum ErrorCode {
        /**
         * These names and numbers are this stub's own. The SDK's ErrorCode lists many more codes,
         * most with other values.
         */
        UNKNOWN(-1, "unknown error"),
        NOT_INITIALIZED(1, "init has not been called"),
        NOT_CONNECTED(2, "no user is connected"),
        INVALID_PARAMETER(3, "invalid parameter"),
        MESSAGE_NOT_FOUND(4, "no message with this id"),
        UNKNOWN_MESSAGE_TYPE(5, "the content class has no @MessageTag");

        private final int value;
        private final String message;

        ErrorCode(int value, String message) {
            this.value = value;
            this.message = message;
        }

        public int getValue() {
            return value;
        }

        public String getMessage() {
            return message;
        }
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    /**
     * onSuccess gets the connected user id.
     */
    public abstract static class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public interface ConnectionStatusListener {

        void onChanged(ConnectionStatus connectionStatus);

        enum ConnectionStatus {
            /**
             * This stub only ever sets CONNECTING, CONNECTED, TOKEN_INCORRECT and DISCONNECTED.
             * The SDK also reports lost network, a sign-in on another device, a bad server and a
             * blocked user.
             */
            NETWORK_UNAVAILABLE(-1, "network unavailable"),
            CONNECTED(0, "connected"),
            CONNECTING(1, "connecting"),
            DISCONNECTED(2, "disconnected"),
            KICKED_OFFLINE_BY_OTHER_CLIENT(3, "signed in on another device"),
            TOKEN_INCORRECT(4, "token incorrect"),
            SERVER_INVALID(5, "server invalid"),
            CONN_USER_BLOCKED(6, "user blocked");

            private final int value;
            private final String message;

            ConnectionStatus(int value, String message) {
                this.value = value;
                this.message = message;
            }

            public int getValue() {
                return value;
            }

            public String getMessage() {
                return message;
            }
        }
    }

    public interface OnReceiveMessageListener {
        /**
         * @param left how many more messages of the same batch follow (0 for a live message)
         */
        boolean onReceived(Message message, int left);
    }

    /**
     * Stand-in only: sees every message the app sends, as the IM server would.
     * Called on the sending thread, after the message is stored.
     */
    public interface SentMessageObserver {
        void onMessageSent(Message message);
    }

    // ---------------------------------------------------------------- setup

    public static void setServerInfo(String naviServer, String fileServer) {
        // These are only stored in this stub and never read. The SDK sends its connection and file
        // traffic to these servers.
        synchronized (LOCK) {
            RongIMClient.naviServer = naviServer;
            RongIMClient.fileServer = fileServer;
        }
    }

    public static void setStatisticDomain(String domain) {
        synchronized (LOCK) {
            // This is only stored in this stub and never read.
            statisticDomain = domain;
        }
    }

    public static void init(Context context, String appKey) {
        if (context == null || appKey == null || appKey.isEmpty()) {
            throw new IllegalArgumentException("context and app key are required");
        }
        synchronized (LOCK) {
            Context app = context.getApplicationContext();
            appContext = app != null ? app : context;
            RongIMClient.appKey = appKey;
        }
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        synchronized (LOCK) {
            connectionStatusListener = listener;
        }
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        synchronized (LOCK) {
            receiveMessageListener = listener;
        }
    }

    public static void setSentMessageObserver(SentMessageObserver observer) {
        synchronized (LOCK) {
            sentMessageObserver = observer;
        }
    }

    /**
     * Makes a custom content type decodable. The class needs @MessageTag and a public
     * constructor taking the byte[] of its encode().
     */
    public static void registerMessageType(Class<? extends MessageContent> type)
            throws AnnotationNotFoundException {
        if (type == null) {
            throw new IllegalArgumentException("type is null");
        }
        MessageTag tag = type.getAnnotation(MessageTag.class);
        if (tag == null) {
            throw new AnnotationNotFoundException(type.getName() + " has no @MessageTag");
        }
        synchronized (LOCK) {
            messageTypes.put(tag.value(), type);
        }
    }

    // ---------------------------------------------------------------- connection

    /**
     * Builds the token that connect() accepts for this user.
     */
    public static String tokenOf(String userId) {
        return TOKEN_PREFIX + userId;
    }

    public static void connect(String token, final ConnectCallback callback) {
        final String userId = userIdOf(token);
        final List<Message> pending;
        synchronized (LOCK) {
            if (appContext == null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onError(ErrorCode.NOT_INITIALIZED);
                        }
                    }
                });
                return;
            }
            if (userId == null) {
                currentUserId = null;
                setStatus(ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT);
                setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onTokenIncorrect();
                        }
                    }
                });
                return;
            }
            setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTING);
            currentUserId = userId;
            setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
            UserStore store = storeOf(userId);
            pending = new ArrayList<>(store.pending);
            store.pending.clear();
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(userId);
                }
            }
        });
        for (int i = 0; i < pending.size(); i++) {
            postReceived(pending.get(i), pending.size() - 1 - i);
        }
    }

    public void logout() {
        // In this stub, logout is the same as disconnect. In the SDK, logout also stops push
        // notifications, while disconnect keeps them.
        disconnect();
    }

    /**
     * The user's conversations stay in memory and are there again on the next connect.
     */
    public void disconnect() {
        synchronized (LOCK) {
            if (currentUserId != null) {
                currentUserId = null;
                setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
            }
        }
    }

    // ---------------------------------------------------------------- sending and storing

    /**
     * Stores the message as sent by the connected user (when its type is kept in history) and
     * passes it on to the SentMessageObserver. pushContent and pushData are not used.
     */
    public void sendMessage(final Message message, String pushContent, String pushData,
                            final IRongCallback.ISendMessageCallback callback) {
        if (message == null || message.getContent() == null || message.getTargetId() == null
                || message.getConversationType() == null) {
            postSendError(callback, message, ErrorCode.INVALID_PARAMETER);
            return;
        }
        MessageContent content = message.getContent();
        String objectName = objectNameOf(content.getClass());
        if (objectName == null) {
            postSendError(callback, message, ErrorCode.UNKNOWN_MESSAGE_TYPE);
            return;
        }
        final Message attached;
        final Message sent;
        final Message forServer;
        final SentMessageObserver observer;
        synchronized (LOCK) {
            if (currentUserId == null) {
                message.setSentStatus(Message.SentStatus.FAILED);
                postSendError(callback, copyOf(message), ErrorCode.NOT_CONNECTED);
                return;
            }
            long now = System.currentTimeMillis();
            message.setMessageId(++lastMessageId);
            message.setUId(UUID.randomUUID().toString());
            message.setSenderUserId(currentUserId);
            message.setMessageDirection(Message.MessageDirection.SEND);
            message.setObjectName(objectName);
            message.setSentTime(now);
            message.setSentStatus(Message.SentStatus.SENDING);
            attached = copyOf(message);
            message.setSentStatus(Message.SentStatus.SENT);
            if ((flagOf(content.getClass()) & FLAG_PERSISTED) != 0) {
                storeOf(currentUserId).add(copyOf(message), false);
            }
            sent = copyOf(message);
            forServer = copyOf(message);
            observer = sentMessageObserver;
        }
        if (callback != null) {
            // Here both callbacks run in one task posted at once. In the SDK, onSuccess comes only
            // after the server has acknowledged the message.
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onAttached(attached);
                    callback.onSuccess(sent);
                }
            });
        }
        if (observer != null) {
            observer.onMessageSent(forServer);
        }
    }

    /**
     * Stores a message locally only. A null senderUserId or the connected user's id makes it an
     * outgoing message (status SENT); any other sender makes it a received one.
     */
    public void insertMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                              MessageContent content, long sentTime, final ResultCallback<Message> callback) {
        if (type == null || targetId == null || content == null) {
            postError(callback, ErrorCode.INVALID_PARAMETER);
            return;
        }
        String objectName = objectNameOf(content.getClass());
        if (objectName == null) {
            postError(callback, ErrorCode.UNKNOWN_MESSAGE_TYPE);
            return;
        }
        final Message result;
        synchronized (LOCK) {
            if (currentUserId == null) {
                postError(callback, ErrorCode.NOT_CONNECTED);
                return;
            }
            boolean outgoing = senderUserId == null || senderUserId.equals(currentUserId);
            Message message = Message.obtain(targetId, type, content);
            message.setMessageId(++lastMessageId);
            message.setObjectName(objectName);
            message.setSenderUserId(outgoing ? currentUserId : senderUserId);
            message.setMessageDirection(outgoing ? Message.MessageDirection.SEND : Message.MessageDirection.RECEIVE);
            message.setSentStatus(outgoing ? Message.SentStatus.SENT : Message.SentStatus.RECEIVED);
            message.setSentTime(sentTime);
            if (!outgoing) {
                message.setReceivedTime(System.currentTimeMillis());
            }
            storeOf(currentUserId).add(message, false);
            result = copyOf(message);
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        });
    }

    /**
     * @return false when no user is connected or the connected user has no such message
     */
    public boolean setMessageSentStatus(int messageId, Message.SentStatus sentStatus) {
        synchronized (LOCK) {
            Message message = findMessage(messageId);
            if (message == null || sentStatus == null) {
                return false;
            }
            message.setSentStatus(sentStatus);
            return true;
        }
    }

    public void setMessageExtra(int messageId, String extra, final ResultCallback<Boolean> callback) {
        synchronized (LOCK) {
            if (currentUserId == null) {
                postError(callback, ErrorCode.NOT_CONNECTED);
                return;
            }
            Message message = findMessage(messageId);
            if (message == null) {
                postError(callback, ErrorCode.MESSAGE_NOT_FOUND);
                return;
            }
            message.setExtra(extra);
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(Boolean.TRUE);
                }
            }
        });
    }

    /**
     * Answers true when every id was found (and removed), false when some were not.
     */
    public void deleteMessages(int[] messageIds, final ResultCallback<Boolean> callback) {
        final boolean allFound;
        synchronized (LOCK) {
            if (currentUserId == null) {
                postError(callback, ErrorCode.NOT_CONNECTED);
                return;
            }
            if (messageIds == null || messageIds.length == 0) {
                postError(callback, ErrorCode.INVALID_PARAMETER);
                return;
            }
            UserStore store = storeOf(currentUserId);
            boolean found = true;
            for (int id : messageIds) {
                found &= store.remove(id);
            }
            allFound = found;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(allFound);
                }
            }
        });
    }

    // ---------------------------------------------------------------- conversation state

    /**
     * Removes the conversation with all its messages and its unread count; answers true.
     */
    public void clearMessages(Conversation.ConversationType type, String targetId,
                              ResultCallback<Boolean> callback) {
        synchronized (LOCK) {
            if (!checkConversation(type, targetId, callback)) {
                return;
            }
            storeOf(currentUserId).conversations.remove(keyOf(type, targetId));
        }
        postResult(callback, Boolean.TRUE);
    }

    public void getUnreadCount(Conversation.ConversationType type, String targetId,
                               ResultCallback<Integer> callback) {
        int unread;
        synchronized (LOCK) {
            if (!checkConversation(type, targetId, callback)) {
                return;
            }
            ConversationRecord record = storeOf(currentUserId).conversations.get(keyOf(type, targetId));
            unread = record == null ? 0 : record.unread;
        }
        postResult(callback, unread);
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId,
                                          ResultCallback<Boolean> callback) {
        synchronized (LOCK) {
            if (!checkConversation(type, targetId, callback)) {
                return;
            }
            ConversationRecord record = storeOf(currentUserId).conversations.get(keyOf(type, targetId));
            if (record != null) {
                record.unread = 0;
            }
        }
        postResult(callback, Boolean.TRUE);
    }

    /**
     * The draft is kept apart from the messages, so it outlives clearMessages; an empty content
     * removes it.
     */
    public void saveTextMessageDraft(Conversation.ConversationType type, String targetId, String content,
                                     ResultCallback<Boolean> callback) {
        synchronized (LOCK) {
            if (!checkConversation(type, targetId, callback)) {
                return;
            }
            Map<String, String> drafts = storeOf(currentUserId).drafts;
            if (content == null || content.isEmpty()) {
                drafts.remove(keyOf(type, targetId));
            } else {
                drafts.put(keyOf(type, targetId), content);
            }
        }
        postResult(callback, Boolean.TRUE);
    }

    public void clearTextMessageDraft(Conversation.ConversationType type, String targetId,
                                      ResultCallback<Boolean> callback) {
        saveTextMessageDraft(type, targetId, null, callback);
    }

    /**
     * Answers null when the conversation has no draft.
     */
    public void getTextMessageDraft(Conversation.ConversationType type, String targetId,
                                    ResultCallback<String> callback) {
        String draft;
        synchronized (LOCK) {
            if (!checkConversation(type, targetId, callback)) {
                return;
            }
            draft = storeOf(currentUserId).drafts.get(keyOf(type, targetId));
        }
        postResult(callback, draft);
    }

    // ---------------------------------------------------------------- reading

    /**
     * Up to count messages of the conversation that are older than oldestMessageId (any id of 0
     * or less means "from the newest"), newest first. Null when no user is connected or an
     * argument is invalid.
     */
    public List<Message> getHistoryMessages(Conversation.ConversationType type, String targetId,
                                            int oldestMessageId, int count) {
        if (type == null || targetId == null) {
            return null;
        }
        synchronized (LOCK) {
            if (currentUserId == null) {
                return null;
            }
            List<Message> result = new ArrayList<>();
            ConversationRecord record = storeOf(currentUserId).conversations.get(keyOf(type, targetId));
            if (record == null || count <= 0) {
                return result;
            }
            Map<Integer, Message> older = oldestMessageId > 0
                    ? record.messages.headMap(oldestMessageId, false).descendingMap()
                    : record.messages.descendingMap();
            for (Message message : older.values()) {
                if (result.size() >= count) {
                    break;
                }
                result.add(copyOf(message));
            }
            return result;
        }
    }

    public void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId,
                                   int count, final ResultCallback<List<Message>> callback) {
        boolean connected;
        synchronized (LOCK) {
            connected = currentUserId != null;
        }
        if (!connected) {
            postError(callback, ErrorCode.NOT_CONNECTED);
            return;
        }
        final List<Message> result = getHistoryMessages(type, targetId, oldestMessageId, count);
        if (result == null) {
            postError(callback, ErrorCode.INVALID_PARAMETER);
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        });
    }

    /**
     * The connected user's conversations of the given types (all types when none are given),
     * the one with the newest message first.
     */
    public void getConversationList(final ResultCallback<List<Conversation>> callback,
                                    Conversation.ConversationType... types) {
        final List<Conversation> result = new ArrayList<>();
        synchronized (LOCK) {
            if (currentUserId == null) {
                postError(callback, ErrorCode.NOT_CONNECTED);
                return;
            }
            for (ConversationRecord record : storeOf(currentUserId).conversations.values()) {
                if (!typeWanted(record.type, types) || record.messages.isEmpty()) {
                    continue;
                }
                Conversation conversation = new Conversation();
                conversation.setConversationType(record.type);
                conversation.setTargetId(record.targetId);
                conversation.setLatestMessage(copyOf(record.messages.lastEntry().getValue()));
                conversation.setUnreadMessageCount(record.unread);
                conversation.setDraft(storeOf(currentUserId).drafts.get(keyOf(record.type, record.targetId)));
                result.add(conversation);
            }
        }
        Collections.sort(result, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                int byTime = Long.compare(b.getSentTime(), a.getSentTime());
                return byTime != 0 ? byTime : Integer.compare(b.getLatestMessageId(), a.getLatestMessageId());
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        });
    }

    // ---------------------------------------------------------------- far side entry point

    /**
     * The IM server delivering a message to a user of this app (stand-in only).
     *
     * @param toUserId     the receiving user; null means the user connected now
     * @param senderUserId who sent it
     * @param type         conversation type (PRIVATE for one-to-one chats, calls and commands)
     * @param targetId     the conversation, as seen by the receiver; null means senderUserId
     *                     (the usual value for PRIVATE)
     * @param content      the content; its class must carry @MessageTag
     * @return the stored received message, or null when it was dropped (no receiver, or a type
     * without flag bit 1 for a user who is not connected)
     */
    public static Message deliverReceivedMessage(String toUserId, String senderUserId,
                                                 Conversation.ConversationType type, String targetId,
                                                 MessageContent content) {
        if (senderUserId == null || type == null || content == null) {
            throw new IllegalArgumentException("senderUserId, type and content are required");
        }
        String objectName = objectNameOf(content.getClass());
        if (objectName == null) {
            throw new IllegalArgumentException(content.getClass().getName() + " has no @MessageTag");
        }
        int flag = flagOf(content.getClass());
        MessageContent decoded = decode(objectName, content.encode());
        final Message delivered;
        synchronized (LOCK) {
            String receiver = toUserId != null ? toUserId : currentUserId;
            if (receiver == null) {
                return null;
            }
            boolean online = receiver.equals(currentUserId);
            if (!online && (flag & FLAG_PERSISTED) == 0) {
                return null;
            }
            long now = System.currentTimeMillis();
            Message message = new Message();
            message.setConversationType(type);
            message.setTargetId(targetId != null ? targetId : senderUserId);
            message.setMessageId(++lastMessageId);
            message.setUId(UUID.randomUUID().toString());
            message.setSenderUserId(senderUserId);
            message.setMessageDirection(Message.MessageDirection.RECEIVE);
            message.setSentStatus(Message.SentStatus.RECEIVED);
            message.setObjectName(objectName);
            message.setContent(decoded);
            message.setSentTime(now);
            message.setReceivedTime(now);
            UserStore store = storeOf(receiver);
            if ((flag & FLAG_PERSISTED) != 0) {
                store.add(message, (flag & FLAG_COUNTED) != 0);
            }
            delivered = copyOf(message);
            if (!online) {
                store.pending.add(copyOf(message));
                return delivered;
            }
        }
        postReceived(copyOf(delivered), 0);
        return delivered;
    }

    // ---------------------------------------------------------------- internals

    private static class ConversationRecord {
        final Conversation.ConversationType type;
        final String targetId;
        final TreeMap<Integer, Message> messages = new TreeMap<>();
        int unread;

        ConversationRecord(Conversation.ConversationType type, String targetId) {
            this.type = type;
            this.targetId = targetId;
        }
    }

    private static class UserStore {
        final Map<String, ConversationRecord> conversations = new LinkedHashMap<>();
        final List<Message> pending = new ArrayList<>();
        final Map<String, String> drafts = new HashMap<>();

        void add(Message message, boolean countUnread) {
            String key = keyOf(message.getConversationType(), message.getTargetId());
            ConversationRecord record = conversations.get(key);
            if (record == null) {
                record = new ConversationRecord(message.getConversationType(), message.getTargetId());
                conversations.put(key, record);
            }
            record.messages.put(message.getMessageId(), message);
            if (countUnread) {
                record.unread++;
            }
        }

        Message find(int messageId) {
            for (ConversationRecord record : conversations.values()) {
                Message message = record.messages.get(messageId);
                if (message != null) {
                    return message;
                }
            }
            return null;
        }

        boolean remove(int messageId) {
            Iterator<ConversationRecord> it = conversations.values().iterator();
            while (it.hasNext()) {
                ConversationRecord record = it.next();
                if (record.messages.remove(messageId) != null) {
                    if (record.messages.isEmpty()) {
                        it.remove();
                    }
                    return true;
                }
            }
            return false;
        }
    }

    private static String userIdOf(String token) {
        if (token == null || !token.startsWith(TOKEN_PREFIX)) {
            return null;
        }
        String id = token.substring(TOKEN_PREFIX.length());
        if (id.isEmpty()) {
            return null;
        }
        for (int i = 0; i < id.length(); i++) {
            if (Character.isWhitespace(id.charAt(i))) {
                return null;
            }
        }
        return id;
    }

    private static String keyOf(Conversation.ConversationType type, String targetId) {
        return type.name() + ":" + targetId;
    }

    private static UserStore storeOf(String userId) {
        UserStore store = stores.get(userId);
        if (store == null) {
            store = new UserStore();
            stores.put(userId, store);
        }
        return store;
    }

    /** Posts the error and answers false when no user is connected or an argument is missing; call with LOCK held. */
    private static boolean checkConversation(Conversation.ConversationType type, String targetId,
                                             ResultCallback<?> callback) {
        if (currentUserId == null) {
            postError(callback, ErrorCode.NOT_CONNECTED);
            return false;
        }
        if (type == null || targetId == null) {
            postError(callback, ErrorCode.INVALID_PARAMETER);
            return false;
        }
        return true;
    }

    /** The connected user's stored message; call with LOCK held. */
    private static Message findMessage(int messageId) {
        return currentUserId == null ? null : storeOf(currentUserId).find(messageId);
    }

    private static String objectNameOf(Class<?> type) {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        return tag == null ? null : tag.value();
    }

    private static int flagOf(Class<?> type) {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        return tag == null ? 0 : tag.flag();
    }

    /**
     * Rebuilds a content from its wire form through the registered type; null when the type is
     * not registered or cannot be rebuilt.
     */
    private static MessageContent decode(String objectName, byte[] data) {
        Class<? extends MessageContent> type;
        synchronized (LOCK) {
            type = messageTypes.get(objectName);
        }
        if (type == null) {
            Log.w(TAG, "message type not registered: " + objectName);
            return null;
        }
        try {
            Constructor<? extends MessageContent> constructor = type.getDeclaredConstructor(byte[].class);
            constructor.setAccessible(true);
            return constructor.newInstance((Object) (data == null ? new byte[0] : data));
        } catch (Exception e) {
            Log.w(TAG, "cannot decode " + objectName + ": " + e);
            return null;
        }
    }

    private static boolean typeWanted(Conversation.ConversationType type, Conversation.ConversationType[] types) {
        if (types == null || types.length == 0) {
            return true;
        }
        for (Conversation.ConversationType wanted : types) {
            if (wanted == type) {
                return true;
            }
        }
        return false;
    }

    private static Message copyOf(Message m) {
        Message c = new Message();
        c.setConversationType(m.getConversationType());
        c.setTargetId(m.getTargetId());
        c.setMessageId(m.getMessageId());
        c.setUId(m.getUId());
        c.setMessageDirection(m.getMessageDirection());
        c.setSenderUserId(m.getSenderUserId());
        c.setSentStatus(m.getSentStatus());
        c.setSentTime(m.getSentTime());
        c.setReceivedTime(m.getReceivedTime());
        c.setObjectName(m.getObjectName());
        c.setContent(m.getContent());
        c.setExtra(m.getExtra());
        return c;
    }

    /** Call with LOCK held; the listener is told on the main Looper. */
    private static void setStatus(final ConnectionStatusListener.ConnectionStatus newStatus) {
        if (status == newStatus) {
            return;
        }
        status = newStatus;
        post(new Runnable() {
            @Override
            public void run() {
                ConnectionStatusListener listener;
                synchronized (LOCK) {
                    listener = connectionStatusListener;
                }
                if (listener != null) {
                    listener.onChanged(newStatus);
                }
            }
        });
    }

    private static void postReceived(final Message message, final int left) {
        post(new Runnable() {
            @Override
            public void run() {
                OnReceiveMessageListener listener;
                synchronized (LOCK) {
                    listener = receiveMessageListener;
                }
                if (listener != null) {
                    listener.onReceived(message, left);
                }
            }
        });
    }

    private static void postError(final ResultCallback<?> callback, final ErrorCode errorCode) {
        if (callback == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onError(errorCode);
            }
        });
    }

    private static <T> void postResult(final ResultCallback<T> callback, final T result) {
        if (callback == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    private static void postSendError(final IRongCallback.ISendMessageCallback callback, final Message message,
                                      final ErrorCode errorCode) {
        if (callback == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onError(message, errorCode);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
