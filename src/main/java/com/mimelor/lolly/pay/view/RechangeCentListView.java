/*
 * Fills the recharge product list in an already laid-out activity and forwards item taps to the
 * caller. It finds the RecyclerView in the window's decor view and attaches a vertical adapter
 * holding the given beans. Taps map from the adapter position to the bean at the same index in
 * that list. reSetFirstRechangeState marks a bean as recharged and hands the list to the adapter
 * again.
 */
package com.mimelor.lolly.pay.view;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mimelor.lolly.R;
import com.mimelor.lolly.pay.adapter.RechangeCentAdapter;
import com.mimelor.lolly.pay.model.RechangeBean;

import java.util.ArrayList;

public class RechangeCentListView  {

    private static final String TAG = "RechangeCentListView";
    private  RechangeCentAdapter mRechangeCentAdapter;
    private View rootView;
    private Activity context;
    private RecyclerView rlView;
    private ArrayList<RechangeBean> rechangeBeans;
    private PayListener payListener;

    public RechangeCentListView(Activity context, ArrayList<RechangeBean> rechangeBeans, PayListener payListener) {
        this.context = context;
        this.rechangeBeans = rechangeBeans;
        this.payListener=payListener;
        // The activity's content must already contain rv_listview here, since initView looks it up
        // right away.
        rootView = context.getWindow().getDecorView();
        initView();
        initEvent();
    }


    private void initView() {
        rlView = (RecyclerView) rootView.findViewById(R.id.rv_listview);//充值项列表
    }

    private void initEvent() {
        mRechangeCentAdapter=new RechangeCentAdapter(context);
        rlView.setLayoutManager(new LinearLayoutManager(context));
        rlView.setAdapter(mRechangeCentAdapter);
        mRechangeCentAdapter.setDatas(rechangeBeans);
        mRechangeCentAdapter.setPaymentListener(new RechangeCentAdapter.PaymentListener() {
            @Override
            public void pay(int pos) {
                // With a null PayListener, taps do nothing.
                if(payListener!=null){
                    payListener.pay(rechangeBeans.get(pos),pos);
                }
            }
        });
    }

    public interface PayListener{
        void pay(RechangeBean rechangeBean,int pos);
    }

    public void reSetFirstRechangeState(int pos){
        // Only a bean not yet marked as recharged is changed and re-sent, so repeat calls for one
        // position do no extra work.
        if(!rechangeBeans.get(pos).isRechange()){
            rechangeBeans.get(pos).setRechange(true);
            mRechangeCentAdapter.setDatas(rechangeBeans);
        }
    }

}
