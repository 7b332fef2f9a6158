/*
 * Drives the video-call screen's views, which must already be in the host Activity because the
 * constructor looks them up by id. dial, haveCall and connected set the call type and state, and
 * showBlurToggle sets a flag. Each of the four then re-runs updateView, which does nothing until a
 * user has been supplied. Clicks are forwarded to a VideoViewListener. Two animator sets add
 * effects: a blur hint that slides in once, remembered in shared preferences, and a
 * recharge-button swap followed by an endless pulse. onDestory cancels both sets.
 */
package com.mimelor.lolly.video.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimelor.lolly.MyApplication;
import com.mimelor.lolly.R;
import com.mimelor.lolly.jsonbean.UserBean;
import com.mimelor.lolly.util.DateUtil;
import com.mimelor.lolly.util.IntegerUtil;
import com.mimelor.lolly.video.VideoActivity;
import com.mimelor.sdk.imageload.ImageLoad;
import com.zcw.togglebutton.ToggleButton;

import java.text.SimpleDateFormat;

/**
 * 视频聊天界面
 */
public class VideoView {
    /**
     * Values for callType. TYPE_DIAL shows cancel, gift, recharge and possibly the blur toggle;
     * any other value shows answer/reject and the income pane instead.
     */
    private static final int TYPE_DIAL = 0;
    private static final int TYPE_HAVE_CALL = 1;

    /**
     * Values for state. dial and haveCall both start at STATE_DIALING, and only connected moves to
     * STATE_CALLING; nothing here moves it back.
     */
    private static final int STATE_DIALING = 0;
    private static final int STATE_CALLING = 1;
    private int callType;//拨打视频0 接到来电1
    private int state;
    /**
     * Set only by showBlurToggle; while false the blur toggle stays hidden whatever the call type.
     */
    private boolean supportBlur = false;//是否支持视频背景模糊

    private Activity mContext;
    //    Dialing
    private ImageView ivCancel;
    private ToggleButton tbBlur;
    //    HaveCall
    private ImageView ivReject;
    private ImageView ivAnswer;
    //    ---正在聊天
    private ImageView ivHangup;
    private ImageView ivGift;
    private UserBean mUserInfo;
    private ViewGroup paneUserInfo;
    private ViewGroup paneGender;
    private ViewGroup paneDialing;
    private ViewGroup paneAnswer;
    private ViewGroup paneCalling;
    private ViewGroup rootLayout;
    private ViewGroup smallRootLayout;
    private ViewGroup paneIncome;
    private ImageView ivBg;
    private ImageView ivCamera;
    private LinearLayout linRecharge;
    private LinearLayout linFastRecharge;
    private ImageView imRecharge;
    private ImageView imRechargeFast;
    private TextView tvRecharge;
    private TextView tvRechargeFast;
    private TextView tvClickToInput;
    /**
     * Read once in initView to pick the fast-recharge label, so only the constructor value
     * matters.
     */
    private int fastRechargeText;//0 代表充值五块钱 其他显示 chat_three_min
    /**
     * 视频图片和文字
     */
    private ImageView ivHeader;
    private ImageView ivGender;
    private TextView tvBlurHint;
    private TextView tvGift;
    private TextView tvTime;
    private TextView tvName;
    private TextView tvAge;
    private TextView tvId;
    private TextView tvSign;
    private TextView tvIncome;
    /**
     * Running total that starts at 0 for each instance and is only ever added to.
     */
    private int mIncome;
    private AnimatorSet mAnimatorSet;
    /**
     * Built lazily on the first showOrHideFastRecharge(true) and reused afterwards.
     */
    private AnimatorSet rechargeAnimaSet;
    //动画相关
    private static final int BLUR_HINT_TIME = 3000;//模糊提示的显示时间
    /**
     * Reloaded from shared preferences at the start of each updateView that has a user, and
     * checked by the blur toggle handler.
     */
    private boolean notShowBlurAnima;//是否不再播放模糊动画
    /**
     * Pixel offset the blur hint slides in from and back out to; negative places it above its
     * laid-out position.
     */
    private int translationY = -400;

