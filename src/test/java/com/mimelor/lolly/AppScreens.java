/*
 * Helpers the screen tests share for reaching app screens against a local backend and reading what
 * those screens display. startServer has to run before the app contacts the backend, because the
 * app reads the server address from system properties. started and signIn then wait for the app's
 * nav map and its signed-in user before any screen is opened. homeTab, next and loaded build
 * activities the way a user would reach them and wait out asynchronous loads, while rows, state,
 * fetch, answerDialog and pullToRefresh read or operate views, partly through private fields of
 * library classes.
 */
package com.mimelor.lolly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mimelor.lolly.home.activity.HomeActivity;
import com.mimelor.lolly.jsonbean.UserBean;
import com.mimelor.lolly.proflie.manager.UrlManager;
import com.mimelor.sdk.net.HttpManager;
import com.zenlenix.account.AccountSdk;
import com.selledor.administrator.feinnorecyclerview.base.MultiUiBaseView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;

import backend.LollyServer;

/** Test helper: opens screens as the user reaches them and reads what lists show. */
public final class AppScreens {

    private AppScreens() {
    }

    /**
     * Starts a backend stand-in and points the app at it (FrontEndProcessor reads lolly.server at
     * each nav fetch, IpUtil lolly.ip at each look-up).
     */
    public static LollyServer startServer() throws Exception {
        LollyServer server = new LollyServer(0).start();
        System.setProperty("lolly.server", server.navUrl());
        System.setProperty("lolly.ip", server.ipUrl());
        return server;
    }

    /** Signs out and undoes what the app's start set, for the test classes after. */
    public static void stopServer(LollyServer server) throws Exception {
        // Signing out first clears the statics the session left behind, so the next test class
        // does not inherit a signed-in account.
        AppLogin.signOut();
        server.stop();
    }

    /** Waits until the app has its nav map from this server (MyApplication fetches it at start). */
    public static void started(LollyServer server) throws Exception {
        // Matching user_self URLs show that UrlManager now holds this server's nav map rather than
        // an older one or none.
        AppLogin.await(() -> server.url("user_self").equals(UrlManager.getUrl("user_self")));
    }

    /** Signs in as the seeded user userId, as after the Facebook SDK answered, and waits until the app holds it. */
    public static void signIn(LollyServer server, String userId) throws Exception {
        started(server);
        AppLogin.signIn(server, userId);
        // This extra wait checks the stored login user bean, which AppLogin.signIn's own wait does
        // not cover; the cast expects that bean to be a UserBean.
        AppLogin.await(() -> userId.equals(((UserBean) AccountSdk.getInstance().getLoginUser()).getUserId()));
    }

    /** The home screen with the tab of the given view id tapped and shown. */
    public static HomeActivity homeTab(int tabId) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        home.findViewById(tabId).performClick();
        // Runs the fragment change started by the click now, so the tab's views can be found as
        // soon as this returns.
        home.getSupportFragmentManager().executePendingTransactions();
        return home;
    }

    public static HomeActivity mineTab() {
        return homeTab(R.id.tv_home_mine);
    }

    /** Builds the activity the app started last, which must be of the given class. */
    public static <T extends Activity> T next(Class<T> type) throws Exception {
        // getNextStartedActivity consumes the intent, so each started activity can be taken only
        // once. The class check fails the test if the app went to a different screen.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    /** The text of view id in each row the list shows. */
    public static String rows(ViewGroup list, int id) {
        // Only rows currently attached as children are read, not every adapter item. Texts are
        // joined with commas, so rows Ann and Bo give "Ann,Bo", and a list with no rows gives "".
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            texts.append(i == 0 ? "" : ",").append(((TextView) row.findViewById(id)).getText());
        }
        return texts.toString();
    }

    /** The state a multi-state view shows: Content, Empty, Error, Load or Nonet ("" while none). */
    public static String state(MultiUiBaseView view) throws Exception {
        // The names are checked in this order and the first visible one wins. Each view is read
        // through reflection from a private mView field of MultiUiBaseView; a state whose view is
        // null is skipped.
        for (String name : new String[]{"Content", "Empty", "Error", "Load", "Nonet"}) {
            Field field = MultiUiBaseView.class.getDeclaredField("mView" + name);
            field.setAccessible(true);
            View shown = (View) field.get(view);
            if (shown != null && shown.getVisibility() == View.VISIBLE) {
                return name;
            }
        }
        return "";
    }

    /** Waits until the multi-state view with the given id has left its loading state; returns that state. */
    public static String loaded(Activity activity, int id) throws Exception {
        MultiUiBaseView view = activity.findViewById(id);
        // The pattern matches both "Load" and "", so the wait continues while the view is loading
        // and also while no state view is visible yet.
        AppLogin.await(() -> !state(view).matches("Load|"));
        return state(view);
    }

    /** A call from callerId that hostId answers and callerId hangs up at once (one charged minute). */
    public static void answeredCall(LollyServer server, String callerId, String hostId) {
        // The call id returned by dial ties the answer and the hang-up to the same call.
        int call = server.dial(callerId, hostId);
        server.answerCall(call);
        server.hangUp(call, callerId);
    }

    /** The page at url, as the web view would get it. */
    public static String fetch(String url) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new URL(url).openStream()) {
            byte[] buffer = new byte[4096];
            // Reads the whole body in 4 KB chunks. read returns -1 at the end of the stream, which
            // the > 0 test also stops on.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        // Decoding happens once, after all bytes are in, so a multi-byte UTF-8 character split
        // across two chunks stays intact.
        return out.toString("UTF-8");
    }

    /** Taps the button (DialogInterface.BUTTON_*) of the alert dialog shown last. */
    public static void answerDialog(int button) {
        // Idling first lets a dialog that was posted to the looper be shown, so that
        // getLatestDialog returns it.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    /** Pulls the list down as far as a refresh needs (what SwipeRefreshLayout then tells its listener). */
    public static void pullToRefresh(View list) throws Exception {
        SwipeRefreshLayout swipe = list.findViewById(R.id.swipe_target);
        // The listener is taken from the private mListener field and called directly, which is
        // what a finished pull does. setRefreshing(true) puts the spinner in the same state,
        // because setting it from code does not call the listener.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }
}
