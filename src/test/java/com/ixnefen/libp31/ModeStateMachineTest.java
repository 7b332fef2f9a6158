/*
 * Drives ModeStateMachine through whole sessions and checks which target states transitTo accepts,
 * so a change to its transition table shows up here. Each test builds a fresh machine for one
 * mode, and the asserts read as a script in which a false means the machine refuses that step.
 */
package com.ixnefen.libp31;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The Transcoder lifecycle gate: which start, preview, streaming, stop and destroy steps may run. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModeStateMachineTest {
    // Transcoder.MODE_NORMAL and Transcoder.MODE_A_ONLY
    private static final int MODE_NORMAL = 1;
    private static final int MODE_A_ONLY = 8;

    @Test
    public void cameraSessionRunsStartPreviewStreamStopInOrder() {
        ModeStateMachine machine = new ModeStateMachine(MODE_NORMAL);
        // A fresh machine refuses 0 and accepts 1, and asking again for the state it is already in
        // is refused.
        assertFalse(machine.transitTo(0));
        assertTrue(machine.transitTo(1));
        assertFalse(machine.transitTo(1));
        assertTrue(machine.transitTo(2));
        // checkState is true when the current state is any one of the states given; here the
        // machine is in 2.
        assertTrue(machine.checkState(1, 2));
        assertTrue(machine.transitTo(3));
        assertTrue(machine.transitTo(2));
        assertFalse(machine.transitTo(2));
        // 0 can be reached from 2, and from there 1 is accepted again, as on a fresh machine.
        assertTrue(machine.transitTo(0));
        assertFalse(machine.checkState(1, 2));
        assertTrue(machine.transitTo(1));
    }

    @Test
    public void audioOnlySessionStreamsStraightFromStartAndHasNoCameraState() {
        ModeStateMachine machine = new ModeStateMachine(MODE_A_ONLY);
        // In this mode 2 is refused right after 1, yet 3 follows 1 directly and 2 can still follow
        // 3.
        assertTrue(machine.transitTo(1));
        assertFalse(machine.transitTo(2));
        assertTrue(machine.transitTo(3));
        assertTrue(machine.transitTo(2));
    }

    @Test
    public void cameraSwitchWhileStreamingRollsBackToStreaming() {
        ModeStateMachine machine = new ModeStateMachine(MODE_NORMAL);
        machine.transitTo(1);
        machine.transitTo(3);
        // Going to 0 from 3 is accepted, and rollback undoes just that step, leaving the machine
        // in 3.
        assertTrue(machine.transitTo(0));
        machine.rollback();
        assertTrue(machine.checkState(3));
    }

    @Test
    public void destroyedIsFinal() {
        ModeStateMachine machine = new ModeStateMachine(MODE_NORMAL);
        machine.transitTo(1);
        // -1 is accepted once; after it every target, -1 included, is refused.
        assertTrue(machine.transitTo(-1));
        assertFalse(machine.transitTo(-1));
        assertFalse(machine.transitTo(0));
        assertFalse(machine.transitTo(1));
    }
}
