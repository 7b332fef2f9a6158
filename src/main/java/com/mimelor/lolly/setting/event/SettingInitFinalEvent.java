/*
 * Carries a string ready to display, not a byte count, so the receiver can put it straight into
 * the cache row.
 */
package com.mimelor.lolly.setting.event;

import com.mimelor.lolly.event.EventFactory;

/**
 * Event 1562 carries the image cache size as shown text; empty when it could not be read.
 */
public class SettingInitFinalEvent extends EventFactory.FissionEvent {

    private String cacheSize;

    public SettingInitFinalEvent(String cacheSize) {
        super(EventFactory.Home.EVENT_SETTING_INIT_FINAL);
        this.cacheSize = cacheSize;
    }

    public String getCacheSize() {
        return cacheSize;
    }
}
