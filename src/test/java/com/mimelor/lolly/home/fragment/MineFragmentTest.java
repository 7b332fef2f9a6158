/*
 * Robolectric tests of the mine tab, run against one backend server that is started for the class
 * and stopped after it. Each test seeds its own account, signs in through AppScreens and reads
 * views on the tab that AppScreens.mineTab returns. The first test checks the fields a plain user
 * sees. The second follows the host-only block toggle into the logged-in UserBean's isLocalShield
 * flag and through a reopened tab. The third follows the become-host row into a WebViewActivity
 * and checks both the URL it loads and the page the server sends back for that URL.
 */
package com.mimelor.lolly.home.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.mimelor.lolly.AppLogin;
import com.mimelor.lolly.AppScreens;
import com.mimelor.lolly.R;
import com.mimelor.lolly.h5.WebViewActivity;
import com.mimelor.lolly.home.activity.HomeActivity;
import com.mimelor.lolly.jsonbean.UserBean;
import com.zcw.togglebutton.ToggleButton;
import com.zenlenix.account.AccountSdk;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.LollyServer;

/** The mine tab: own profile and balance, blocking same-country users (user_update localShield), becoming a host. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    /**
     * Set once in startServer and read by every test; each test seeds fresh users instead of
     * reusing ones from another test.
     */
    static LollyServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppScreens.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        AppScreens.stopServer(server);
    }

    /**
     * Casts the found view to TextView, so an id naming some other view type fails with
     * ClassCastException, and an id missing from the layout fails with NullPointerException.
     */
    static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void showsOwnProfileAndBalance() throws Exception {
        String user = server.seedUser("Ivy", 120);
        AppScreens.signIn(server, user);
        HomeActivity home = AppScreens.mineTab();
        assertEquals("Ivy", text(home, R.id.tv_mine_username));
        assertEquals(user, text(home, R.id.tv_mine_uid));
        assertEquals("120", text(home, R.id.tv_mine_balance));
        // A user made with seedUser gets no earning row; the income tests reach IncomeActivity
        // through this same row with a seeded host.
        assertEquals(View.GONE, home.findViewById(R.id.rl_mine_earning).getVisibility());
    }

    @Test
    public void hostBlocksAndUnblocksSameCountryUsers() throws Exception {
        AppScreens.signIn(server, server.seedHost("Jo", 10));
        HomeActivity home = AppScreens.mineTab();
        // A host made with seedHost does not see the become-host row.
        assertEquals(View.GONE, home.findViewById(R.id.rl_mine_become_host).getVisibility());
        ToggleButton block = home.findViewById(R.id.tb_mine_block);
        block.performClick();
        // The toggle's state and the login user's flag are only read once the toggle is visible
        // again.
        AppLogin.await(() -> block.getVisibility() == View.VISIBLE);
        assertTrue(block.isToggleOn());
        assertTrue(((UserBean) AccountSdk.getInstance().getLoginUser()).isLocalShield());

        // Opening the tab again shows the block on and asks nothing of the server.
        ToggleButton shown = AppScreens.mineTab().findViewById(R.id.tb_mine_block);
        assertTrue(shown.isToggleOn());
        assertEquals(View.VISIBLE, shown.getVisibility());
        // A second click on the reopened tab turns the block off, and the logged-in user's flag
        // must follow it to false.
        shown.performClick();
        AppLogin.await(() -> shown.getVisibility() == View.VISIBLE);
        assertEquals(false, ((UserBean) AccountSdk.getInstance().getLoginUser()).isLocalShield());
    }

    @Test
    public void womanOpensTheHostApplicationPage() throws Exception {
        String user = server.seedUser("Kim", 0);
        server.setSex(user, 2);
        AppScreens.signIn(server, user);
        AppScreens.mineTab().findViewById(R.id.rl_mine_become_host).performClick();
        WebViewActivity page = AppScreens.next(WebViewActivity.class);
        String url = shadowOf((WebView) page.findViewById(R.id.wv_browser)).getLastLoadedUrl();
        String loginKey = ((UserBean) AccountSdk.getInstance().getLoginUser()).getLoginKey();
        // The query parameters come in a fixed order after the anchor page: with login key k the
        // URL is the anchor URL, then ?token=k&_t=200&url= followed by the host_apply URL, then
        // &lg=en.
        assertEquals(server.url("static_html5_anchor") + "?token=" + loginKey + "&_t=200&url=" + server.url("host_apply")
                + "&lg=en", url);
        String html = AppScreens.fetch(url);
        // The whole HTML is the failure message, so a mismatch prints the page; it must show the
        // nickname and post its form to host_apply.
        assertTrue(html, html.contains("<p>Kim</p>") && html.contains("action=\"" + server.url("host_apply") + "\""));
    }
}
