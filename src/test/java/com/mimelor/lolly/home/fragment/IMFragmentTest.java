/*
 * Robolectric tests of the home screen's IM tab against a LollyServer that starts once per class,
 * with the IM state cleared first. Each test seeds its own users and hosts on that shared server,
 * signs one in through AppChat, and opens HomeActivity with the notification intent that lands on
 * the IM tab. Helpers find the tab's RecyclerView by walking the view tree, and pick rows by their
 * texts. system() feeds a SystemMessage into the IM client as if user "0" had sent it. The tests
 * check ordering, opening and deleting conversations, the read-only system chat, a host's mass
 * message, listener cleanup and day labels across time zones.
 */
package com.mimelor.lolly.home.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mimelor.lolly.AppChat;
import com.mimelor.lolly.AppLogin;
import com.mimelor.lolly.AppScreens;
import com.mimelor.lolly.R;
import com.mimelor.lolly.RongConversationManager;
import com.mimelor.lolly.chat.activity.ChatActivity;
import com.mimelor.lolly.home.activity.HomeActivity;
import com.mimelor.lolly.home.util.ChatTimeUtils;
import com.mimelor.lolly.util.Utils;
import com.mimelor.rongcloud.custommessage.SystemMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import backend.LollyServer;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/** The IM tab: conversation list, the read-only "Lolly team" conversation, a host's mass message. */
@RunWith(RobolectricTestRunner.class)
public class IMFragmentTest {

