package com.mimelor.lolly;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mimelor.lolly.login.LoginActivity;
import com.mimelor.lolly.user.service.UserService;
import com.mimelor.rongcloud.RongCloudService;
import com.mimelor.sdk.net.HttpManager;
import com.zenlenix.account.AccountSdk;
import com.zenlenix.account.oauth.AuthorizeCallback;
import com.zenlenix.account.bean.ThirdBean;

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
        AccountSdk.getInstance().logout();
        String userId = server.seedUser(nickName, balance);
        server.linkThird(userId, "1", "fb-" + userId);
        signIn("fb-" + userId);
        await(() -> AccountSdk.getInstance().isLogin());
        return userId;
    }

    /** Logs out, leaves the IM and drops the login keys and common parameters the app kept in statics. */
    public static void signOut() {
        AccountSdk.getInstance().logout();
        AccountSdk.getInstance().setLoginKey(null);
        UserService.getUserService().loginKey = null;
        RongCloudService.getRongCloudService().disconnect();
        shadowOf(Looper.getMainLooper()).idle();
        HttpManager.setCommonParams(new HashMap<String, String>());
    }

    /** Opens the login screen and hands its LoginService the token the SDK would give. */
    public static LoginActivity signIn(String facebookToken) throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ThirdBean third = new ThirdBean();
        third.setTocken(facebookToken);
        activity.getLoginService().onSuccess(third, AuthorizeCallback.facebook);
        return activity;
    }

    /** Runs the main looper until done, at most 10 s. */
    public static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
