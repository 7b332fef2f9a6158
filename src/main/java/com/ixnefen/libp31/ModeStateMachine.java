package com.ixnefen.libp31;

/**
 * Lifecycle state of a Transcoder: -1 destroyed, 0 stopped, 1 started, 2 previewing (camera
 * opened, or streaming stopped), 3 streaming. Allowed moves: 0→1, 1→2 (camera modes only, where a
 * camera opens), 1→3, 2→3, 3→2, 1/2/3→0, any→-1. Destroyed is final.
 */
final class ModeStateMachine {
    private static final String TAG = "libP31-ModeStateMachine";

    private final int mode;
    private int state;
    private int previousState;

    ModeStateMachine(int mode) {
        this.mode = mode;
    }

    /**
     * Returns true if the move is allowed and made.
     */
    synchronized boolean transitTo(int to) {
        boolean allowed;
        switch (to) {
            case -1:
                allowed = state != -1;
                break;
            case 0:
                allowed = state > 0;
                break;
            case 1:
                allowed = state == 0;
                break;
            case 2:
                // modes 1 and 2 (MODE_NORMAL, MODE_VIDEO_ONLY) capture from the camera
                allowed = state == 3 || (state == 1 && (mode == Transcoder.MODE_NORMAL || mode == Transcoder.MODE_VIDEO_ONLY));
                break;
            case 3:
                allowed = state == 1 || state == 2;
                break;
            default:
                allowed = false;
        }
        PSLog.s(TAG, "transit " + state + " -> " + to + (allowed ? "" : " refused"));
        if (allowed) {
            previousState = state;
            state = to;
        }
        return allowed;
    }

    /**
     * Goes back to the state before the last move.
     */
    synchronized void rollback() {
        PSLog.s(TAG, "rollback " + state + " -> " + previousState);
        state = previousState;
    }

    synchronized boolean checkState(int... states) {
        for (int s : states) {
            if (s == state) {
                return true;
            }
        }
        return false;
    }
}
