/*
 * Plays a queue of gift animations one at a time in a single reusable view that shows a sender
 * avatar, a name and a gift image. Callers append gifts with addAnimate, and the first gift starts
 * the shared AnimatorSet. The set's start listener loads the image for the head of the queue. Its
 * end listener removes that head and restarts the same set while gifts remain. Each run slides the
 * background and gift in from the left, holds them, then fades and lifts them out; the sender
 * header is filled once at construction from the hosting Activity's intent, and shutDown empties
 * the queue and stops playback.
 */
package com.mimelor.lolly.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlenix.account.AccountSdk;
import com.zenlenix.account.bean.User;
import com.mimelor.lolly.R;
import com.mimelor.lolly.jsonbean.UserBean;
import com.mimelor.lolly.util.JsonParserUtil;
import com.mimelor.lolly.util.LogUtils;
import com.mimelor.lolly.util.ScreenUtil;
import com.mimelor.lolly.util.StartActivityUtil;
import com.mimelor.lolly.util.UrlUtils;
import com.mimelor.lolly.video.VideoActivity;
import com.mimelor.lolly.video.jsonbean.GiftBean;
import com.mimelor.sdk.imageload.ImageLoad;

import java.util.ArrayList;
import java.util.List;

/**
 * 动画播放的基本单位
 */
public class CustomGiftView extends LinearLayout {
    private static final String TAG = "CustomGiftView";
    /**
     * True from the first onAnimationStart until onAnimationEnd finds the queue empty.
     * addOneAnimate starts the set only while this is false, so gifts added during playback wait
     * in the queue.
     */
    private boolean isStart; //动画启动标志
    /**
     * Carries the posted restart of the set for the next queued gift. shutDownSelf clears and
     * nulls it, and addOneAnimate recreates it.
     */
    private Handler mHandler = new Handler(); //handler--用于投递下一次动画
    private AnimatorSet sets; //动画组---用作级联动画隐藏的回调
    private int wid_view; //控件自身宽度
    private boolean isLayout; //类是否只设置一次布局

    /**
     * These offsets are pixels because they feed translation properties. Negative X values start
     * the views left of their resting place, and negative Y values move them upward while they
     * fade.
     */
    private int BG_X_TRANS = -400; //背景图移动的总距离
    private int GIFT_X_TRANS = -300; //礼物图移动的总距离
    private int BG_Y_TRANS = -100; //背景图消失的总距离
    private int GIFT_Y_TRANS = -100; //礼物图消失的总距离
    private int TRAN_X_TIME = 600; //移动的时间
    private int STAY_TIME = 3000; //停留的时间
    private int ALPHA_TIEM = 300; //消失的时间

    private LinearLayout ll_view_bg;
    private TextView tv_send_to_user;
    private ImageView im_heared;
    private ImageView im_gift_icon;
    /**
     * FIFO queue in which index 0 is the gift currently on screen. onAnimationStart reads that
     * head and onAnimationEnd removes it.
     */
    private List<GiftBean> animates; //礼物动画列表

    /**
     * Set once by checkType. In ACCEPT_MODE the gift's res image is shown; otherwise its pic image
     * is shown.
     */
    private int callMode; //是否是接受礼物的动画  -- 0:自己发起  1---接受别人的礼物
    private final int CALL_MODE = 0;
    private final int ACCEPT_MODE = 1;


    //外部方法--------------------------------------------------------------------------------------------------

    public CustomGiftView(Context context) {
        this(context, null);
    }

    public CustomGiftView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomGiftView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void addAnimate(GiftBean gift) {
        addOneAnimate(gift);
    }

    public void shutDown() {
        shutDownSelf();
    }

    public void needCacheGifts(ArrayList<GiftBean> giftBeans) {
        checkCache(giftBeans);
    }

    /**
     * Pre-downloads the res image of every gift into the disk cache; a null list does nothing.
     */
    private void checkCache(ArrayList<GiftBean> giftBeans) {
        if (giftBeans != null) {
            int len = giftBeans.size();
            for (int i = 0; i < len; i++) {
                cacheBitmapToDisk(UrlUtils.getResourceUrl(giftBeans.get(i).getGiftRes()));
            }
        }
    }

