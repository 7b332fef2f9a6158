/*
 * Limits frames to a minimum interval in milliseconds and counts against a running allowance from
 * the first accepted timestamp, so accepted frames keep an average rate.
 */
package com.ixnefen.libp31.consumer;

public class FrameRateLimiter {
    private volatile long lastTimestamp;
    private volatile long allowance;
    private volatile long minIntervalMs;

    public FrameRateLimiter(long min) {
        lastTimestamp = -1;
        minIntervalMs = min;
    }

    /**
     * With a 50 ms interval: t=0 is accepted and the allowance becomes 50; t=40 is rejected; t=55
     * is accepted and the allowance becomes 100. If a call arrives more than one interval late,
     * the next call starts a new run.
     */
    public boolean accept(long timeMs) {
        if (lastTimestamp == -1) {
            lastTimestamp = timeMs;
            allowance = minIntervalMs;
            return true;
        }
        long timeDiff = timeMs - lastTimestamp;
        if (timeDiff >= allowance) {
            if (timeDiff - allowance > minIntervalMs) {
                lastTimestamp = -1;
                allowance = 0;
            }
            allowance += minIntervalMs;
            return true;
        }
        return false;
    }

    public void reset() {
        lastTimestamp = -1;
        allowance = 0;
    }

    public void setInterval(long min) {
        minIntervalMs = min;
        reset();
    }
}
