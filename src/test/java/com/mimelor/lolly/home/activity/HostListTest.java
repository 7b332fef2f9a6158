/*
 * Exercises the hosts tab of the home screen with a fresh server per test. It checks which hosts
 * the list shows for the current filter and how the list follows status changes pushed after
 * loading. It also covers how the filter dialog changes languages, status and order, where the
 * banners lead, and a signed-in host's online switch. The filter lives in the UserService
 * singleton, which outlives a test, so teardown restores its defaults. Hosts are created through a
 * helper that sets their languages and spaces their join times apart.
 */
package com.mimelor.lolly.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;

import com.mimelor.lolly.AppLogin;
import com.mimelor.lolly.MyApplication;
import com.mimelor.lolly.R;
import com.mimelor.lolly.h5.WebViewActivity;
import com.mimelor.lolly.pay.activity.RechangeTypeActivity;
import com.mimelor.lolly.user.service.UserService;
import com.mimelor.lolly.userpage.activity.UserPageActivity;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import backend.LollyServer;

/** The hosts tab of the home screen: host list with live status, filter dialog, banners, a host's online switch. */
@RunWith(RobolectricTestRunner.class)
public class HostListTest {

    LollyServer server;

    @Before
    public void startServer() throws Exception {
        server = HomeScreen.newServer();
    }

    @After
    public void stopServerAndResetFilter() throws Exception {
        HomeScreen.stop(server);
        // These are the filter defaults the first test relies on; without the reset, the
        // languages, status and order picked in the dialog test would carry into whichever test
        // runs next.
        UserService.getUserService().getFilterCondition().setLanguages(new ArrayList<>(Collections.singletonList(1)));
        UserService.getUserService().getFilterCondition().setState((short) -1);
        UserService.getUserService().getFilterCondition().setOrder((short) 1);
    }

    /**
     * The languages argument is raw JSON written into the host's profile, so it must be an array
     * literal such as [1,2]; the short pause below keeps the newest-first order in the filter test
     * fixed.
     */
    private String host(String nick, String languages) throws InterruptedException {
        String id = server.seedHost(nick, 10);
        server.updateUser(id, "{\"language\":" + languages + "}");
        Thread.sleep(2); // join times differ
        return id;
    }

    private static View list(HomeActivity home) {
        return home.findViewById(R.id.rv_host_list);
    }

