/*
 * Wraps blocking waits so an interrupt neither cuts the wait short nor gets lost: each helper
 * catches InterruptedException, keeps waiting, and sets the thread's interrupt flag again before
 * returning. invokeAtFrontUninterruptibly builds on awaitUninterruptibly, with a one-count latch
 * that the posted task releases.
 */
package com.ixnefen.webrtc;

import android.os.Handler;

import java.util.concurrent.CountDownLatch;

/**
 * Blocking helpers that keep waiting through interrupts and restore the interrupt flag after.
 */
public final class ThreadUtils {
    private ThreadUtils() {
    }

    /**
     * Blocks until the latch reaches zero, however many interrupts arrive.
     */
    public static void awaitUninterruptibly(CountDownLatch latch) {
        boolean interrupted = false;
        while (true) {
            try {
                latch.await();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Returns true if the thread ended within timeoutMs.
     */
    public static boolean joinUninterruptibly(Thread thread, long timeoutMs) {
        // The deadline is fixed once, so an interrupt shortens the remaining wait rather than
        // restarting it. A timeoutMs of zero or less skips the join and only reports whether the
        // thread is already dead.
        final long deadline = System.currentTimeMillis() + timeoutMs;
        boolean interrupted = false;
        long remaining = timeoutMs;
        while (remaining > 0) {
            try {
                thread.join(remaining);
                break;
            } catch (InterruptedException e) {
                interrupted = true;
                remaining = deadline - System.currentTimeMillis();
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        return !thread.isAlive();
    }

    /**
     * Runs runner on the handler's thread ahead of queued work and waits for it to finish; runs
     * it at once when already on that thread.
     */
    public static void invokeAtFrontUninterruptibly(Handler handler, final Runnable runner) {
        // Running inline avoids blocking the handler's own thread on a task that is queued behind
        // that very block.
        if (handler.getLooper().getThread() == Thread.currentThread()) {
            runner.run();
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        handler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                try {
                    runner.run();
                } finally {
                    // Released in finally, so the caller returns even if runner throws.
                    done.countDown();
                }
            }
        });
        awaitUninterruptibly(done);
    }
}
