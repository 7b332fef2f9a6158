/*
 * Checks the call history behind the messages tab's two entries, with one server for the whole
 * class. A caller's list is newest first with unconnected calls marked, and a long press asks
 * before deleting; the deletion must hold after reopening. A host's list shows callers and income,
 * pulling down picks up newer calls, and no calls give the empty view. The helpers sign in, open
 * the history, wait until it has loaded and unwrap the RecyclerView inside the multi-state view.
 */
package com.mimelor.lolly.home.activity;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mimelor.lolly.AppLogin;
import com.mimelor.lolly.AppScreens;
import com.mimelor.lolly.R;
import com.mimelor.lolly.userpage.activity.UserPageActivity;
import com.mimelor.lolly.util.ConstantUtils;
import com.mimelor.lolly.views.multistateview.LollyBaseUiView;
import com.mimelor.lolly.views.multistateview.MultiRecyclerview;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.LollyServer;

/** The call history: messages tab → VideoRecordActivity, from con_list; long press deletes (con_delete). */
@RunWith(RobolectricTestRunner.class)
public class VideoRecordActivityTest {

    static LollyServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppScreens.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        AppScreens.stopServer(server);
    }

    /** Signs in as userId and opens the list behind the messages tab's entry of the given id. */
    static VideoRecordActivity openHistory(String userId, int entry) throws Exception {
        AppScreens.signIn(server, userId);
        AppScreens.homeTab(R.id.tv_home_im).findViewById(entry).performClick();
        return AppScreens.next(VideoRecordActivity.class);
    }

    static LollyBaseUiView pages(VideoRecordActivity history) throws Exception {
        // loaded must report Content first; only then is the normal view's body a RecyclerView
        // with rows to read.
        assertEquals("Content", AppScreens.loaded(history, R.id.rl_view));
        return (LollyBaseUiView) ((MultiRecyclerview) history.findViewById(R.id.rl_view)).getNormalView();
    }

    static RecyclerView rows(VideoRecordActivity history) throws Exception {
        return (RecyclerView) pages(history).getBodyView();
    }

    @Test
    public void callsAreListedLatestFirstDeletedAndOpened() throws Exception {
        String user = server.seedUser("Una", 100);
        String hal = server.seedHost("Hal", 10), ida = server.seedHost("Ida", 10);
        AppScreens.answeredCall(server, user, hal);
        server.refuseCall(server.dial(user, ida));
        // Three calls in order: answered to Hal, refused by Ida, cancelled to Hal; newest first
        // they read Hal, Ida, Hal.
        server.cancelCall(server.dial(user, hal));

        RecyclerView rows = rows(openHistory(user, R.id.tv_call_history));
        assertEquals("Hal,Ida,Hal", AppScreens.rows(rows, R.id.tv_name));
        // Row 0 is the cancelled call and shows the not-connected mark; row 2 is the answered one
        // and does not.
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.tv_not_connect).getVisibility());
        assertEquals(View.GONE, rows.getChildAt(2).findViewById(R.id.tv_not_connect).getVisibility());

        rows.getChildAt(1).performLongClick();
        // The first long press is answered with the negative button and must delete nothing; the
        // second confirms and removes Ida's row.
        AppScreens.answerDialog(DialogInterface.BUTTON_NEGATIVE);
        rows.getChildAt(1).performLongClick();
        AppScreens.answerDialog(DialogInterface.BUTTON_POSITIVE);
        AppLogin.await(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals("Hal,Hal", AppScreens.rows(rows, R.id.tv_name));

        rows.getChildAt(0).performClick();
        assertEquals(hal, String.valueOf(AppScreens.next(UserPageActivity.class).getIntent().getExtras().get("uid")));
        // Reopening reloads from the server, so the deletion must have been made there and not
        // only in the adapter.
        assertEquals("Hal,Hal", AppScreens.rows(rows(openHistory(user, R.id.tv_call_history)), R.id.tv_name));
    }

    @Test
    public void hostsSeeTheirCallersAndIncome() throws Exception {
        String host = server.seedHost("Jan", 10);
        AppScreens.answeredCall(server, server.seedUser("Kay", 100), host);
        server.refuseCall(server.dial(server.seedUser("Lou", 100), host));

        RecyclerView rows = rows(openHistory(host, R.id.tv_called_history));
        // Lou refused last and so comes first; Kay's answered call sits on row 1 and earned 40,
        // four times the host's seeded 10.
        assertEquals("Lou,Kay", AppScreens.rows(rows, R.id.tv_name));
        assertEquals(ConstantUtils.showCommonMoney("40"), ((android.widget.TextView) rows.getChildAt(1)
                .findViewById(R.id.tv_income)).getText().toString());
    }

    @Test
    public void pullingDownAddsNewerCalls() throws Exception {
        String user = server.seedUser("Vic", 100);
        AppScreens.answeredCall(server, user, server.seedHost("Wes", 10));
        LollyBaseUiView pages = pages(openHistory(user, R.id.tv_call_history));
        // This call is made after the list loaded, so only the pull-to-refresh can bring it in
        // above Wes.
        server.cancelCall(server.dial(user, server.seedHost("Xia", 10)));

        AppScreens.pullToRefresh(pages);
        RecyclerView rows = (RecyclerView) pages.getBodyView();
        AppLogin.await(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals("Xia,Wes", AppScreens.rows(rows, R.id.tv_name));
    }

    @Test
    public void noCallsShowTheEmptyView() throws Exception {
        assertEquals("Empty", AppScreens.loaded(openHistory(server.seedUser("Yan", 0), R.id.tv_call_history), R.id.rl_view));
    }
}
