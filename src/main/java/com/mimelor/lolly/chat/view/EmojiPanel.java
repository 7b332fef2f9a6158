/*
 * Runs the emoji panel under the chat input and its hand-off with the soft keyboard. The kpswitch
 * utilities swap the panel and keyboard in place and report each change. isShowPanel records which
 * of the two is open, so the mask tap and back press can hide the right one. A clicked emoji is
 * appended to the shared EditText, or a delete is simulated on it. When the emoji panel closes,
 * the panel triggers a click on the chat preview TextView. That click lets the input bar's own
 * listener reopen the editor.
 */
package com.mimelor.lolly.chat.view;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil;
import cn.dreamtobe.kpswitch.util.KeyboardUtil;
import cn.dreamtobe.kpswitch.widget.KPSwitchFSPanelLinearLayout;

import com.mimelor.lolly.R;
import com.mimelor.lolly.chat.adapter.EmojiPageAdapter;
import com.mimelor.lolly.chat.event.ScrollMsgListToBottomEvent;
import com.mimelor.lolly.chat.jsonbean.Emoji;
import com.mimelor.lolly.event.EventSender;
import com.mimelor.lolly.monitor.MassMessagePageMonitor;
import com.mimelor.lolly.monitor.PrivateChatPageMonitor;
import com.mimelor.lolly.util.EmojiUtil;
import com.mimelor.lolly.util.LogUtils;
import com.mimelor.lolly.util.ScreenUtil;
import com.mimelor.lolly.views.CircleIndicator;

import java.io.IOException;

public class EmojiPanel implements EmojiPageAdapter.OnEmojiClick {

    private Activity activity;
    private KPSwitchFSPanelLinearLayout mPanelRoot;
    private EditText editChatView;
    private EmojiPageAdapter pageAdapter;
    private ViewPager viewPager;
    private CircleIndicator circleIndicator;

    public EmojiPanel(Activity activity, EventSender eventSender, String toUserId) {
        this.activity = activity;
        mEventSender = eventSender;
        this.toUserId = toUserId;
        initView();
    }

    private EventSender mEventSender;
    private String toUserId;

    private View fl_keyboard_face_btn;
    private ImageView iv_keyboard_face;
    private ImageView iv_mask;
    private TextView tvChatView;

    private void initView() {
        mPanelRoot = (KPSwitchFSPanelLinearLayout) activity.findViewById(R.id.ll_under_input);
        fl_keyboard_face_btn = activity.findViewById(R.id.fl_send_msg_emoji);
        editChatView = (EditText) activity.findViewById(R.id.edit_chat_msg);
        iv_keyboard_face = (ImageView) activity.findViewById(R.id.iv_send_msg_emoji);
        iv_mask = (ImageView) activity.findViewById(R.id.iv_mask);
        iv_mask.setVisibility(View.GONE);
        iv_mask.setOnClickListener(clickListener);
        tvChatView = (TextView) activity.findViewById(R.id.tv_chat_msg);
        // Sizes the panel to the pager grid using integer math: screen width × row count / column
        // count, for example 1080 × 3 / 7 = 462 px.
        int height = ScreenUtil.getScreenWidth()
                * activity.getResources().getInteger(R.integer.expression_row_num_normal)
                / activity.getResources().getInteger(R.integer.expression_column_num_normal);

        ViewGroup.LayoutParams params = mPanelRoot.getLayoutParams();
        params.height = height;
        mPanelRoot.setLayoutParams(params);

        KeyboardUtil.attach(activity, mPanelRoot, new KeyboardUtil.OnKeyboardShowingListener() {

            @Override
            public void onKeyboardShowing(boolean isShowing) {
                // When the keyboard opens, the panel state resets to keyboard mode. The editor
                // gets focus, the tap mask covers the content, and the message list is asked to
                // scroll to the bottom. When the keyboard closes, only focus is cleared.
                if (isShowing) {
                    iv_mask.setVisibility(View.VISIBLE);
                    isShowPanel = false;
                    showEditBarView();
                    mEventSender.sendEvent(new ScrollMsgListToBottomEvent());
                } else {
                    editChatView.clearFocus();
                }
            }
        });

        // switch controller
        KPSwitchConflictUtil.attach(mPanelRoot, fl_keyboard_face_btn, editChatView, new KPSwitchConflictUtil.SwitchClickListener() {

            @Override
            public void onClickSwitch(View v, boolean switchToPanel) {
                // toUserId "group" selects the group monitor and any other id selects the
                // private-chat monitor. In both cases the panel is marked as shown, the icon
                // becomes a keyboard glyph and the list scrolls down.
                if (switchToPanel) {
                    if ("group".equals(toUserId)) {
                        MassMessagePageMonitor.obtainMonitor().Brow();
                    } else {
                        PrivateChatPageMonitor.obtainMonitor().BrowPrivateChatPage();
                    }
                    iv_mask.setVisibility(View.VISIBLE);
                    isShowPanel = true;
                    iv_keyboard_face.setImageResource(R.drawable.btn_send_msg_keyboard);
                    editChatView.clearFocus();
                    mEventSender.sendEvent(new ScrollMsgListToBottomEvent());
                } else {
                    isShowPanel = false;
                    iv_keyboard_face.setImageResource(R.drawable.btn_send_msg_emoji);
                    // Going back to the keyboard is delegated to the preview view's click listener
                    // instead of calling showKeyboard here.
                    tvChatView.performClick();
                }
            }
        });

        viewPager = (ViewPager) activity.findViewById(R.id.pager_chat_face);
        pageAdapter = new EmojiPageAdapter(activity, this);
        viewPager.setAdapter(pageAdapter);
        circleIndicator = (CircleIndicator) activity.findViewById(R.id.indicator_chat_face);
        initAdapter();

    }

