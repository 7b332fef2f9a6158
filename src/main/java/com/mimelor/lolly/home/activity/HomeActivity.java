/*
 * Builds the home screen on each creation. It wires the rank presenter and service to this
 * screen's event bus, creates or reuses one fragment per tab, and picks the starting tab from the
 * intent, then from saved state, then defaults to the host tab. selectTab is the only place that
 * changes currentTab, tab highlighting, fragment visibility and the rank panel, and onNewIntent
 * either reuses it or finishes or rebuilds the screen.
 */
package com.mimelor.lolly.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.mimelor.lolly.BaseEventActivity;
import com.mimelor.lolly.R;
import com.mimelor.lolly.home.fragment.HostListFragment;
import com.mimelor.lolly.home.fragment.IMFragment;
import com.mimelor.lolly.home.fragment.MineFragment;
import com.mimelor.lolly.home.presenter.RankControlAndListPresenter;
import com.mimelor.lolly.home.service.RankService;
import com.mimelor.lolly.util.StartActivityUtil;
import com.mimelor.lolly.views.NSLinearLayout;
import com.zenlenix.account.AccountSdk;

import java.util.List;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/**
 * The home screen: tabs 0 hosts (HostListFragment), 1 rank (the daily/weekly lists in this
 * layout), 2 messages (IMFragment), 3 mine (MineFragment). Extras: "tab" (short) picks the tab,
 * "restart" rebuilds the screen (after a language switch), "exit" closes it (back from login).
 */
public class HomeActivity extends BaseEventActivity implements NSLinearLayout.NestedListener, View.OnClickListener {

    /**
     * Tab indexes double as positions in TAGS, tabViews and fragments, and must stay 0 to 3 in
     * this order.
     */
    public static final short TAB_HOST = 0;
    public static final short TAB_RANK = 1;
    public static final short TAB_IM = 2;
    public static final short TAB_MINE = 3;

    private static final String[] TAGS = {"host", "rank", "im", "mine"};

    private View[] tabViews;
    private Fragment[] fragments;
    private View vRank;
    private View llTab;
    private View vImUnread;
    /**
     * -1 means no tab is selected yet, so the first selectTab always runs.
     */
    private short currentTab = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before setContentView, so nothing below runs for an exit intent.
        if (getIntent().getBooleanExtra("exit", false)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_home);
        setTopPadding(R.id.ll_rank_toolbar);

        RankService rankService = new RankService(mEventSender);
        RankControlAndListPresenter rankPresenter = new RankControlAndListPresenter(this, mEventSender);
        registEventHandle(rankPresenter, rankService);

        vRank = findViewById(R.id.ll_home_rank);
        llTab = findViewById(R.id.ll_home_tab);
        vImUnread = findViewById(R.id.v_home_im_unread);
        tabViews = new View[]{findViewById(R.id.tv_home_host), findViewById(R.id.tv_home_rank),
                findViewById(R.id.tv_home_im), findViewById(R.id.tv_home_mine)};
        for (View tab : tabViews) {
            tab.setOnClickListener(this);
        }

        // Fragments kept by the system across a rebuild are reused, so each exists once.
        FragmentManager fm = getSupportFragmentManager();
        HostListFragment hostListFragment = (HostListFragment) fm.findFragmentByTag(TAGS[TAB_HOST]);
        // Set on every creation, whether the fragment is reused or new, so it always points to
        // this activity instance.
        if (hostListFragment == null) hostListFragment = new HostListFragment();
        hostListFragment.setNestedListener(this);
        Fragment imFragment = fm.findFragmentByTag(TAGS[TAB_IM]);
        Fragment mineFragment = fm.findFragmentByTag(TAGS[TAB_MINE]);
        // Slot 1 is null: the rank tab has no fragment and shows the vRank panel of this layout
        // instead.
        fragments = new Fragment[]{hostListFragment, null,
                imFragment != null ? imFragment : new IMFragment(),
                mineFragment != null ? mineFragment : new MineFragment()};

        // Example: a screen rebuilt on tab 2 with no "tab" extra gets 2 from savedInstanceState,
        // but an intent extra of 3 would win over it.
        short tab = savedInstanceState != null ? savedInstanceState.getShort("tab", TAB_HOST) : TAB_HOST;
        selectTab(getIntent().getShortExtra("tab", tab));

        if (!AccountSdk.getInstance().isLogin()) {
            // The home screen is still built before the login screen opens over it.
            StartActivityUtil.startLoginActivity(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so that later getIntent calls, including those during recreate, see the new
        // extras.
        setIntent(intent);
        if (intent.getBooleanExtra("exit", false)) {
            finish();
        } else if (intent.getBooleanExtra("restart", false)) {
            recreate();
        } else {
            // Without a "tab" extra the default is currentTab, which selectTab ignores, so nothing
            // changes.
            selectTab(intent.getShortExtra("tab", currentTab));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so a rebuilt screen reopens on the same tab.
        outState.putShort("tab", currentTab);
    }

    /**
     * Shows the unread mark on the messages tab when any conversation has unread messages. Called
     * again once the IM connection is up.
     */
    public void refresh() {
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                // Sums unread counts over private conversations only, since the call asks for that
                // type; a null list counts as none.
                int unread = 0;
                if (conversations != null) {
                    for (Conversation conversation : conversations) {
                        unread += conversation.getUnreadMessageCount();
                    }
                }
                vImUnread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            }

            // On error the mark keeps its last state.
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        }, Conversation.ConversationType.PRIVATE);
    }

    private void selectTab(short tab) {
        // Out-of-range indexes and the tab already shown are ignored.
        if (tab < TAB_HOST || tab > TAB_MINE || tab == currentTab) {
            return;
        }
        currentTab = tab;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            tabViews[i].setSelected(i == tab);
            Fragment fragment = fragments[i];
            if (fragment == null) continue;
            if (i == tab) {
                // A fragment is added under its tag on its first show only; later switches just
                // show and hide it, so each fragment keeps its state.
                if (!fragment.isAdded()) transaction.add(R.id.fl_home_content, fragment, TAGS[i]);
                transaction.show(fragment);
            } else if (fragment.isAdded()) {
                transaction.hide(fragment);
            }
        }
        // Lets a tab switch go through even after state has been saved, at the cost that this
        // change may not be restored.
        transaction.commitAllowingStateLoss();
        vRank.setVisibility(tab == TAB_RANK ? View.VISIBLE : View.GONE);
        // A tab switch always brings a hidden tab bar back into view.
        llTab.setTranslationY(0);
    }

    @Override
    public void onClick(View view) {
        for (short i = 0; i < tabViews.length; i++) {
            // Tab views are matched by identity; a click on any other view does nothing.
            if (tabViews[i] == view) selectTab(i);
        }
    }

    /**
     * Scrolling the host list slides the tab bar out of sight (down) and back in (up).
     */
    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {
        // Clamped to the range from 0 to the bar's height. With height 150 and translation 100, dy
        // 80 gives 150 (fully hidden), then dy -30 gives 120. consumed is left untouched, so the
        // list still scrolls by the full dy.
        llTab.setTranslationY(Math.max(0, Math.min(llTab.getHeight(), llTab.getTranslationY() + dy)));
    }
}
