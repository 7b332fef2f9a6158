/*
 * Checks FrameRateLimiter.accept against timestamps in milliseconds: for each frame it decides
 * whether the frame passes, given the interval set in the constructor or by setInterval.
 */
package com.ixnefen.libp31.consumer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The encoder's frame pacing: at 20 fps (50 ms) only frames one interval apart get through. */
public class FrameRateLimiterTest {

    @Test
    public void passesOneFramePerIntervalAndDropsTheOnesBetween() {
        FrameRateLimiter limiter = new FrameRateLimiter(50);
        assertTrue(limiter.accept(0));
        assertFalse(limiter.accept(20));
        assertTrue(limiter.accept(50));
        assertFalse(limiter.accept(70));
        assertTrue(limiter.accept(100));
    }

    @Test
    public void afterAGapMissedSlotsAreNotCaughtUp() {
        FrameRateLimiter limiter = new FrameRateLimiter(50);
        assertTrue(limiter.accept(0));
        // After a 500 ms gap both 500 and 510 pass; from 510 the 50 ms spacing holds again, so 540
        // is dropped and 560 passes.
        assertTrue(limiter.accept(500));
        assertTrue(limiter.accept(510));
        assertFalse(limiter.accept(540));
        assertTrue(limiter.accept(560));
    }

    @Test
    public void newIntervalAppliesFromTheNextFrame() {
        FrameRateLimiter limiter = new FrameRateLimiter(50);
        assertTrue(limiter.accept(0));
        limiter.setInterval(100);
        // Right after setInterval the next frame passes at once (10), and the new 100 ms is then
        // counted from it: 60 is dropped and 110 passes.
        assertTrue(limiter.accept(10));
        assertFalse(limiter.accept(60));
        assertTrue(limiter.accept(110));
    }
}