    /**
     * @param context
     * @param listener
     * @param fastRechargeText 右侧充值浮动按钮默认显示内容,0:五元 其他：chat_three_min
     */
    public VideoView(Activity context, VideoViewListener listener, int fastRechargeText) {
        // The listener field is read by the click handlers at click time, each of which skips a
        // null listener.
        this.mContext = context;
        this.mListener = listener;
        this.fastRechargeText = fastRechargeText;
        // Must run after fastRechargeText is assigned, because initView uses it to choose the
        // fast-recharge label.
        initView();
    }

    /**
     * 支持模糊背景
     */
    public void showBlurToggle() {
        supportBlur = true;
        // If no user has been set yet, nothing is redrawn now; the flag takes effect on the next
        // dial or haveCall.
        updateView();
    }

    public void dial(UserBean userInfo) {
        this.mUserInfo = userInfo;
        callType = TYPE_DIAL;
        state = STATE_DIALING;
        updateView();
    }

    /**
     * An incoming call also starts in STATE_DIALING, so the answer/reject pane shows until
     * connected runs.
     */
    public void haveCall(UserBean userInfo) {
        this.mUserInfo = userInfo;
        callType = TYPE_HAVE_CALL;
        state = STATE_DIALING;
        updateView();
    }

    /**
     * Switches to the in-call layout, hiding the dialing, answer and user-info panes; also called
     * by the answer button.
     */
    public void connected() {
        state = STATE_CALLING;
        updateView();
    }

    public ViewGroup getRootLayout() {
        return rootLayout;
    }

    public ViewGroup getSmallRootLayout() {
        return smallRootLayout;
    }

    /**
     * Example: time 125 gives 125 / 60 = 2 and 125 % 60 = 5, shown as 02:05.
     */
    public void updateTime(int time) {
        // Minutes and seconds are taken straight from the elapsed seconds, so minutes keep
        // counting past 60 and no time zone applies.
        String sTime = String.format("%02d:%02d", time / 60, time % 60);
        tvTime.setText(sTime);
    }

    /**
     * The argument is a delta, not a total: calls with 5 and then 3 show 8.
     */
    public void updateIncome(int income) {
        mIncome += income;
        tvIncome.setText(mIncome + "");
    }

    /**
     * Showing starts the swap animation. Hiding only resets the two panes' visibility and does not
     * touch the animator set.
     */
    public void showOrHideFastRecharge(boolean isShow) {
        if (isShow) {
            // Heights are captured when the set is first built, so later calls slide by the
            // distances measured the first time.
            if (rechargeAnimaSet == null) {
                initFastRechargeAnima();
            }
            rechargeAnimaSet.start();
        } else {
            linRecharge.setVisibility(View.VISIBLE);
            linFastRecharge.setVisibility(View.GONE);
        }
    }

