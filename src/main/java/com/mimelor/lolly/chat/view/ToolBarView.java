/*
 * Binds the chat screen's title bar: a title text, a report button that opens the report dialog,
 * and a back button that records a leave event for the chat type before finishing the activity.
 */
package com.mimelor.lolly.chat.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimelor.lolly.BaseActivity;
import com.mimelor.lolly.R;
import com.mimelor.lolly.monitor.MassMessagePageMonitor;
import com.mimelor.lolly.monitor.PrivateChatPageMonitor;
import com.mimelor.lolly.util.DialogUtil;

public class ToolBarView {

    TextView tvTitle;
    ImageView ivBack;
    ImageView ivReport;

    BaseActivity mContext;

    public ToolBarView(BaseActivity activity, final String toUserId) {
        mContext = activity;
        tvTitle = (TextView) activity.findViewById(R.id.id_tv_title);
        ivBack = (ImageView) activity.findViewById(R.id.id_iv_back);
        ivReport = (ImageView) activity.findViewById(R.id.id_iv_report);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toUserId "group" logs a group return, the id "0" logs nothing, and any other id
                // logs a private-chat return. The activity finishes in all three cases.
                if(!"group".equals(toUserId) && !"0".equals(toUserId)) {
                    PrivateChatPageMonitor.obtainMonitor().ReturnPrivateChatPage();
                }
                if ("group".equals(toUserId)) {
                    MassMessagePageMonitor.obtainMonitor().Return();
                }
                mContext.finish();
            }
        });
        ivReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.showReport(mContext);
            }
        });
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setReportButtonVisibility(int visibility) {
        ivReport.setVisibility(visibility);
    }
}
