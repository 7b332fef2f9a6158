/*
 * Process-wide loading indicator shown as a PopupWindow. createProgress builds a popup only when
 * none is showing. For an Activity it polls until the content view has a size, then messages
 * mHandler, which shows the popup centered over the content unless the Activity is finishing or
 * destroyed. closeProgress drops any pending poll or message and dismisses the popup, and the
 * context field is overwritten by each createProgress and read later by the handler.
 */
package com.mimelor.lolly.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.mimelor.lolly.R;

public class CustomProgress {
    /**
     * Created lazily, with no locking.
     */
    private static CustomProgress customDialog = null;
    private PopupWindow popupWindow = null;
    private Context context;

    public static CustomProgress getInstance() {
        if (customDialog == null) {
            customDialog = new CustomProgress();
        }
        return customDialog;
    }

    public void createProgress(Context context) {
        createProgress(context, false, 0);
    }

    public void createProgress(Context context, boolean modal) {
        createProgress(context, modal, 0);
    }

    /**
     * A progressRes of 0 selects R.layout.dialog_progress. A call while a popup is showing does
     * nothing.
     */
    public void createProgress(Context context, boolean modal, int progressRes) {
        this.context = context;
        if (popupWindow == null || !popupWindow.isShowing()) {
            if (progressRes == 0) {
                progressRes = R.layout.dialog_progress;
            }
            View contentView = LayoutInflater.from(context).inflate(progressRes, null);
            // Modal mode fills the screen with a semi-transparent black backdrop and takes
            // touches. Non-modal mode wraps its content and is not touchable.
            if (modal) {
                contentView.setBackgroundColor(0x44000000);
                popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                popupWindow.setFocusable(true);
                popupWindow.setTouchable(true);
            } else {
                popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                popupWindow.setFocusable(true);
                popupWindow.setTouchable(false);
            }
            ColorDrawable dw = new ColorDrawable(0x00000000);
            popupWindow.setBackgroundDrawable(dw);
            if (context instanceof Activity) {
                // 等内容视图完成布局后再显示弹窗
                Runnable showPopWindowRunnable = new Runnable() {
                    @Override
                    public void run() {
                        View rootView = ((Activity) context).findViewById(android.R.id.content);
                        // Polls every 1 ms. Once the check passes, the sent message does the
                        // actual showing, and removeCallbacks drops any leftover copy of this
                        // poll.
                        if (rootView == null || rootView.getWidth() <= 0 || rootView.getHeight() <= 0) {
                            mHandler.postDelayed(this, 1);
                        } else {
                            mHandler.sendMessage(mHandler.obtainMessage());
                            mHandler.removeCallbacks(this);
                        }
                    }
                };
                mHandler.post(showPopWindowRunnable);
            } else {
                popupWindow.showAtLocation(contentView.getRootView(), Gravity.CENTER, 0, 0);
            }
        }
    }

    /**
     * Created by a field initializer, so it is bound to the Looper of the thread that first
     * constructs the singleton.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (context instanceof Activity) {
                // Skips showing over an Activity that is finishing or destroyed, for example one
                // closed while the poll was still waiting.
                if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {
                    return;
                }
            }
            if (popupWindow != null) {
                popupWindow.showAtLocation((View) ((Activity) context).findViewById(android.R.id.content),
                        Gravity.CENTER, 0, 0);
            }
        }
    };

    public boolean isShow() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void closeProgress() {
        // Pending polls and show messages are removed first, so a popup still waiting for layout
        // is never shown after close.
        mHandler.removeCallbacksAndMessages(null);
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            // Nulled only when the popup was showing. A popup that was created but not yet shown
            // stays referenced until the next createProgress replaces it.
            popupWindow = null;
        }
    }
}
