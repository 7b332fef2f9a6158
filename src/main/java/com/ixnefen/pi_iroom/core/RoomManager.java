/*
 * Declares the operations of the room layer: configuring roles and audio, controlling the local
 * push stream, joining and leaving rooms, adding and removing peer players and push targets, and
 * managing windows, sinks and the transcoder. It also gives access to a single peer's view for
 * snapshots and recording. The interface-level @UiThread annotation expects callers on the UI
 * thread, except for the members marked @AnyThread.
 */
package com.ixnefen.pi_iroom.core;

import android.graphics.Bitmap;
import android.media.AudioRecord;
import android.support.annotation.AnyThread;
import android.support.annotation.UiThread;

import com.ixnefen.libp31.Transcoder;
import com.ixnefen.libp31.TranscoderConfigV2;
import com.ixnefen.libp31.functions.Action0;
import com.ixnefen.pi_iroom.apprtc.AppRTCAudioManager;
import com.ixnefen.pi_iroom.window.UserWindow;
import com.ixnefen.pi_iroom.window.WindowContainer;

import java.util.List;

import www.powersmarttv.com.ijkvideoview.IjkVideoView;

@UiThread
public interface RoomManager {

    // config
    void switchMainWindow(String uid);
    void changeRole(int role);
    void setAudioRecord(AudioRecord audioRecord);

    // Push stream
    void setMuted(boolean muted);
    void toggleTorch(boolean enable);
    void pushAudioFrame(byte[] bytes, int length, long timeStampUs);

    // Rooms
    long getExtraTs(long roomId, String uid);
    /**
     * Both take any number of room ids, including none.
     */
    void failJoin(long... roomIds);
    void startJoin(long... roomIds);
    /**
     * postAction runs once roomId has been left.
     */
    void leaveRoom(long roomId, boolean audienceRole, Action0 postAction);
    void onResume();
    void onPause();
    void createTranscoder();

    // QoS delays
    void setTargetDelays(int linkDelayMs, int liveDelayMs);

    // Sink, AEC and camera
    boolean removeSink(int sinkId);
    void setAecMode(int aecMode);
    void switchCamera(int cameraId);

    // Players
    void addPlayTarget(long roomId, boolean audienceRole, PlayTarget target);
    void removePlayTarget(long roomId, boolean audienceRole, String fromUid);

    // Windows
    WindowContainer getWindows();
    void setWindows(List<UserWindow> windows);

    // Accessors
    @AnyThread long getOriginRoomId();
    long[] getRoomIds();
    boolean getAecStatus();

    /**
     * targetRooms and joinResults come from one join request; roleChange tells that the request
     * came from a change to the normal role, isPlay that the rooms are joined as a viewer.
     */
    boolean handleJoinResult(boolean roleChange, boolean isPlay, long[] targetRooms, List<RoomServer.JoinRoomResult> joinResults);
    /**
     * Like leaveRoom, destroy, removeRoomPushes and removePeerPush take an Action0 callback, and
     * CountdownAction.NO_OP fits where nothing needs to follow.
     */
    void destroy(Action0 callback);
    int addSink(TranscoderConfigV2.SinkFormat sinkFormat);

    @AnyThread Transcoder getTranscoder();
    List<UserWindow> getUserWindows();
    boolean allRoomsLeft();
    AppRTCAudioManager.AudioDevice getAudioDevice();
    boolean isRoomActive(long roomId);
    boolean notJoinedAny(long... roomIds);
    void removeRoomPushes(long roomId, Action0 action);
    void addPushTarget(long roomId, PushTarget target);
    /**
     * These reach one peer's player by room id and sender uid.
     */
    IjkVideoView getVideoView(long roomId, String uid);
    Bitmap snapshot(long roomId, String fromUid);
    boolean startRecordPlay(long roomId, String fromUid, String recordPath);
    boolean stopRecordPlay(long roomId, String fromUid);
    void removePeerPush(long roomId, String fromUid, Action0 action);

    boolean isInRoom(long roomId);
}
