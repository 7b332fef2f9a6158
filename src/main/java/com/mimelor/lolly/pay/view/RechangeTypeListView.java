/*
 * Shows the recharge page's payment types as a two-column grid inside a multi-state view. That
 * view can switch between normal, loading, error, empty and no-network screens. The caller builds
 * it with a reload listener and then feeds it state changes. showNormal takes a PaymentChannel,
 * lists the keys of its data map and keeps the channel, so a tapped key opens the product page for
 * that type. The back image reports leaving the page to the monitor, then closes the activity.
 */
package com.mimelor.lolly.pay.view;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.mimelor.lolly.R;
import com.mimelor.lolly.monitor.RechargePageMonitor;
import com.mimelor.lolly.pay.adapter.RechangeTypeAdapter;
import com.mimelor.lolly.util.StartActivityUtil;
import com.mimelor.lolly.views.multistateview.LollyBaseUiView;
import com.mimelor.lolly.views.multistateview.MultiBaseAdapter;
import com.mimelor.lolly.views.multistateview.MultiRecyclerview;
import com.selledor.administrator.feinnorecyclerview.action.ReloadListener;
import com.evdeno.sdks.libpayment.bean.PaymentChannel;

import java.util.ArrayList;

public class RechangeTypeListView implements View.OnClickListener{

    private static final String TAG = "RechangeTypeListView";
    private View rootView;

    private ImageView im_back;
    private Activity context;
    private MultiRecyclerview mMultiRecyclerview;
    private RecyclerView mRecyclerView;
    private RechangeTypeAdapter mRechangeTypeAdapter;
    private ArrayList mlist;
    private PaymentChannel mPaymentChannel;
    private ReloadListener mReloadListener;
    private LollyBaseUiView mLollyBaseUiView;

    public RechangeTypeListView(Activity context, ReloadListener reloadListener) {

        this.context = context;
        this.mReloadListener=reloadListener;
        // initView must run first because initEvent wires listeners onto the views it finds. mlist
        // is also created in initEvent, so showNormal works only after construction.
        initView();
        initEvent();
    }

    public void showNormal(PaymentChannel  paymentChannel){
        mPaymentChannel=paymentChannel;
        // The list is rebuilt on each call, so keys from an earlier channel do not linger. Their
        // order is whatever order the getDataInfo map's key set iterates in.
        mlist.clear();
        for(String s:paymentChannel.getDataInfo().keySet()){
            mlist.add(s);
        }
        mRechangeTypeAdapter.setDatas(mlist);
        mMultiRecyclerview.showNormalView();
    }

    public void showErr(){
    mMultiRecyclerview.showErrorView();
    }
    public void showLoad(){
        mMultiRecyclerview.showLoadView();
    }
    public void showEmpty(){
        mMultiRecyclerview.showEmptyView();
    }
    public void showNoNet(){
        mMultiRecyclerview.showNonetView();
    }


    private void initView() {
        rootView = context.getWindow().getDecorView();
        im_back=(ImageView)rootView.findViewById(R.id.im_back);
         mMultiRecyclerview = (MultiRecyclerview)rootView.findViewById(R.id.rl_view);
    }

    private void initEvent() {
        mMultiRecyclerview.setReloadListener(mReloadListener);
        // The grid lives inside the normal state view, and its body is cast to RecyclerView, so
        // the layout behind rl_view must provide one there.
        mLollyBaseUiView=(LollyBaseUiView)mMultiRecyclerview.getNormalView();
        mRecyclerView=(RecyclerView)mLollyBaseUiView.getBodyView();
        mRechangeTypeAdapter=new RechangeTypeAdapter(context);
        mRecyclerView.setLayoutManager(new GridLayoutManager(context,2));
        mRecyclerView.setAdapter(mRechangeTypeAdapter);
        mlist= new ArrayList();
        mRechangeTypeAdapter.setOnItemClickListener(new MultiBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Items are the channel's map keys, hence the String cast. mPaymentChannel is
                // already set, because items appear only after showNormal.
                StartActivityUtil.startRechangeProductActivity(context,mPaymentChannel,(String) mRechangeTypeAdapter.getItem(position));
            }
        });
        im_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.im_back:
                // The monitor is told before finish, while the activity is still open.
                RechargePageMonitor.obtainMonitor().returnRechargePage();
                context.finish();
                break;
            default:
                break;
        }
    }
}
