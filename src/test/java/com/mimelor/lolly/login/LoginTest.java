/*
 * Robolectric tests that drive LoginActivity through each sign-in button. tap opens the screen,
 * clicks a button and waits for either the SDK's activity request or a toast. The test then hands
 * the app's own callback, or onActivityResult, the answer the SDK would return, and the server
 * decides who is signed in from the users linked with linkThird. A successful login is read from
 * AccountSdk, its login cache, the RongCloud connection and the KeepAliveService start. The
 * new-user, banned and cancelled cases check where the screen goes and that nobody is logged in.
 * After each test the screen is torn down and the user signed out.
 */
package com.mimelor.lolly.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookActivity;
import com.facebook.internal.FacebookInitProvider;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.mimelor.lolly.AppLogin;
import com.mimelor.lolly.AppScreens;
import com.mimelor.lolly.R;
import com.mimelor.lolly.keepalive.KeepAliveService;
import com.mimelor.lolly.user.activity.CompleteUserInfoActivity;
import com.mimelor.rongcloud.RongCloudService;
import com.zenlenix.account.AccountSdk;
import com.zenlenix.account.bean.ThirdBean;
import com.zenlenix.account.oauth.AuthorizeCallback;

import io.rong.imlib.RongIMClient;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;

import backend.LollyServer;

