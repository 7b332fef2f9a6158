/*
 * Provides peer-call media operations by forwarding each request to a swappable RoomManager and
 * logging most of them under one tag. It begins on a FakeRoomManager. The real backend arrives
 * either through setBackend or through the Action1 callback call, which casts its argument. Every
 * method reads the backend field at call time, so requests made after a swap reach the new backend
 * and nothing is queued across the swap. Local recording goes through the backend's Transcoder,
 * while record-play and record-push results are logged and then returned.
 */
package com.ixnefen.pi_iroom.core;

import android.graphics.Bitmap;
import android.media.AudioRecord;

import com.ixnefen.libp31.PSLog;
import com.ixnefen.libp31.Transcoder;
import com.ixnefen.libp31.TranscoderConfigV2;
import com.ixnefen.libp31.functions.Action1;
import com.ixnefen.pi_iroom.apprtc.AppRTCAudioManager;
import com.ixnefen.pi_iroom.window.UserWindow;

import java.util.List;

import www.powersmarttv.com.ijkvideoview.IjkVideoView;

/**
 * Forwards peer operations to a {@link RoomManager} backend.
 *
 */
public class PeerMediaController implements Action1 {
    /**
     * Tag shared by every log line this class writes, so one filter shows the whole peer call
     * trace.
     */
    private static final String LOG_TAG = "PIiRoomPeer";
    /**
     * Each method dereferences this without a check, so it must not be set to null.
     */
    private RoomManager backend;

    /**
     * Starts on a FakeRoomManager so every method can forward before a real backend arrives;
     * setBackend or call later swaps it.
     */
    public PeerMediaController() {
        backend = new FakeRoomManager();
    }

    /**
     * Callback entry point; the argument must be a RoomManager or the cast throws
     * ClassCastException.
     */
    @Override
    public void call(Object backend) {
        setBackend((RoomManager) backend);
    }

    public void toggleFullscreen(String uid) {
        PSLog.s(LOG_TAG, "toggleFullscreen " + uid);
        // The request is logged first, then forwarded as a switch of the main window to that uid.
        backend.switchMainWindow(uid);
    }

    public void switchCamera(int cameraId) {
        backend.switchCamera(cameraId);
    }

    /**
     * Passes the flag through unchanged to toggleTorch, so callers get exactly the backend's
     * handling of that value.
     */
    public void toggleTorch(boolean enable) {
        backend.toggleTorch(enable);
    }

    public void setAecMode(int mode) {
        PSLog.s(LOG_TAG, "setAecMode " + mode);
        backend.setAecMode(mode);
    }

    /**
     * Returns whatever getAecStatus reports on the current backend.
     */
    public boolean getAecStatus() {
        return backend.getAecStatus();
    }

    public Bitmap screenshot(long roomId, String uid) {
        PSLog.s(LOG_TAG, "screenshot " + roomId + " " + uid);
        // Whatever Bitmap the backend returns, null included, is handed back unchanged.
        return backend.snapshot(roomId, uid);
    }

    public void toggleMute(boolean muted) {
        PSLog.s(LOG_TAG, "toggleMute " + muted);
        backend.setMuted(muted);
    }

    public AppRTCAudioManager.AudioDevice getAudioDevice() {
        return backend.getAudioDevice();
    }

    public List<UserWindow> getUserWindows() {
        // The backend's list is returned directly; this class makes no copy of it.
        return backend.getUserWindows();
    }

    public void setUserWindows(List<UserWindow> windows) {
        // Forwarded to the backend's setWindows, which takes the list as the new layout.
        backend.setWindows(windows);
    }

    public Transcoder getTranscoder() {
        return backend.getTranscoder();
    }

    public IjkVideoView getVideoView(long roomId, String uid) {
        return backend.getVideoView(roomId, uid);
    }

    /**
     * Fetches the transcoder twice; the null check only covers the first call, so the backend must
     * keep returning the same instance.
     */
    public void recordLocally() {
        PSLog.s(LOG_TAG, "recordLocally");
        if (backend.getTranscoder() != null) {
            // An empty destination string is what this class passes for local recording.
            backend.getTranscoder().startStreaming("");
        } else {
            PSLog.e(LOG_TAG, "recordLocally transcoder null");
        }
    }

    public void stopRecordingLocally() {
        PSLog.s(LOG_TAG, "stopRecordingLocally");
        if (backend.getTranscoder() != null) {
            // The argument 1 is handed through as is; this call runs synchronously on the calling
            // thread.
            backend.getTranscoder().stopStreamingSync(1);
        } else {
            PSLog.e(LOG_TAG, "stopRecordingLocally transcoder null");
        }
    }

    /**
     * Success is the backend's startRecordPlay answer, logged before it is returned.
     */
    public boolean startRecordPlay(long roomId, String uid, String recordPath) {
        PSLog.s(LOG_TAG, "startRecordPlay " + roomId + " " + uid + " " + recordPath);
        boolean success = backend.startRecordPlay(roomId, uid, recordPath);
        PSLog.s(LOG_TAG, "startRecordPlay success? " + success);
        return success;
    }

    public boolean stopRecordPlay(long roomId, String uid) {
        PSLog.s(LOG_TAG, "stopRecordPlay " + roomId + " " + uid);
        boolean success = backend.stopRecordPlay(roomId, uid);
        PSLog.s(LOG_TAG, "stopRecordPlay success? " + success);
        return success;
    }

    /**
     * Returns the sink id from addSink; pass the same id to stopRecordPush.
     */
    public int startRecordPush(TranscoderConfigV2.SinkFormat format) {
        PSLog.s(LOG_TAG, "startRecordPush " + format);
        // Logging the sinkId lets each push started here be matched with its stopRecordPush in the
        // log.
        int sinkId = backend.addSink(format);
        PSLog.s(LOG_TAG, "startRecordPush sinkId " + sinkId);
        return sinkId;
    }

    public boolean stopRecordPush(int sinkId) {
        PSLog.s(LOG_TAG, "stopRecordPush " + sinkId);
        // The success flag is logged so a failed removal of that sink shows in the trace.
        boolean success = backend.removeSink(sinkId);
        PSLog.s(LOG_TAG, "stopRecordPush success? " + success);
        return success;
    }

    public void attachAudioRecord(AudioRecord audioRecord) {
        backend.setAudioRecord(audioRecord);
    }

    public void pushFrame(byte[] bytes, int len, long ts) {
        // Bytes, length and timestamp pass through unchanged, with no log line, so this per-frame
        // path adds no log output.
        backend.pushAudioFrame(bytes, len, ts);
    }

    /**
     * The extra timestamp of the peer's player in that room, as returned by the backend.
     */
    public long getExtraTs(long roomId, String uid) {
        return backend.getExtraTs(roomId, uid);
    }

    /**
     * Plain field write with no lock or volatile, so a swap from another thread may not be seen
     * right away by callers.
     */
    public void setBackend(RoomManager backend) {
        this.backend = backend;
    }
}
