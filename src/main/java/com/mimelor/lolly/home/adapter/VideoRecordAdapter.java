/*
 * Renders video call records for two kinds of viewer. The type passed in decides whether each row
 * shows the host's name and avatar (VIDEO_RECORD) or the caller's, and whether income is shown.
 * bindData switches between an "unanswered" label and a duration-and-income layout, and
 * getChatTime formats the duration. When a name is missing, bindData asks the NoUserInfoListener
 * to fetch it by id. A single StringBuffer is reused for every duration string, so getChatTime
 * calls must not overlap.
 */
package com.mimelor.lolly.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimelor.lolly.R;
import com.mimelor.lolly.home.activity.VideoRecordActivity;
import com.mimelor.lolly.home.jsonbean.VideoRecordBean;
import com.mimelor.lolly.home.util.ChatTimeUtils;
import com.mimelor.lolly.util.ConstantUtils;
import com.mimelor.lolly.util.LogUtils;
import com.mimelor.lolly.util.UrlUtils;
import com.mimelor.lolly.views.multistateview.MultiBaseAdapter;
import com.mimelor.sdk.imageload.ImageLoad;

public class VideoRecordAdapter extends MultiBaseAdapter<VideoRecordBean, VideoRecordAdapter.VideoRecordViewHolder> {

    private static final String TAG = "VideoRecordAdapter";

    /**
     * Compared with VideoRecordActivity.VIDEO_RECORD; any other value takes the branch that shows
     * income and the caller's name.
     */
    private int type;

    private NoUserInfoListener mNoUserInfoListener;

    /**
     * Cleared and refilled on each getChatTime call instead of allocating a new buffer per row.
     */
    private StringBuffer mStringBuffer;

    public VideoRecordAdapter(Context context, int type, NoUserInfoListener noUserInfoListener) {
        super(context);
        this.type = type;
        this.mNoUserInfoListener = noUserInfoListener;
        this.mStringBuffer = new StringBuffer();
    }

    @Override
    public void bindData(VideoRecordViewHolder holder, int position) {
        VideoRecordBean user = datas.get(position); // 接听状态 = 0 未接听
        LogUtils.e(TAG, "查询到的一条记录 - " + user);
        // Only 0 means unanswered; every other status is treated as a connected call.
        int status = user.getHasAccept();
        if (status == 0) {
            // Each view the connected branch shows is hidden here, because a recycled row may
            // still carry the connected layout.
            holder.mTvNotConnect.setVisibility(View.VISIBLE);
            holder.mTvIncome.setVisibility(View.GONE);
            holder.mImIncomeIcon.setVisibility(View.GONE);
            holder.mImVideoIcon.setVisibility(View.GONE);
            holder.mTvVideUsedTime.setVisibility(View.GONE);
        } else {
            // Milliseconds to whole seconds, truncated; e.g. start 1,000,000 and end 1,125,500
            // give 125. An end time earlier than the start gives a negative value, which
            // getChatTime renders as "00:00".
            int time = (int)((user.getEndTime() - user.getStartconversationTime()) / 1000);

            holder.mTvNotConnect.setVisibility(View.GONE);
            holder.mImVideoIcon.setVisibility(View.VISIBLE);
            holder.mTvVideUsedTime.setVisibility(View.VISIBLE);
            holder.mTvVideUsedTime.setText(getChatTime(time));

            // 0 用户 1主播
            if (type == VideoRecordActivity.VIDEO_RECORD) {
                holder.mTvIncome.setVisibility(View.GONE);
                holder.mImIncomeIcon.setVisibility(View.GONE);
            } else {
                holder.mTvIncome.setVisibility(View.VISIBLE);
                holder.mImIncomeIcon.setVisibility(View.VISIBLE);
                // Cost is turned into a string and formatted by ConstantUtils.showCommonMoney
                // before display.
                holder.mTvIncome.setText(ConstantUtils.showCommonMoney(String.valueOf(user.getCostCouns())));
            }
        }

        // The name is set only when it is non-empty. Otherwise the name is cleared, and the
        // listener is asked to fetch the missing user info by id.
        if (type == VideoRecordActivity.VIDEO_RECORD) {
            // 查看用户记录 此时显示主播信息
            if (!TextUtils.isEmpty(user.getToUserName())) {
                holder.mTvname.setText(user.getToUserName() == null ? "" : user.getToUserName());
            }else{
                holder.mTvname.setText("");
                if(mNoUserInfoListener != null){
                    // Fires on every bind of a row that has no name, so the same row scrolled back
                    // into view asks again.
                    mNoUserInfoListener.noData(user.getHostId());
                }
            }

            // A null avatar URL is replaced by an empty path before UrlUtils builds the full URL.
            ImageLoad.displayAvaterImg(holder.mImHear, UrlUtils.getResourceUrl(user.getToUserUrl() == null ? "" : user.getToUserUrl()), R.drawable.byn_avatar);
        }else{
            if (!TextUtils.isEmpty(user.getFromUserName())) {
                holder.mTvname.setText(user.getFromUserName() == null ? "" : user.getFromUserName());
            }else{
                holder.mTvname.setText("");
                if(mNoUserInfoListener != null){
                    mNoUserInfoListener.noData(user.getUserId());
                }
            }
            ImageLoad.displayAvaterImg(holder.mImHear, UrlUtils.getResourceUrl(user.getFromUserUrl() == null ? "" : user.getFromUserUrl()), R.drawable.byn_avatar);
        }
        // The call's creation time is formatted by ChatTimeUtils using the adapter's context.
        holder.mTvVideTime.setText(ChatTimeUtils.getChatTime(mContext, user.getCreateTime()));

        // The divider is hidden only on the last row; the else branch restores it on a recycled
        // view that was last before.
        if (position == getItemCount() - 1) {
            holder.mLine.setVisibility(View.GONE);
        } else {
            holder.mLine.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public VideoRecordViewHolder createHolder(ViewGroup parent, int viewType) {
        return new VideoRecordViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_videorecord, parent, false));
    }