    private void initAdapter() {
        pageAdapter.notifyDataSetChanged();
        circleIndicator.setViewPager(viewPager);
        // The page indicator is shown only when there is more than one emoji page.
        if (pageAdapter.getCount() > 1) {
            circleIndicator.setVisibility(View.VISIBLE);
        } else {
            circleIndicator.setVisibility(View.GONE);
        }
        viewPager.setCurrentItem(0);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_mask:
                    hidePanelAndKeyboard();
                    return;
            }
        }
    };

    private void showEditBarView() {

        editChatView.requestFocus();

        iv_keyboard_face.setImageResource(R.drawable.btn_send_msg_emoji);
    }

    /**
     * The mask is a full-area view shown while the panel or keyboard is open, and tapping it
     * closes both. isShowPanel chooses between hiding the panel with the keyboard and hiding only
     * the keyboard.
     */
    public void hidePanelAndKeyboard() {
        iv_mask.setVisibility(View.GONE);
        iv_keyboard_face.setImageResource(R.drawable.btn_send_msg_emoji);
        if (isShowPanel) {
            KPSwitchConflictUtil.hidePanelAndKeyboard(mPanelRoot);
        } else {
            KeyboardUtil.hideKeyboard(mPanelRoot);
        }
    }

    private void showKeyboard() {
        KeyboardUtil.showKeyboard(editChatView);
    }

    /**
     * Returns true to consume the back press only when the panel is visible. isShowPanel is reset
     * in either case.
     */
    public boolean onBackPress() {
        isShowPanel = false;
        if (mPanelRoot.getVisibility() == View.VISIBLE) {
            iv_mask.setVisibility(View.GONE);
            iv_keyboard_face.setImageResource(R.drawable.btn_send_msg_emoji);
            KPSwitchConflictUtil.hidePanelAndKeyboard(mPanelRoot);
            return true;
        }
        return false;
    }

    public void onPause() {

    }

    /**
     * true while the emoji panel, rather than the keyboard, is the open input surface.
     */
    private boolean isShowPanel = false;

    @Override
    public void onClick(Emoji item) {
        // A delete item sends the editor a synthetic DEL key-down, reusing the single keyEvent
        // instance.
        if (item.isDelete()) {
            editChatView.onKeyDown(KeyEvent.KEYCODE_DEL, keyEvent);
        } else {
            try {
                // Emoji are sized from the preview view's font height, so they match what
                // BottomPanel renders in tvChatView. An IOException from appending is only
                // printed.
                int width = EmojiUtil.getInstance().getFontHeight(tvChatView);
                LogUtils.v("BottomPanel", "emoji width:" + width + " line height:" + editChatView.getLineHeight());
                EmojiUtil.getInstance().appendEmojiText(activity, editChatView, width, item.getContent());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
}
