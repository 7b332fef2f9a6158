/*
 * Tests that AccountSdk keeps a login across simulated restarts, with LoopbackServer as the
 * backend. setUp logs in by email through LoginService. The single canned reply serves both the
 * login and the user_self request that follows it, so requests 0 and 1 are always those two.
 * restart() clears the singleton by reflection and builds a fresh AccountSdk on the same
 * Robolectric application, so any user it finds must come from stored data. The tests then check
 * that the user, uid and key come back, that logout removes them even for later restarts, and that
 * later requests carry no token.
 */
package com.zenlenix.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.app.FragmentActivity;

import com.mimelor.sdk.net.HttpManager;
import com.mimelor.sdk.net.LoopbackServer;
import com.mimelor.sdk.net.callback.CallBackEx;
import com.mimelor.sdk.net.model.BaseResponse;
import com.mimelor.sdk.net.model.HttpResponse;
import com.zenlenix.account.bean.ThirdBean;
import com.zenlenix.account.bean.User;
import com.zenlenix.account.oauth.LoginService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** A login is kept in the account database: found again after a restart, gone after logout. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountSdkTest {
    private LoopbackServer server;
    /**
     * Counts onSuccess calls of the listener that restart() installs; restart resets it to 0
     * before building the new instance.
     */
    private final AtomicInteger userCallbacks = new AtomicInteger();

    /** Logs in by email: the server answers the login and then the user_self request. */
    @Before
    public void setUp() throws Exception {
        server = new LoopbackServer();
        // One reply for every request: it answers both the login and user_self, so whichever
        // request reads it sees user 42, key k1 and nickname Ann.
        server.reply = "{\"code\":0,\"timestmap\":1,\"dataInfo\":{\"userId\":\"42\",\"loginKey\":\"k1\",\"nickName\":\"Ann\"}}";
        // restart() runs before the login, so the login goes through a fresh instance whose
        // user_self address points at this server.
        restart().getAccountUrl().setUserSelfUrl(server.url("/user_self"));
        final AtomicReference<String> outcome = new AtomicReference<>();
        LoginService login = new LoginService(Robolectric.buildActivity(FragmentActivity.class).get(),
                new LoginService.LoginCallback() {
                    public void onLoginSuccess() {
                        outcome.set("success");
                    }

                    public void onLoginFail(int code) {
                        outcome.set("fail " + code);
                    }

                    public void onAuthorizeSuccess(ThirdBean user) {
                    }
                });
        login.setLoginUrlByEmail(server.url("/login"));
        login.startLoginByEmail("ann@example.com", "pw");
        LoopbackServer.await(() -> outcome.get() != null);
        assertEquals("success", outcome.get());
        // Index 1 because the login is request 0. Right after it, user_self is fetched with the
        // new key k1 as its token.
        assertEquals("GET /user_self?token=k1 ", server.requests.get(1));
    }

    @After
    public void tearDown() {
        server.stop();
        // The login added the token as a URL parameter (the user_self request shows it). Removing
        // it keeps it out of the next test.
        HttpManager.removeUrlParam("token");
    }

    /** A new process: a fresh AccountSdk (and no token parameter) over the same database and preferences. */
    private AccountSdk restart() throws Exception {
        // Clearing the static accountSdk field makes getInstance build a new object, as a new
        // process would. setAccessible lets the test write the field whatever its access.
        Field instance = AccountSdk.class.getDeclaredField("accountSdk");
        instance.setAccessible(true);
        instance.set(null, null);
        // Dropped here as well, so the restored SDK must bring back its token itself rather than
        // inherit the one left over from setUp's login.
        HttpManager.removeUrlParam("token");
        userCallbacks.set(0);
        AccountSdk sdk = AccountSdk.getInstance();
        sdk.init(RuntimeEnvironment.getApplication(), User.class);
        sdk.setLoginListener(new AccountSdk.UserInfoCallback() {
            public void onSuccess(User u) {
                userCallbacks.incrementAndGet();
            }

            public void onError(int code) {
            }
        });
        // When a user is stored, the test expects this call to lead to two onSuccess calls and a
        // third request. After logout it expects neither.
        sdk.checkLoginUser();
        return sdk;
    }

    @Test
    public void loggedInUserIsRestoredAfterRestartAndRefreshedWithItsKey() throws Exception {
        AccountSdk sdk = restart();

        assertTrue(sdk.isLogin());
        assertEquals("42", sdk.getSelfUid());
        assertEquals("k1", sdk.getLoginKey());
        User user = sdk.getLoginUser();
        assertEquals("Ann", user.getNickName());
        assertEquals("k1", user.getLoginKey());
        // Waits for both onSuccess calls. By then the refresh has reached the server as request 2
        // (after setUp's 0 and 1) and carries the stored key k1.
        LoopbackServer.await(() -> userCallbacks.get() == 2);
        assertEquals("GET /user_self?token=k1 ", server.requests.get(2));
    }

    @Test
    public void logoutForgetsTheUserAlsoAfterRestart() throws Exception {
        AccountSdk.getInstance().logout();
        assertFalse(AccountSdk.getInstance().isLogin());
        // After logout the uid reads as an empty string, not null.
        assertEquals("", AccountSdk.getInstance().getSelfUid());

        AccountSdk sdk = restart();

        assertFalse(sdk.isLogin());
        assertEquals("", sdk.getSelfUid());
        // Zero callbacks and still only setUp's two requests: after logout the restarted SDK
        // neither restores a user nor asks for user_self.
        assertEquals(0, userCallbacks.get());
        assertEquals(2, server.requests.size());
    }

    /** A request made after logout no longer carries the old session's token. */
    @Test
    public void requestsAfterLogoutCarryNoToken() throws Exception {
        AccountSdk.getInstance().logout();

        // The callbacks are empty because only the request line the server records matters here.
        HttpManager.get(server.url("/banner")).execute(new CallBackEx<BaseResponse<Object>>() {
            public void success(BaseResponse<Object> response) {
            }

            public void failed(HttpResponse<BaseResponse<Object>> response, int code) {
            }

            public void exception(HttpResponse<BaseResponse<Object>> response) {
            }
        });
        LoopbackServer.await(() -> server.requests.size() == 3);
        // The expected URI ends in a bare "?" with nothing after it, so no parameter at all, the
        // old token included, is appended after logout.
        assertEquals("GET /banner? ", server.requests.get(2));
    }
}
