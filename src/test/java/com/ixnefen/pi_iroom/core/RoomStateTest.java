/*
 * Tests PeerState's transition rules and how a PIiRoomPeer behaves when it is built without
 * configuration. Transitions go through tryChangeTo, which moves from whatever the current state
 * is, and through changeState, which also names the state it expects to leave. The peer test calls
 * room methods right after construction, drains the main looper, and then reads both the peer's
 * getters and the callbacks the Recorder saw.
 */
package com.ixnefen.pi_iroom.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.ixnefen.pi_iroom.PIiRoom;
import com.ixnefen.pi_iroom.PIiRoomPeer;
import com.ixnefen.pi_iroom.apprtc.AppRTCAudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The peer's state machine, and a peer that is not configured yet, which runs on the FakeRoomManager. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RoomStateTest {

    @Test
    public void peerStateMovesOnlyAlongItsTransitions() {
        PeerState state = new PeerState();
        // A fresh PeerState cannot go to chatting directly; joining has to come first.
        assertFalse(state.tryChangeTo(PeerState.STATE_CHATTING));
        assertTrue(state.tryChangeTo(PeerState.STATE_JOINING));
        // a join answer only counts while the join is still the current state
        assertFalse(state.changeState(PeerState.STATE_READY, PeerState.STATE_CHATTING));
        assertTrue(state.changeState(PeerState.STATE_JOINING, PeerState.STATE_CHATTING));
        // From changing, leaving is refused but a return to chatting is allowed.
        assertTrue(state.tryChangeTo(PeerState.STATE_CHANGING));
        assertFalse(state.tryChangeTo(PeerState.STATE_LEAVING));
        assertTrue(state.tryChangeTo(PeerState.STATE_CHATTING));
        assertTrue(state.tryChangeTo(PeerState.STATE_LEFT));
        // Left accepts no further move, so a new join is refused and the state stays left.
        assertFalse(state.tryChangeTo(PeerState.STATE_JOINING));
        assertEquals(PeerState.STATE_LEFT, state.getState());
    }

    @Test(expected = IllegalArgumentException.class)
    public void aPeerTakesOnlyTheNormalOrViewerRole() {
        // Role 1 is rejected in the constructor, while the normal role is accepted in the next
        // test.
        new PIiRoomPeer(Robolectric.buildActivity(Activity.class).get(), "7", 1, new Recorder());
    }

    @Test
    public void beforeConfigureThePeerHasNoRoomAndDropsRoomWork() {
        Recorder callback = new Recorder();
        PIiRoomPeer peer = new PIiRoomPeer(Robolectric.buildActivity(Activity.class).get(), "7",
                PIiRoom.ROLE_NORMAL, callback);

        peer.joiniRoom(5);
        peer.onMessageInput("{\"type\":56,\"room_id\":5,\"uid\":\"9\"}");
        peer.kickout(5, "9");
        peer.onMessageInput("null");
        // Callbacks may be posted to the main looper, so the looper is drained before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        // Without configuration the peer has no transcoder, no window in use and no audio device,
        // and startRecordPush returns -1.
        assertNull(peer.getTranscoder());
        assertTrue(peer.getUsedUserWindows().isEmpty());
        assertEquals(AppRTCAudioManager.AudioDevice.NONE, peer.getAudioDevice());
        assertEquals(-1, peer.startRecordPush(null));
        // the join and the message for a room not joined are dropped; a kick-out still goes to
        // everyone in the room, and an empty message is reported as invalid
        assertEquals("[out 5 {\"room_id\":5,\"type\":56,\"uid\":\"9\"}, error 2004]", callback.events.toString());
    }

    /**
     * Keeps only the callbacks these tests look at, as short strings in call order; the other
     * callbacks are empty.
     */
    private static class Recorder implements PIiRoom.PeerCallback {
        final List<String> events = new ArrayList<>();

        public void onUserWindowClicked(long roomId, View view, String userId) {
        }

        public void onReceivePeerVideoSuccess(long roomId, String userId) {
        }

        public void onReceivePeerAudioSuccess(long roomId, String userId) {
        }

        public void onLeftAlliRoom() {
            events.add("left all");
        }

        public void onLeftiRoom(long roomId) {
            events.add("left " + roomId);
        }

        public void oniRoomDestroyed(long roomId) {
        }

        public void onPeerLeft(long roomId, String peerId) {
            events.add("peer left " + roomId);
        }

        public void onError(int code, String description) {
            events.add("error " + code);
        }

        public void onAudioDeviceChanged(AppRTCAudioManager.AudioDevice device) {
        }

        public void onAecStatusChanged(boolean isOpen) {
        }

        public void onMessageOutput(long roomId, String message, String fromId) {
            events.add("out " + roomId + message + " " + fromId);
        }

        public void onIAEvent(long roomId, String event, String progress) {
        }
    }
}
