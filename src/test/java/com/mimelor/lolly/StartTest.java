/*
 * Starts the splash screen against a LollyServer and checks both halves of the start: the
 * navigation map fetched by MyApplication ends up in UrlManager, and the splash then starts
 * HomeActivity. The two run independently, so the test first advances the main looper past the
 * splash delay and then waits for the map on its own.
 */
package com.mimelor.lolly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.mimelor.lolly.home.activity.HomeActivity;
import com.mimelor.lolly.home.activity.SplashActivity;
import com.mimelor.lolly.proflie.manager.UrlManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import backend.LollyServer;

/** The start: MyApplication fetches the nav map from the server and keeps it; the splash opens the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    static LollyServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppScreens.startServer();
    }

    @Test
    public void navMapIsStoredAndSplashOpensHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Advancing the main looper clock by three seconds lets the splash's delayed step run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // the map's answer comes on a network thread, perhaps after the 3 s the splash waits
        AppLogin.await(() -> server.url("user_self").equals(UrlManager.getUrl("user_self")));
        // Robolectric records the started screen instead of running it, so the intent is read from
        // the application's queue.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }
}
