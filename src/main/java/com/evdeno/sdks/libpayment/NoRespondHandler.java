/*
 * Main-thread handler that turns any delivered message into a search-order timeout failure on the
 * given ResultListener, as long as the activity is still reachable.
 */
package com.evdeno.sdks.libpayment;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.evdeno.sdks.libpayment.util.LogUtils;

import java.lang.ref.WeakReference;

public class NoRespondHandler extends Handler {
    private static final String TAG = "NoRespondHandler";

    /**
     * Weak, so a queued message does not keep the activity alive; once the activity is collected,
     * handleMessage reports nothing.
     */
    private WeakReference<Activity> mActivity;
    private ResultListener resultListener;

    public NoRespondHandler(Activity activity,ResultListener resultListener) {
        super();
        mActivity = new WeakReference<>(activity);
        this.resultListener = resultListener;
        LogUtils.e(TAG,"创建取消的handler");
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        LogUtils.e(TAG,"创建取消的handler - handleMessage");
        // The message's what and content are ignored, so every message yields the same timeout
        // failure with a null order.
        if(mActivity.get() != null && resultListener != null){
            resultListener.failure(null, ResponseCode.SEARCH_ORDER_TIME_OUT,"google server connection time out");
        }
    }
}
