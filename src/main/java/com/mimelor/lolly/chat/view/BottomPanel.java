/*
 * Drives the chat input bar: it binds the bar's views inside rootView and forwards button presses
 * to an IBottomPanelCallback. It switches between a collapsed preview mode and an editing mode:
 * the preview is a TextView that mirrors the draft, with picture and camera buttons, and the
 * editing mode is the EditText with the keyboard. Typed text flows from editChatView through its
 * TextWatcher into tvChatView with emoji rendering, so both views hold the same draft. Every
 * public method touches views bound in initView, so the constructor must complete first. A call
 * button brightens when shown and fades after three seconds without another setCallBg.
 */
package com.mimelor.lolly.chat.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dreamtobe.kpswitch.util.KeyboardUtil;

import com.zenlenix.account.AccountSdk;
import com.mimelor.lolly.MyApplication;
import com.mimelor.lolly.R;
import com.mimelor.lolly.jsonbean.UserBean;
import com.mimelor.lolly.util.EmojiUtil;

public class BottomPanel {

    private String draftContent;
    private View rootView;

    /**
     * Fills the editor with a saved draft, rendering emoji at fontHeight, and puts the cursor
     * after the last character. A null or empty draft is stored but leaves the editor untouched.
     */
    public void setDraftContent(String draftContent) {
        this.draftContent = draftContent;
        if (!TextUtils.isEmpty(this.draftContent)) {
            EmojiUtil.getInstance().handlerEmojiText(MyApplication.getInstance(), fontHeight, editChatView, this.draftContent);
            editChatView.setSelection(this.draftContent.length());
        }
    }

    private IBottomPanelCallback iBottomPanelCallback;

    public interface IBottomPanelCallback {
        void onSendClick(String content);
        void onSwitchClick();
        void onGalleryClick();
        void onCameraClick();

        void onCall();
    }

    private FrameLayout flChatView;
    private TextView tvChatView;
    private EditText editChatView;
    private ImageView ivSwitch;
    private ImageView ivPic;
    private ImageView ivCamera;
    private View mPanelRoot;
    private LinearLayout llBottom;
    private FrameLayout ffCall;
    private TextView tvCall;
    /**
     * Pixel height of the bar from R.dimen.chat_bottom_height; showGallery divides by it and by
     * height to get vertical scale factors.
     */
    private int defaultHeight;
    /**
     * Starts equal to defaultHeight and is not reassigned here, so the hScale values in
     * showGallery both come out as 1.
     */
    private int height;
    private int maxLines;
    private int minLines;
    /**
     * Last line count seen in the editor; the TextWatcher compares against it to request a layout
     * only when the count changes.
     */
    private int currentLineCount;
    /**
     * Line height of tvChatView in pixels, used as the emoji size when rendering text into either
     * view.
     */
    private int fontHeight;
    private int chatTextPaddingStart;
    private int chatTextPaddingEnd;

    private LinearLayout llSendMsgCamera;

    public BottomPanel(View rootView, IBottomPanelCallback iBottomPanelCallback) {
        this.iBottomPanelCallback = iBottomPanelCallback;
        this.rootView = rootView;
        // Order matters: initData must run after initView, because getFontHeight reads tvChatView,
        // which is only bound inside initView.
        initConfigData();
        initView(rootView);
        initData();
    }

