/*
 * Drives SearchUserActivity from the hosts tab's search button with a fresh server per test. A
 * user id typed with surrounding spaces still finds that host, and a second search replaces the
 * results. Tapping the found row opens UserPageActivity with the id as an int extra. An unknown id
 * gives the empty state, and blank input raises the please-enter-id toast while the results stay
 * empty.
 */
package com.mimelor.lolly.home.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.mimelor.lolly.AppLogin;
import com.mimelor.lolly.R;
import com.mimelor.lolly.userpage.activity.UserPageActivity;
import com.mimelor.lolly.views.multistateview.MultiRecyclerview;
import com.selledor.administrator.feinnorecyclerview.base.MultiUiBaseView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import backend.LollyServer;

/** Searching a user by id from the hosts tab, and opening the one found. */
@RunWith(RobolectricTestRunner.class)
public class SearchUserTest {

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
    public void searchFindsUsersByIdAndOpensTheirPage() throws Exception {
        String bea = server.seedHost("Bea", 10);
        String carl = server.seedUser("Carl", 0);
        AppLogin.seededUser(server, "viewer", 0);
        HomeActivity home = HomeScreen.open();
        home.findViewById(R.id.fl_home_search).performClick();
        SearchUserActivity search = (SearchUserActivity) HomeScreen.next(SearchUserActivity.class);
        MultiRecyclerview results = search.findViewById(R.id.rl_view);
        EditText input = search.findViewById(R.id.et_search);

        // The id is padded with spaces, so the search must trim its input before asking the
        // server.
        input.setText(" " + bea + " ");
        search.findViewById(R.id.im_search_icon).performClick();
        AppLogin.await(() -> HomeScreen.texts(results, R.id.tv_user_name).equals(Collections.singletonList("Bea")));
        input.setText(carl);
        search.findViewById(R.id.im_search_icon).performClick();
        // The second search must replace, not append to, the results: only Carl is expected, and
        // he is a plain user, so search is not limited to hosts.
        AppLogin.await(() -> HomeScreen.texts(results, R.id.tv_user_name).equals(Collections.singletonList("Carl")));

        ((View) results.findViewById(R.id.tv_user_name).getParent()).performClick();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserPageActivity.class.getName(), page.getComponent().getClassName());
        // The uid extra is an int, so the string id from the server is parsed for the comparison.
        assertEquals(Integer.parseInt(carl), page.getIntExtra("uid", 0));
    }

    @Test
    public void unknownIdShowsEmptyAndBlankInputAsksForAnId() throws Exception {
        AppLogin.seededUser(server, "viewer", 0);
        HomeActivity home = HomeScreen.open();
        home.findViewById(R.id.fl_home_search).performClick();
        SearchUserActivity search = (SearchUserActivity) HomeScreen.next(SearchUserActivity.class);
        MultiRecyclerview results = search.findViewById(R.id.rl_view);
        EditText input = search.findViewById(R.id.et_search);

        input.setText("999999");
        search.findViewById(R.id.im_search_icon).performClick();
        AppLogin.await(() -> results.getSHOW_STATE() == MultiUiBaseView.SHOW_EMPTY);
        input.setText("  ");
        search.findViewById(R.id.im_search_icon).performClick();
        // Blank input is refused with a toast, and the empty state from the previous search is
        // left as it was.
        assertEquals(search.getString(R.string.please_in_put_id), ShadowToast.getTextOfLatestToast());
        assertEquals(MultiUiBaseView.SHOW_EMPTY, results.getSHOW_STATE());
    }
}