    /**
     * Static because the class-level setup and teardown are static; data seeded by one test stays
     * on the server for the later ones.
     */
    static LollyServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        AppChat.clearIm();
        server = AppScreens.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppChat.cleanUp(server);
    }

    /** The home screen on the IM tab, as a message notification opens it. */
    static HomeActivity imTab() {
        Intent intent = Utils.getNotifyIMIntent(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().visible().get();
    }

    static View imView(HomeActivity home) {
        // findFragmentByTag returns null when no fragment is tagged "im", and getView is null
        // before the fragment's view exists, so this only works after setup().
        return home.getSupportFragmentManager().findFragmentByTag("im").getView();
    }

    static RecyclerView conversations(HomeActivity home) {
        return find(imView(home), RecyclerView.class);
    }

    /**
     * Depth-first and pre-order: it returns the view itself if it matches, else the first match
     * among its children in index order, else null. So conversations() gets the first RecyclerView
     * in the tab's layout.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row whose texts hold the text. */
    static View row(RecyclerView rv, String text) {
        // Only rows currently attached as children are searched, so a row scrolled out of view is
        // not found and the AssertionError is thrown.
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (AppChat.texts(rv.getChildAt(i)).contains(text)) {
                return rv.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    static void system(String userId, String text) {
        // The same text goes under each of the three data keys. It is spliced into the JSON as is,
        // so it must hold no quote or backslash.
        RongIMClient.deliverReceivedMessage(userId, "0", Conversation.ConversationType.PRIVATE, null,
                SystemMessage.obtain("{\"data\":{\"1\":\"" + text + "\",\"2\":\"" + text + "\",\"4\":\"" + text + "\"}}"));
    }

    @Test
    public void conversationsAreListedNewestFirstAndOpenTheirChat() throws Exception {
        String one = server.seedHost("One", 20);
        String two = server.seedHost("Two", 20);
        String me = AppChat.signIn(server, server.seedUser("Pat", 0));
        server.sendText(one, me, "from one");
        server.sendText(two, me, "from two");
        system(me, "Welcome");
        AppLogin.await(() -> true);

        HomeActivity home = imTab();
        RecyclerView rv = conversations(home);
        AppLogin.await(() -> rv.getChildCount() >= 2);
        List<String> texts = AppChat.texts(rv);
        // "from two" was sent after "from one", so newest-first puts it earlier. The >= 0 check
        // also makes sure it is listed at all.
        assertTrue(texts.indexOf("from two") >= 0 && texts.indexOf("from two") < texts.indexOf("from one"));
        // The system message stays out of the list; its count of one shows in tv_get_gift instead.
        assertFalse(texts.contains("Welcome"));
        assertEquals("1", ((TextView) home.findViewById(R.id.tv_get_gift)).getText().toString());

        row(rv, "from one").performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // activity is read only once.
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(one, chat.getStringExtra(ChatActivity.TO_USERID));

        // A long press opens a confirmation dialog; its positive button removes that conversation
        // while "from one" stays.
        row(rv, "from two").performLongClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppLogin.await(() -> !AppChat.texts(rv).contains("from two"));
        assertTrue(AppChat.texts(rv).contains("from one"));
    }

    /** "Lolly team" shows the system messages with no input; a user sees no mass-message entry. */
    @Test
    public void systemConversationIsReadOnly() throws Exception {
        String me = AppChat.signIn(server, server.seedUser("Quin", 0));
        system(me, "Welcome to Lolly");
        system(me, "Your photo passed review");
        HomeActivity home = imTab();
        // Two system messages should make the badge read "2". It is awaited because delivery
        // reaches the screen asynchronously.
        AppLogin.await(() -> "2".equals(((TextView) home.findViewById(R.id.tv_get_gift)).getText().toString()));
        // A plain user gets no mass-message entry; the host test checks the opposite.
        assertEquals(View.GONE, home.findViewById(R.id.tv_group_mess).getVisibility());

        home.findViewById(R.id.tv_lolly).performClick();
        // Clicking only records an intent, because Robolectric does not launch started activities,
        // so the test builds ChatActivity from it.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().visible().get();

        // The system conversation is addressed as user "0", the sender id that system() uses.
        assertEquals("0", chat.getIntent().getStringExtra(ChatActivity.TO_USERID));
        assertEquals(View.GONE, chat.findViewById(R.id.ll_bottom).getVisibility());
        List<String> texts = AppChat.texts(AppChat.chatList(chat));
        assertTrue(texts.contains("Welcome to Lolly"));
        assertTrue(texts.contains("Your photo passed review"));
    }

    @Test
    public void hostsMassMessageReachesEveryUser() throws Exception {
        String ann = server.seedUser("Rae", 0);
        String bob = server.seedUser("Sid", 0);
        // A second host is seeded to show that a mass message skips hosts.
        String otherHost = server.seedHost("Tia", 20);
        String host = AppChat.signIn(server, server.seedHost("Uma", 20));
        // Ann writes first, so the host's list has a private conversation to look for later.
        server.sendText(ann, host, "hi Uma");
        HomeActivity home = imTab();
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_group_mess).getVisibility());

        home.findViewById(R.id.tv_group_mess).performClick();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().visible().get();
        // The mass-message chat is addressed as "group", not as any one user.
        assertEquals("group", chat.getIntent().getStringExtra(ChatActivity.TO_USERID));
        AppChat.send(chat, "new photos today");
        AppChat.awaitSent(chat);
        // After sending, no message in the chat shows the error icon.
        assertEquals(0, AppChat.visibleIn(AppChat.chatList(chat), R.id.id_iv_error));
        // back on the Messages tab: the private conversations, not the mass message's own
        RecyclerView rv = conversations(imTab());
        AppLogin.await(() -> AppChat.texts(rv).contains("hi Uma"));
        assertFalse(AppChat.texts(rv).contains("new photos today"));

        // Ann, who wrote to the host, and Bob, who never did, each get exactly one copy.
        for (String user : new String[]{ann, bob}) {
            List<Message> inbox = AppChat.inbox(server, user, host);
            assertEquals(1, inbox.size());
            assertEquals("new photos today", ((TextMessage) inbox.get(0).getContent()).getContent());
        }
        assertTrue(AppChat.inbox(server, otherHost, host).isEmpty());
    }

    /** A destroyed Messages tab no longer takes the IM client's refreshes. */
    @Test
    public void closedMessagesTabStopsListening() throws Exception {
        AppChat.signIn(server, server.seedUser("Vic", 0));
        // The live list is read through reflection, so later size checks see the registrations and
        // removals without reading the field again.
        List<?> listeners = ReflectionHelpers.getField(RongConversationManager.getInstance(), "listeners");
        int before = listeners.size();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                Utils.getNotifyIMIntent(RuntimeEnvironment.getApplication())).setup();
        // Opening the tab need only add at least one listener; destroying it must remove every one
        // that was added.
        assertTrue(listeners.size() > before);
        home.destroy();
        assertEquals(before, listeners.size());
    }

    /** A row's time says "Yesterday" by the local day, not the UTC day, whatever the hour in UTC. */
    @Test
    public void rowTimesCountDaysInTheLocalZone() {
        Context app = RuntimeEnvironment.getApplication();
        // timeDayFormat is static and shared, so its zone is saved here and put back in finally.
        TimeZone shown = ChatTimeUtils.timeDayFormat.getTimeZone();
        long now = System.currentTimeMillis();
        long hour = 3600 * 1000L;
        long sent = now - 2 * hour;
        try {
            // The local clock reads about 01:00, then 23:00: two hours earlier is yesterday, then today.
            for (long localNow : new long[]{hour, 23 * hour}) {
                // The offset makes local time-of-day equal localNow. At 14:30:20 UTC with localNow
                // 01:00, 01:00 minus 14:30:20, taken modulo 24h, is 10:29:40. Rounding down to
                // whole minutes gives 10:29, so the local time is 00:59:20 and two hours earlier,
                // 22:59:20, falls on the previous day. Rounding only moves the time up to a minute
                // earlier, which keeps both cases on the same side of midnight.
                long offset = Math.floorMod(localNow - now, 24 * hour) / 60000 * 60000;
                // Offsets above 12 hours are shifted down by a day, so +22:30 becomes -1:30, which
                // gives the same local clock time.
                ChatTimeUtils.timeDayFormat.setTimeZone(new SimpleTimeZone((int) (offset > 12 * hour ? offset - 24 * hour : offset), "local"));
                String time = ChatTimeUtils.timeDayFormat.format(new Date(sent));
                // The expected text uses the same formatter and zone. At 01:00 it is wrapped in
                // the yesterday string; at 23:00 it is the bare time.
                assertEquals(localNow == hour ? app.getString(R.string.yesterday, time) : time,
                        ChatTimeUtils.getChatTime(app, sent));
            }
        } finally {
            ChatTimeUtils.timeDayFormat.setTimeZone(shown);
        }
    }
}