    /** The list item that shows this host's name. */
    private static View card(HomeActivity home, String nick) {
        android.view.ViewGroup rv = (android.view.ViewGroup) list(home);
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Matches on the card's visible name text, so a card whose name view is hidden is
            // never found.
            if (HomeScreen.texts(rv.getChildAt(i), R.id.tv_home_host_name).contains(nick)) {
                return rv.getChildAt(i);
            }
        }
        throw new AssertionError(nick + " not shown");
    }

    @Test
    public void hostListShowsHostsAndFollowsTheirStatus() throws Exception {
        String anna = host("Anna", "[1]");
        host("Bea", "[1,2]");
        host("Mute", "[3]");
        AppLogin.seededUser(server, "viewer", 100);
        HomeActivity home = HomeScreen.open();
        // Mute's only language is not in the default filter, so two cards are expected.
        AppLogin.await(() -> HomeScreen.texts(list(home), R.id.tv_home_host_name).size() == 2);

        assertEquals(Arrays.asList("Anna", "Bea"), HomeScreen.texts(list(home), R.id.tv_home_host_name));
        assertEquals(Arrays.asList("Available", "Available"), HomeScreen.texts(list(home), R.id.tv_home_host_state));
        assertEquals(View.GONE, home.findViewById(R.id.rl_host_status).getVisibility());

        // Anna goes to status 2 and a new host Cleo to status 0 after the list has loaded, so
        // these checks test pushed updates rather than the first fetch; Anna's card then reads Do
        // not disturb while staying first.
        server.setHostStatus(anna, 2);
        String cleo = host("Cleo", "[1]");
        server.setHostStatus(cleo, 0);
        AppLogin.await(() -> HomeScreen.texts(list(home), R.id.tv_home_host_name).size() == 3);
        assertEquals(Arrays.asList("Do not disturb", "Available", "Available"),
                HomeScreen.texts(list(home), R.id.tv_home_host_state));

        card(home, "Bea").performClick();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserPageActivity.class.getName(), page.getComponent().getClassName());
    }

    @Test
    public void filterDialogChoosesLanguagesStateAndOrder() throws Exception {
        String ali = host("Ali", "[2]");
        String dan = host("Dan", "[2]");
        host("Bea", "[1,2]");
        host("Eve", "[1]");
        host("Gus", "[3]");
        // Ali is given status 2 and Dan gets one answered call, and that call is what later puts
        // Dan first under the hottest order.
        server.setHostStatus(ali, 2);
        HomeScreen.answeredCalls(server, server.seedUser("fan", 100), dan);
        AppLogin.seededUser(server, "viewer", 0);
        HomeActivity home = HomeScreen.open();
        // Under the default filter only Bea and Eve show, since Ali, Dan and Gus lack the default
        // language.
        AppLogin.await(() -> HomeScreen.texts(list(home), R.id.tv_home_host_name).equals(Arrays.asList("Bea", "Eve")));

        home.findViewById(R.id.fl_home_filter).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.cb_ar)).setChecked(true);
        ((CheckBox) dialog.findViewById(R.id.cb_en)).setChecked(false);
        dialog.findViewById(R.id.rb_available).performClick();
        dialog.findViewById(R.id.btn_confirm).performClick(); // order stays "hottest"
        // With only the second language ticked, Eve drops out and Dan, the only host with a call,
        // leads; the dialog must also close on confirm.
        AppLogin.await(() -> HomeScreen.texts(list(home), R.id.tv_home_host_name).equals(Arrays.asList("Dan", "Bea", "Ali")));
        assertFalse(dialog.isShowing());

        home.findViewById(R.id.fl_home_filter).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        CheckBox arabic = again.findViewById(R.id.cb_ar);
        arabic.setChecked(false); // the last language stays ticked
        assertTrue(arabic.isChecked());
        again.findViewById(R.id.rb_all).performClick();
        again.findViewById(R.id.rb_new).performClick();
        again.findViewById(R.id.btn_confirm).performClick();
        // Newest first reverses creation order: Ali, Dan and Bea were created in that order, so
        // the list reads Bea, Dan, Ali.
        AppLogin.await(() -> HomeScreen.texts(list(home), R.id.tv_home_host_name).equals(Arrays.asList("Bea", "Dan", "Ali")));
    }

    @Test
    public void bannersOpenTheConventionPageAndRecharge() throws Exception {
        AppLogin.seededUser(server, "viewer", 0);
        HomeActivity home = HomeScreen.open();
        ViewPager pager = home.findViewById(R.id.vp_banner);
        AppLogin.await(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
        assertEquals(5, pager.getAdapter().getCount()); // three banners, wrapped at both ends

        Set<String> opened = new HashSet<>();
        // Pages 1 to 3 are the real banners, since 0 and 4 are the wrapped copies; jumping without
        // animation keeps the scroll offset exact for shownPage.
        for (int page = 1; page <= 3; page++) {
            pager.setCurrentItem(page, false);
            AppLogin.await(() -> true);
            shownPage(pager).performClick();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // A banner that starts nothing is skipped, and the set keeps only distinct
            // destinations, so exactly the recharge screen and the convention page with the app's
            // language must have been opened.
            if (next != null) {
                String url = next.getStringExtra("url");
                opened.add(next.getComponent().getClassName() + (url == null ? "" : " " + url));
            }
        }
        assertEquals(new HashSet<>(Arrays.asList(RechangeTypeActivity.class.getName(), WebViewActivity.class.getName()
                + " " + server.url("static_html5_convention") + "?lg=" + MyApplication.getInstance().getAppLanguage())), opened);
    }

    /** The page view the pager shows now. */
    private static View shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // The page in view is the child whose left edge lines up with the pager's current
            // scroll offset.
            if (child.getLeft() - pager.getScrollX() == 0) {
                return child;
            }
        }
        throw new AssertionError("no page shown");
    }

    @Test
    public void hostSwitchesBetweenOnlineAndDoNotDisturb() throws Exception {
        String me = server.seedHost("Host", 10);
        AppLogin.signIn(server, me);
        HomeActivity home = HomeScreen.open();
        SwitchButton online = home.findViewById(R.id.sb_host_status);
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_host_status).getVisibility());
        assertTrue(online.isChecked());

        online.performClick();
        // Turning the switch off must reach the server as status 2 before the switch is checked as
        // off.
        AppLogin.await(() -> server.hostState(me) == 2);
        assertFalse(online.isChecked());
        server.setHostStatus(me, 0); // turned online elsewhere: command 200001 about oneself
        AppLogin.await(online::isChecked);
    }
}