    /**
     * Formats seconds as MM:SS, or HH:MM:SS when there is at least one hour, padding each part
     * below 10 with a leading zero. For example, 125 gives second 5, min 2, hour 0 and so "02:05",
     * while 3725 gives "01:02:05". Zero or negative input returns "00:00", and 100 hours or more
     * print as three digits.
     */
    private String getChatTime(long _time) {
        String timeStr = null;
        if (_time <= 0) {
            return "00:00";
        } else {
            long second = _time % 60;
            long min_time = _time / 60;
            long min = min_time % 60;
            long hour = min_time / 60;
            // Empties the shared buffer so the previous row's text is not kept as a prefix.
            mStringBuffer.delete(0, mStringBuffer.length());
            if (hour > 0) {
                mStringBuffer.append(String.valueOf((hour >= 10) ? hour : ("0" + hour)));
                mStringBuffer.append(":");
            }
            if (min > 0) {
                mStringBuffer.append(String.valueOf((min >= 10) ? min : ("0" + min)));
                mStringBuffer.append(":");
            } else {
                mStringBuffer.append("00:");
            }
            if (second > 0) {
                mStringBuffer.append(String.valueOf((second >= 10) ? second : ("0" + second)));
            } else {
                mStringBuffer.append("00");
            }

            timeStr = mStringBuffer.toString();
        }
        return timeStr;
    }

    static class VideoRecordViewHolder extends RecyclerView.ViewHolder{

        private ImageView mImHear;//头像

        private ImageView mImVideoIcon;//视频图标

        private ImageView mImIncomeIcon;//收益图标

        private TextView mTvname;//名字

        private TextView mTvIncome;//视频收益

        private TextView mTvNotConnect;//未接听

        private TextView mTvVideUsedTime;//视频通话时长

        private TextView mTvVideTime;//视频通话的时间

        private View mLine;//分割线


        public VideoRecordViewHolder(View itemView) {
            super(itemView);

            mImHear = (ImageView)itemView.findViewById(R.id.im_heared);
            mImVideoIcon = (ImageView)itemView.findViewById(R.id.im_video_icon);
            mImIncomeIcon = (ImageView)itemView.findViewById(R.id.im_income_icon);

            mTvname = (TextView)itemView.findViewById(R.id.tv_name);
            mTvIncome = (TextView)itemView.findViewById(R.id.tv_income);
            mTvNotConnect = (TextView)itemView.findViewById(R.id.tv_not_connect);
            mTvVideUsedTime = (TextView)itemView.findViewById(R.id.tv_video_time);
            mTvVideTime = (TextView)itemView.findViewById(R.id.tv_current_time);

            mLine = itemView.findViewById(R.id.v_line);
        }
    }

    /**
     * Callback for rows whose display name is empty; it receives the hostId in VIDEO_RECORD mode
     * and the userId otherwise.
     */
    public interface NoUserInfoListener{
        void noData(int id);
    }
}
