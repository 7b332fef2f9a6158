/*
 * Drives the recharge page header found in the activity's decor view. It shows a coin count and
 * finishes the activity when the back image is tapped. The constructor writes the first count, and
 * setCoins replaces the shown text later.
 */
package com.mimelor.lolly.pay.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimelor.lolly.R;

public class RechangeCentTopView implements View.OnClickListener{

    private static final String TAG = "RechangeCentTopView";
    private View rootView;


    private Activity context;
    private ImageView mImBack;
    private TextView mTvCoinCount;


    public RechangeCentTopView(Activity context,int coins) {
        this.context = context;

        rootView = context.getWindow().getDecorView();
        initView();
        initEvent(coins);
    }

    private void initView() {
        mImBack=(ImageView)rootView.findViewById(R.id.im_back);
        mTvCoinCount=(TextView) rootView.findViewById(R.id.tv_coin_count);

    }

/**
 * Takes ready-made text, whereas the constructor converts its int with String.valueOf.
 */
public void setCoins(String coin){
    mTvCoinCount.setText(coin);
}
    private void initEvent(int coins) {
        mImBack.setOnClickListener(this);
        mTvCoinCount.setText(String.valueOf(coins));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Only the back image is given this listener, so any other id falls to default.
            case R.id.im_back:
                context.finish();
                break;
            default:
                break;
        }
    }
}
