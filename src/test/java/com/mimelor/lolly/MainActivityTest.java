/*
 * Exercises MainActivity's debug buttons against a local backend: loading the test account, going
 * to LoginActivity to log in by uid, and logging out of the chat service. testLogin wraps the
 * route from the debug screen to the login screen and the uid entry. Signing out both before and
 * after each test stops the static account and chat state of one test from leaking into the next,
 * while the server is shared by the whole class.
 */
package com.mimelor.lolly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.mimelor.lolly.login.LoginActivity;
import com.mimelor.rongcloud.RongCloudService;
import com.zenlenix.account.AccountSdk;

import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.LollyServer;

/** The debug screen: test account (AccountTest), the login screen's test login, and the IM logout. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static LollyServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppScreens.startServer();
    }

    @Before
    @After
    public void signOut() {
        AppLogin.signOut();
    }

    /** From the debug screen's login button to the login screen's test login with uid. */
    private LoginActivity testLogin(MainActivity main, String uid) {
        main.findViewById(R.id.tv_login).performClick();
        // Uses the intent MainActivity started, so the login screen receives any extras the debug
        // button put on it.
        Intent next = shadowOf(main).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.et_uid)).setText(uid);
        login.findViewById(R.id.tv_login).performClick();
        return login;
    }

    @Test
    public void testAccountSignsInAndLogsOutOfIm() throws Exception {
        String tester = server.seedUser("Tester", 0);
        // The server has to know the key the debug account uses, otherwise the login by uid could
        // not resolve to Tester below.
        server.issueLoginKey(tester, "LOGIN_KEY_PLACEHOLDER_254");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.tv_init).performClick();
        assertEquals("uid:254", ShadowToast.getTextOfLatestToast());
        assertEquals("LOGIN_KEY_PLACEHOLDER_254", AccountSdk.getInstance().getLoginKey());
        // 254 is the uid the init toast reported.
        LoginActivity login = testLogin(main, "254");
        // Both must hold: the login screen finishes itself and the account counts as signed in.
        AppLogin.await(() -> login.isFinishing() && AccountSdk.getInstance().isLogin());
        assertEquals("Tester", AccountSdk.getInstance().getLoginUser().getNickName());
        // The chat connection comes up asynchronously after login, so it is awaited separately.
        AppLogin.await(() -> RongCloudService.getRongCloudService().connectState == ConnectionStatus.CONNECTED.ordinal());

        main.findViewById(R.id.tv_logout).performClick();
        AppLogin.await(() -> RongCloudService.getRongCloudService().connectState == ConnectionStatus.DISCONNECTED.ordinal());
    }

    @Test
    public void unknownTestUidIsRefused() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No key is issued for uid 999, so the login is refused with a toast and the login screen
        // stays open.
        LoginActivity login = testLogin(main, "999");

        assertEquals("无此账号请向服务器人员申请一个账号！", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void bannedTestAccountIsToldOnTheLoginScreen() throws Exception {
        String banned = server.seedUser("Banned", 0);
        server.issueLoginKey(banned, "LOGIN_KEY_PLACEHOLDER_255");
        // The key is issued so that the uid is known; the ban is what makes this login fail.
        server.ban(banned);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        testLogin(main, "255");
        String told = RuntimeEnvironment.getApplication().getString(R.string.login_account_banned);
        // The toast follows the server's answer, so it is awaited; after it, the account must not
        // count as signed in.
        AppLogin.await(() -> told.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AccountSdk.getInstance().isLogin());
    }
}
