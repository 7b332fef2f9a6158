/*
 * Holds one reusable ranking list inside a multi-state container, which switches between loading,
 * empty, error, no-network and normal views; the normal view's body is a RecyclerView fed by a
 * rank adapter. The constructor only stores its arguments, and init binds everything to a
 * container id. After that, the show methods choose which state is visible, and tapping a row
 * opens that user's page.
 */
package com.mimelor.lolly.home.view;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mimelor.lolly.event.EventSender;
import com.mimelor.lolly.home.adapter.RankMultiBaseAdapter;
import com.mimelor.lolly.home.jsonbean.Rank;
import com.mimelor.lolly.util.StartActivityUtil;
import com.mimelor.lolly.views.multistateview.LollyBaseUiView;
import com.mimelor.lolly.views.multistateview.MultiBaseAdapter;
import com.mimelor.lolly.views.multistateview.MultiRecyclerview;
import com.selledor.administrator.feinnorecyclerview.action.ReloadListener;

/**
 * 排行榜复用视图
 * 每个子View 不需要单独继承 LollyBaseUiView
 * 只需要初始化
 */

public class RankBaseView {
    private static final String TAG = "RankBaseView";
    protected EventSender eventSender;
    protected Activity activity;

    private MultiRecyclerview mMultiRecyclerview;
    private LollyBaseUiView mLollyBaseUiView;
    private RecyclerView mRecyclerView;
    private View rootView;
    private RankMultiBaseAdapter mRankBaseAdapter;
    /**
     * Set once init has bound the views; only showOrHide checks it, so the other show methods need
     * init to have run first.
     */
    protected boolean isInit;
    private ReloadListener mReloadListener;

    public RankBaseView(Activity activity, EventSender eventSender, ReloadListener reloadListener) {
        this.eventSender = eventSender;
        this.activity = activity;
        this.mReloadListener = reloadListener;
    }

    /**
     * The setup runs at most once while isInit is false; a later call with another id is ignored
     * unless setInit(false) is called first.
     */
    public void init(int rl_id) {
        if (!isInit) {
            rootView = activity.getWindow().getDecorView();
            mMultiRecyclerview = rootView.findViewById(rl_id);
            mMultiRecyclerview.setReloadListener(mReloadListener);
            // These casts assume the container's normal view is a LollyBaseUiView whose body is a
            // RecyclerView; any other layout throws ClassCastException.
            mLollyBaseUiView = (LollyBaseUiView) mMultiRecyclerview.getNormalView();
            mRecyclerView = (RecyclerView) mLollyBaseUiView.getBodyView();
            mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
            mRankBaseAdapter = new RankMultiBaseAdapter(activity);
            mRecyclerView.setAdapter(mRankBaseAdapter);
            mRankBaseAdapter.setOnItemClickListener(new MultiBaseAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Rank.UsersBean usersBean = mRankBaseAdapter.getItem(position);
                    StartActivityUtil.startUserPageActivity(activity, usersBean.getUserId());
                }
            });
            isInit = true;
        }
    }

    public boolean isInit() {
        return isInit;
    }

    public void setInit(boolean init) {
        isInit = init;
    }

    /**
     * Before init this does nothing, so it never touches views that are not yet bound.
     */
    public void showOrHide(boolean isShow) {
        if (isInit) {
            mMultiRecyclerview.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    public void showLoad() {
        mMultiRecyclerview.showLoadView();
    }

    public void showEmpty() {
        mMultiRecyclerview.showEmptyView();
    }

    public void showError() {
        mMultiRecyclerview.showErrorView();
    }

    /**
     * Replaces the adapter's data with the rank's users and then switches to the normal state.
     */
    public void showNormal(Rank rank) {
        mRankBaseAdapter.setDatas(rank.getUsers());
        mMultiRecyclerview.showNormalView();
    }

    public void showNonet() {
        mMultiRecyclerview.showNonetView();
    }
}
