/*
 * Drives sign-in and sign-out through the app's own login code instead of the Facebook SDK.
 * signIn(server, userId) links a third-party token to the user at the server, hands that token to
 * LoginActivity's LoginService, then polls until AccountSdk reports that user with a fresh login
 * key. signOut clears the account, the HTTP common params and the chat connection, all held in
 * static singletons, so later tests in the same JVM start signed out. await is the shared wait: it
 * keeps running the main looper, where the app's callbacks land, until a condition holds.
 */
package com.mimelor.lolly;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.TextUtils;

import com.mimelor.lolly.login.LoginActivity;
import com.mimelor.lolly.user.service.UserService;
import com.mimelor.rongcloud.RongCloudService;
import com.mimelor.sdk.net.HttpManager;
import com.zenlenix.account.AccountSdk;
import com.zenlenix.account.oauth.AuthorizeCallback;
import com.zenlenix.account.bean.ThirdBean;

import io.rong.imlib.RongIMClient;

import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.concurrent.Callable;

import backend.LollyServer;

/** Test helper: signs in as LoginActivity does once the Facebook SDK has answered with a token. */
public final class AppLogin {

    private AppLogin() {
    }

    /** A user with a completed profile at the server, signed in; returns its id. */
    public static String seededUser(LollyServer server, String nickName, int balance) throws Exception {
        String userId = server.seedUser(nickName, balance);
        signIn(server, userId);
        return userId;
    }

    /** Signs in the server's user userId with a Facebook token linked to it; waits until the app holds that user. */
    public static void signIn(LollyServer server, String userId) throws Exception {
        // The token is "fb-" plus the user id, so user "42" gets "fb-42". The same string is
        // passed to signIn below, which lets the server map the token back to this user.
        server.linkThird(userId, "1", "fb-" + userId);
        // signing in again gets a new key: wait for it, the old one is no longer valid at the server
        String oldKey = AccountSdk.getInstance().getLoginKey();
        signIn("fb-" + userId);
        // All three must hold. isLogin could still be true from an earlier session of the same
        // user, so only the changed key proves that this sign-in has finished.
        await(() -> AccountSdk.getInstance().isLogin() && userId.equals(AccountSdk.getInstance().getSelfUid())
                && !TextUtils.equals(oldKey, AccountSdk.getInstance().getLoginKey()));
    }

    /** Opens the login screen and, once the nav map is in, hands its LoginService the token the SDK would give. */
    public static LoginActivity signIn(String facebookToken) throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Waits until the account URLs hold a login third URL, which means the nav map fetched at
        // start has been applied; only then is the token handed over.
        await(() -> !TextUtils.isEmpty(AccountSdk.getInstance().getAccountUrl().getLoginThirdUrl()));
        ThirdBean third = new ThirdBean();
        third.setTocken(facebookToken);
        activity.getLoginService().onSuccess(third, AuthorizeCallback.facebook);
        return activity;
    }

    /** Logs out and clears what the app and a session leave in statics (a new process has none of it). */
    public static void signOut() {
        // Besides logout, the login user, the key, the user service's own copy of the key and the
        // common HTTP params are each reset one by one, because all of them live in statics that
        // outlive a test.
        AccountSdk.getInstance().logout();
        AccountSdk.getInstance().setLoginUser(null);
        AccountSdk.getInstance().setLoginKey(null);
        UserService.getUserService().loginKey = null;
        HttpManager.setCommonParams(new HashMap<String, String>());
        RongIMClient.getInstance().disconnect();
        shadowOf(Looper.getMainLooper()).idle();
        // the looper may have run a late chat-token answer of the session, which connects again
        RongIMClient.getInstance().disconnect();
        // connectState is set directly, so code that checks it sees a disconnected state even if
        // no disconnect callback arrives.
        RongCloudService.getRongCloudService().connectState = RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED.ordinal();
    }

    /** Runs the main looper until done, at most 10 s. */
    public static void await(Callable<Boolean> done) throws Exception {
        // A wall-clock deadline is used because answers from the server arrive on other threads,
        // so real time has to pass, not only looper time.
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep lets those threads make progress between looper runs.
            Thread.sleep(10);
        }
        // One more idle after the condition holds runs any work posted by the callback that made
        // it true, so callers see its follow-ups already done.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
