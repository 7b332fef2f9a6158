/*
 * Front object for one user's room session. The constructor checks the role, wraps the caller's
 * PeerCallback and builds one PeerMediaController, which it passes into a RoomPeer. Room actions
 * such as configure, join, leave, role changes, messages, kickouts, lifecycle calls and
 * room-server requests are forwarded to the RoomPeer. Camera, audio, window, recording and
 * screenshot calls go straight to the media controller. Because both paths reach the same
 * controller instance, a media call made here acts on the controller the RoomPeer was built with.
 */
package com.ixnefen.pi_iroom;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.AudioRecord;

import com.ixnefen.libp31.PSLog;
import com.ixnefen.libp31.Transcoder;
import com.ixnefen.libp31.TranscoderCallbacks;
import com.ixnefen.libp31.TranscoderConfigV2;
import com.ixnefen.libp31.consumer.PrimaryConsumerFactory;
import com.ixnefen.libp31.utils.ThreadedCallbacks;
import com.ixnefen.pi_iroom.apprtc.AppRTCAudioManager;
import com.ixnefen.pi_iroom.core.RoomPeer;
import com.ixnefen.pi_iroom.core.PeerMediaController;
import com.ixnefen.pi_iroom.utils.Labels;
import com.ixnefen.pi_iroom.window.UserWindow;

import java.util.List;

import www.powersmarttv.com.ijkvideoview.IjkVideoView;

/**
 * Used to create a session to interact to other peers
 */

public class PIiRoomPeer {

    public static final String TAG = "PIiRoomPeer";

    /**
     * Both are set once in the constructor, and roomSession was given mediaController, so the two
     * always share one media controller.
     */
    private final RoomPeer roomSession;
    private final PeerMediaController mediaController;

    /**
     * Throws IllegalArgumentException before any logging or object creation when role is neither
     * ROLE_NORMAL nor ROLE_VIEWER. The media controller is created before the RoomPeer because it
     * is a constructor argument, and the RoomPeer receives the wrapped callback cb rather than the
     * caller's original object.
     */
    public PIiRoomPeer(Activity activity, String userId, int role, PIiRoom.PeerCallback callback) {
        if (role != PIiRoom.ROLE_NORMAL &&
                role != PIiRoom.ROLE_VIEWER) {
            throw new IllegalArgumentException("invalid role: " + role);
        }
        PSLog.s(TAG, "new PIiRoomPeer " + userId + " " + Labels.roleLabel(role));
        PIiRoom.PeerCallback cb = ThreadedCallbacks.create(PIiRoom.PeerCallback.class, callback);
        mediaController = new PeerMediaController();
        roomSession = new RoomPeer(userId, activity, cb, mediaController, role);

    }

    public void configure(PIiRoom.Config config, PIiRoom.LayoutConfig layoutConfig,
                          TranscoderConfigV2 transcoderConfig, TranscoderCallbacks.PreviewCallback previewCallback) {
        roomSession.configure(config, layoutConfig, transcoderConfig, previewCallback);
    }

    /**
     * Same as the four-argument overload, but it also passes a PrimaryConsumerFactory through to
     * RoomPeer.configure.
     */
    public void configure(PIiRoom.Config config, PIiRoom.LayoutConfig layoutConfig,
                          TranscoderConfigV2 transcoderConfig, TranscoderCallbacks.PreviewCallback previewCallback,
                          PrimaryConsumerFactory primaryConsumerFactory) {
        roomSession.configure(config, layoutConfig, transcoderConfig, previewCallback, primaryConsumerFactory);
    }

    /**
     * Varargs, so several room ids can be joined in one call; calling it with no argument passes
     * an empty array to RoomPeer.joinRoom.
     */
    public void joiniRoom(long... roomId) {
        roomSession.joinRoom(roomId);
    }

    public void changeRole(long roomId, int newRole) {
        roomSession.changeRole(roomId, newRole);
    }