    private void initConfigData() {
        defaultHeight = MyApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.chat_bottom_height);
        maxLines = MyApplication.getInstance().getResources().getInteger(R.integer.chat_max_lines);
        minLines = MyApplication.getInstance().getResources().getInteger(R.integer.chat_min_lines);
        height = this.defaultHeight;
        currentLineCount = minLines;
    }

    public void initData() {
        fontHeight = EmojiUtil.getInstance().getFontHeight(tvChatView);
        chatTextPaddingStart = MyApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.chat_text_padding_start);
        chatTextPaddingEnd = MyApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.chat_text_padding_end);
    }

    private void initView(View rootView) {
        rootView.findViewById(R.id.btn_send_msg_send).setOnClickListener(clickListener);
        mPanelRoot = rootView.findViewById(R.id.ll_under_input);
        ivCamera = (ImageView) rootView.findViewById(R.id.iv_send_msg_camera);
        ivCamera.setOnClickListener(clickListener);
        ivPic = (ImageView) rootView.findViewById(R.id.iv_send_msg_pic);
        ivPic.setOnClickListener(clickListener);
        ivSwitch = (ImageView) rootView.findViewById(R.id.iv_send_msg_switch);
        ivSwitch.setOnClickListener(clickListener);
        flChatView = (FrameLayout) rootView.findViewById(R.id.fl_chat_msg);
        tvChatView = (TextView) rootView.findViewById(R.id.tv_chat_msg);
        editChatView = (EditText) rootView.findViewById(R.id.edit_chat_msg);
        // The bar starts in preview mode, with the editor hidden and tvChatView showing the text.
        editChatView.setVisibility(View.INVISIBLE);
        editChatView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On finger lift the bar leaves preview mode, opens the keyboard and hides the
                // panel under the input. Returning false still lets the EditText handle the touch
                // itself, for example to place the cursor.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showGallery(false);
                    KeyboardUtil.showKeyboard(editChatView);
                    mPanelRoot.setVisibility(View.INVISIBLE);
                }
                return false;
            }
        });
        editChatView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Copies the whole editor text into the preview view on every edit, so the preview
                // is never stale when the bar collapses.
                EmojiUtil.getInstance().handlerEmojiText(MyApplication.getInstance(), fontHeight, tvChatView, editChatView.getText().toString());
                // Requests a layout only when the wrap changes, for example when the text grows
                // from one line to two, instead of on every keystroke.
                if (editChatView.getLineCount() != currentLineCount) {
                    currentLineCount = editChatView.getLineCount();
                    editChatView.requestLayout();
                }

            }
        });
        // Tapping the preview has the same effect as touching the editor; EmojiPanel calls
        // performClick on this view to return from the emoji panel to the keyboard.
        tvChatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGallery(false);
                KeyboardUtil.showKeyboard(editChatView);
                mPanelRoot.setVisibility(View.INVISIBLE);
            }
        });
        llSendMsgCamera = (LinearLayout) rootView.findViewById(R.id.ll_send_msg_camera);
        // The camera row is visible only for a logged-in user whose UserBean reports isHost; it is
        // hidden for guests and for non-host users. The login user is cast to UserBean without a
        // check.
        if(AccountSdk.getInstance().isLogin() && ((UserBean) AccountSdk.getInstance().getLoginUser()).isHost()){
            llSendMsgCamera.setVisibility(View.VISIBLE);
        }else{
            llSendMsgCamera.setVisibility(View.GONE);
        }
        llBottom = (LinearLayout) rootView.findViewById(R.id.ll_bottom);
        ffCall = (FrameLayout) rootView.findViewById(R.id.ff_chat_call);
        ffCall.setOnClickListener(clickListener);
        tvCall = (TextView) rootView.findViewById(R.id.tv_chat_call);
        // The call button starts hidden, and showCall(true) reveals it later.
        showCall(false);
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches by view id to the matching callback; a click from any view not listed
            // here does nothing.
            switch (v.getId()) {
                case R.id.btn_send_msg_send:
                    sendInputMsg();
                    return;
                case R.id.iv_send_msg_pic:
                    iBottomPanelCallback.onGalleryClick();
                    return;
                case R.id.iv_send_msg_switch:
                    iBottomPanelCallback.onSwitchClick();
                    return;
                case R.id.iv_send_msg_camera:
                    iBottomPanelCallback.onCameraClick();
                    return;
                case R.id.ff_chat_call:
                    iBottomPanelCallback.onCall();
                    return;
            }
        }
    };

    /**
     * Trims the text and drops empty or whitespace-only input. The editor is not cleared here, so
     * the caller is expected to call clearInputMsg after a send succeeds.
     */
    private void sendInputMsg() {
        String msg = editChatView.getText().toString().trim();
        if (!TextUtils.isEmpty(msg)) {
            iBottomPanelCallback.onSendClick(msg);
        }
    }

    public String getInputMsg() {
        return editChatView.getText().toString().trim();
    }

    public void clearInputMsg() {
        editChatView.setText("");
    }

    /**
     * true collapses the bar into preview mode: picture and camera buttons on, switch button off,
     * and the editor capped at minLines. false does the reverse, with the editor focused and
     * allowed up to maxLines.
     */
    public void showGallery(boolean show) {
        if (show) {
            ivCamera.setVisibility(View.VISIBLE);
            ivPic.setVisibility(View.VISIBLE);
            ivSwitch.setVisibility(View.GONE);
            editChatView.clearFocus();
            editChatView.setMaxLines(minLines);
            tvChatView.setVisibility(View.VISIBLE);
            editChatView.setVisibility(View.INVISIBLE);
            float wDiff = MyApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.chat_scale_x_size);
            // Width factor that removes chat_scale_x_size pixels from the frame's current width;
            // for example, 40 px off a 400 px frame gives 1 - 40/400 = 0.9.
            float wScale = 1 - wDiff / (float) flChatView.getWidth();
            float hScale = (float) defaultHeight / height;
            AnimationSet animationSet = new AnimationSet(true);
            // Pivots are at relative 1f on both axes, so the scale is anchored at the frame's
            // bottom-right corner.
            ScaleAnimation scaleAnimation = new ScaleAnimation(1, wScale, 1, hScale, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 1f);
            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            scaleAnimation.setDuration(600);
            animationSet.addAnimation(scaleAnimation);
        } else {
            ivCamera.setVisibility(View.GONE);
            ivPic.setVisibility(View.GONE);
            ivSwitch.setVisibility(View.VISIBLE);
            editChatView.requestFocus();
            editChatView.setMaxLines(maxLines);
            tvChatView.setVisibility(View.INVISIBLE);
            editChatView.setVisibility(View.VISIBLE);

            float wDiff = MyApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.chat_scale_x_size);
            // Mirror of the collapse case: adding 40 px to a 400 px frame gives 1 + 40/400 = 1.1.
            float wScale = 1 + wDiff / (float) flChatView.getWidth();
            float hScale = (float) height / defaultHeight;
            AnimationSet animationSet = new AnimationSet(true);
            ScaleAnimation scaleAnimation = new ScaleAnimation(1, wScale, 1, hScale, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 1f);
            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            scaleAnimation.setDuration(600);
            animationSet.addAnimation(scaleAnimation);
        }
    }

    public void setVisibility(int visibility) {
        // Shows or hides the whole bottom bar container, not only the input field.
        llBottom.setVisibility(visibility);
    }

    /**
     * true shows the call button and starts its bright/fade cycle; false hides it and leaves any
     * pending fade callback posted.
     */
    public void showCall(boolean con) {
        if (con) {
            ffCall.setVisibility(View.VISIBLE);
            setCallBg();
        } else {
            ffCall.setVisibility(View.GONE);
        }
    }

    /**
     * true while the call button is in its faded look. It starts as true, so the first setCallBg
     * runs the brighten animation.
     */
    private boolean isFade = true;
    private Runnable fadeCallRunnable = new Runnable() {
        @Override
        public void run() {
            setCallFadeBg();
        }
    };

    /**
     * Each call restarts the three-second fade timer, so repeated calls keep the button bright.
     * The brighten animation and the white text run only when the button is currently faded, which
     * stops the animation from replaying while it is already bright.
     */
    public void setCallBg() {
        ffCall.removeCallbacks(fadeCallRunnable);
        ffCall.postDelayed(fadeCallRunnable, 3000);
        if (isFade) {
            isFade = false;
            Animator animator = AnimatorInflater.loadAnimator(MyApplication.getInstance(), R.animator.bright_chat_call_alpha);
            animator.setTarget(ffCall);
            animator.start();
            tvCall.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.white));
        }
    }

    public void setCallFadeBg() {
        // Runs only when the button is bright; it flips isFade back so the next setCallBg
        // brightens again, and dims the text to white_70.
        if (!isFade) {
            isFade = true;
            Animator animator = AnimatorInflater.loadAnimator(MyApplication.getInstance(), R.animator.fade_chat_call_alpha);
            animator.setTarget(ffCall);
            animator.start();
            tvCall.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.white_70));
        }
    }
}
