/*
 * Checks the fans list that a host reaches from the mine tab. Only followers appear, ordered by
 * what they spent on the host, and a follower who spent nothing shows zero. Loading more adds no
 * rows. A second test checks that the fans entry is hidden for a non-host. The server lives for
 * the whole class, so each test seeds its own people.
 */
package com.mimelor.lolly.home.activity;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mimelor.lolly.AppLogin;
import com.mimelor.lolly.AppScreens;
import com.mimelor.lolly.R;
import com.mimelor.lolly.util.ConstantUtils;
import com.mimelor.lolly.views.multistateview.LollyBaseUiView;
import com.mimelor.lolly.views.multistateview.LollyFootView;
import com.mimelor.lolly.views.multistateview.MultiRecyclerview;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.LollyServer;

/** The fans list: a host's mine tab → FansListActivity, from ex_fans_rank (followers, most spent first). */
@RunWith(RobolectricTestRunner.class)
public class FansListActivityTest {

    static LollyServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppScreens.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        AppScreens.stopServer(server);
    }

    @Test
    public void followersAreListedByWhatTheySpent() throws Exception {
        String host = server.seedHost("Hana", 10);
        String abe = server.seedUser("Abe", 100), bea = server.seedUser("Bea", 100), cy = server.seedUser("Cy", 100);
        for (String fan : new String[]{abe, bea, cy}) {
            server.follow(fan, host);
        }
        AppScreens.answeredCall(server, abe, host);
        AppScreens.answeredCall(server, bea, host);
        AppScreens.answeredCall(server, bea, host);
        // Dan calls without following, so his spending must not put him in the list.
        AppScreens.answeredCall(server, server.seedUser("Dan", 100), host);
        AppScreens.signIn(server, host);

        AppScreens.mineTab().findViewById(R.id.tv_fans).performClick();
        FansListActivity fans = AppScreens.next(FansListActivity.class);
        assertEquals("Content", AppScreens.loaded(fans, R.id.rl_view));
        LollyBaseUiView pages = (LollyBaseUiView) ((MultiRecyclerview) fans.findViewById(R.id.rl_view)).getNormalView();
        RecyclerView rows = (RecyclerView) pages.getBodyView();
        assertEquals("Bea,Abe,Cy", AppScreens.rows(rows, R.id.tv_name));
        // Bea's two answered calls give 80 and Abe's one gives 40, four times the host's seeded 10
        // per call; Cy follows but never called, so his coins read a plain 0.
        assertEquals(ConstantUtils.showCommonMoney("80") + "," + ConstantUtils.showCommonMoney("40") + ",0",
                AppScreens.rows(rows, R.id.tv_coins));

        // Asking for the next page must end in the no-more footer with the row count still three,
        // so paging repeats no follower.
        pages.setLoadingMore(true);
        AppLogin.await(() -> pages.getFootViewState() == LollyFootView.NOMORE);
        assertEquals(3, rows.getAdapter().getItemCount());
    }

    @Test
    public void fansAreForHostsOnly() throws Exception {
        AppScreens.signIn(server, server.seedUser("Eve", 0));
        assertEquals(View.GONE, AppScreens.mineTab().findViewById(R.id.tv_fans).getVisibility());
    }
}
