/*
 * A RoomManager that joins no rooms and holds no media. Each method logs through PSLog and returns
 * a fixed neutral value: false, null, -1, -3, an empty array or list, or AudioDevice.NONE, with
 * allRoomsLeft alone returning true. The only state is a counter that thins out audio-frame
 * logging. The four callback-taking methods (removeRoomPushes, removePeerPush, leaveRoom and
 * destroy) call the callback on the caller's thread before returning, so flows that wait on those
 * callbacks keep moving.
 */
package com.ixnefen.pi_iroom.core;

import android.graphics.Bitmap;
import android.media.AudioRecord;

import com.ixnefen.libp31.PSLog;
import com.ixnefen.libp31.Transcoder;
import com.ixnefen.libp31.TranscoderConfigV2;
import com.ixnefen.libp31.functions.Action0;
import com.ixnefen.pi_iroom.apprtc.AppRTCAudioManager;
import com.ixnefen.pi_iroom.window.UserWindow;
import com.ixnefen.pi_iroom.window.WindowContainer;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import www.powersmarttv.com.ijkvideoview.IjkVideoView;

/**
 * The class and its constructor are package-private, so only code in com.ixnefen.pi_iroom.core can
 * create one.
 */
class FakeRoomManager implements RoomManager {
    /**
     * Static and not final, so one tag is shared by every instance.
     */
    private static String TAG = "FakeRoomManager";

    FakeRoomManager() {
        PSLog.s(TAG, "new FakeRoomManager");
    }

    @Override
    public void createTranscoder() {
        PSLog.e(TAG, "createTranscoder");
    }

    @Override
    public void switchMainWindow(String uid) {
        PSLog.e(TAG, "toggleFullscreen " + uid);
    }

    @Override
    public void setAecMode(int aecMode) {
        PSLog.e(TAG, "setAecMode " + aecMode);
    }

    @Override
    public boolean getAecStatus() {
        PSLog.e(TAG, "getAecStatus");
        // Echo cancellation always reads as off, whatever setAecMode received.
        return false;
    }

    @Override
    public void onResume() {
        PSLog.e(TAG, "onResume");
    }

    @Override
    public void onPause() {
        PSLog.e(TAG, "onPause");
    }

    @Override
    public boolean notJoinedAny(long... roomIds) {
        PSLog.e(TAG, "notJoinAny " + Arrays.toString(roomIds));
        // Returns false for any ids, even for a call with no ids at all.
        return false;
    }

    @Override
    public boolean isInRoom(long roomId) {
        PSLog.e(TAG, "isInRoom " + roomId);
        // False for every roomId, which matches getRoomIds being empty.
        return false;
    }

    @Override
    public boolean allRoomsLeft() {
        // True, since this manager never holds a room.
        PSLog.e(TAG, "allRoomLeft");
        return true;
    }

    @Override
    public void startJoin(long... roomIds) {
        PSLog.e(TAG, "startJoin " + Arrays.toString(roomIds));
    }

    @Override
    public void failJoin(long... roomIds) {
        PSLog.e(TAG, "failJoin " + Arrays.toString(roomIds));
    }

    @Override
    public boolean handleJoinResult(
            boolean roleChange,
            boolean isPlay,
            long[] roomIds,
            List<RoomServer.JoinRoomResult> rooms) {
        PSLog.e(TAG, "finishJoin " + Arrays.toString(roomIds));
        // roleChange, isPlay and rooms are ignored, and the result is false for any input.
        return false;
    }

    @Override
    public void addPushTarget(long roomId, PushTarget push) {
        PSLog.e(TAG, "addPush " + roomId + " " + push);
    }

    @Override
    public void removeRoomPushes(long roomId, Action0 callback) {
        PSLog.e(TAG, "removePush " + roomId);
        // The callback must be non-null, since a null one throws NullPointerException here.
        callback.call();
    }

    /**
     * Like removeRoomPushes, the callback runs synchronously whatever the peer id is.
     */
    @Override
    public void removePeerPush(long roomId, String peerId, Action0 callback) {
        PSLog.e(TAG, "removePush " + roomId + " " + peerId);
        callback.call();
    }

    @Override
    public void addPlayTarget(long roomId, boolean audienceRole, PlayTarget play) {
        PSLog.e(TAG, "addPlay " + roomId + " " + play);
    }

    @Override
    public void removePlayTarget(long roomId, boolean audienceRole, String peerId) {
        PSLog.e(TAG, "removePlay " + roomId + " " + peerId);
    }