/**
 * Log in from the login screen: each SDK is run up to its sign-in request, then the code's own
 * callback gets the answer the SDK would give; the server's login_third and user_self do the rest.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    static LollyServer server;
    private ActivityController<LoginActivity> screen;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppScreens.startServer();
    }

    /** The system starts the manifest's providers with the process; Robolectric leaves that to the test. */
    @Before
    public void startFacebookSdk() {
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.mimelor.lolly.FacebookInitProvider");
    }

    @After
    public void signOut() {
        // Runs the screen through pause, stop and destroy before clearing the field, so a later
        // tap builds a new screen.
        screen.pause().stop().destroy();
        screen = null;
        AppLogin.signOut();
    }

    /** Opens the login screen, taps a sign-in button and waits for the SDK's sign-in request. */
    private ShadowActivity.IntentForResult tap(int button) throws Exception {
        // setup takes the activity through create, start and resume, so its buttons can be
        // clicked.
        screen = Robolectric.buildActivity(LoginActivity.class).setup();
        ShadowActivity login = shadowOf(screen.get());
        screen.get().findViewById(button).performClick();
        // The wait ends on either signal; on the Google path this device gives only a toast.
        AppLogin.await(() -> login.peekNextStartedActivityForResult() != null || ShadowToast.shownToastCount() > 0);
        // Returns null when only a toast appeared, which the Google and new-user tests ignore.
        return login.getNextStartedActivityForResult();
    }

    private static ThirdBean token(String token) {
        // Only the token is set: that is all the login callback is given here.
        ThirdBean third = new ThirdBean();
        third.setTocken(token);
        return third;
    }

    @Test
    public void facebookLoginSignsInAndWiresTheSession() throws Exception {
        String ann = server.seedUser("Ann", 30);
        // The token given to the callback below must equal the one linked here, or the server
        // treats the sign-in as a new user.
        server.linkThird(ann, "1", "fb-ann");

        ShadowActivity.IntentForResult request = tap(R.id.rl_login_facebook);
        assertEquals(FacebookActivity.class.getName(), request.intent.getComponent().getClassName());
        // The Graph "me" request answered: FacebookAuthorize hands its callback the access token.
        screen.get().getLoginService().onSuccess(token("fb-ann"), AuthorizeCallback.facebook);
        // The screen finishing marks the end of the login flow, so the session checks below run
        // only after it.
        AppLogin.await(() -> screen.get().isFinishing());

        assertTrue(AccountSdk.getInstance().isLogin());
        assertEquals(ann, AccountSdk.getInstance().getSelfUid());
        assertEquals("Ann", AccountSdk.getInstance().getLoginUser().getNickName());
        // Exactly one row must be cached for the logged-in user.
        assertEquals(1, AccountSdk.getInstance().getDaoSession().getLoginUserCacheDao().count());
        AppLogin.await(() -> RongCloudService.getRongCloudService().connectState
                == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED.ordinal());
        // The next service the application started after login must be KeepAliveService.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(KeepAliveService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void googleLoginSendsTheIdToken() throws Exception {
        String bob = server.seedUser("Bob", 0);
        server.linkThird(bob, "3", "google-id-bob");

        // This device has no Play Services: the code reports it, and the sign-in result comes as the hub's would.
        tap(R.id.rl_login_google);
        // Without Play Services the Google button shows the server_busy toast instead of starting
        // the sign-in activity.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.server_busy), ShadowToast.getTextOfLatestToast());
        // The account is built from JSON by the library's own factory; its tokenId matches the
        // value linked to Bob above, and the expiration time is Long.MAX_VALUE / 2000, a very
        // large value.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{id:'g-bob',tokenId:'google-id-bob',displayName:'Bob',"
                + "expirationTime:'" + Long.MAX_VALUE / 2000 + "',grantedScopes:['email'],obfuscatedIdentifier:'g'}");
        // The result arrives under request code 10000 with the account in the googleSignInAccount
        // extra, and it starts the login without any SDK activity.
        screen.get().onActivityResult(10000, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        AppLogin.await(() -> AccountSdk.getInstance().isLogin());

        assertEquals(bob, AccountSdk.getInstance().getSelfUid());
    }

    @Test
    public void accountKitSignsInByPhoneAndByEmail() throws Exception {
        int[] buttons = {R.id.rl_login_phone, R.id.rl_login_email};
        LoginType[] types = {LoginType.PHONE, LoginType.EMAIL};
        // Round i seeds a user linked under 5 + i with code ak-code-i, so round 0 is phone with
        // ak-code-0 and round 1 is email with ak-code-1.
        for (int i = 0; i < 2; i++) {
            String user = server.seedUser("Kit" + i, 0);
            server.linkThird(user, String.valueOf(5 + i), "ak-code-" + i);

            ShadowActivity.IntentForResult request = tap(buttons[i]);
            assertEquals(AccountKitActivity.class.getName(), request.intent.getComponent().getClassName());
            // The configuration sent to Account Kit carries the login type, which must match the
            // tapped button.
            AccountKitConfiguration config = request.intent.getParcelableExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION);
            assertEquals(types[i], config.getLoginType());
            screen.get().onActivityResult(request.requestCode, Activity.RESULT_OK,
                    new Intent().putExtra(AccountKitLoginResult.RESULT_KEY, accountKitResult("ak-code-" + i, false)));
            AppLogin.await(() -> screen.get().isFinishing());

            assertEquals(user, AccountSdk.getInstance().getSelfUid());
            // Only the phone round signs out here, which sets screen to null; the email round's
            // tap sets it again for the @After call.
            if (i == 0) {
                signOut();
            }
        }
    }

    @Test
    public void cancelledAccountKitLoginStaysOnTheLoginScreen() throws Exception {
        ShadowActivity.IntentForResult request = tap(R.id.rl_login_phone);
        // A cancelled result with no authorization code.
        screen.get().onActivityResult(request.requestCode, Activity.RESULT_CANCELED,
                new Intent().putExtra(AccountKitLoginResult.RESULT_KEY, accountKitResult(null, true)));

        // A cancelled Account Kit login shows the server_busy toast and leaves the screen open
        // with no session.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.server_busy), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.get().isFinishing());
        assertFalse(AccountSdk.getInstance().isLogin());
    }

    @Test
    public void newUserIsSentToCompleteTheProfile() throws Exception {
        tap(R.id.rl_login_facebook);
        // fb-new is linked to no seeded user, so the server finds no account for it.
        screen.get().getLoginService().onSuccess(token("fb-new"), AuthorizeCallback.facebook);
        AppLogin.await(() -> screen.get().isFinishing());

        Intent next = shadowOf(screen.get()).getNextStartedActivity();
        // The screen finishes into CompleteUserInfoActivity, and no session exists yet.
        assertEquals(CompleteUserInfoActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(AccountSdk.getInstance().isLogin());
    }

    @Test
    public void bannedUserIsToldAndStaysSignedOut() throws Exception {
        String eve = server.seedUser("Eve", 0);
        server.linkThird(eve, "1", "fb-eve");
        server.ban(eve);

        tap(R.id.rl_login_facebook);
        screen.get().getLoginService().onSuccess(token("fb-eve"), AuthorizeCallback.facebook);
        // The wait is on the banned toast rather than on finishing, because for a banned user the
        // screen stays open.
        AppLogin.await(() -> RuntimeEnvironment.getApplication().getString(R.string.login_account_banned)
                .equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(screen.get().isFinishing());
        assertFalse(AccountSdk.getInstance().isLogin());
    }

    /** The result Account Kit's activity hands back (its own class, made as the SDK makes it). */
    private static AccountKitLoginResult accountKitResult(String code, boolean cancelled) throws Exception {
        // Takes the first public constructor of that result class and opens it with setAccessible.
        Constructor<?> make = Class.forName("com.facebook.accountkit.ui.AccountKitLoginResultImpl").getConstructors()[0];
        make.setAccessible(true);
        // Only the code and the cancelled flag change between calls; the other four arguments are
        // null or 0.
        return (AccountKitLoginResult) make.newInstance(null, code, null, 0L, null, cancelled);
    }
}
