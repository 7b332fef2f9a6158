/*
 * A single static helper that sends one "register" transaction through BaseEvent and holds no
 * state.
 */
package com.mimelor.lolly.monitor;

import com.mimelor.recordupload.BaseEvent;

/**
 * function: 注册监控
 */
public class RegisterMonitor {

    /**
     * Records "register" for the user who has just signed up, keyed by the user id.
     */
    public static void register(String userId) {
        BaseEvent.obtain().transaction("register", userId);
    }
}
