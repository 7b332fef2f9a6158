/*
 * Counts calls and lets only some through: log returns true when the running count modulo the
 * interval equals 1. For an interval of 10 that is calls 1, 11 and 21. reset restarts the count so
 * the next call passes again.
 */
package com.ixnefen.libp31.utils;

import android.support.annotation.Keep;

@Keep
public class ThrottleLogger {
    private final int mInterval;
    private int mOccurs;

    public ThrottleLogger(int interval) {

        mInterval = interval;
        mOccurs = 0;
    }

    public boolean log() {
        ++mOccurs;
        return mOccurs % mInterval == 1;
    }

    public void reset() {
        mOccurs = 0;
    }

    public int occurs() {
        return mOccurs;
    }
}
