package com.mimelor.lolly.income.activity;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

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

/** A host's income: mine tab → IncomeActivity, per day from ex_income_list. */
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

    static IncomeActivity openIncome(String host) throws Exception {
        AppScreens.signIn(server, host);
        AppScreens.mineTab().findViewById(R.id.rl_mine_earning).performClick();
        return AppScreens.next(IncomeActivity.class);
    }

    @Test
    public void answeredCallsAddUpToTodaysIncome() throws Exception {
        String host = server.seedHost("Lia", 10);
        String caller = server.seedUser("Max", 100);
        AppScreens.answeredCall(server, caller, host);
        AppScreens.answeredCall(server, caller, host);
        server.refuseCall(server.dial(caller, host));

        IncomeActivity income = openIncome(host);
        assertEquals("Content", AppScreens.loaded(income, R.id.multi_expandable_view));
        ViewGroup days = (ViewGroup) ((LollyBaseUiView) ((MultiExpandableListView) income
                .findViewById(R.id.multi_expandable_view)).getNormalView()).getBodyView();
        assertEquals(new SimpleDateFormat("MM/dd").format(new Date()), AppScreens.rows(days, R.id.tv_time));
        assertEquals(income.getString(R.string.income_number, ConstantUtils.showCommonMoney("20")),
                AppScreens.rows(days, R.id.tv_income_count));
    }

    @Test
    public void hostWithoutAnsweredCallsSeesTheEmptyView() throws Exception {
        String host = server.seedHost("Ned", 10);
        server.refuseCall(server.dial(server.seedUser("Oli", 100), host));
        assertEquals("Empty", AppScreens.loaded(openIncome(host), R.id.multi_expandable_view));
    }
}
