/*
 * Handles two settings events from the activity's event bus. The init event makes the activity ask
 * for storage access, and initSetting runs once access is granted; the clear event empties the
 * memory image cache at once and the disk cache on a new thread. Every result goes through send,
 * which drops it after onDestory.
 */
package com.mimelor.lolly.setting.service;

import com.bumptech.glide.Glide;
import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.event.EventHandler;
import com.mimelor.lolly.event.EventSender;
import com.mimelor.lolly.setting.activity.SettingActivity;
import com.mimelor.lolly.setting.event.SettingInitFinalEvent;
import com.mimelor.lolly.util.LogUtils;
import com.mimelor.sdk.imageload.ImageLoad;

/**
 * Reads the image cache size (1561, once the storage permission is granted: initSetting) and
 * clears the image cache (1566 → 1563 cleared / 1564 failed). Disk work runs off the main thread.
 */
public class SettingService implements EventHandler {

    private static final String TAG = "SettingService";
    private EventSender eventSender;
    private SettingActivity activity;
    /**
     * Written on the main thread and read by worker threads; volatile makes the write visible to
     * them.
     */
    private volatile boolean destroyed;

    public SettingService(EventSender eventSender, SettingActivity activity) {
        this.eventSender = eventSender;
        this.activity = activity;
    }

    @Override
    public void handleEvent(EventFactory.FissionEvent event) {
        switch (event.getEventId()) {
            case EventFactory.Home.EVENT_SETTING_INIT:
                // The cache sits in external storage; doWriteStorage calls initSetting on grant.
                activity.requestWriteStorage();
                break;
            case EventFactory.Home.EVENT_REQUEST_CLEAR_IMG_TO_SERVICE:
                clearImageCache();
                break;
        }
    }

    public void initSetting() {
        // Each call starts its own thread, so two calls read the size twice and send two events.
        new Thread(new Runnable() {
            @Override
            public void run() {
                send(new SettingInitFinalEvent(ImageLoad.getDiskCacheSize(activity)));
            }
        }).start();
    }

    private void clearImageCache() {
        ImageLoad.clearCacheMemory(activity.getApplication());
        // Only the disk part moves off the calling thread, since Glide will not clear its disk
        // cache on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Glide.get(activity).clearDiskCache();
                    send(EventFactory.simple(EventFactory.Home.EVENT_CLEAR_CACHE_SUCCESS));
                } catch (Exception e) {
                    LogUtils.e(TAG, "clear image cache failed: " + e);
                    send(EventFactory.simple(EventFactory.Home.EVENT_CLEAR_CACHE_FAIL));
                }
            }
        }).start();
    }

    private void send(EventFactory.FissionEvent event) {
        if (!destroyed) {
            eventSender.sendEvent(event);
        }
    }

    public void onDestory() {
        destroyed = true;
    }
}
