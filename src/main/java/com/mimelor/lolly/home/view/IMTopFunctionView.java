/*
 * Wires the row of shortcut entries at the top of the message page inside a caller-supplied root
 * view, where each tap first reports the page visit to MessagePageMonitor and then opens a chat or
 * call-record screen. The constructor looks up the views and then registers this object as their
 * shared click listener, so the root view must already contain them. A host flag decides whether
 * the mass-message and called-record entries are shown, and showRed drives the unread badge.
 */
package com.mimelor.lolly.home.view;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.mimelor.lolly.R;
import com.mimelor.lolly.event.EventSender;
import com.mimelor.lolly.home.activity.VideoRecordActivity;
import com.mimelor.lolly.monitor.MessagePageMonitor;
import com.mimelor.lolly.util.StartActivityUtil;

/**
 * IM 顶部显示
 */

public class IMTopFunctionView implements View.OnClickListener {
    private static final String TAG = "IMTopFunctionView";

    protected EventSender eventSender;
    protected Activity activity;
    private View rootView;

    private TextView mTvRed;
    private TextView mTvLolly, mTvGroupMess, mTvCallHistory, mTvCalledHistory;
    private boolean isHost;


    public IMTopFunctionView(Activity activity, EventSender eventSender, View rootView, boolean isHost) {
        this.eventSender = eventSender;
        this.activity = activity;
        this.rootView = rootView;
        this.isHost = isHost;
        initView();
        initEvent();
    }

    /**
     * Hides the badge for zero or negative counts, shows counts from 1 to 99 as the number itself,
     * and shows anything larger, such as 150, as "99+".
     */
    public void showRed(int count) {
        mTvRed.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        if (count > 0) {
            if (count <= 99) {
                mTvRed.setText(String.valueOf(count));
            } else {
                mTvRed.setText("99+");
            }
        }
    }

    private void initView() {
        mTvRed = rootView.findViewById(R.id.tv_get_gift);
        mTvLolly = rootView.findViewById(R.id.tv_lolly);
        mTvGroupMess = rootView.findViewById(R.id.tv_group_mess);
        mTvCallHistory = rootView.findViewById(R.id.tv_call_history);
        mTvCalledHistory = rootView.findViewById(R.id.tv_called_history);
    }

    private void initEvent() {
        mTvLolly.setOnClickListener(this);
        mTvGroupMess.setOnClickListener(this);
        mTvCallHistory.setOnClickListener(this);
        mTvCalledHistory.setOnClickListener(this);
        // Applies the flag given to the constructor; callers can call isHost again later to switch
        // the entries' visibility.
        isHost(this.isHost);
    }

    /**
     * Non-hosts lose the mass-message and called-record entries, while the other two entries stay
     * visible either way.
     */
    public void isHost(boolean isHost) {
        if (!isHost) {
            mTvGroupMess.setVisibility(View.GONE);
            mTvCalledHistory.setVisibility(View.GONE);
        } else {
            mTvGroupMess.setVisibility(View.VISIBLE);
            mTvCalledHistory.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View view) {
        // Each case logs the visit before starting the screen. The two chat entries pass the fixed
        // ids "0" and "group" with a localized title, and the two record entries open the same
        // activity with a different mode constant.
        switch (view.getId()) {
            case R.id.tv_lolly:
                MessagePageMonitor.obtainMonitor().systemMessagePage();
                StartActivityUtil.startChatActivity(activity, "0", activity.getResources().getString(R.string.lolly_team), "");
                break;
            case R.id.tv_group_mess:
                MessagePageMonitor.obtainMonitor().massMessagePage();
                StartActivityUtil.startChatActivity(activity, "group", activity.getResources().getString(R.string.mass_message_help), "");
                break;
            case R.id.tv_call_history:
                MessagePageMonitor.obtainMonitor().videoCallMessagePage();
                StartActivityUtil.startVideoRecordActivity(activity, VideoRecordActivity.VIDEO_RECORD);
                break;
            case R.id.tv_called_history:
                MessagePageMonitor.obtainMonitor().calledRecordMessagePage();
                StartActivityUtil.startVideoRecordActivity(activity, VideoRecordActivity.CALLED_RECORD);
                break;
        }
    }



}
