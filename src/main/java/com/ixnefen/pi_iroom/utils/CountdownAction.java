/*
 * An Action0 that runs onCountReached once, on the call that brings its count up to limit.
 */
package com.ixnefen.pi_iroom.utils;

import com.ixnefen.libp31.functions.Action0;

public abstract class CountdownAction implements Action0 {
    public static final Action0 NO_OP = new Action0() {
        @Override
        public void call() {
            // No Operation
        }
    };

    private final int limit;
    private int count;

    public CountdownAction(int limit) {
        this.limit = limit;
    }

    @Override
    public synchronized void call() {
        count += 1;
        if (count >= limit) {
            // Parking the count at Integer.MIN_VALUE keeps later calls below the limit, so the
            // hook does not fire again. A limit of zero or less fires on the first call.
            count = Integer.MIN_VALUE;
            onCountReached();
        }
    }

    public abstract void onCountReached();

}
