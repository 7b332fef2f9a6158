package com.mimelor.lolly;

import com.mimelor.lolly.home.jsonbean.RongWebUIMessageBean;
import com.mimelor.rongcloud.custommessage.PurchaseMessage;
import com.mimelor.rongcloud.custommessage.im.PhotoMessage;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 会话管理：融云私聊会话列表、草稿、未读数，以及会话列表界面的刷新通知
 */
public class RongConversationManager {

    /**
     * RongWebUIMessageBean.charMessageState: 0 normal, 1 sending, 2 failed, 3 draft
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_SENDING = 1;
    private static final int STATE_FAILED = 2;
    private static final int STATE_DRAFT = 3;
    /**
     * RongWebUIMessageBean.charMessageType: 0 text, 1 photo, 2 photo unlocked
     */
    private static final int TYPE_TEXT = 0;
    private static final int TYPE_PHOTO = 1;
    private static final int TYPE_PURCHASE = 2;

    private static final Conversation.ConversationType TYPE = Conversation.ConversationType.PRIVATE;

    private static RongConversationManager instance;

    private final List<RefreshUiListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * targetId -> {nickname, head pic}
     */
    private final Map<String, String[]> userInfos = new HashMap<>();

    public static synchronized RongConversationManager getInstance() {
        if (instance == null) {
            instance = new RongConversationManager();
        }
        return instance;
    }

    private RongConversationManager() {
    }

    public void register(RefreshUiListener listener) {
        listeners.add(listener);
    }

    public void unregister(RefreshUiListener listener) {
        listeners.remove(listener);
    }

    public void refreshUi() {
        for (RefreshUiListener listener : listeners) {
            listener.refresh();
        }
    }

    /**
     * Caches a user's nickname and head pic, so the list rows of that target carry them.
     */
    public synchronized void setUserInfo(String targetId, String nickName, String headPic) {
        userInfos.put(targetId, new String[]{nickName, headPic});
    }

    /**
     * All private conversations, newest first, as an ArrayList.
     */
    public void getAllRongConversition(final ConversitionListListener listener) {
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                ArrayList<RongWebUIMessageBean> list = new ArrayList<>();
                for (Conversation conversation : conversations) {
                    list.add(toBean(conversation));
                }
                listener.success(list);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                listener.fail(errorCode);
            }
        }, TYPE);
    }

    public void deleteTargetMessage(String targetId, final DelelteTargetMessageListener listener) {
        RongIMClient.getInstance().clearMessages(TYPE, targetId, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean success) {
                listener.delete(success);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                listener.delete(false);
            }
        });
    }

    /**
     * Answers null when there is no draft or it can't be read.
     */
    public void getDraftMessage(String targetId, final DraftMessageListener listener) {
        RongIMClient.getInstance().getTextMessageDraft(TYPE, targetId, new RongIMClient.ResultCallback<String>() {
            @Override
            public void onSuccess(String draft) {
                listener.getDraft(draft);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                listener.getDraft(null);
            }
        });
    }

    public void saveDraft(String targetId, String draft) {
        RongIMClient.getInstance().saveTextMessageDraft(TYPE, targetId, draft, null);
    }

    public void clearDraft(String targetId) {
        RongIMClient.getInstance().clearTextMessageDraft(TYPE, targetId, null);
    }

    /**
     * Marks every message of the conversation read.
     */
    public void clearTargetMessageUnState(String targetId) {
        RongIMClient.getInstance().clearMessagesUnreadStatus(TYPE, targetId, null);
    }

    /**
     * Answers 0 when the count can't be read.
     */
    public void getTargetUnreadCount(String targetId, final UnReadCountListener listener) {
        RongIMClient.getInstance().getUnreadCount(TYPE, targetId, new RongIMClient.ResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer count) {
                listener.unreadCount(count);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                listener.unreadCount(0);
            }
        });
    }

    private synchronized RongWebUIMessageBean toBean(Conversation conversation) {
        RongWebUIMessageBean bean = new RongWebUIMessageBean();
        bean.setCharTargeId(conversation.getTargetId());
        bean.setChatTime(conversation.getSentTime());
        bean.setCharUnReadCount(conversation.getUnreadMessageCount());
        String[] userInfo = userInfos.get(conversation.getTargetId());
        if (userInfo != null) {
            bean.setCharUserName(userInfo[0]);
            bean.setCharUserHead(userInfo[1]);
        }
        Message latest = conversation.getLatestMessage();
        MessageContent content = latest.getContent();
        if (content instanceof PhotoMessage) {
            bean.setCharMessageType(TYPE_PHOTO);
        } else if (content instanceof PurchaseMessage) {
            bean.setCharMessageType(TYPE_PURCHASE);
        } else {
            bean.setCharMessageType(TYPE_TEXT);
            if (content instanceof TextMessage) {
                bean.setCharMessageExtra(((TextMessage) content).getContent());
            }
        }
        if (conversation.getDraft() != null) {
            bean.setCharMessageState(STATE_DRAFT);
            bean.setCharMessageType(TYPE_TEXT);
            bean.setCharMessageExtra(conversation.getDraft());
        } else if (latest.getSentStatus() == Message.SentStatus.FAILED) {
            bean.setCharMessageState(STATE_FAILED);
        } else if (latest.getSentStatus() == Message.SentStatus.SENDING) {
            bean.setCharMessageState(STATE_SENDING);
        } else {
            bean.setCharMessageState(STATE_NORMAL);
        }
        return bean;
    }

    public interface RefreshUiListener {
        void refresh();
    }

    public interface ConversitionListListener {
        void success(List<RongWebUIMessageBean> list);

        void fail(RongIMClient.ErrorCode code);
    }

    public interface DelelteTargetMessageListener {
        void delete(boolean issucess);
    }

    public interface DraftMessageListener {
        void getDraft(String draft);
    }

    public interface UnReadCountListener {
        void unreadCount(int count);
    }
}
