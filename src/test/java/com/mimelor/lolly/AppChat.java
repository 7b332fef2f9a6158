package com.mimelor.lolly;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mimelor.lolly.chat.service.ChatService;
import com.mimelor.rongcloud.RongCloudService;
import com.zenlenix.account.AccountSdk;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import backend.LollyServer;
import io.rong.imlib.RongIMClient;

/** Test helper for the IM jobs: a server user signed in on this device and connected to the IM stand-in. */
public final class AppChat {

    private static final int DISCONNECTED =
            RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED.ordinal();
    private static final int CONNECTED = RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED.ordinal();

    private AppChat() {
    }

    /**
     * Closes the IM connection of the user signed in before, signs the user in and waits until the IM
     * connection is up. The status change of a disconnect at an earlier test's end never reached the
     * service (that test's main looper was dropped), so its state is set to what the client has. Every MyApplication of the JVM's earlier tests registered its message listeners on
     * the one RongCloudService; only this app's are kept, so each message is handled once.
     */
    public static String signIn(LollyServer server, String userId) throws Exception {
        RongCloudService rong = RongCloudService.getRongCloudService();
        Field listeners = RongCloudService.class.getDeclaredField("receiveListeners");
        listeners.setAccessible(true);
        ((Collection<?>) listeners.get(rong)).clear();
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        ChatService.initialize(app);
        rong.registerMessageReceiveListener(app.iMessageReceiveListener);
        rong.logout();
        AppLogin.await(() -> true);
        rong.connectState = DISCONNECTED;
        server.linkThird(userId, "1", "fb-" + userId);
        AppLogin.signIn("fb-" + userId);
        AppLogin.await(() -> userId.equals(AccountSdk.getInstance().getSelfUid())
                && RongCloudService.getRongCloudService().connectState == CONNECTED);
        return userId;
    }

    /**
     * Empties the IM stand-in: user ids of each test class's server start anew, so conversations of an
     * earlier class's users would show as theirs.
     */
    public static void clearIm() throws Exception {
        Field stores = RongIMClient.class.getDeclaredField("stores");
        stores.setAccessible(true);
        ((Map<?, ?>) stores.get(null)).clear();
    }

    /** The texts of all text views under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
