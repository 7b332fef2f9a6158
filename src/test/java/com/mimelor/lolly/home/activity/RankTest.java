/*
 * Checks the rank tab with a fresh server per test. The daily and weekly lists order hosts by
 * income and leave out a host with none. Any row but the signed-in user's own offers a chat that
 * opens ChatActivity for that host, and the weekly tab hides the daily list. A second test feeds
 * the app's IP check an address it classes as a China user and expects the hosts and rank views to
 * show their error states. It then switches back to a non-China address.
 */
package com.mimelor.lolly.home.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.mimelor.lolly.AppLogin;
import com.mimelor.lolly.MyApplication;
import com.mimelor.lolly.R;
import com.mimelor.lolly.chat.activity.ChatActivity;
import com.mimelor.lolly.views.multistateview.MultiRecyclerview;
import com.selledor.administrator.feinnorecyclerview.base.MultiUiBaseView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import backend.LollyServer;

/** The rank tab: hosts by income of the day and of the week, a chat opened from a row; none for China users. */
@RunWith(RobolectricTestRunner.class)
public class RankTest {

    LollyServer server;

    @Before
    public void startServer() throws Exception {
        server = HomeScreen.newServer();
    }

    @After
    public void stopServer() throws Exception {
        HomeScreen.stop(server);
    }

    @Test
    public void dailyAndWeeklyRankListHostsByIncomeAndOpenAChat() throws Exception {
        String ann = server.seedHost("Ann", 10);
        String bea = server.seedHost("Bea", 30);
        server.seedHost("Idle", 50);
        // Ann gets two answered calls and Bea one, while Idle gets none and so must not appear.
        HomeScreen.answeredCalls(server, server.seedUser("caller", 1000), ann, ann, bea);
        AppLogin.signIn(server, ann);
        HomeActivity home = HomeScreen.open();
        home.findViewById(R.id.tv_home_rank).performClick();

        View daily = home.findViewById(R.id.rl_daily);
        AppLogin.await(() -> HomeScreen.texts(daily, R.id.tv_name).size() == 2);
        assertEquals(Arrays.asList("Bea", "Ann"), HomeScreen.texts(daily, R.id.tv_name));
        // The expected incomes are four times the seeded rate per call: two calls at 10 give Ann
        // 80 and one call at 30 gives Bea 120, so Bea ranks above Ann.
        assertEquals(Arrays.asList("120", "80"), HomeScreen.texts(daily, R.id.tv_income_coins));
        List<View> chats = HomeScreen.views(daily, R.id.im_chat, new java.util.ArrayList<View>());
        assertEquals(1, chats.size()); // none on the user's own row
        chats.get(0).performClick();
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bea, chat.getStringExtra("to_userid"));

        home.findViewById(R.id.tv_weekly).performClick();
        View weekly = home.findViewById(R.id.rl_weekly);
        AppLogin.await(() -> HomeScreen.texts(weekly, R.id.tv_name).size() == 2);
        assertEquals(Arrays.asList("Bea", "Ann"), HomeScreen.texts(weekly, R.id.tv_name));
        assertEquals(View.GONE, daily.getVisibility());
    }

    /** The start's IP check asks the stand-in's look-up, which answers the address the far side set. */
    @Test
    public void chinaUserGetsNoHostsAndNoRank() throws Exception {
        HomeScreen.answeredCalls(server, server.seedUser("payer", 100), server.seedHost("Dee", 10));
        AppLogin.seededUser(server, "viewer", 0);
        // The next checkIp reads this address back from the server's look-up, and the await lets
        // its answer land before the home screen opens.
        server.setPublicAddress("111.13.100.91");
        try {
            MyApplication.getInstance().checkIp();
            AppLogin.await(() -> MyApplication.isChinaUser);
            HomeActivity home = HomeScreen.open();
            MultiRecyclerview daily = home.findViewById(R.id.rl_daily);
            AppLogin.await(() -> home.findViewById(R.id.v_host_error).getVisibility() == View.VISIBLE
                    && daily.getSHOW_STATE() == MultiUiBaseView.SHOW_ERROR);

            server.setPublicAddress("8.8.8.8");
            MyApplication.getInstance().checkIp();
            AppLogin.await(() -> !MyApplication.isChinaUser);
        } finally {
            // isChinaUser is a static on the application, so it is cleared even when an assertion
            // fails, keeping later tests out of the China branch.
            MyApplication.isChinaUser = false;
        }
    }
}
