package com.mimelor.lolly;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mimelor.lolly.chat.activity.ChatActivity;
import com.mimelor.lolly.chat.service.ChatService;
import com.mimelor.lolly.proflie.manager.UrlManager;
import com.mimelor.lolly.util.StartActivityUtil;
import com.mimelor.rongcloud.RongCloudService;
import com.mimelor.sdk.net.HttpManager;
import com.zenlenix.account.AccountSdk;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import backend.LollyServer;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/** Test helper for the IM jobs: a server user signed in on this device and connected to the IM stand-in. */
public final class AppChat {

    /**
     * The service's connectState is a plain int, so the client's status enum is compared by
     * ordinal.
     */
    private static final int DISCONNECTED =
            RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED.ordinal();
    private static final int CONNECTED = RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED.ordinal();

    private AppChat() {
    }

    /**
     * Closes the IM connection of the user signed in before, signs the user in once the app holds this
     * server's nav map (an earlier test class's server answers for ids of its own otherwise) and waits until
     * the IM connection is up. The status change of a disconnect at an earlier test's end never reached the
     * service (that test's main looper was dropped), so its state is set to what the client has. Every
     * MyApplication of the JVM's earlier tests registered its message listeners on the one
     * RongCloudService; only this app's are kept (in MyApplication's order), so each message is handled once.
     */
    public static String signIn(LollyServer server, String userId) throws Exception {
        RongCloudService rong = RongCloudService.getRongCloudService();
        // receiveListeners is private, so it is read by reflection and emptied before this app
        // registers its own listeners.
        Field listeners = RongCloudService.class.getDeclaredField("receiveListeners");
        listeners.setAccessible(true);
        ((Collection<?>) listeners.get(rong)).clear();
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        ChatService.initialize(app);
        rong.registerMessageReceiveListener(app.signalingChannel);
        rong.registerMessageReceiveListener(app.iMessageReceiveListener);
        rong.logout();
        AppLogin.await(() -> true);
        rong.connectState = DISCONNECTED;
        // The sign-in does not start until UrlManager resolves login_third to this server's URL.
        AppLogin.await(() -> server.url("login_third").equals(UrlManager.getUrl("login_third")));
        AppLogin.signIn(server, userId);
        // Returns only once the service reports the CONNECTED status.
        AppLogin.await(() -> RongCloudService.getRongCloudService().connectState == CONNECTED);
        return userId;
    }

    /**
     * Empties the IM stand-in: user ids of each test class's server start anew, so conversations of an
     * earlier class's users would show as theirs.
     */
    public static void clearIm() throws Exception {
        // stores is a static field, so it is read with a null instance; it holds a Map that is
        // emptied in place.
        Field stores = RongIMClient.class.getDeclaredField("stores");
        stores.setAccessible(true);
        ((Map<?, ?>) stores.get(null)).clear();
    }

    /** The chat screen as the IM list or a profile opens it. */
    public static ChatActivity openChat(String targetId) {
        // A bare, created activity serves only as the caller of StartActivityUtil.
        Activity from = Robolectric.buildActivity(Activity.class).create().get();
        StartActivityUtil.startChatActivity(from, targetId, "peer", "");
        // Robolectric records the intent instead of opening the screen, and that intent then
        // builds ChatActivity through setup and visible, so the screen's views exist and are
        // attached.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().visible().get();
    }

    public static void send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.edit_chat_msg)).setText(text);
        // The text is typed into the input first, then sent the same way a tap on the send button
        // sends it.
        chat.findViewById(R.id.btn_send_msg_send).performClick();
    }

    public static RecyclerView chatList(ChatActivity chat) {
        return chat.findViewById(R.id.id_rv_msg_list);
    }

    /** Waits until no message of the screen is still sending. */
    public static void awaitSent(ChatActivity chat) throws Exception {
        AppLogin.await(() -> {
            // Done when no row shows the sending progress view and the list has at least two
            // items; with an empty list the first condition alone would already hold.
            return visibleIn(chatList(chat), R.id.id_pb_sending) == 0 && chatList(chat).getAdapter().getItemCount() > 1;
        });
    }

    /** What the other side's IM inbox holds from the user, oldest first (read on its device). */
    public static List<Message> inbox(LollyServer server, String userId, String from) throws Exception {
        // Switches the device to the other user first, so the history read is that user's.
        signIn(server, userId);
        // Up to 50 messages of the private conversation with from, read as the signed-in user.
        List<Message> messages = RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE,
                from, -1, 50);
        List<Message> oldestFirst = new ArrayList<>();
        for (Message m : messages) {
            // Inserting each message at the front reverses the list: [c, b, a] comes back as [a,
            // b, c].
            oldestFirst.add(0, m);
        }
        return oldestFirst;
    }

    /** How many rows of the list show a view of the id. */
    public static int visibleIn(RecyclerView rv, int id) {
        int n = 0;
        // Only the rows the RecyclerView currently has as children are counted, and only the found
        // view's own visibility is checked.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View v = rv.getChildAt(i).findViewById(id);
            n += v != null && v.getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return n;
    }

    /** After a test class: signs out, stops the server and unsets the app's server address, as before the class. */
    public static void cleanUp(LollyServer server) {
        AccountSdk.getInstance().logout();
        // The token is removed from HttpManager's URL parameters, so requests of the next class do
        // not carry it.
        HttpManager.removeUrlParam("token");
        RongCloudService.getRongCloudService().logout();
        server.stop();
        System.clearProperty("lolly.server");
        System.clearProperty("lolly.ip");
    }

    /** The texts of all text views under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A visible TextView, EditText and Button included, adds its text; an invisible one adds
        // nothing.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            // Groups are walked depth first, child by child, so the list follows the layout's
            // child order; a group's own visibility is not checked.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
