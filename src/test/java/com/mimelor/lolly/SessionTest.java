/*
 * Simulates a second app start over the account database left by a sign-in. restart drops the
 * in-memory AccountSdk singleton, the request token and the IM connection, and empties
 * Robolectric's records of started services and activities. It then runs AccountSdk init and the
 * app's navigation fetch as a new process would. One test sees the stored user restored with
 * server data, the IM connected and the keep-alive service started; the other sees a session the
 * server rejects end on LoginActivity with the stored user removed.
 */
package com.mimelor.lolly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.mimelor.lolly.jsonbean.UserBean;
import com.mimelor.lolly.keepalive.KeepAliveService;
import com.mimelor.lolly.login.LoginActivity;
import com.mimelor.rongcloud.RongCloudService;
import com.mimelor.sdk.net.HttpManager;
import com.zenlenix.account.AccountSdk;

import io.rong.imlib.RongIMClient;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import backend.LollyServer;

/** The session kept in the account database at the next start: restored and wired, or logged out on code 99. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    static LollyServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppScreens.startServer();
    }

    @After
    public void signOut() {
        AppLogin.signOut();
    }

    /** A new process over the same database: a fresh AccountSdk, no token, then MyApplication's start (the nav fetch). */
    private void restart() throws Exception {
        // Clearing the static field makes the next getInstance build a new AccountSdk, so nothing
        // held in memory carries over and what it knows comes from init at the end.
        Field instance = AccountSdk.class.getDeclaredField("accountSdk");
        instance.setAccessible(true);
        instance.set(null, null);
        HttpManager.removeUrlParam("token");
        RongIMClient.getInstance().disconnect();
        // Each getNext call removes one recorded start, so the loop empties both queues;
        // afterwards they hold only what the restart itself starts.
        while (shadowOf(app).getNextStartedService() != null || shadowOf(app).getNextStartedActivity() != null) {
            // the services and screens started before the restart
        }
        AccountSdk.getInstance().init(app, UserBean.class);
        MyApplication.getInstance().initNavigation(null);
    }

    @Test
    public void storedSessionIsRestoredAndRefreshedAtStart() throws Exception {
        String ann = AppLogin.seededUser(server, "Ann", 10);
        // The balance differs from the seeded 10, so reaching 80 shows the user was refreshed from
        // the server, not only read back from the database.
        server.setBalance(ann, 80);

        restart();
        AppLogin.await(() -> AccountSdk.getInstance().isLogin()
                && ((UserBean) AccountSdk.getInstance().getLoginUser()).getBalance() == 80);

        assertEquals(ann, AccountSdk.getInstance().getSelfUid());
        AppLogin.await(() -> RongCloudService.getRongCloudService().connectState
                == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED.ordinal());
        // The queues were emptied in restart, so this is the first service started since.
        assertEquals(KeepAliveService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void sessionTheServerNoLongerKnowsEndsOnTheLoginScreen() throws Exception {
        String bob = AppLogin.seededUser(server, "Bob", 0);
        // A login key for another device makes the stored session unknown to the server.
        server.issueLoginKey(bob, "key-of-another-device");

        restart();
        Intent[] next = new Intent[1];
        // The assignment inside the condition keeps the intent that ended the wait.
        AppLogin.await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);

        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        assertFalse(AccountSdk.getInstance().isLogin());
        // The cached login user rows are gone, so a later start has nothing to restore.
        assertEquals(0, AccountSdk.getInstance().getDaoSession().getLoginUserCacheDao().count());
    }
}
