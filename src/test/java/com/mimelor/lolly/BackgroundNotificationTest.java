/*
 * Checks that, while the app is in the background, incoming chat messages appear as a single local
 * notification. Its text depends on the message kind, and tapping it opens HomeActivity on tab 2.
 * It also checks that no notification is posted once a HomeActivity is running. The class clears
 * IM state and starts one backend before the test and cleans both up afterwards. shown reads the
 * notification through the shadow NotificationManager kept in notifications, which the test sets
 * before anything is posted.
 */
package com.mimelor.lolly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;

import com.mimelor.lolly.home.activity.HomeActivity;
import com.mimelor.lolly.util.Utils;
import com.mimelor.rongcloud.custommessage.im.PhotoMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

import backend.LollyServer;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.CommandMessage;

/** Messages that arrive while the app is in the background are told by local notifications. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundNotificationTest {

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

    /** The one IM notification's text (each new one replaces the one before), null when none is shown. */
    static String shown() {
        List<Notification> all = notifications.getAllNotifications();
        // More than one notification fails the test, since each new message is expected to replace
        // the one before.
        assertTrue(all.size() <= 1);
        return all.isEmpty() ? null : all.get(0).extras.getString(Notification.EXTRA_TEXT);
    }

    /**
     * Assigned at the start of the test, before the first call to shown.
     */
    static ShadowNotificationManager notifications;

    @Test
    public void chatMessagesInTheBackgroundAreNotifiedAndOpenTheImTab() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        Utils.notificationManager = null;
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        String host = server.seedHost("Vic", 20);
        String me = AppChat.signIn(server, server.seedUser("Wes", 0));

        // TRIM_MEMORY_UI_HIDDEN is the signal that the app's UI has gone to the background, so the
        // messages that follow count as background ones.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        server.sendText(host, me, "are you there?");
        AppLogin.await(() -> app.getString(R.string.new_message).equals(shown()));
        // The intent saved in the notification's PendingIntent shows where a tap would lead.
        Intent open = shadowOf(notifications.getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(2, open.getShortExtra("tab", (short) -1));

        // This photo message is delivered straight through the client instead of through the
        // server; the notification's text is then expected to switch to the photo wording.
        RongIMClient.deliverReceivedMessage(me, host, Conversation.ConversationType.PRIVATE, null,
                PhotoMessage.obtain("{\"data\":{\"s\":\"pic/1.jpg\",\"p\":5}}"));
        AppLogin.await(() -> app.getString(R.string.new_photo_message).equals(shown()));

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        RongIMClient.deliverReceivedMessage(me, host, Conversation.ConversationType.PRIVATE, null,
                CommandMessage.obtain("300001", "{}"));
        // With a HomeActivity set up, a text from the host is expected to produce no notification.
        Robolectric.buildActivity(HomeActivity.class).setup();
        server.sendText(host, me, "seen in the app");
        // The fixed sleep gives the server's delivery time to arrive. await with an always-true
        // condition then idles the looper once, so any notification it caused would already have
        // been posted.
        Thread.sleep(200);
        AppLogin.await(() -> true);
        assertNull(shown());
    }
}
