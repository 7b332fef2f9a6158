package com.mimelor.sdk.threadpool;

/**
 * 线程优先级
 */
public enum  Priority {
    /**
     * 线程优先级分为高，中，低
     * 在特殊耗时操作时可以使用
     */
    HIGH,
    NORMAL,
    LOW
}
