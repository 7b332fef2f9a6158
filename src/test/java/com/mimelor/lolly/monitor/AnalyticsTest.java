/*
 * Robolectric test of click analytics. A seeded user is signed in, and two search taps on
 * HomeActivity are recorded. The main looper is then advanced in fake time around pause and resume
 * to show that a batch reaches the server only once the app has stayed paused for 3 seconds.
 * server.records() returns each batch the server has received.
 */
package com.mimelor.lolly.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mimelor.lolly.AppLogin;
import com.mimelor.lolly.AppScreens;
import com.mimelor.lolly.R;
import com.mimelor.lolly.home.activity.HomeActivity;
import com.mimelor.recordupload.BaseEvent;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import backend.LollyServer;

/** Analytics: clicks after login are kept and sent to app_batch_record once the app stays in the background 3 s. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    static LollyServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppScreens.startServer();
    }

    @After
    public void tearDown() {
        AppLogin.signOut();
    }

    @Test
    public void clicksOnTheHomeScreenReachTheServerWhenTheAppStaysInTheBackground() throws Exception {
        String userId = AppLogin.seededUser(server, "Clicker", 0);
        // The clicks are only made once BaseEvent holds this user's id, so each record carries it.
        AppLogin.await(() -> userId.equals(BaseEvent.obtain().getUserId()));
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.get().findViewById(R.id.fl_home_search).performClick();
        home.get().findViewById(R.id.fl_home_search).performClick();

        // Back within 3 s: nothing is sent.
        home.pause();
        // Paused for 2 s, then resumed, which is below the 3 s wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        home.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Another 3 s of looper time, plus half a second of real time for work off the main
        // looper, before checking that nothing was sent.
        Thread.sleep(500);
        assertTrue(server.records().isEmpty());

        home.pause();
        // This time the app stays paused for the full 3 s, so exactly one batch must arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AppLogin.await(() -> server.records().size() == 1);
        JsonObject record = server.records().get(0);
        assertEquals(userId, record.get("userId").getAsString());
        assertEquals("ANDROID", record.get("osName").getAsString());
        JsonArray data = record.getAsJsonArray("data");
        // Both clicks travel in the one record; data.get(1) is the second click on search.
        assertEquals(2, data.size());
        assertEquals("DataSta_Click_MainPage_search", data.get(1).getAsJsonObject().get("type").getAsString());
    }
}
