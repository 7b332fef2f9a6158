/*
 * Shared helpers for the home-screen tests. They set up a fresh server that the app's URLs point
 * at, launch the app from its splash screen, build whichever activity the app started, and collect
 * the texts of visible views by id. Tests call newServer before each case and stop after it. open
 * and next consume the application's queue of started intents, so an intent a test has already
 * taken is no longer there.
 */
package com.mimelor.lolly.home.activity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mimelor.lolly.AppLogin;
import com.mimelor.lolly.AppScreens;
import com.mimelor.lolly.MyApplication;
import com.mimelor.lolly.proflie.manager.UrlManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.LollyServer;

/** Test helper: opens screens from the intents the app starts and reads their texts. */
final class HomeScreen {

    private HomeScreen() {
    }

    /**
     * A fresh backend stand-in for one test, nobody signed in or connected to IM, and the app's nav
     * map fetched from it as MyApplication does at start (the app's statics outlive a test here).
     * The fetch the app made when it was created is let land first.
     */
    static LollyServer newServer() throws Exception {
        AppLogin.signOut();
        idle(500);
        LollyServer server = AppScreens.startServer();
        MyApplication.getInstance().initNavigation(null);
        // The wait ends only when host_list resolves to this server's URL, so no screen opened
        // afterwards reaches the previous test's server.
        AppLogin.await(() -> server.url("host_list").equals(UrlManager.getUrl("host_list")));
        return server;
    }

    /** Stops the test's server and signs out. */
    static void stop(LollyServer server) throws Exception {
        server.stop();
        AppLogin.signOut();
    }

    static void idle(long millis) throws Exception {
        // Waits by handing AppLogin.await a condition that turns true once the wall clock passes
        // now plus millis.
        long end = System.currentTimeMillis() + millis;
        AppLogin.await(() -> System.currentTimeMillis() > end);
    }

    /** Each call of the caller is answered (its first minute charged) and hung up. */
    static void answeredCalls(LollyServer server, String caller, String... hosts) {
        for (String host : hosts) {
            AppScreens.answeredCall(server, caller, host);
        }
    }

    /** The launcher, then the home screen it opens. */
    static HomeActivity open() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Advances the main looper by three seconds so any delayed step the splash screen posts
        // runs before its started intent is looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return (HomeActivity) next(HomeActivity.class);
    }

    /** Builds the activity the app started last, which must be of the given class. */
    static Activity next(Class<? extends Activity> type) {
        Intent intent;
        // Started intents of other classes are taken and dropped until one of the wanted class
        // appears; the assertion fails the test once the queue runs out.
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull("no " + type.getSimpleName() + " started", intent);
        } while (!type.getName().equals(intent.getComponent().getClassName()));
        // The activity is built from that very intent so it reads the extras the app passed, then
        // set up and made visible.
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    /** Texts of the visible TextViews with this id under root, in layout order. */
    static List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<>();
        for (View v : views(root, id, new ArrayList<View>())) {
            texts.add(((TextView) v).getText().toString());
        }
        return texts;
    }

    static List<View> views(View view, int id, List<View> found) {
        // A view that is not VISIBLE ends the walk for its whole subtree, so texts under a gone or
        // invisible parent are never collected; otherwise the walk is depth-first in child order.
        if (view.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
        return found;
    }
}
