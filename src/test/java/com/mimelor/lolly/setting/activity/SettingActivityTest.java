package com.mimelor.lolly.setting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.mimelor.lolly.AppLogin;
import com.mimelor.lolly.R;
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

import backend.LollyServer;

/** The chosen logout: the settings screen's logout ends the session and opens the login screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    static LollyServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new LollyServer(0).start();
        System.setProperty("lolly.server", server.navUrl());
    }

    @Before
    @After
    public void signOut() {
        AppLogin.signOut();
    }

    @Test
    public void logoutEndsTheSessionOnTheLoginScreen() throws Exception {
        AppLogin.seededUser(server, "Ann", 0);
        AppLogin.await(() -> RongCloudService.getRongCloudService().connectState == ConnectionStatus.CONNECTED.ordinal());
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        settings.findViewById(R.id.tv_setting_logout).performClick();

        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertFalse(AccountSdk.getInstance().isLogin());
        assertEquals(0, AccountSdk.getInstance().getDaoSession().getLoginUserCacheDao().count());
        AppLogin.await(() -> RongCloudService.getRongCloudService().connectState == ConnectionStatus.DISCONNECTED.ordinal());
    }
}