    private void init(Context context) {
        animates = new ArrayList<>();

        final View view = LayoutInflater.from(getContext()).inflate(R.layout.view_customgift, null);
        ll_view_bg = (LinearLayout) view.findViewById(R.id.ll_view_bg);
        tv_send_to_user = (TextView) view.findViewById(R.id.tv_send_to_user);
        im_heared = (ImageView) view.findViewById(R.id.im_heared);
        im_gift_icon = (ImageView) view.findViewById(R.id.im_gift_icon);
        addView(view);

        // Runs after the child views are found, since it writes the name and avatar into them.
        checkType(context);
        //平移动画
        ObjectAnimator animator_x_1 = ObjectAnimator.ofFloat(im_gift_icon, "translationX",
                new float[]{GIFT_X_TRANS, 20, -10, 0});
        ObjectAnimator animator_x_2 = ObjectAnimator.ofFloat(ll_view_bg, "translationX",
                new float[]{BG_X_TRANS, 0});
        // Entry lasts 600 ms: the gift passes through -300, 20, -10 and 0 px, overshooting its
        // resting place before it settles, while the background slides from -400 to 0.
        animator_x_1.setDuration(TRAN_X_TIME);
        animator_x_2.setDuration(TRAN_X_TIME);

        //消失动画
        ObjectAnimator animator_a_1 = ObjectAnimator.ofFloat(ll_view_bg, "alpha", new float[]{1, 0});
        ObjectAnimator animator_a_2 = ObjectAnimator.ofFloat(im_gift_icon, "alpha", new float[]{1, 0});
        ObjectAnimator animator_y_1 = ObjectAnimator.ofFloat(ll_view_bg, "translationY", new float[]{0, BG_Y_TRANS});
        ObjectAnimator animator_y_2 = ObjectAnimator.ofFloat(im_gift_icon, "translationY", new float[]{0, GIFT_Y_TRANS});

        // Exit lasts 300 ms, during which both views fade from 1 to 0 and rise 100 px.
        animator_a_1.setDuration(ALPHA_TIEM);
        animator_a_2.setDuration(ALPHA_TIEM);
        animator_y_1.setDuration(ALPHA_TIEM);
        animator_y_2.setDuration(ALPHA_TIEM);

        sets = new AnimatorSet();
        sets.play(animator_x_1).with(animator_x_2);
        // after(STAY_TIME) delays the whole exit group until 3000 ms after the set starts. Each
        // gift therefore lasts 3300 ms: 600 ms entry, 2400 ms still, then 300 ms exit.
        sets.play(animator_a_1).with(animator_a_2).with(animator_y_1).with(animator_y_2).after(STAY_TIME);
        sets.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // An empty queue, as after shutDownSelf clears it, skips the removal.
                if (animates != null && animates.size() > 0) {
                    animates.remove(0);
                }

                setVisibility(GONE);

                // The posted restart runs only after this callback returns, so the resets below
                // are already applied when the next onAnimationStart reads the new head.
                if (animates.size() > 0) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            sets.start();
                        }
                    });
                } else {
                    // Also reached when shutDownSelf cancels the set, because cancelling an
                    // AnimatorSet calls onAnimationEnd; a later addAnimate then starts playback
                    // again.
                    isStart = false;
                    LogUtils.e(TAG, "已经全部播放完毕");
                }
                //恢复初始位移
                ll_view_bg.setAlpha(1);
                im_gift_icon.setAlpha(1);
                ll_view_bg.setTranslationY(0);
                im_gift_icon.setTranslationY(0);

                // X returns to the off-screen entry offsets rather than 0, so the hidden view is
                // ready to replay from the left.
                ll_view_bg.setTranslationX(BG_X_TRANS);
                im_gift_icon.setTranslationX(GIFT_X_TRANS);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                setVisibility(VISIBLE);

                if (!isStart) {
                    isStart = true;
                }

                // Places both views at the entry start offsets as the view becomes visible.
                ll_view_bg.setTranslationX(BG_X_TRANS);
                im_gift_icon.setTranslationX(GIFT_X_TRANS);

                // Reads the head without removing it. Received gifts use the res URL, and the
                // user's own gifts use the pic URL.
                LogUtils.e(TAG, "礼物的地址Res-" + UrlUtils.getResourceUrl(animates.get(0).getGiftRes()) + ",Pic-" + animates.get(0).getGiftPic());
                if (callMode == ACCEPT_MODE) {
                    ImageLoad.displayImg(im_gift_icon, UrlUtils.getResourceUrl(animates.get(0).getGiftRes()));
                } else {
                    ImageLoad.displayImg(im_gift_icon, UrlUtils.getResourceUrl(animates.get(0).getGiftPic()));
                }
            }
        });
    }

    /**
     * 判断是自己送出的礼物和收到的礼物
     *
     * @param context
     */
    private void checkType(Context context) {
        // Any "type" extra other than VideoActivity.TYPE_CALL counts as receiving, so the header
        // shows the other user; TYPE_CALL shows the logged-in user. This runs once, so the header
        // is fixed for this view.
        if (((Activity) context).getIntent().getExtras().getInt("type") != VideoActivity.TYPE_CALL) {
            callMode = ACCEPT_MODE;
            getSentUserName(context);
        } else {
            callMode = CALL_MODE;
            getMySelfName();
        }
    }

    /**
     * 获取自己的名字
     */
    private void getMySelfName() {
        // When no one is logged in, this opens the login screen and leaves the header unfilled. A
        // null nickname is shown as empty text.
        if (AccountSdk.getInstance().isLogin()) {
            UserBean self_user = (UserBean) AccountSdk.getInstance().getLoginUser();
            if (self_user != null) {
                LogUtils.e(TAG, "检测到自己的头像不为空：" + self_user.getHeadPic());
                ImageLoad.displayAvaterImg(im_heared, UrlUtils.getResourceUrl(self_user.getHeadPic()), R.drawable.byn_avatar);
                tv_send_to_user.setText(self_user.getNickName() == null ? "" : self_user.getNickName());
            }
        } else {
            StartActivityUtil.startLoginActivity(getContext());
        }
    }

    /**
     * 获取对方信息
     *
     * @param context
     */
    private void getSentUserName(Context context) {
        // The other user is parsed from the JSON "user" extra. If parsing yields null, the header
        // keeps its layout defaults.
        User user = JsonParserUtil.getBean(((VideoActivity) context).getIntent().getExtras().getString("user"), User.class);
        if (user != null) {
            LogUtils.e(TAG, "检测到对方的名字不为空：" + user.getNickName() + ", -- " + user.getHeadPic());
            tv_send_to_user.setText(user.getNickName() == null ? "" : user.getNickName());
            ImageLoad.displayAvaterImg(im_heared, UrlUtils.getResourceUrl(user.getHeadPic()), R.drawable.byn_avatar);
        }
    }

    private void setLayouts() {
        if (!isLayout) {
            // Fixes the width at half the screen on the first added gift only, e.g. 540 px on a
            // 1080 px wide screen. getLayoutParams needs this view to already sit in a parent.
            wid_view = ScreenUtil.getScreenWidth() / 2;
            ViewGroup.LayoutParams params = getLayoutParams();
            params.width = wid_view;
            LogUtils.e(TAG, "应该播放一条动画 ！！！1设置布局。 wid_view:" + wid_view);
            setLayoutParams(params);
            requestLayout();
            isLayout = true;
        }
    }

    private void addOneAnimate(GiftBean gift) {
        setLayouts();
        // Recreated here because shutDownSelf leaves it null.
        if (mHandler == null) {
            mHandler = new Handler();
        }
        animates.add(gift);
        LogUtils.e(TAG, "应该播放一条动画 。。。。。 pic:" + gift.getGiftPic() + ",res:" + gift.getGiftRes());
        // Only an idle view starts the set; otherwise the end listener picks the new gift up after
        // the current one.
        if (!isStart) {
            sets.start();
        }
    }

    private void shutDownSelf() {
        // Clearing first means the end callback fired by the cancel below finds nothing to remove
        // or replay, and it resets isStart.
        animates.clear();
        mHandler.removeCallbacksAndMessages(null);
        // The handler is dropped here; addOneAnimate creates a new one if gifts are added again.
        mHandler = null;
        if (sets.isStarted()) {
            sets.cancel();
        }
    }


    /**
     * Both target dimensions are 54 dp converted to pixels for the current screen.
     */
    private void cacheBitmapToDisk(String cacheUrl) {
        LogUtils.e(TAG, "开始下载一条礼物 - " + cacheUrl);
        ImageLoad.cacheBitmapToDisk(getContext(), cacheUrl, ScreenUtil.dip2px(getContext(), 54), ScreenUtil.dip2px(getContext(), 54));
    }
}
