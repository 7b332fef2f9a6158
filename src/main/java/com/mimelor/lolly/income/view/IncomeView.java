/*
 * Binds the income screen's widgets from the activity window and gives the presenter methods to
 * switch the screen's state. MultiExpandableListView switches among the load, normal, empty, error
 * and no-network views. Its normal view is a LollyBaseUiView whose body is the ExpandableListView
 * backed by IncomeAdapter and whose footer state controls paging. The constructor must run after
 * the activity's layout is set, because the lookups by id happen in the decor view right away.
 * User gestures reach the presenter only through the two listeners passed in.
 */
package com.mimelor.lolly.income.view;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.mimelor.lolly.R;
import com.mimelor.lolly.income.adapter.IncomeAdapter;
import com.mimelor.lolly.income.model.IncomeBean;
import com.mimelor.lolly.monitor.EarningPageMonitor;
import com.mimelor.lolly.views.multistateview.LollyBaseUiView;
import com.mimelor.lolly.views.multistateview.MultiExpandableListView;
import com.selledor.administrator.feinnorecyclerview.action.ReloadListener;
import com.selledor.administrator.feinnorecyclerview.base.PullOrMoreListener;

import java.util.ArrayList;

public class IncomeView {

    private View rootView;
    private Activity mActivity;
    private ExpandableListView mExpandableListView;
    private IncomeAdapter mIncomeAdapter;
    private MultiExpandableListView mMultiExpandableListView;
    private LollyBaseUiView mLollyBaseUiView;
    private ImageView mImBack;

    private PullOrMoreListener mPullOrMoreListener;
    private ReloadListener mReloadListener;


    public IncomeView(Activity activity, PullOrMoreListener pullOrMoreListener, ReloadListener reloadListener) {
        mActivity = activity;
        mPullOrMoreListener = pullOrMoreListener;
        mReloadListener = reloadListener;
        // The decor view (the whole window) is used only to find views by id.
        rootView = activity.getWindow().getDecorView();
        initView();
        initEvent();
    }


    private void initView() {
        mImBack = (ImageView) rootView.findViewById(R.id.im_back);
        mMultiExpandableListView = (MultiExpandableListView) rootView.findViewById(R.id.multi_expandable_view);
        // The body list can be found only after the normal view is taken from the multi-state
        // view, so these lookups must stay in this order.
        mLollyBaseUiView = (LollyBaseUiView) mMultiExpandableListView.getNormalView();
        mExpandableListView = (ExpandableListView) mLollyBaseUiView.getBodyView();
    }

    private void initEvent() {
        // The reload action of the error and no-network views calls the presenter's reload
        // callback.
        mMultiExpandableListView.setReloadListener(mReloadListener);
        mIncomeAdapter = new IncomeAdapter(mActivity);
        mExpandableListView.setAdapter(mIncomeAdapter);
        mExpandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int i) {
                // Copies the collapse into the bean's isOpen flag and redraws the list so rows
                // bound to that flag update.
                mIncomeAdapter.getGroup(i).setOpen(false);
                mIncomeAdapter.notifyDataSetChanged();
            }
        });
        mExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int i) {
                mIncomeAdapter.getGroup(i).setOpen(true);
                mIncomeAdapter.notifyDataSetChanged();
            }
        });

        // Enables both pull-to-refresh and load-more; these gestures call the presenter's
        // firstPage and nextPage.
        mLollyBaseUiView.setSupprotPullOrMore(true, true);
        mLollyBaseUiView.setPullOrMoreListener(mPullOrMoreListener);


        mImBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Notifies the earning-page monitor before closing the activity.
                EarningPageMonitor.obtainMonitor().returnEarningPage();
                mActivity.finish();
            }
        });
    }


    public void showNormal(ArrayList<IncomeBean> beans, boolean isClear) {
        // Stops any pull or load-more spinner first, clears the old rows only when isClear is
        // true, then appends the new rows and switches to the normal view.
        cancelMoreOrPull();
        if (isClear)
            mIncomeAdapter.clearList();
        mIncomeAdapter.addData(beans);
        mMultiExpandableListView.showNormalView();
    }

    public void cancelMoreOrPull() {
        // Also used when no rows arrive, so the spinner still stops at the end of the list.
        mLollyBaseUiView.cancelState();
    }

    public void showError() {
        mMultiExpandableListView.showErrorView();
    }

    public void showEmpty() {
        mMultiExpandableListView.showEmptyView();
    }

    public void showNoNet() {
        mMultiExpandableListView.showNonetView();
    }

    public void showLoad() {
        mMultiExpandableListView.showLoadView();
    }

    public void changeFootState(int mode) {
        // mode takes footer constants such as LollyFootView.HASMORE or NOMORE.
        mLollyBaseUiView.adjustFootView(mode);
    }

    public int getFootState() {
        // The presenter reads this before a load-more; NOMORE stops it from sending another
        // request.
        return mLollyBaseUiView.getFootViewState();
    }
}
