/*
 * Drives the daily and weekly rank lists by turning tab changes and load results from the shared
 * event sender into view states. The constructor builds the tab control and both list views. It
 * initializes only the daily list and starts its first load; the weekly list is initialized the
 * first time the user switches to it. initListState either shows loading and sends a
 * RankToLoadEvent, or shows the no-network state. The matching RankLoadDataEvent later reaches
 * setQuestData, which picks the normal, empty or error state. A broadcast receiver switches any
 * initialized list to the empty state when the china-ip action arrives.
 */
package com.mimelor.lolly.home.presenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.mimelor.lolly.MyApplication;
import com.mimelor.lolly.R;
import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.event.EventHandler;
import com.mimelor.lolly.event.EventSender;
import com.mimelor.lolly.home.event.RankChangeTabEvent;
import com.mimelor.lolly.home.event.RankLoadDataEvent;
import com.mimelor.lolly.home.event.RankToLoadEvent;
import com.mimelor.lolly.home.jsonbean.Rank;
import com.mimelor.lolly.home.view.RankBaseView;
import com.mimelor.lolly.home.view.RankControlView;
import com.mimelor.lolly.monitor.TopMonitor;
import com.mimelor.lolly.util.ConstantUtils;
import com.mimelor.lolly.util.LogUtils;
import com.selledor.administrator.feinnorecyclerview.action.ReloadListener;

/**
 * Desc : 排行榜 + 排行榜 list Presenter
 */
public class RankControlAndListPresenter implements EventHandler {
    private static final String TAG = "RankControlAndListPresenter";
    private RankControlView mRankControlView;
    private RankBaseView dailyView, weekliView;
    private EventSender eventSender;
    protected Activity activity;
    /**
     * Tab currently shown, 0 daily and 1 weekly. It starts at 0 to match the daily list set up in
     * the constructor, so a change event for tab 0 at startup does nothing.
     */
    private int chooseType;

    public RankControlAndListPresenter(Activity activity, EventSender eventSender) {
        this.eventSender = eventSender;
        this.activity = activity;
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("action_login_success");//登录成功
        mIntentFilter.addAction("action_china_ip");
        // onReceive null-checks both views, so a broadcast that arrives while they are still null
        // changes nothing.
        activity.registerReceiver(receiver, mIntentFilter);
        /*
          排行榜
          */
        mRankControlView = new RankControlView(activity, eventSender, new RankControlView.ChangeRank() {
            @Override
            public void change(int tab) {
                // The tab is not applied here; it goes out as a RankChangeTabEvent, and
                // handleEvent performs the switch when an EVENT_RANK_CHANGE event carrying the tab
                // arrives.
                RankControlAndListPresenter.this.eventSender.sendEvent(new RankChangeTabEvent(tab));
            }
        });
        // Retry from a list's error or no-network state reruns the same loading logic for that
        // list's tab.
        dailyView = new RankBaseView(activity, eventSender, new ReloadListener() {
            @Override
            public void reload() {
                //重新加载
                RankControlAndListPresenter.this.initListState(0);
            }
        });
        weekliView = new RankBaseView(activity, eventSender, new ReloadListener() {
            @Override
            public void reload() {
                //重新加载
                RankControlAndListPresenter.this.initListState(1);
            }
        });
        // Only the daily list is set up at start; the weekly one waits for the first switch in
        // handleEvent.
        dailyView.init(R.id.rl_daily);//初始化
        initListState(0);//状态初始化
    }

    @Override
    public void handleEvent(EventFactory.FissionEvent event) {
        switch (event.getEventId()) {
            case EventFactory.Home.EVENT_RANK_CHANGE://改变列表 参数是类型
                int curType = ((RankChangeTabEvent) event).tab;
                // Selecting the tab already shown is ignored, so it causes no duplicate load or
                // monitor call; for example, choosing daily while chooseType is 0 does nothing.
                if (chooseType != curType) {//不一样
                    chooseType = curType;
                    // Any tab value other than 0 is treated as weekly.
                    if (chooseType == 0) {
                        TopMonitor.obtainMonitor().DailyHomePage();
                        // Switching back to daily reloads it each time rather than keeping the
                        // earlier result.
                        initListState(0);
                        dailyView.showOrHide(true);
                        weekliView.showOrHide(false);
                    } else {
                        TopMonitor.obtainMonitor().WeeklyUserCentPage();
                        // This guard keeps init to one call for the weekly view even when the user
                        // switches back and forth.
                        if (!weekliView.isInit()) {
                            weekliView.init(R.id.rl_weekly);
                        }
                        initListState(1);
                        weekliView.showOrHide(true);
                        dailyView.showOrHide(false);
                    }
                }
                break;
            case EventFactory.Home.EVENT_RANK_DATA://接收到获取数据结果
                LogUtils.e(TAG, "接收到已经下载完毕 - ");
                // The result carries its own tab, so an answer that arrives after the user
                // switched still lands in the list it belongs to; 0 is daily and anything else is
                // weekly.
                if (((RankLoadDataEvent) event).tab == 0) {
                    setQuestData(dailyView, ((RankLoadDataEvent) event).getErrorCode(), ((RankLoadDataEvent) event).getRankBeans());
                } else {
                    setQuestData(weekliView, ((RankLoadDataEvent) event).getErrorCode(), ((RankLoadDataEvent) event).getRankBeans());
                }
                break;
        }
    }

    /**
     * 初始化loading状态
     *
     * @param tab 0日排行榜  1周排行榜
     */
    private void initListState(final int tab) {
        // Without network no request is sent and the list shows its no-network state. When online,
        // a tab other than 0 or 1 still sends a load event but changes no view.
        if (ConstantUtils.isNetworkAvailable(activity)) {
            if (tab == 0) {
                dailyView.showLoad();
            } else if (tab == 1) {
                weekliView.showLoad();
            }
            eventSender.sendEvent(new RankToLoadEvent(tab));
        } else {
            if (tab == 0) {
                dailyView.showNonet();
            } else if (tab == 1) {
                weekliView.showNonet();
            }
        }
    }

    /**
     * 根据请求结果设置列表状态
     */
    private void setQuestData(RankBaseView rankBaseView, int code, Rank ranks) {
        // Success needs both a zero code and a non-China user flag; any other code, or a China
        // user, gives the error state. Success with a null Rank, a null user list or zero users
        // gives the empty state.
        if (code == 0 && !MyApplication.isChinaUser) {
            if (ranks != null && ranks.getUsers() != null && ranks.getUsers().size() > 0) {
                rankBaseView.showNormal(ranks);
            } else {
                rankBaseView.showEmpty();
            }
        } else {
            rankBaseView.showError();
        }
    }

    /*
    广播接受
    * */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Only the china-ip action is acted on, and lists not yet initialized, such as
                // weekly before the first switch, are left alone.
                if ("action_china_ip".equals(intent.getAction())) {
                    if (dailyView != null && dailyView.isInit()) {
                        dailyView.showEmpty();
                    }

                    if (weekliView != null && weekliView.isInit()) {
                        weekliView.showEmpty();
                    }
                }

            }
        }
    };
}
