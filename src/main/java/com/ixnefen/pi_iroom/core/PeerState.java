/*
 * Tracks the local peer's room lifecycle as a single int, starting at READY, and allows only the
 * transitions in a fixed table. Every check and update runs under the instance lock, so concurrent
 * callers cannot both succeed from the same state.
 */
package com.ixnefen.pi_iroom.core;

import com.ixnefen.libp31.PSLog;

/**
 * Local peer state.
 *
 */
class PeerState {
    private static final String TAG = "PeerState";
    static final int STATE_READY = 1;
    static final int STATE_JOINING = 2;
    static final int STATE_CHATTING = 3;
    static final int STATE_LEAVING = 4;
    static final int STATE_CHANGING = 5;
    static final int STATE_LEFT = 6;

    /**
     * Starts at READY and changes only through changeState, which stores only target states that
     * passed the table.
     */
    private int state = STATE_READY;

    /**
     * Used in log text; any value other than the six constants gives "UNKNOWN".
     */
    static String stateName(int state) {
        switch (state) {
            case STATE_READY:
                return "READY";
            case STATE_JOINING:
                return "JOINING";
            case STATE_CHATTING:
                return "CHATTING";
            case STATE_LEAVING:
                return "LEAVING";
            case STATE_CHANGING:
                return "CHANGING";
            case STATE_LEFT:
                return "LEFT";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * Takes the current state as the source, so only the table can reject the change; the lock is
     * reentrant, so the nested call holds the same lock.
     */
    synchronized boolean tryChangeTo(int toState) {
        return changeState(state, toState);
    }

    /**
     * Allowed moves: READY to JOINING; JOINING to CHATTING, LEAVING or LEFT; CHATTING to JOINING,
     * LEAVING, CHANGING or LEFT; LEAVING to CHATTING or LEFT; CHANGING to CHATTING. A rejected
     * change logs an error, returns false and leaves the state as it was. For example, while
     * CHATTING, changeState(JOINING, LEFT) fails the source check, but changeState(CHATTING,
     * CHANGING) succeeds.
     */
    synchronized boolean changeState(int fromState, int toState) {
        PSLog.s(
                TAG,
                "change from "
                        + stateName(fromState)
                        + " to "
                        + stateName(toState)
                        + " at "
                        + stateName(state));
        // A caller's stale view of the state is rejected here, before the table is consulted.
        if (state != fromState) {
            PSLog.e(TAG, "change state fail: wrong from state");
        } else {
            switch (state) {
                case STATE_READY:
                    switch (toState) {
                        case STATE_JOINING:
                            state = toState;
                            return true;
                        default:
                            PSLog.e(TAG, "change state fail: wrong to state");
                            break;
                    }
                    break;
                case STATE_JOINING:
                    switch (toState) {
                        case STATE_CHATTING:
                        case STATE_LEAVING:
                        case STATE_LEFT:
                            state = toState;
                            return true;
                        default:
                            PSLog.e(TAG, "change state fail: wrong to state");
                            break;
                    }
                    break;
                case STATE_CHATTING:
                    switch (toState) {
                        case STATE_JOINING:
                        case STATE_LEAVING:
                        case STATE_CHANGING:
                        case STATE_LEFT:
                            state = toState;
                            return true;
                        default:
                            PSLog.e(TAG, "change state fail: wrong to state");
                            break;
                    }
                    break;
                case STATE_LEAVING:
                    switch (toState) {
                        case STATE_CHATTING:
                        case STATE_LEFT:
                            state = toState;
                            return true;
                        default:
                            PSLog.e(TAG, "change state fail: wrong to state");
                            break;
                    }
                    break;
                case STATE_CHANGING:
                    switch (toState) {
                        case STATE_CHATTING:
                            state = toState;
                            return true;
                        default:
                            PSLog.e(TAG, "change state fail: wrong to state");
                            break;
                    }
                    break;
                // LEFT is terminal: every change out of it is refused.
                case STATE_LEFT:
                    PSLog.e(TAG, "change state fail: wrong to state");
                    break;
                // Any other stored value is refused as a wrong source state.
                default:
                    PSLog.e(TAG, "change state fail: wrong from state");
                    break;
            }
        }
        return false;
    }

    synchronized int getState() {
        return state;
    }

    @Override
    public String toString() {
        return "PeerState(" + stateName(state) + ")";
    }
}
