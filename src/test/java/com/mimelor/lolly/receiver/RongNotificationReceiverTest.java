/*
 * Checks push handling under Robolectric. A push broadcast is shown as a notification, and tapping
 * it starts SplashActivity; the splash then opens HomeActivity, passing tab 2 only for the chat
 * message type. A second test checks that the instance-id event resolves to MyNewInstanceIdService
 * and that starting that service asks PushRegistrationService to register FCM push. The server is
 * started once for the class and cleaned up through AppChat afterwards.
 */
package com.mimelor.lolly.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.mimelor.lolly.AppChat;
import com.mimelor.lolly.AppScreens;
import com.mimelor.lolly.home.activity.HomeActivity;
import com.mimelor.lolly.home.activity.SplashActivity;
import com.mimelor.lolly.services.MyNewInstanceIdService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import backend.LollyServer;
import io.rong.push.core.PushRegistrationService;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

/** Push: a tapped push opens the app (the IM tab for chat messages); a new push token registers FCM push. */
@RunWith(RobolectricTestRunner.class)
public class RongNotificationReceiverTest {

    static LollyServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppScreens.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppChat.cleanUp(server);
    }

    /** The push arrives, the SDK shows it, the user taps it; answers where the splash then leads. */
    static Intent tap(String objectName) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PushNotificationMessage message = new PushNotificationMessage();
        message.setObjectName(objectName);
        // Set to the same string as the object name; the lookup below uses that string's hashCode
        // as the notification id.
        message.setPushId(objectName);
        message.setPushContent("new message");
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE_ARRIVED).setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, message));
        // Idling the main looper delivers the queued broadcast so the receiver runs and posts the
        // notification.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(objectName.hashCode());
        assertNotNull(shown);
        // Sending the content intent acts as the tap; the next idle lets the resulting activity
        // start be recorded.
        shown.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        // Advances the main looper's clock by 3 seconds so the splash's delayed step runs and
        // starts its next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Read from the splash's own shadow, so only an activity the splash started counts.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void tappedChatPushOpensTheImTabOtherPushesTheHome() throws Exception {
        Intent chat = tap("RC:TxtMsg");
        assertEquals(HomeActivity.class.getName(), chat.getComponent().getClassName());
        // The short extra is read with -1 as its default, so a missing extra fails instead of
        // passing as 0.
        assertEquals(2, chat.getShortExtra("tab", (short) -1));

        Intent other = tap("LOLLY:100004");
        assertEquals(HomeActivity.class.getName(), other.getComponent().getClassName());
        // Any other object name opens home with no tab extra.
        assertFalse(other.hasExtra("tab"));
    }

    @Test
    public void refreshedTokenStartsFcmPushRegistration() {
        Application app = RuntimeEnvironment.getApplication();
        Intent event = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(app.getPackageName());
        // Resolving through the package manager proves the manifest registers the service for this
        // action.
        assertEquals(MyNewInstanceIdService.class.getName(),
                app.getPackageManager().resolveService(event, 0).serviceInfo.name);

        // Created and started with the event intent, as the system would deliver it.
        Robolectric.buildService(MyNewInstanceIdService.class, event).create().startCommand(0, 1);

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PushRegistrationService.class.getName(), started.getComponent().getClassName());
        assertEquals("FCM", started.getStringExtra("pushType"));
        // The registration service must also be declared for the app's start to reach it.
        assertNotNull(app.getPackageManager().resolveService(started, 0));
    }
}
