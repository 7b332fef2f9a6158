/*
 * Drives a two-button daily/weekly toggle in the activity's window, keeping one button selected
 * and telling the supplied ChangeRank callback which list was picked.
 */
package com.mimelor.lolly.home.view;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.mimelor.lolly.R;
import com.mimelor.lolly.event.EventSender;

/**
 * 排行榜顶部控制按钮
 */

public class RankControlView implements View.OnClickListener {
    private static final String TAG = "RankControlView";

    private EventSender eventSender;
    private Activity activity;

    private View rootView;
    private ChangeRank mChangeRank;

    private TextView tv_daily, tv_weekly;

    public RankControlView(Activity activity, EventSender eventSender, ChangeRank changeRank) {
        this.eventSender = eventSender;
        this.activity = activity;
        this.mChangeRank = changeRank;
        init();
    }

    private void init() {
        rootView = activity.getWindow().getDecorView();
        tv_daily = rootView.findViewById(R.id.tv_daily);
        tv_weekly = rootView.findViewById(R.id.tv_weekly);

        tv_daily.setOnClickListener(this);
        tv_weekly.setOnClickListener(this);

        // Daily starts selected without a call to change, so loading the first list is left to the
        // owner.
        tv_daily.setSelected(true);
    }

    @Override
    public void onClick(View view) {
        // Type 0 means daily and 1 means weekly. A null callback is skipped, and a repeat tap on
        // the already selected button still calls change again.
        switch (view.getId()) {
            case R.id.tv_daily:
                tv_daily.setSelected(true);
                tv_weekly.setSelected(false);
                if (mChangeRank != null) {
                    mChangeRank.change(0);
                }
                break;
            case R.id.tv_weekly:
                tv_weekly.setSelected(true);
                tv_daily.setSelected(false);
                if (mChangeRank != null) {
                    mChangeRank.change(1);
                }
                break;
        }
    }

    public interface ChangeRank {
        void change(int type);
    }

}
