/*
 * Buffers user actions for the current user in one shared instance, writes the buffer to a file
 * after every new record and sends it through AnalyticUtil once it holds 50 records. init must run
 * first: it sets the upload url, device fields, user id and file name, and uploads files left from
 * earlier runs. Until then obtain returns an instance with no file name, and transaction, normal
 * and flush return at once.
 */
package com.mimelor.recordupload;

import android.text.TextUtils;

import com.mimelor.sdk.config.LogUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class BaseEvent {

    private static final int MAX_SIZE = 50;

    private static final String OS_NAME = "ANDROID";

    /**
     * Static, so every instance, clones included, posts to the url set by the latest init.
     */
    private static String url;

    private static BaseEvent baseEvent;

    @SerializedName("data")
    private List<RecordBean> recrodBeans = new ArrayList<>();

    private String dev;

    private String country;

    private String osName;

    private String osVersion;

    private String language;

    private String userId;

    /**
     * Name of the file the current buffer is saved to, built as userId_millis; unset until init.
     */
    private String fileName;

    public static void init(String url, String dev, String country, String language, String osVersion, String userId) {
        BaseEvent.url = url;
        baseEvent = new BaseEvent();
        baseEvent.osVersion = osVersion;
        baseEvent.osName = OS_NAME;
        baseEvent.dev = dev;
        baseEvent.country = country;
        baseEvent.language = language;
        baseEvent.userId = userId;
        baseEvent.fileName = userId + "_" + System.currentTimeMillis();
        AnalyticUtil.upload(url,userId);
    }

    public static BaseEvent obtain() {
        if (baseEvent == null) {
            baseEvent = new BaseEvent();
        }
        return baseEvent;
    }

    private BaseEvent() {
    }

    /**
     * 操作记录
     */
    public synchronized void transaction(String type, String transactionId) {
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        LogUtils.i("Event", "transaction:" + transactionId + " type:" + type);
        RecordBean bean = new RecordBean();
        bean.setType(type);
        bean.setContent(transactionId);
        recrodBeans.add(bean);
        analytic();
    }

    /**
     * 正常行为
     */
    public synchronized void normal(String action_type) {
        if (TextUtils.isEmpty(fileName)) {
            return;
        }

        LogUtils.i("Event", "normal:" + action_type);
        RecordBean bean = new RecordBean();
        bean.setType(action_type);
        recrodBeans.add(bean);
        analytic();
    }

    /**
     * refresh actions upload
     */
    public synchronized void flush() {
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        LogUtils.i("Event", "flush");
        recrodBeans.clear();
        // The buffer is dropped without being sent here; the file under the previous name stays on
        // disk, and a new name is started before stored files are uploaded.
        fileName = userId + "_" + System.currentTimeMillis();
        AnalyticUtil.upload(url, userId);
    }

    /**
     * 分析
     */
    private void analytic() {
        // At 50 records a copy is sent, the buffer cleared and its file deleted; below that the
        // whole buffer is rewritten to the same file, e.g. the 49th record saves all 49.
        if (recrodBeans.size() >= MAX_SIZE) {
            LogUtils.i("Event", "analytic");
            // A copy is sent because the buffer is cleared on the next line, and clone copies the
            // list.
            AnalyticUtil.analytic(clone(), url);
            recrodBeans.clear();
            RecordUtils.deleteRecrodFile(fileName);
        } else {
            RecordUtils.saveRecordByJsonToFile(this, fileName);
        }
    }

    @Override
    public BaseEvent clone() {
        // fileName is not copied, so the copy has none.
        BaseEvent cloneEvent = new BaseEvent();
        cloneEvent.osName = osName;
        cloneEvent.osVersion = osVersion;
        cloneEvent.dev = dev;
        cloneEvent.language = language;
        cloneEvent.country = country;
        // needed so a failed upload is saved under and re-uploaded for this user
        cloneEvent.userId = userId;
        cloneEvent.recrodBeans = new ArrayList<>(recrodBeans);
        return cloneEvent;
    }

    public String getUserId() {
        return userId;
    }
}
