/*
 * Shows search results in a multi-state list found by the fixed id rl_view in the activity's
 * window. The constructor binds the reload listener, adapter and layout manager immediately, so
 * the layout must already be inflated. Touching the list asks the owner, through CloseSoftInput,
 * to hide the keyboard, and tapping a row opens that user's page. The show methods switch the
 * container between loading, normal, error, empty and no-network states.
 */
package com.mimelor.lolly.home.view;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.mimelor.lolly.R;
import com.mimelor.lolly.event.EventSender;
import com.mimelor.lolly.home.adapter.SearchUserAdapter;
import com.mimelor.lolly.home.jsonbean.SearchUser;
import com.mimelor.lolly.util.StartActivityUtil;
import com.mimelor.lolly.views.multistateview.LollyBaseUiView;
import com.mimelor.lolly.views.multistateview.MultiBaseAdapter;
import com.mimelor.lolly.views.multistateview.MultiRecyclerview;
import com.selledor.administrator.feinnorecyclerview.action.ReloadListener;

/**
 * 用户列表
 */

public class SearchUserListView {
    private static final String TAG = "SearchUserListView";

    protected EventSender eventSender;
    protected Activity activity;

    private SearchUserAdapter mSearchUserAdapter;
    private CloseSoftInput closeSoftInput;
    private ReloadListener mReloadListener;

    private MultiRecyclerview mMultiRecyclerview;
    private RecyclerView mRecyclerView;
    private LollyBaseUiView mLollyBaseUiView;


    public SearchUserListView(Activity activity, EventSender eventSender, ReloadListener reloadListener,
                              CloseSoftInput closeSoftInput) {
        this.eventSender = eventSender;
        this.activity = activity;
        this.mReloadListener = reloadListener;
        this.closeSoftInput = closeSoftInput;
        initView();
        initEvent();
    }

    private void initView() {
        mMultiRecyclerview = activity.getWindow().getDecorView().findViewById(R.id.rl_view);
    }

    private void initEvent() {
        mMultiRecyclerview.setReloadListener(mReloadListener);
        // The casts require the normal view to be a LollyBaseUiView whose body is a RecyclerView.
        mLollyBaseUiView =(LollyBaseUiView) mMultiRecyclerview.getNormalView();
        mRecyclerView = (RecyclerView)mLollyBaseUiView.getBodyView();
        mSearchUserAdapter = new SearchUserAdapter(activity);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setAdapter(mSearchUserAdapter);
        // Returning false leaves the touch unconsumed, so scrolling and item clicks still work.
        // Only ACTION_DOWN triggers close, once per gesture, and a null callback is skipped.
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && closeSoftInput != null) {
                    closeSoftInput.close();
                }
                return false;
            }
        });

        mSearchUserAdapter.setOnItemClickListener(new MultiBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The uid must be a decimal string within int range, because Integer.valueOf
                // parses it before the user page is opened.
                StartActivityUtil.startUserPageActivity(activity, Integer.valueOf(mSearchUserAdapter.getItem(position).getUid()));
            }
        });
    }


    public interface CloseSoftInput {
        void close();
    }

    public void showLoading() {
        mMultiRecyclerview.showLoadView();
    }


    /**
     * Clearing first makes each search replace the previous results instead of adding to them.
     */
    public void showNormal(SearchUser searchUser) {
        mSearchUserAdapter.clearList();
        mSearchUserAdapter.addData(searchUser);
        mMultiRecyclerview.showNormalView();
    }

    public void showError() {
        mMultiRecyclerview.showErrorView();
    }

    public void showEmpty() {
        mMultiRecyclerview.showEmptyView();
    }

    public void showNoNet(){
        mMultiRecyclerview.showNonetView();
    }

}
