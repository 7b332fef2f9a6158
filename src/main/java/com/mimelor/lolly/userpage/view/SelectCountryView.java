/*
 * Runs the country picker screen: a back button, a list with loading, empty, error and normal
 * states, and the result sent back to the caller. The constructor finds the views in the
 * Activity's decor view and then wires up the adapter and click handlers, so the content view must
 * be set before construction. The owner calls the show methods to switch between states. Picking a
 * row puts that country's name and code in a result Intent and finishes the Activity.
 */
package com.mimelor.lolly.userpage.view;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.mimelor.lolly.R;
import com.mimelor.lolly.event.EventSender;
import com.mimelor.lolly.userpage.activity.SelectCountryActivity;
import com.mimelor.lolly.userpage.adapter.SelectCountryAdapter;
import com.mimelor.lolly.userpage.model.SortCountryBean;
import com.mimelor.lolly.views.multistateview.LollyBaseUiView;
import com.mimelor.lolly.views.multistateview.MultiBaseAdapter;
import com.mimelor.lolly.views.multistateview.MultiRecyclerview;
import com.selledor.administrator.feinnorecyclerview.action.ReloadListener;

import java.util.ArrayList;

public class SelectCountryView {
    private static final String TAG = "SelectCountryView";
    protected Activity activity;
    protected EventSender eventSender;
    private ImageView mImBack;
    private MultiRecyclerview mMultiRecyclerview;
    private RecyclerView mRecyclerView;
    private SelectCountryAdapter mSelectCountryAdapter;
    private View rootView;
    private LollyBaseUiView mLollyBaseUiView;
    private ReloadListener mReloadListener;

    public SelectCountryView(Activity activity, EventSender eventSender, ReloadListener mReloadListener) {
        this.eventSender = eventSender;
        this.activity = activity;
        this.mReloadListener = mReloadListener;
        initView();
        initEvent();
    }

    private void initView() {
        // Views are looked up through the window's decor view, which contains the whole content
        // set on the Activity.
        rootView = activity.getWindow().getDecorView();
        mMultiRecyclerview = (MultiRecyclerview) rootView.findViewById(R.id.rl_view);
        mImBack = (ImageView) rootView.findViewById(R.id.im_back);
    }

    private void initEvent() {

        // The normal-state view is cast to LollyBaseUiView and its body to a RecyclerView, so the
        // layout must supply those types or the casts throw.
        mLollyBaseUiView = (LollyBaseUiView) mMultiRecyclerview.getNormalView();
        mRecyclerView = (RecyclerView) mLollyBaseUiView.getBodyView();

        // The owner's reload listener is passed straight to the multi-state view.
        mMultiRecyclerview.setReloadListener(mReloadListener);

        mSelectCountryAdapter = new SelectCountryAdapter(activity);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setAdapter(mSelectCountryAdapter);

        mImBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going back finishes without setting a result, so the caller receives
                // RESULT_CANCELED.
                activity.finish();
            }
        });

        mSelectCountryAdapter.setOnItemClickListener(new MultiBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent();
                // The name goes under "key_county" and the code under "key_county_code", with
                // SelectCountryActivity.RESULE_CODE as the result code. The caller must read these
                // exact keys.
                intent.putExtra("key_county", mSelectCountryAdapter.getItem(position).getName());
                intent.putExtra("key_county_code", mSelectCountryAdapter.getItem(position).getCode());
                activity.setResult(SelectCountryActivity.RESULE_CODE, intent);
                activity.finish();
            }
        });
    }


    /**
     * The list is cleared before the new items are added, so each call replaces the list instead
     * of adding to it, and only then does the normal view show.
     */
    public void showNormal(ArrayList<SortCountryBean> mSortCountryBeans) {
        mSelectCountryAdapter.clearList();
        mSelectCountryAdapter.addData(mSortCountryBeans);
        mMultiRecyclerview.showNormalView();
    }

    public void showEmpty() {
        mMultiRecyclerview.showEmptyView();
    }

    public void showError() {
        mMultiRecyclerview.showErrorView();
    }

    public void showLoad() {
        mMultiRecyclerview.showLoadView();
    }
}
