/*
 * Binds follow entries to list rows showing an avatar, a name and a follow toggle, and turns taps
 * on the toggle into FollowChangeEvents sent through the EventSender. Unfollowing asks for
 * confirmation first; following is sent at once. Sending the event does not change the row.
 * changeFollowStates is the separate step that flips a row's stored flag and refreshes it.
 */
package com.mimelor.lolly.follow.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlenix.account.AccountSdk;
import com.mimelor.lolly.BaseActivity;
import com.mimelor.lolly.R;
import com.mimelor.lolly.event.EventSender;
import com.mimelor.lolly.follow.event.FollowChangeEvent;
import com.mimelor.lolly.follow.model.Follow;
import com.mimelor.lolly.follow.service.FollowService;
import com.mimelor.lolly.util.DialogUtil;
import com.mimelor.lolly.util.LogUtils;
import com.mimelor.lolly.util.StartActivityUtil;
import com.mimelor.lolly.util.UrlUtils;
import com.mimelor.lolly.views.multistateview.MultiBaseAdapter;
import com.mimelor.sdk.imageload.ImageLoad;

public class FollowAdapter extends MultiBaseAdapter<Follow, FollowAdapter.FollowViewHolder> {

    private static final String TAG = "FollowAdapter";
    private EventSender mEventSender;

    public FollowAdapter(Context mContext,EventSender mEventSender) {
        super(mContext);
        this.mEventSender=mEventSender;
    }

    @Override
    public void bindData(FollowViewHolder followViewHolder, final int position) {
        // Without a logged-in user, the login screen is launched and this row's views are not
        // filled in.
        if (!AccountSdk.getInstance().isLogin()) {
            StartActivityUtil.startLoginActivity(mContext);
            return;
        }
        final Follow mUsersBean = datas.get(position);
        ImageLoad.displayAvaterImg(followViewHolder.mImHeared, UrlUtils.getResourceUrl(mUsersBean.getPic()), R.drawable.byn_avatar);
        followViewHolder.mTvName.setText(mUsersBean.getName());
        // The account user id is a String, so uid is converted with String.valueOf before
        // comparing. On the user's own row the toggle is hidden with INVISIBLE, which keeps its
        // space in the layout.
        if (AccountSdk.getInstance().getLoginUser().getUserId().equals(String.valueOf(mUsersBean.getUid()))) {
            followViewHolder.mImFollow.setVisibility(View.INVISIBLE);
        } else {
            followViewHolder.mImFollow.setVisibility(View.VISIBLE);
            // Selected means the row is currently unfollowed, so the toggle shows the follow
            // action.
            if (mUsersBean.isUnFollow()) {
                followViewHolder.mImFollow.setSelected(true);
            } else {
                followViewHolder.mImFollow.setSelected(false);
            }
            followViewHolder.mImFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.e(TAG, "发生啦点击事件 - " + mUsersBean.isUnFollow());
                    // An unfollow goes through a confirmation dialog, which needs mContext to be a
                    // BaseActivity or the cast throws ClassCastException. Cancelling sends
                    // nothing.
                    if (!mUsersBean.isUnFollow()) {
                        DialogUtil.showUnFollow((BaseActivity) mContext, new DialogUtil.DialogSureAndCancelListener() {
                            @Override
                            public void sure() {
                                // position is the index captured when the row was bound, and it is
                                // what FollowChangeEvent carries back.
                                mEventSender.sendEvent(new FollowChangeEvent(FollowService.TYPE_UNFOLLOW, position, mUsersBean.getUid()));
                            }

                            @Override
                            public void cancel() {

                            }
                        });
                    } else {
                        mEventSender.sendEvent(new FollowChangeEvent(FollowService.TYPE_FOLLOW, position, mUsersBean.getUid()));
                    }
                }
            });
            // The divider is hidden only under the last item; e.g. with 5 items, row 4 has no
            // line.
            if (position == getItemCount() - 1) {
                followViewHolder.vLine.setVisibility(View.GONE);
            } else {
                followViewHolder.vLine.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public FollowViewHolder createHolder(ViewGroup parent, int viewType) {
        return new FollowViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_follow, parent, false));
    }

    /**
     * Public entry for flipping one row's follow flag; pos must be a valid index into datas.
     */
    public void changeFollowStates(int pos) { // 修改状态
        changeState(pos);
    }

    /**
     * Toggles the bean in place, then hands it to the base adapter's update for that position, so
     * the next bind reads the new selected state.
     */
    private void changeState(int pos) {
        boolean is = datas.get(pos).isUnFollow();
        Follow mChildrenBean = datas.get(pos);
        mChildrenBean.setUnFollow(!is);
        LogUtils.e(TAG, "请求成功，准备刷新列表");
        update(mChildrenBean, pos);
    }

    /**
     * Looks up the four row views once per holder, so bindData only has to set their content.
     */
    static class FollowViewHolder extends RecyclerView.ViewHolder {
        private ImageView mImFollow;
        private TextView mTvName;
        private ImageView mImHeared;
        private View vLine;

        public FollowViewHolder(View itemView) {
            super(itemView);
            mImFollow = itemView.findViewById(R.id.im_follow);
            mTvName = itemView.findViewById(R.id.tv_name);
            mImHeared = itemView.findViewById(R.id.im_heared);
            vLine = itemView.findViewById(R.id.v_line);
        }
    }
}
