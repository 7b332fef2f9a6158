/*
 * Tracks the peer players of one room, keyed by the uid of the peer each one plays, and lets
 * callers add, remove, pause, resume, re-quality and tear them down together. Every method that
 * touches the player map or the transcoder is synchronized on the Room, so these calls do not
 * interleave. When a removed player held a rendering window, that window is redrawn through
 * UserWindowHelper with the current transcoder. As each player's listener, the Room forwards its
 * audio, video and event reports to the PeerCallback, tagged with this room's id.
 */
package com.ixnefen.pi_iroom.core;

import android.app.Activity;
import android.support.annotation.VisibleForTesting;

import com.ixnefen.libp31.PSLog;
import com.ixnefen.libp31.Transcoder;
import com.ixnefen.pi_iroom.PIiRoom;
import com.ixnefen.pi_iroom.utils.Labels;
import com.ixnefen.pi_iroom.window.UserWindowHelper;
import com.ixnefen.pi_iroom.window.UserWindowManager;
import com.ixnefen.pi_iroom.window.WindowContainer;

import java.util.HashMap;
import java.util.Map;

class Room implements PeerPlayer.Listener {

    private static final String TAG = "Room";
    /**
     * Keyed by PlayTarget.getFrom_uid(), so it holds at most one player per peer.
     */
    private final Map<String, PeerPlayer> players = new HashMap<>();

    private final Activity activity;
    private final WindowContainer container;
    private final UserWindowManager windowPool;
    private final PIiRoom.PeerCallback callback;
    private final String localUid;
    private final long roomId;
    private final boolean origin;

    /**
     * Set and cleared by the caller. It may be null when a window is redrawn, and it is passed to
     * UserWindowHelper as it stands.
     */
    private Transcoder transcoder;

    Room(Activity activity, WindowContainer container, UserWindowManager windowPool, PIiRoom.PeerCallback callback,
         String localUid, long roomId, boolean origin) {
        this.activity = activity;
        this.container = container;
        this.windowPool = windowPool;
        this.callback = callback;
        this.localUid = localUid;
        this.roomId = roomId;
        this.origin = origin;
        // Only positive room ids are logged at creation.
        if (roomId > 0) {
            PSLog.s(TAG, "new Room " + describe());
        }
    }

    synchronized void setTranscoder(Transcoder transcoder) {
        this.transcoder = transcoder;
    }

    synchronized void clearTranscoder() {
        transcoder = null;
    }

    synchronized void addPlay(boolean audienceRole, PlayTarget target) {
        PSLog.s(TAG, "addPlay " + target);
        // A second target from the same uid is ignored, and the running player keeps its original
        // target and role.
        if (players.containsKey(target.getFrom_uid())) {
            PSLog.s(TAG, "addPlay player already exist");
            return;
        }
        // Passing this Room as the listener routes the player's rendering and event reports to the
        // callback methods at the end of the class.
        PeerPlayer player = new PeerPlayer(roomId, target, audienceRole, activity, container, this, windowPool);
        player.startPlay();
        players.put(target.getFrom_uid(), player);
    }

    synchronized void removePlay(boolean audienceRole, String uid) {
        PSLog.s(TAG, "removePlay " + uid + ", " + describe());
        if (!players.containsKey(uid)) {
            PSLog.e(TAG, "removePlay fail, not exist");
            return;
        }
        // Sampled before stopPlay, so the redraw decision uses the window assignment the player
        // had while it was still running.
        boolean inRenderingWindow = windowPool.isWindowAssigned(uid);
        players.get(uid).stopPlay();
        players.remove(uid);
        if (inRenderingWindow) {
            // Audience members refill the freed slot with a spare window; other roles redraw the
            // local user's window.
            String windowName = audienceRole ? windowPool.getSpareWindowName() : localUid;
            UserWindowHelper.updateWindow(windowPool, container, localUid, transcoder, windowName);
        }
    }

    synchronized void leave(boolean audienceRole) {
        PSLog.s(TAG, "leave " + describe());
        // The key set is only read inside the loop. The map is emptied once by clear() after every
        // player is stopped, so it is never changed during the iteration.
        for (String fromId : players.keySet()) {
            PeerPlayer player = players.get(fromId);
            boolean inRenderingWindow = windowPool.isWindowAssigned(fromId);
            player.stopPlay();
            if (inRenderingWindow) {
                String windowName = audienceRole ? windowPool.getSpareWindowName() : localUid;
                UserWindowHelper.updateWindow(windowPool, container, localUid, transcoder, windowName);
            }
        }
        players.clear();
    }

    synchronized void changeRole(boolean audience) {
        PSLog.s(TAG, "changeRole " + Labels.roleLabel(audience));
        for (PeerPlayer player : players.values()) {
            player.changeRole(audience);
        }
    }

    synchronized PeerPlayer getPlayer(String uid) {
        return players.containsKey(uid) ? players.get(uid) : null;
    }

    synchronized long getRoomId() {
        return roomId;
    }

    synchronized int getPlayerCount() {
        return players.size();
    }

    synchronized void updatePlayers() {
        for (PeerPlayer player : players.values()) {
            // A player whose playback has completed is restarted and any other is resumed, so a
            // call after pauseAll brings every player back.
            if (player.isCompleted()) {
                player.restartPlayer();
            } else {
                player.resumePlayback();
            }
        }
    }

    synchronized void pauseAll() {
        for (PeerPlayer player : players.values()) {
            player.pausePlayback();
        }
    }

    /**
     * No player keeps its current stream; each one reconnects with the given renderer index.
     */
    synchronized void setQuality(int idxRendererPlay) {
        for (PeerPlayer player : players.values()) {
            player.reconnect(idxRendererPlay);
        }
    }

    synchronized boolean hasPlayer(String fromUid) {
        return players.containsKey(fromUid);
    }

    @VisibleForTesting
    synchronized PeerPlayer getFirstPlayer() {
        // HashMap order is unspecified, so this returns an arbitrary player, or null when the room
        // has none.
        return !players.isEmpty() ? players.values().iterator().next() : null;
    }

    private String describe() {
        return roomId + "(" + (origin ? "origin" : "non-origin") + ")";
    }

    /**
     * The listener callbacks are not synchronized and only read final fields, so they do not wait
     * for the Room's lock.
     */
    @Override
    public void onAudioRendering(PlayTarget target) {
        PSLog.s(TAG, "onReceiveAudioSuccess " + target);
        callback.onReceivePeerAudioSuccess(roomId, target.getFrom_uid());
    }

    @Override
    public void onRendering(PlayTarget target) {
        PSLog.s(TAG, "onReceiveVideoSuccess " + target);
        callback.onReceivePeerVideoSuccess(roomId, target.getFrom_uid());
    }

    @Override
    public void onEvent(PlayTarget target, String message) {
        PSLog.s(TAG, "onIAEvent " + target + " " + message);
        callback.onIAEvent(roomId, target.getFrom_uid(), message);
    }
}
