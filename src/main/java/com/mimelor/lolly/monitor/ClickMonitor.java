/*
 * Base class for click tracking. Subclasses set content and then call monitor, which records a
 * normal event named DataSta_Click_ plus that content.
 */
package com.mimelor.lolly.monitor;

import android.text.TextUtils;

import com.mimelor.lolly.proflie.manager.UrlManager;
import com.mimelor.recordupload.BaseEvent;

/**
 * function: 点击监听
 */
public class ClickMonitor {

    String content;

    protected void monitor() {

        String url = UrlManager.getUrl("app_batch_record");

        // Nothing is recorded while no app_batch_record URL is configured.
        if(!TextUtils.isEmpty(url)) {

            BaseEvent.obtain()
                    .normal("DataSta_Click_" + content);
        }
    }
}
