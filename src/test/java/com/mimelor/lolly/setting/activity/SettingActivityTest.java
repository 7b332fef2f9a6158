/*
 * Exercises SettingActivity, reached from the home screen's mine tab, against a local LollyServer.
 * It covers the version and language rows, switching to German, clearing Glide's disk cache behind
 * a confirm dialog, and logging out. openSettings signs out any earlier user and signs in a newly
 * seeded one with balance 0, so each test starts from the same state whatever ran before. The
 * server lives for the whole class and is stopped after the last test.
 */
package com.mimelor.lolly.setting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mimelor.lolly.AppLogin;
import com.mimelor.lolly.AppScreens;
import com.mimelor.lolly.MyApplication;
import com.mimelor.lolly.R;
import com.mimelor.lolly.home.activity.HomeActivity;
import com.mimelor.lolly.login.LoginActivity;
import com.mimelor.rongcloud.RongCloudService;
import com.mimelor.sdk.imageload.ImageLoad;
import com.zenlenix.account.AccountSdk;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import backend.LollyServer;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;

/** Settings from the mine tab: version, language switch, clearing the image cache, logout. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    static LollyServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppScreens.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        AppScreens.stopServer(server);
    }

    static SettingActivity openSettings() throws Exception {
        AppLogin.signOut();
        // A new user on every call, so tests never share account state.
        AppScreens.signIn(server, server.seedUser("Pia", 0));
        AppScreens.mineTab().findViewById(R.id.rl_mine_setting).performClick();
        return AppScreens.next(SettingActivity.class);
    }

    static String text(SettingActivity settings, int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    @Test
    public void showsVersionAndSwitchesLanguage() throws Exception {
        SettingActivity settings = openSettings();
        // Compared with the package manager's versionName, so the test needs no fixed version.
        assertEquals(RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(settings.getPackageName(), 0).versionName, text(settings, R.id.tv_setting_version));
        assertEquals(settings.getString(R.string.language_en), text(settings, R.id.tv_setting_language));

        settings.findViewById(R.id.rl_setting_language).performClick();
        // Picking "de" in the latest dialog sets the app language, switches the resource locale
        // and restarts home.
        ShadowDialog.getLatestDialog().findViewById(R.id.rb_language_de).performClick();
        assertEquals("de", MyApplication.getInstance().getAppLanguage());
        assertEquals("de", settings.getResources().getConfiguration().locale.getLanguage());
        HomeActivity home = AppScreens.next(HomeActivity.class);
        // The restart flag shows home was recreated for the new language, and the rank tab's text
        // now comes from the German resources.
        assertTrue(home.getIntent().getBooleanExtra("restart", false));
        assertEquals("Rangliste", ((TextView) home.findViewById(R.id.tv_home_rank)).getText().toString());
    }

    @Test
    public void clearsTheImageCacheOnlyWhenConfirmed() throws Exception {
        // Glide's default internal disk cache folder under the app's cache dir.
        File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "image_manager_disk_cache/img.0");
        cache.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cache)) {
            // 3 << 20 is 3 MiB, large enough that the shown size changes once the file is gone.
            out.write(new byte[3 << 20]);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Glide.tearDown(); // Glide is one per process: let it take this test's application and its cache folder
        SettingActivity settings = openSettings();
        String full = ImageLoad.getDiskCacheSize(settings);
        // The size text fills in asynchronously and must match ImageLoad's own figure for the same
        // cache.
        AppLogin.await(() -> full.equals(text(settings, R.id.tv_setting_cache)));

        settings.findViewById(R.id.rl_setting_cache).performClick();
        // Cancelling keeps the file; only the positive answer clears it.
        AppScreens.answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(cache.exists());
        settings.findViewById(R.id.rl_setting_cache).performClick();
        AppScreens.answerDialog(DialogInterface.BUTTON_POSITIVE);
        // Clearing finishes asynchronously, so the wait needs both the file gone and the text
        // changed.
        AppLogin.await(() -> !cache.exists() && !full.equals(text(settings, R.id.tv_setting_cache)));
        assertEquals(ImageLoad.getDiskCacheSize(settings), text(settings, R.id.tv_setting_cache));
        // Torn down again so later tests build Glide from their own application.
        Glide.tearDown();
    }

    @Test
    public void logoutOpensLogin() throws Exception {
        SettingActivity settings = openSettings();
        // Waits for the IM connection first, so the disconnect checked at the end is caused by
        // logout.
        AppLogin.await(() -> RongCloudService.getRongCloudService().connectState == ConnectionStatus.CONNECTED.ordinal());
        settings.findViewById(R.id.tv_setting_logout).performClick();
        assertFalse(AccountSdk.getInstance().isLogin());
        // Logout also empties the cached login user table.
        assertEquals(0, AccountSdk.getInstance().getDaoSession().getLoginUserCacheDao().count());
        AppScreens.next(LoginActivity.class);
        assertTrue(settings.isFinishing());
        // The IM state reaches DISCONNECTED asynchronously after logout.
        AppLogin.await(() -> RongCloudService.getRongCloudService().connectState == ConnectionStatus.DISCONNECTED.ordinal());
    }
}
