/*
 * Robolectric tests of a host's income screen, run against one backend server started for the
 * class. Each test seeds a host and a caller, then drives calls, gifts and a photo purchase on the
 * server. It then signs in as the host through openIncome and reads IncomeActivity's multi-state
 * list. The first test checks today's single day row and its breakdown by source. The second
 * checks that a host whose only call was refused sees the empty state.
 */
package com.mimelor.lolly.income.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.mimelor.lolly.AppScreens;
import com.mimelor.lolly.R;
import com.mimelor.lolly.util.ConstantUtils;
import com.mimelor.lolly.views.multistateview.LollyBaseUiView;
import com.mimelor.lolly.views.multistateview.MultiExpandableListView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import backend.LollyServer;

/** A host's income: mine tab → IncomeActivity, per day from ex_income_list (calls, gifts, photos). */
@RunWith(RobolectricTestRunner.class)
public class IncomeActivityTest {

    static LollyServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppScreens.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        AppScreens.stopServer(server);
    }

    /**
     * Signs in, taps the earning row and returns the activity that tap started; pass a host from
     * seedHost, because a plain user's earning row is GONE.
     */
    static IncomeActivity openIncome(String host) throws Exception {
        AppScreens.signIn(server, host);
        AppScreens.mineTab().findViewById(R.id.rl_mine_earning).performClick();
        return AppScreens.next(IncomeActivity.class);
    }

    @Test
    public void callsGiftsAndPhotosAddUpToTodaysIncome() throws Exception {
        String host = server.seedHost("Lia", 10);
        String caller = server.seedUser("Max", 200);
        // One answered call through AppScreens, then a second one dialled, answered, given a gift
        // and hung up by the caller, so the day holds two answered calls.
        AppScreens.answeredCall(server, caller, host);
        int call = server.dial(caller, host);
        server.answerCall(call);
        server.giveGift(call, caller, server.seedGift("rose.png", "rose.svga", 25));
        server.hangUp(call, caller);
        // A refused call is dialled as well; it must add nothing to the totals below, which the
        // empty-view test also relies on.
        server.refuseCall(server.dial(caller, host));
        // The photo is bought with a plain HTTP fetch that uses the caller's login key as token,
        // so the key has to be issued first; rid is the id that postPhoto returns for a photo
        // priced 15.
        server.issueLoginKey(caller, "max-key");
        AppScreens.fetch(server.url("photo_buy") + "?token=max-key&rid=" + server.postPhoto(host, "s.jpg", "o.jpg", 15));

        IncomeActivity income = openIncome(host);
        // "Content" means the list loaded with rows, as opposed to the "Empty" state checked in
        // the second test.
        assertEquals("Content", AppScreens.loaded(income, R.id.multi_expandable_view));
        ExpandableListView days = (ExpandableListView) ((LollyBaseUiView) ((MultiExpandableListView) income
                .findViewById(R.id.multi_expandable_view)).getNormalView()).getBodyView();
        // All activity falls on one day, so the only group row shows today's month and day in
        // MM/dd form.
        assertEquals(new SimpleDateFormat("MM/dd").format(new Date()), AppScreens.rows(days, R.id.tv_time));
        // two answered minutes at 4 x 10 coins, a gift of 25 and a photo of 15
        assertEquals(income.getString(R.string.income_number, ConstantUtils.showCommonMoney("120")),
                AppScreens.rows(days, R.id.tv_income_count));
        // Expanding the first day and idling the main looper lays out its child row; getChildAt(1)
        // is that child, since position 0 is the group row itself.
        days.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();
        View day = days.getChildAt(1);
        // The three sources add up to the total above: 80 from calls, 25 from the gift and 15 from
        // the photo give 120.
        assertEquals(ConstantUtils.showCommonMoney("80"), ((TextView) day.findViewById(R.id.tv_hour_income)).getText().toString());
        assertEquals(ConstantUtils.showCommonMoney("25"), ((TextView) day.findViewById(R.id.tv_gift_income)).getText().toString());
        assertEquals(ConstantUtils.showCommonMoney("15"), ((TextView) day.findViewById(R.id.tv_image_income)).getText().toString());
    }

    @Test
    public void hostWithoutAnsweredCallsSeesTheEmptyView() throws Exception {
        String host = server.seedHost("Ned", 10);
        server.refuseCall(server.dial(server.seedUser("Oli", 100), host));
        // With only a refused call, the list settles on "Empty" instead of "Content".
        assertEquals("Empty", AppScreens.loaded(openIncome(host), R.id.multi_expandable_view));
    }
}
