/*
 * Drives RongConversationManager against the IM client running inside Robolectric. connect
 * initialises and connects the client, messages are delivered as if received, and conversations,
 * unread counts and drafts are read back through the manager's listeners. Every answer arrives as
 * a callback posted to the main looper, so each helper calls idle before reading what its listener
 * stored; without it the map, count or draft would still hold its start value. The manager is the
 * shared instance from getInstance, and each test connects under its own user id.
 */
package com.mimelor.lolly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.mimelor.lolly.home.jsonbean.RongWebUIMessageBean;
import com.mimelor.rongcloud.custommessage.im.PhotoMessage;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RongConversationManagerTest {

    private final RongConversationManager manager = RongConversationManager.getInstance();

    private void connect(String userId) throws Exception {
        RongIMClient.init(RuntimeEnvironment.getApplication(), "key");
        // PhotoMessage is registered before the connect so the client knows that message type when
        // photo messages are delivered.
        RongIMClient.registerMessageType(PhotoMessage.class);
        RongIMClient.connect(RongIMClient.tokenOf(userId), null);
        idle();
    }

    private static void idle() {
        // Runs every task queued on the main looper, including the listener callbacks posted by
        // the client and the manager.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Map<String, RongWebUIMessageBean> conversations() {
        // Rows keyed by target id; a second row for the same id would replace the first.
        final Map<String, RongWebUIMessageBean> rows = new HashMap<>();
        manager.getAllRongConversition(new RongConversationManager.ConversitionListListener() {
            @Override
            public void success(List<RongWebUIMessageBean> list) {
                for (RongWebUIMessageBean bean : list) {
                    rows.put(bean.getCharTargeId(), bean);
                }
            }

            @Override
            public void fail(RongIMClient.ErrorCode code) {
                // A failed list becomes an AssertionError thrown while idle runs the callback,
                // which ends the test.
                throw new AssertionError(code);
            }
        });
        idle();
        return rows;
    }

    private int unread(String targetId) {
        // Starts at -1 so a listener that never ran is told apart from a real count of zero.
        final int[] count = {-1};
        manager.getTargetUnreadCount(targetId, new RongConversationManager.UnReadCountListener() {
            @Override
            public void unreadCount(int c) {
                count[0] = c;
            }
        });
        idle();
        return count[0];
    }

    /**
     * Each private conversation becomes one list row: last text or photo, unread count, cached
     * user info, and a saved draft shown as state 3.
     */
    @Test
    public void conversationsBecomeRowsWithTypeUnreadUserInfoAndDraft() throws Exception {
        connect("list-me");
        // Three private conversations: 7 and 9 get a text, 8 a photo, and each delivery counts as
        // one unread message.
        RongIMClient.deliverReceivedMessage(null, "7", Conversation.ConversationType.PRIVATE, null, TextMessage.obtain("hi [smile]"));
        RongIMClient.deliverReceivedMessage(null, "8", Conversation.ConversationType.PRIVATE, null, PhotoMessage.obtain("{\"data\":{}}"));
        RongIMClient.deliverReceivedMessage(null, "9", Conversation.ConversationType.PRIVATE, null, TextMessage.obtain("yo"));
        idle();
        // Only 7 gets cached user info, and only 9 gets a draft.
        manager.setUserInfo("7", "Ann", "ann.png");
        manager.saveDraft("9", "see you");
        idle();

        Map<String, RongWebUIMessageBean> rows = conversations();
        assertEquals(3, rows.size());
        RongWebUIMessageBean text = rows.get("7");
        // Type 0 marks a text row, whose extra is the message text as received, emoji code
        // included.
        assertEquals(0, text.getCharMessageType());
        assertEquals("hi [smile]", text.getCharMessageExtra());
        assertEquals(1, text.getCharUnReadCount());
        assertEquals("Ann", text.getCharUserName());
        assertEquals("ann.png", text.getCharUserHead());
        assertEquals(1, rows.get("8").getCharMessageType());
        // For 9 the draft takes the place of the last message: state 3, and the draft text in the
        // extra rather than "yo".
        assertEquals(3, rows.get("9").getCharMessageState());
        assertEquals("see you", rows.get("9").getCharMessageExtra());
    }

    /**
     * Leaving a chat marks it read and keeps or clears its draft; deleting a conversation drops
     * it from the list.
     */
    @Test
    public void unreadDraftAndDeleteFollowTheChatScreen() throws Exception {
        connect("chat-me");
        RongIMClient.deliverReceivedMessage(null, "7", Conversation.ConversationType.PRIVATE, null, TextMessage.obtain("one"));
        RongIMClient.deliverReceivedMessage(null, "7", Conversation.ConversationType.PRIVATE, null, TextMessage.obtain("two"));
        idle();
        // Two deliveries to the same target give one conversation with two unread messages.
        assertEquals(2, unread("7"));
        manager.clearTargetMessageUnState("7");
        idle();
        assertEquals(0, unread("7"));

        // Starts non-null so the later assertNull proves the listener ran and was given null after
        // clearDraft.
        final String[] draft = {"unset"};
        RongConversationManager.DraftMessageListener read = new RongConversationManager.DraftMessageListener() {
            @Override
            public void getDraft(String d) {
                draft[0] = d;
            }
        };
        manager.saveDraft("7", "typing");
        manager.getDraftMessage("7", read);
        idle();
        assertEquals("typing", draft[0]);
        manager.clearDraft("7");
        manager.getDraftMessage("7", read);
        idle();
        assertNull(draft[0]);

        final boolean[] deleted = {false};
        // The listener's flag says whether the delete went through; only then is the list fetched
        // again.
        manager.deleteTargetMessage("7", new RongConversationManager.DelelteTargetMessageListener() {
            @Override
            public void delete(boolean issucess) {
                deleted[0] = issucess;
            }
        });
        idle();
        assertTrue(deleted[0]);
        // A fresh list fetch no longer returns a row for 7.
        assertFalse(conversations().containsKey("7"));
    }
}
