/*
 * Checks the list of followed users opened from the mine tab, with every case running against one
 * LollyServer that is stopped after the class. openList clicks the follow entry and returns the
 * FollowListActivity that AppScreens reports as started next. AppScreens.loaded then names the
 * state the list's MultiRecyclerview settles in. One test pages through 23 follows, 20 at a time
 * with the newest follow first, and opens the oldest; the other sees the empty state.
 */
package com.mimelor.lolly.follow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.mimelor.lolly.AppLogin;
import com.mimelor.lolly.AppScreens;
import com.mimelor.lolly.R;
import com.mimelor.lolly.userpage.activity.UserPageActivity;
import com.mimelor.lolly.views.multistateview.LollyBaseUiView;
import com.mimelor.lolly.views.multistateview.LollyFootView;
import com.mimelor.lolly.views.multistateview.MultiRecyclerview;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.LollyServer;

/** The following list: mine tab → FollowListActivity, paged from user_favorite_rank. */
@RunWith(RobolectricTestRunner.class)
public class FollowListActivityTest {

    static LollyServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppScreens.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        AppScreens.stopServer(server);
    }

    /** Opens the list from the mine tab and waits until it leaves its loading state. */
    static FollowListActivity openList() throws Exception {
        AppScreens.mineTab().findViewById(R.id.tv_follow).performClick();
        return AppScreens.next(FollowListActivity.class);
    }

    @Test
    public void followsArePagedLatestFirstAndOpenTheUser() throws Exception {
        String user = server.seedUser("Fay", 0);
        AppScreens.signIn(server, user);
        String first = null;
        // Follows host1 to host23 in that order and keeps host1, the earliest follow.
        for (int i = 1; i <= 23; i++) {
            String host = server.seedHost("host" + i, 10);
            server.follow(user, host);
            first = i == 1 ? host : first;
        }
        FollowListActivity list = openList();
        assertEquals("Content", AppScreens.loaded(list, R.id.rl_view));
        LollyBaseUiView pages = (LollyBaseUiView) ((MultiRecyclerview) list.findViewById(R.id.rl_view)).getNormalView();
        RecyclerView rows = (RecyclerView) pages.getBodyView();
        // First page: 20 rows, host23 down to host4.
        assertEquals(20, rows.getAdapter().getItemCount());
        assertTrue(AppScreens.rows(rows, R.id.tv_name).startsWith("host23,host22,"));

        // Asking for more loads the last 3, host3 to host1.
        pages.setLoadingMore(true);
        AppLogin.await(() -> rows.getAdapter().getItemCount() == 23);
        // A further request finds nothing and the footer switches to NOMORE, leaving 23 rows.
        pages.setLoadingMore(true);
        AppLogin.await(() -> pages.getFootViewState() == LollyFootView.NOMORE);
        assertEquals(23, rows.getAdapter().getItemCount());

        // Row 22 is the last one, host1; it must be laid out before its holder can be clicked.
        rows.scrollToPosition(22);
        AppLogin.await(() -> rows.findViewHolderForAdapterPosition(22) != null);
        rows.findViewHolderForAdapterPosition(22).itemView.performClick();
        UserPageActivity page = AppScreens.next(UserPageActivity.class);
        // The user page receives the host's id as its uid extra.
        assertEquals(first, String.valueOf(page.getIntent().getExtras().get("uid")));
    }

    @Test
    public void noFollowsShowTheEmptyView() throws Exception {
        AppScreens.signIn(server, server.seedUser("Gus", 0));
        // A user who follows nobody gets the Empty state.
        assertEquals("Empty", AppScreens.loaded(openList(), R.id.rl_view));
    }
}
