/*
 * Drives a fans list screen whose views already live in the activity's window. The constructor
 * stores the caller's listeners, finds the views, then wires the recycler, adapter and clicks.
 * Callers switch the multi-state container among its loading, normal, empty, error and no-network
 * views. Pull-to-refresh and load-more are enabled, and their callbacks go to the listener passed
 * in.
 */
package com.mimelor.lolly.home.view;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.mimelor.lolly.R;
import com.mimelor.lolly.event.EventSender;
import com.mimelor.lolly.home.adapter.FansAdapter;
import com.mimelor.lolly.home.jsonbean.Fans;
import com.mimelor.lolly.util.LogUtils;
import com.mimelor.lolly.util.StartActivityUtil;
import com.mimelor.lolly.views.multistateview.LollyBaseUiView;
import com.mimelor.lolly.views.multistateview.MultiBaseAdapter;
import com.mimelor.lolly.views.multistateview.MultiRecyclerview;
import com.selledor.administrator.feinnorecyclerview.action.ReloadListener;
import com.selledor.administrator.feinnorecyclerview.base.PullOrMoreListener;

import java.util.ArrayList;

public class FansListView {
    private static final String TAG = "FansListView";
    protected Activity activity;
    protected EventSender eventSender;
    private ImageView mImBack;
    private MultiRecyclerview mMultiRecyclerview;
    private FansAdapter mFansAdapter;
    private RecyclerView mRecyclerView;
    private View rootView;
    private LollyBaseUiView mLollyBaseUiView;
    private ReloadListener mReloadListener;
    private PullOrMoreListener mMoreListener;

    /**
     * initView must run before initEvent, since initEvent uses the views it finds.
     */
    public FansListView(Activity mMainActivity, EventSender mEventSender, ReloadListener reloadListener, PullOrMoreListener mListener) {
        eventSender = mEventSender;
        activity = mMainActivity;
        mReloadListener = reloadListener;
        mMoreListener = mListener;
        initView();
        initEvent();
    }

    private void initView() {
        // Looks views up from the decor view, so the activity's content must be set before this
        // object is built.
        rootView = activity.getWindow().getDecorView();
        mMultiRecyclerview = (MultiRecyclerview) rootView.findViewById(R.id.rl_view);
        mImBack = (ImageView) rootView.findViewById(R.id.im_back);
    }

    private void initEvent() {
        mLollyBaseUiView = (LollyBaseUiView) mMultiRecyclerview.getNormalView();
        // Passes true for both the pull and the load-more flag.
        mLollyBaseUiView.setSupprotPullOrMore(true,true);
        mLollyBaseUiView.setPullOrMoreListener(mMoreListener);
        // The body of the normal state view is used as the RecyclerView.
        mRecyclerView = (RecyclerView) mLollyBaseUiView.getBodyView();
        mFansAdapter = new FansAdapter(activity);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setAdapter(mFansAdapter);
        mImBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon closes the whole activity.
                activity.finish();
            }
        });

        mFansAdapter.setOnItemClickListener(new MultiBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Opens the user page for the fan at the tapped position, using that item's user
                // id.
                StartActivityUtil.startUserPageActivity(activity,mFansAdapter.getItem(position).getUserId());
            }
        });
    }


    /**
     * Always ends any running pull or load-more first; isClear true replaces the rows, false
     * appends them. The log counts a null list as 0.
     */
    public void showNormal(ArrayList<Fans.UsersBean> fans, boolean isClear) {
        LogUtils.e(TAG, "getFansList 获取到的长度：" + (fans == null ? 0 : fans.size()));
        cancelMoreOrPull();
        if (isClear) {
            mFansAdapter.clearList();
        }
        mFansAdapter.addData(fans);
        mMultiRecyclerview.showNormalView();
    }

    public void showError() {
        mMultiRecyclerview.showErrorView();
    }

    public void showNoNet() {
        mMultiRecyclerview.showNonetView();
    }

    public void showEmpty() {
        mMultiRecyclerview.showEmptyView();
    }

    public void showLoad() {
        mMultiRecyclerview.showLoadView();
    }

    public void cancelMoreOrPull() {
        mLollyBaseUiView.cancelState();
    }

    /**
     * The mode value is handed to the footer unchanged.
     */
    public void changeFootState(int mode) {
        mLollyBaseUiView.adjustFootView(mode);
    }

    /**
     * Returns the footer state held by the normal view, for the caller to check before loading
     * more.
     */
    public int getFootState() {
        return mLollyBaseUiView.getFootViewState();
    }

}