    private void initFastRechargeAnima() {
        int imHei = imRecharge.getHeight();//充值图片高度
        int tvHei = tvRecharge.getHeight();//充值文字高度
        rechargeAnimaSet = new AnimatorSet();
        AnimatorSet translationAnimSet = new AnimatorSet();
        //第一个动画集合 平移透明
        ObjectAnimator rechargeObjectAnImImOldY = ObjectAnimator.ofFloat(imRecharge, "translationY", new float[]{0.0F, -imHei});
        ObjectAnimator rechargeObjectAnImImNewY = ObjectAnimator.ofFloat(imRechargeFast, "translationY", new float[]{imHei, 0.0F});
        ObjectAnimator rechargeObjectAnImImOldA = ObjectAnimator.ofFloat(imRecharge, "alpha", new float[]{1.0F, 0.0F});
        ObjectAnimator rechargeObjectAnImImNewA = ObjectAnimator.ofFloat(imRechargeFast, "alpha", new float[]{0.0F, 1.0F});
        ObjectAnimator rechargeObjectAnTvImOldY = ObjectAnimator.ofFloat(tvRecharge, "translationY", new float[]{0.0F, -tvHei});
        ObjectAnimator rechargeObjectAnTvImNewY = ObjectAnimator.ofFloat(tvRechargeFast, "translationY", new float[]{tvHei, 0.0F});
        ObjectAnimator rechargeObjectAnTvImOldA = ObjectAnimator.ofFloat(tvRecharge, "alpha", new float[]{1.0F, 0.0F});
        ObjectAnimator rechargeObjectAnTvImNewA = ObjectAnimator.ofFloat(tvRechargeFast, "alpha", new float[]{0.0F, 1.0F});
        // The fast pane is made visible at start so the new views are seen sliding in. At the end
        // the common pane is hidden and its views' alpha and translation reset, so it looks normal
        // if showOrHideFastRecharge(false) shows it again.
        translationAnimSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                linRecharge.setVisibility(View.GONE);
                imRecharge.setAlpha(1.0f);
                tvRecharge.setAlpha(1.0f);
                imRecharge.setTranslationY(0.0f);
                tvRecharge.setTranslationY(0.0f);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                linFastRecharge.setVisibility(View.VISIBLE);
            }
        });

        translationAnimSet.setDuration(300);
        translationAnimSet.playTogether(rechargeObjectAnImImOldY, rechargeObjectAnImImNewY, rechargeObjectAnImImOldA, rechargeObjectAnImImNewA,
                rechargeObjectAnTvImOldY, rechargeObjectAnTvImNewY, rechargeObjectAnTvImOldA,rechargeObjectAnTvImNewA);

        AnimatorSet scaleAnimSet = new AnimatorSet();
        //第二个动画集合,循环放大缩小
        ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(imRechargeFast, "scaleY", new float[]{1.0F, 1.15F, 1.0F});
        ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(imRechargeFast, "scaleX", new float[]{1.0F, 1.15F, 1.0F});
        objectAnimatorY.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimatorX.setRepeatCount(ValueAnimator.INFINITE);
        scaleAnimSet.playTogether(objectAnimatorY, objectAnimatorX);
        scaleAnimSet.setDuration(1000);
        // The pulse starts only after the 300 ms swap has finished.
        rechargeAnimaSet.play(scaleAnimSet).after(translationAnimSet);
    }

    /**
     * Visibility is first set from callType; the state branch then overrides it for the in-call
     * case.
     */
    private void updateView() {
        if (null != mUserInfo) {
            // Re-read on each call, so once showBulrAnim has stored true the hint does not replay,
            // even in a later run of the app.
            notShowBlurAnima = MyApplication.getInstance().getAppSharedPreferences().getBoolean("not_show_bulr_anima", false);
            ImageLoad.displayAvaterImg(ivHeader, mUserInfo.getHttpHeadPic(), R.mipmap.avatar_default_big);
            // Sex value 1 selects the male icon and background; any other value selects the female
            // ones.
            ivGender.setImageResource(mUserInfo.getSex() == 1 ? R.drawable.icon_mine_male : R.drawable.icon_mine_female);
            paneGender.setBackgroundResource(mUserInfo.getSex() == 1 ? R.drawable.bg_gender_male : R.drawable.bg_gender_female);
            tvName.setText(mUserInfo.getNickName());
            tvAge.setText(DateUtil.getAge(mUserInfo.getBirthday())+"");
            // The user id is formatted and then placed into the id_title template by setId.
            setId(IntegerUtil.format(mUserInfo.getUserId()));
            tvSign.setText(mUserInfo.getUserDesc());
            paneDialing.setVisibility(callType == TYPE_DIAL ? View.VISIBLE : View.GONE);
            paneAnswer.setVisibility(callType == TYPE_DIAL ? View.GONE : View.VISIBLE);
            paneIncome.setVisibility(callType == TYPE_DIAL ? View.GONE : View.VISIBLE);
            ivGift.setVisibility(callType == TYPE_DIAL ? View.VISIBLE : View.GONE);
            linRecharge.setVisibility(callType == TYPE_DIAL ? View.VISIBLE : View.GONE);
            tvGift.setVisibility(callType == TYPE_DIAL ? View.VISIBLE : View.GONE);
            // Visible only when blur is supported and the call is outgoing; every other
            // combination hides it.
            tbBlur.setVisibility(supportBlur ? (callType == TYPE_DIAL ? View.VISIBLE : View.GONE) : View.GONE);//呼出类型显示 来电不显示

            // The field was loaded above, before showBulrAnim stores true, so within this call it
            // still reads false.
            if (!notShowBlurAnima && supportBlur && callType == TYPE_DIAL) {
                showBulrAnim();
            }
            // In the calling state, the gift, recharge and income panes keep the values chosen
            // from callType above.
            if (state == STATE_DIALING) {
                paneCalling.setVisibility(View.GONE);
                tvClickToInput.setVisibility(View.GONE);
            } else {
                paneCalling.setVisibility(View.VISIBLE);
                paneDialing.setVisibility(View.GONE);
                paneAnswer.setVisibility(View.GONE);
                paneUserInfo.setVisibility(View.GONE);
                tvClickToInput.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showBulrAnim() {
        // commit writes synchronously, so the next updateView read already sees true.
        MyApplication.getInstance().getAppSharedPreferences().edit().putBoolean("not_show_bulr_anima", true).commit();
        tvBlurHint.setVisibility(View.VISIBLE);
        mAnimatorSet = new AnimatorSet();
        // Three steps on the same property: slide from -400 to 0 in 400 ms, hold at 0 for 5000 ms,
        // then slide back to -400 in 400 ms, 5800 ms in all.
        ObjectAnimator objectAnimatorTop = ObjectAnimator.ofFloat(tvBlurHint, "translationY", new float[]{translationY, 0});
        ObjectAnimator objectAnimatorCent = ObjectAnimator.ofFloat(tvBlurHint, "translationY", new float[]{0, 0});
        ObjectAnimator objectAnimatorBottom = ObjectAnimator.ofFloat(tvBlurHint, "translationY", new float[]{0, translationY});
        objectAnimatorTop.setDuration(400);
        objectAnimatorCent.setDuration(5000);
        objectAnimatorBottom.setDuration(400);
        mAnimatorSet.play(objectAnimatorTop);
        mAnimatorSet.play(objectAnimatorCent).after(objectAnimatorTop);
        mAnimatorSet.play(objectAnimatorBottom).after(objectAnimatorCent);
        mAnimatorSet.start();
        // The hint is hidden only when the set is cancelled, by the blur toggle turning off or by
        // onDestory. After a normal end it stays visible at the -400 offset.
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                tvBlurHint.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Every lookup goes through the Activity, so its content view must contain these ids with
     * matching widget types, or the casts fail.
     */
    private void initView() {
        paneUserInfo = (ViewGroup) mContext.findViewById(R.id.id_pane_user_info);
        paneGender = (ViewGroup) mContext.findViewById(R.id.id_pane_gender);
        paneDialing = (ViewGroup) mContext.findViewById(R.id.id_pane_func_dialing);
        paneAnswer = (ViewGroup) mContext.findViewById(R.id.id_pane_func_answer);
        paneCalling = (ViewGroup) mContext.findViewById(R.id.id_pane_func_calling);
        paneIncome = (ViewGroup) mContext.findViewById(R.id.id_pane_income);
        rootLayout = (ViewGroup) mContext.findViewById(R.id.id_root_layout);
        smallRootLayout = (ViewGroup) mContext.findViewById(R.id.id_root_layout_small);
        ivBg = (ImageView) mContext.findViewById(R.id.id_iv_bg);
        ivCamera = (ImageView) mContext.findViewById(R.id.id_iv_camera);
        ivCancel = (ImageView) mContext.findViewById(R.id.id_iv_cancel);
        ivReject = (ImageView) mContext.findViewById(R.id.id_iv_reject);
        ivAnswer = (ImageView) mContext.findViewById(R.id.id_iv_answer);
        ivGift = (ImageView) mContext.findViewById(R.id.id_iv_gift);
        ivHangup = (ImageView) mContext.findViewById(R.id.id_iv_hangup);
        ivHeader = (ImageView) mContext.findViewById(R.id.id_iv_header);
        ivGender = (ImageView) mContext.findViewById(R.id.id_iv_gender);
        tvBlurHint = (TextView) mContext.findViewById(R.id.id_tv_blur_hint);
        tvGift = (TextView) mContext.findViewById(R.id.id_tv_gift);
        tvTime = (TextView) mContext.findViewById(R.id.id_tv_time);
        tvName = (TextView) mContext.findViewById(R.id.id_tv_name);
        tvAge = (TextView) mContext.findViewById(R.id.id_tv_age);
        tvId = (TextView) mContext.findViewById(R.id.id_tv_id);
        tvSign = (TextView) mContext.findViewById(R.id.id_tv_sign);
        tvIncome = (TextView) mContext.findViewById(R.id.id_tv_income);
        tbBlur = (ToggleButton) mContext.findViewById(R.id.id_tb_blur);
        tvClickToInput = (TextView) mContext.findViewById(R.id.tv_click_to_input);
        linRecharge = (LinearLayout) mContext.findViewById(R.id.id_pane_recharge);
        linFastRecharge = (LinearLayout) mContext.findViewById(R.id.id_fast_recharge);
        imRecharge = (ImageView) mContext.findViewById(R.id.im_recharge);
        imRechargeFast = (ImageView) mContext.findViewById(R.id.im_recharge_fast);
        tvRecharge = (TextView) mContext.findViewById(R.id.tv_recharge);
        tvRechargeFast = (TextView) mContext.findViewById(R.id.tv_recharge_fast);
        // The blur toggle starts in the on position.
        tbBlur.setToggleOn();
        ivCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCameraSwitch();
                }
            }
        });
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCancel();
                }
            }
        });

        ivReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onReject();
                }
            }
        });
        ivAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // connected runs first, so the layout is already in the calling state when the
                // listener's onAnswer runs.
                connected();
                if (mListener != null) {
                    mListener.onAnswer();
                }
            }
        });

        ivHangup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onHangup();
                }
            }
        });

        linRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // RECHARGE_COOMMON and RECHARGE_FAST are passed as the type documented on
                    // onRecharge.
                    mListener.onRecharge(VideoActivity.RECHARGE_COOMMON);
                }
            }
        });
        linFastRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onRecharge(VideoActivity.RECHARGE_FAST);
                }
            }
        });
        tbBlur.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                // Turning the toggle off cancels a running blur hint, which hides it through the
                // cancel listener. The listener is notified on every toggle either way.
                if (!notShowBlurAnima) {
                    if (!on) {
                        if (mAnimatorSet != null) {
                            mAnimatorSet.cancel();
                        }
                    }
                }
                if (mListener != null) {
                    mListener.onBlurSwitch();
                }
            }
        });

        // A value of 0 selects the pay_5 label; any other value selects chat_three_min.
        if (fastRechargeText == 0) {
            tvRechargeFast.setText(R.string.pay_5);
        } else {
            tvRechargeFast.setText(R.string.chat_three_min);
        }


    }

    /**
     * The id is substituted into the id_title string resource with String.format.
     */
    private void setId(int id) {
        String s = String.format(mContext.getString(R.string.id_title), id);
        tvId.setText(s);
    }

    /**
     * Cancelling the blur set also hides the hint through its cancel listener; cancelling the
     * recharge set is what stops its endless pulse.
     */
    public void onDestory() {
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
        }
        if (rechargeAnimaSet != null) {
            rechargeAnimaSet.cancel();
        }
    }

    /**
     * Callbacks for the screen's buttons; answer is reported only after the view has already
     * switched to the calling layout.
     */
    public interface VideoViewListener {
        void onCameraSwitch();

        void onBlurSwitch();

        void onCancel();

        void onReject();

        void onAnswer();

        void onHangup();

        void onGift();

        /**
         * @param type 0:普通充值 1:快速充值
         */
        void onRecharge(int type);

    }

    /**
     * Assigned once in the constructor and may be null.
     */
    private VideoViewListener mListener;
}