    /**
     * No room is left, yet the callback still runs right away so callers waiting on it
     * continue.
     */
    @Override
    public void leaveRoom(long roomId, boolean audienceRole, Action0 callback) {
        PSLog.e(TAG, "leaveRoom " + roomId);
        callback.call();
    }

    @Override
    public void changeRole(int role) {
        PSLog.e(TAG, "changeRole " + role);
    }

    @Override
    public WindowContainer getWindows() {
        PSLog.e(TAG, "getMediaLayout");
        // Callers get null rather than an empty container and must check for it before use.
        return null;
    }

    @Override
    public Transcoder getTranscoder() {
        PSLog.e(TAG, "getTranscoder");
        return null;
    }

    @Override
    public long getOriginRoomId() {
        PSLog.e(TAG, "getOriginRoomId");
        // -1 stands for no origin room, since none is ever joined.
        return -1;
    }

    @Override
    public long[] getRoomIds() {
        PSLog.e(TAG, "getJoinedRoomIds");
        // A new empty array is created on each call, so the result is never null.
        return new long[0];
    }

    @Override
    public void setAudioRecord(AudioRecord audioRecord) {
        PSLog.e(TAG, "onAudioCaptureStarted");
    }

    /**
     * Counts pushAudioFrame calls made on this instance since it was created.
     */
    private long audioFrameCount;

    @Override
    public void pushAudioFrame(byte[] data, int numSamples, long timestamp) {
        ++audioFrameCount;
        // log only once every 500 frames
        if (audioFrameCount % 500 == 1) {
            PSLog.e(TAG, "encodeAudioFrame");
        }
    }

    @Override
    public long getExtraTs(long roomId, String uid) {
        PSLog.e(TAG, "getExtraTs");
        // Always -3, whatever roomId and uid are.
        return -3;
    }

    @Override
    public IjkVideoView getVideoView(long roomId, String uid) {
        PSLog.e(TAG, "getPlayer");
        // Null for any room and uid, so callers must not assume a player exists.
        return null;
    }

    @Override
    public List<UserWindow> getUserWindows() {
        PSLog.e(TAG, "presentUserWindows");
        // The list is immutable, so callers that try to add windows get
        // UnsupportedOperationException.
        return Collections.emptyList();
    }

    @Override
    public void setWindows(List<UserWindow> presentWindows) {
        PSLog.e(TAG, "resetUserWindows");
    }

    @Override
    public Bitmap snapshot(long roomId, String userId) {
        PSLog.e(TAG, "screenshot");
        // No frame is captured, and the result is null for any room and user.
        return null;
    }

    @Override
    public void setMuted(boolean mute) {
        PSLog.e(TAG, "toggleMute " + mute);
    }

    @Override
    public void switchCamera(int cameraId) {
        PSLog.e(TAG, "switchCamera");
    }

    @Override
    public void toggleTorch(boolean enable) {
        PSLog.e(TAG, "toggleTorch");
    }

    @Override
    public boolean startRecordPlay(long roomId, String userId, String recordPath) {
        PSLog.e(TAG, "startRecordPlay");
        // False reports that no recording started, and recordPath is not used.
        return false;
    }

    @Override
    public boolean stopRecordPlay(long roomId, String userId) {
        PSLog.e(TAG, "stopRecordPlay");
        return false;
    }

    @Override
    public int addSink(TranscoderConfigV2.SinkFormat format) {
        PSLog.e(TAG, "startRecordPush");
        // -1 is returned for every format.
        return -1;
    }

    @Override
    public boolean removeSink(int sinkId) {
        PSLog.e(TAG, "stopRecordPush");
        // False for any sinkId, since addSink never hands out a valid one.
        return false;
    }

    /**
     * Nothing to release; the callback runs inline before this method returns.
     */
    @Override
    public void destroy(Action0 callback) {
        PSLog.e(TAG, "destroy");
        callback.call();
    }

    @Override
    public void setTargetDelays(int linkDelayMs, int liveDelayMs) {
        PSLog.e(TAG, "setTargetDelay " + linkDelayMs + " " + liveDelayMs);
    }

    @Override
    public AppRTCAudioManager.AudioDevice getAudioDevice() {
        PSLog.e(TAG, "getAudioDevice");
        // NONE reports that no audio device is selected.
        return AppRTCAudioManager.AudioDevice.NONE;
    }

    @Override
    public boolean isRoomActive(long prevTs) {
        PSLog.e(TAG, "isRoomCreate " + prevTs);
        // False for any prevTs.
        return false;
    }
}
