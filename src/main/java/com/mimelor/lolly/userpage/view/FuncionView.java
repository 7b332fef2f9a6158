/*
 * Connects the profile page's toolbar and action pane in the host Activity to a listener, and
 * updates their state from a user's profile. The constructor looks up every view by id and
 * attaches the click handlers, so the Activity's layout must be set before construction. After
 * that, bindData can be called each time the profile changes. Each click passes straight to the
 * matching ToolbarListener method when a listener was given.
 */
package com.mimelor.lolly.userpage.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlenix.account.AccountSdk;
import com.mimelor.lolly.R;
import com.mimelor.lolly.userpage.model.UserInfo;
import com.mimelor.lolly.util.IntegerUtil;

public class FuncionView {
    /**
     * These are callbacks for the six clickable controls, fired from click handlers on the UI
     * thread and given no arguments, so the receiver reads the current profile itself.
     */
    public interface ToolbarListener {
        void onReport();
        void onEdit();
        void onBack();
        void onFollow();
        void onCall();
        void onChat();
    }

    private Activity mContext;
    private ToolbarListener mListener;
    private UserInfo mUserInfo;

    private View paneFunc;
    private ImageView ivFollow;
    private ImageView ivChat;
    private ImageView ivBack;
    private ImageView ivReport;
    private ImageView ivEdit;
    private TextView tvCall;

    public FuncionView(Activity context, ToolbarListener listener) {
        mContext = context;
        mListener = listener;
        init();
    }

    public void bindData(UserInfo userInfo) {
        mUserInfo = userInfo;
        // The profile counts as the viewer's own when its uid equals the logged-in user's id after
        // IntegerUtil.format. A logged-in user is required, because getLoginUser() is dereferenced
        // directly.
        boolean isMySelf = userInfo.getUid() == IntegerUtil
                .format(AccountSdk.getInstance().getLoginUser().getUserId());
        ivReport.setVisibility(isMySelf ? View.GONE : View.VISIBLE);
        ivEdit.setVisibility(isMySelf ? View.VISIBLE : View.GONE);
        // The pane with id id_pane_func appears only for a host's profile seen by someone else,
        // and stays hidden on the viewer's own page.
        paneFunc.setVisibility((userInfo.isHost() && !isMySelf) ? View.VISIBLE : View.GONE);
        // Enabled state follows isCallable alone, separately from the state text below, so the
        // button can show a busy label while enabled or disabled.
        tvCall.setEnabled(userInfo.isCallable());
        // State 0 shows the call label, 1 the chatting label and 2 the no-disturb label. Any other
        // state, or a profile with no host info, leaves the button text empty.
        String callText = "";
        if(userInfo.getHostInfo() != null) {
            if (userInfo.getHostInfo().getState() == 0) {
                callText = mContext.getResources().getString(R.string.text_call);
            } else if (userInfo.getHostInfo().getState() == 1) {
                callText = mContext.getResources().getString(R.string.home_host_state_chatting);
            } else if (userInfo.getHostInfo().getState() == 2) {
                callText = mContext.getResources().getString(R.string.home_host_state_no_disturb);
            }
        }
        tvCall.setText(callText);
        // The icon shows what a tap will do: the unfollow icon when the user is already followed,
        // the follow icon otherwise.
        ivFollow.setImageResource(userInfo.isFollowed() ?
                R.mipmap.ic_unfollow : R.mipmap.ic_follow);
    }

    private void init() {

        paneFunc = mContext.findViewById(R.id.id_pane_func);
        ivFollow = (ImageView) mContext.findViewById(R.id.id_iv_follow);
        ivChat = (ImageView) mContext.findViewById(R.id.id_iv_chat);
        ivBack = (ImageView) mContext.findViewById(R.id.id_iv_back);
        ivReport = (ImageView) mContext.findViewById(R.id.id_iv_report);
        ivEdit = (ImageView) mContext.findViewById(R.id.id_iv_edit);
        tvCall = (TextView) mContext.findViewById(R.id.id_tv_call);

        // Every handler checks for a null listener, so the view can be built without one and
        // clicks are then ignored.
        ivReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onReport();
                }
            }
        });

        ivEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onEdit();
                }
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onBack();
                }
            }
        });

        ivFollow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onFollow();
                }
            }
        });

        tvCall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCall();
                }
            }
        });

        ivChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onChat();
                }
            }
        });
    }
}
