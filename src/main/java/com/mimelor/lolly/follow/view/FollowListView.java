/*
 * Binds the follow-list screen to the activity's existing layout. It finds the multi-state
 * container and the back button in the window's decor view, wires the presenter's reload and
 * paging listeners into them, and shows followed hosts through a FollowAdapter. The presenter
 * calls its show methods to switch between the loading, normal, empty, error and no-network
 * states. The presenter also passes follow-change results here, which are toasted and used to
 * update one row. Tapping a row opens that user's page, and the back button finishes the activity.
 */
package com.mimelor.lolly.follow.view;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.mimelor.lolly.R;
import com.mimelor.lolly.event.EventSender;
import com.mimelor.lolly.follow.adapter.FollowAdapter;
import com.mimelor.lolly.follow.event.FollowChangeResultEvent;
import com.mimelor.lolly.follow.model.Follow;
import com.mimelor.lolly.follow.service.FollowService;
import com.mimelor.lolly.util.StartActivityUtil;
import com.mimelor.lolly.util.ToastUtils;
import com.mimelor.lolly.views.multistateview.LollyBaseUiView;
import com.mimelor.lolly.views.multistateview.MultiBaseAdapter;
import com.mimelor.lolly.views.multistateview.MultiRecyclerview;
import com.selledor.administrator.feinnorecyclerview.action.ReloadListener;
import com.selledor.administrator.feinnorecyclerview.base.PullOrMoreListener;

import java.util.ArrayList;

public class FollowListView {
    private static final String TAG = "FollowListView";
    protected EventSender eventSender;
    protected Activity activity;
    private ReloadListener mReloadListener;
    private FollowAdapter mFollowAdapter;
    private MultiRecyclerview mMultiRecyclerview;
    private RecyclerView mRecyclerView;
    private View rootView;
    private PullOrMoreListener mPullOrMoreListener;
    private LollyBaseUiView mLollyBaseUiView;
    private ImageView mImBack;

    /**
     * The activity's content must already contain rl_view and im_back, because initView looks them
     * up at once and initEvent uses them without null checks.
     */
    public FollowListView(Activity activity, EventSender eventSender, ReloadListener reloadListener, PullOrMoreListener mPullOrMoreListener) {
        this.eventSender = eventSender;
        this.activity = activity;
        this.mReloadListener = reloadListener;
        this.mPullOrMoreListener = mPullOrMoreListener;
        initView();
        // initEvent must run after initView, because it reads mMultiRecyclerview and mImBack,
        // which initView sets.
        initEvent();
    }

    public void cancelMoreOrPull() {
        // Stops any running pull-to-refresh or load-more indicator on the normal view.
        mLollyBaseUiView.cancelState();
    }


    public void showError() {
        mMultiRecyclerview.showErrorView();
    }

    /**
     * The presenter passes isClear as true for page 1, so a refresh replaces the list while later
     * pages append to it. The indicator is stopped before the data changes.
     */
    public void showNormal(ArrayList<Follow> follows, boolean isClear) {
        cancelMoreOrPull();
        if (isClear) {
            mFollowAdapter.clearList();
        }
        mFollowAdapter.addData(follows);
        mMultiRecyclerview.showNormalView();
    }

    public void showNonet() {
        mMultiRecyclerview.showNonetView();
    }

    public void showEmpty() {
        mMultiRecyclerview.showEmptyView();
    }

    public void showLoad() {
        mMultiRecyclerview.showLoadView();
    }

    public void changeFollowState(FollowChangeResultEvent mFollowChangeResultEvent) {
        // States 0 means success, and only then is the row at pos updated. The message depends on
        // whether the type was TYPE_UNFOLLOW; any other type value is reported as a follow.
        if (mFollowChangeResultEvent.getStates() == 0) {
            if (mFollowChangeResultEvent.getIsFollow() == FollowService.TYPE_UNFOLLOW) {
                ToastUtils.toast(R.string.unfollow_success);
            } else {
                ToastUtils.toast(R.string.follow_success);
            }
            setToChangeFollow(mFollowChangeResultEvent.getPos());
        } else {
            if (mFollowChangeResultEvent.getIsFollow() == FollowService.TYPE_UNFOLLOW) {
                ToastUtils.toast(R.string.unfollow_fail);
            } else {
                ToastUtils.toast(R.string.follow_fail);
            }
        }
    }

    private void setToChangeFollow(int pos) {
        mFollowAdapter.changeFollowStates(pos);
    }

    private void initView() {
        // Widgets are looked up through the decor view, so they must already be part of the
        // activity's content.
        rootView = activity.getWindow().getDecorView();
        mMultiRecyclerview = (MultiRecyclerview) rootView.findViewById(R.id.rl_view);
        mImBack=(ImageView)rootView.findViewById(R.id.im_back);
    }


    private void initEvent() {
        mMultiRecyclerview.setReloadListener(mReloadListener);
        // The normal view is cast to LollyBaseUiView, and its body view serves as the
        // RecyclerView. Both pull-to-refresh and load-more are switched on.
        mLollyBaseUiView = (LollyBaseUiView) mMultiRecyclerview.getNormalView();
        mLollyBaseUiView.setSupprotPullOrMore(true, true);
        mLollyBaseUiView.setPullOrMoreListener(mPullOrMoreListener);
        mRecyclerView = (RecyclerView) mLollyBaseUiView.getBodyView();
        mFollowAdapter = new FollowAdapter(activity, eventSender);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setAdapter(mFollowAdapter);
        mFollowAdapter.setOnItemClickListener(new MultiBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The Follow at this adapter position supplies the uid of the user page to open.
                StartActivityUtil.startUserPageActivity(activity,mFollowAdapter.getItem(position).getUid());
            }
        });
        mImBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
    }

    /**
     * mode is a LollyFootView constant such as HASMORE or NOMORE. The presenter reads it back
     * through getFootState to decide whether to load more.
     */
    public void changeFootState(int mode) {
        mLollyBaseUiView.adjustFootView(mode);
    }

    public int getFootState() {
        return mLollyBaseUiView.getFootViewState();
    }
}