    public void onMessageInput(String message) {
        roomSession.onMessageInput(message);
    }

    public void kickout(long roomId, String peerId) {
        roomSession.kickout(roomId, peerId);
    }

    public void leaveiRoom(long... roomId) {
        roomSession.leaveRoom(roomId);
    }

    public void destroyiRoom(long... roomId) {
        roomSession.destroyRoom(roomId);
    }

    public void onResume() {
        roomSession.onResume();
    }

    public void onPause() {
        roomSession.onPause();
    }

    public void forceShutdown() {
        roomSession.forceShutdown();
    }

    public void postRoomServer(String apiUrl, String paramJson, Callback<String> callback) {
        roomSession.requestRoomServer(apiUrl, paramJson, callback);
    }

    public void toggleFullscreen(String uid) {
        mediaController.toggleFullscreen(uid);
    }

    /**
     * The camera id is passed through unchanged to the transcoder.
     */
    public void switchCamera(int cameraId) {
        mediaController.switchCamera(cameraId);
    }

    /**
     * Switches the camera torch on or off through the transcoder.
     */
    public void toggleTorch(boolean torch) {
        mediaController.toggleTorch(torch);
    }

    public void setAecMode(int Mode) {
        mediaController.setAecMode(Mode);
    }

    /**
     * Returns the media controller's AEC status.
     */
    public boolean getAecStatus() {
        return mediaController.getAecStatus();
    }

    public Bitmap screenshot(long roomId, String peerId){
        return mediaController.screenshot(roomId, peerId);
    }

    public void toggleMute(boolean isMute) {
        mediaController.toggleMute(isMute);
    }

    public AppRTCAudioManager.AudioDevice getAudioDevice() {
        return mediaController.getAudioDevice();
    }

    /**
     * Reads and replaces the window list held by the same media controller that the session uses.
     */
    public List<UserWindow> getUsedUserWindows() {
        return mediaController.getUserWindows();
    }

    public void resetUserWindows(List<UserWindow> newWindows) {
        mediaController.setUserWindows(newWindows);
    }

    public Transcoder getTranscoder() {
        return mediaController.getTranscoder();
    }

    public IjkVideoView getPlayer(long roomId, String peerId) {
        return mediaController.getVideoView(roomId, peerId);
    }

    public void recordLocally() {
        mediaController.recordLocally();
    }

    public void stopRecordingLocally() {
        mediaController.stopRecordingLocally();
    }

    public boolean startRecordPlay(long roomId, String peerId, String filePath) {
        return mediaController.startRecordPlay(roomId, peerId, filePath);
    }

    public boolean stopRecordPlay(long roomId, String peerId) {
        return mediaController.stopRecordPlay(roomId, peerId);
    }

    /**
     * Returns an int; stopRecordPush takes an int sinkId to end a push recording and reports its
     * outcome as a boolean.
     */
    public int startRecordPush(TranscoderConfigV2.SinkFormat format) {
        return mediaController.startRecordPush(format);
    }

    public boolean stopRecordPush(int sinkId) {
        return mediaController.stopRecordPush(sinkId);
    }

    public void onAudioCaptureStarted(AudioRecord audioRecord) {
        mediaController.attachAudioRecord(audioRecord);
    }

    /**
     * Forwards the buffer, its length and extraTs unchanged to the media controller's pushFrame.
     */
    public void encodeAudioData(byte[] data, int length, long extraTs) {
        mediaController.pushFrame(data, length, extraTs);
    }

    /**
     * Returns the extra timestamp of the peer's player in that room.
     */
    public long getExtraTs(long roomId, String peerId) {
        return mediaController.getExtraTs(roomId, peerId);
    }

    /**
     * Unlike the other view toggles, this goes to the session rather than the media controller.
     */
    public void toggleDebugView(boolean show){
        roomSession.setDebugViewVisible(show);
    }
}
