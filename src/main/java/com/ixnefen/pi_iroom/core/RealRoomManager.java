/*
 * Manages the rooms this client has joined and the one shared transcoder that captures, encodes
 * and pushes local media. A join first reserves room ids with placeholders (startJoin), and then
 * handleJoinResult swaps them for real Room objects or failJoin drops them. Push URLs are tracked
 * per room and by sender uid, and stopping a push tears the transcoder down. After each play
 * change the audio mode and the transcoder's target delay are recomputed. Most public methods lock
 * on this object, and the teardown callback in destroyTranscoder takes the same lock again for the
 * rooms and the transcoder.
 */
package com.ixnefen.pi_iroom.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioRecord;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.ixnefen.libp31.PSJNILib;
import com.ixnefen.libp31.PSLog;
import com.ixnefen.libp31.Transcoder;
import com.ixnefen.libp31.TranscoderCallbacks;
import com.ixnefen.libp31.TranscoderConfigV2;
import com.ixnefen.libp31.functions.Action0;
import com.ixnefen.pi_iroom.PIiRoom;
import com.ixnefen.pi_iroom.apprtc.AppRTCAudioManager;
import com.ixnefen.pi_iroom.utils.Labels;
import com.ixnefen.pi_iroom.utils.Utils;
import com.ixnefen.pi_iroom.window.UserWindow;
import com.ixnefen.pi_iroom.window.UserWindowHelper;
import com.ixnefen.pi_iroom.window.UserWindowManager;
import com.ixnefen.pi_iroom.window.UserWindowUpdateListener;
import com.ixnefen.pi_iroom.window.WindowContainer;
import com.ixnefen.webrtc.NetworkMonitorAutoDetect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

import www.powersmarttv.com.ijkvideoview.IjkVideoView;

/**
 * Implements the network observer handed to NetworkMonitorAutoDetect in the constructor, so
 * connection changes arrive in onConnectionTypeChanged until destroy shuts the monitor down.
 */
class RealRoomManager implements RoomManager, NetworkMonitorAutoDetect.Observer {
    private static final String LOG_TAG = "RealRoomManager";

    // marks a room whose join has started but not finished yet
    private static final Room PLACEHOLDER_ROOM = new Room(null, null, null, null, null, 0, false);

    private final Activity activity;
    private final WindowContainer windowLayout;
    private final UserWindowManager windowManager;
    private final AecManager audioController;
    private final NetworkMonitorAutoDetect networkMonitor;
    private final PIiRoom.PeerCallback peerCallback;
    private final Handler handler;
    private final PeerConfig transcoderProvider;

    private final String localUid;
    private final PIiRoom.Config config;

    /**
     * Room id to either PLACEHOLDER_ROOM or a real Room. A present key means joining or joined.
     * Most operations skip placeholders, but isInRoom, notJoinedAny, allRoomsLeft and getRoomIds
     * count them.
     */
    private final LongSparseArray<Room> rooms = new LongSparseArray<>();
    /**
     * Push URLs started per room, created lazily on the first push. An entry is dropped when its
     * list empties or in removeRoomPushes.
     */
    private final LongSparseArray<List<String>> pushUrls = new LongSparseArray<>();
    /**
     * Sender uid to push URL, for modes 1 and 2 only. The map is shared by all rooms, so a second
     * put for the same uid replaces the earlier URL.
     */
    private final Map<String, String> uidToPushUrl = new HashMap<>();
    /**
     * Null until createTranscoder runs. It is set back to null only inside the destroy callback in
     * destroyTranscoder, so every use checks for null first.
     */
    private Transcoder transcoder;
    private boolean started;
    /**
     * Delay used when no stream plays; targetDelay below is used when at least one does. Both
     * change only through setTargetDelays.
     */
    private int soloTargetDelay = 2000;
    private int targetDelay = 500;
    /**
     * Zero means no origin room. Set by the first origin result of a publish join, and cleared on
     * leaving that room, when its pushes are all removed, or when a join reports a second origin.
     */
    private long originRoomId;

    RealRoomManager(Activity activity, Handler handler, PIiRoom.PeerCallback peerCallback,
                    PIiRoom.Config config, PIiRoom.LayoutConfig layoutConfig,
                    PeerConfig transcoderProvider, String localUid) {
        this.activity = activity;
        this.peerCallback = peerCallback;

        // The windows are built first because the transcoder and every Room later draw into this
        // container and manager. createWindows also inserts the container into the root layout.
        Pair<WindowContainer, UserWindowManager> rs = createWindows(activity,
                layoutConfig.rootLayout(), this.peerCallback,
                layoutConfig.userWindowUpdateListener(),
                layoutConfig.initWindows());
        this.windowLayout = rs.first;
        this.windowManager = rs.second;

        // Built now but bound to a transcoder and started only in createTranscoder.
        this.audioController = new AecManager(this.activity, handler,
                config.disableAudioManager(), peerCallback);
        this.networkMonitor = new NetworkMonitorAutoDetect(this, activity);

        this.handler = handler;
        this.localUid = localUid;
        this.config = config;
        this.transcoderProvider = transcoderProvider;

        PSLog.s(LOG_TAG, "new RealRoomManager");
    }

    @Override
    public void createTranscoder() {
        PSLog.s(LOG_TAG, "createTranscoder");
        synchronized (this) {
            if (transcoder != null) {
                return;
            }
        }
        // Everything the transcoder needs comes from the provider, except the window container,
        // which hosts its preview.
        Transcoder tmp = Transcoder.getTranscoder(transcoderProvider.activityRotation(),
                windowLayout, transcoderProvider.transcoderConfig(),
                transcoderProvider.frameProducerFactory(),
                transcoderProvider.primaryConsumerFactory(),
                transcoderProvider.secondaryConsumerFactory());
        tmp.addPreviewCallback(new TranscoderCallbacks.PreviewCallback() {
            @Override
            public void onPreviewSizeChanged(int width, int height) {
                // SDK 19 gives 50 ms and anything below 19 gives 200 ms, both relaid through the
                // handler. For example, SDK 21 gives 0, so the relayout runs at once on the
                // callback's thread.
                int delay = Build.VERSION.SDK_INT == 19 ? 50
                        : (Build.VERSION.SDK_INT < 19 ? 200 : 0);
                if (delay == 0) {
                    UserWindowHelper.relayout(windowLayout);
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            UserWindowHelper.relayout(windowLayout);
                        }
                    }, delay);
                }
            }
        });
        tmp.addPreviewCallback(transcoderProvider.previewCallback());
        // The self window is tagged on the transcoder's view, so the click listener in
        // createWindows can find the local uid and report originRoomId through getRoomIdForUid.
        UserWindow selfWin = windowManager.createWindow(localUid, false);
        tmp.getViewContainer().setTag(selfWin);
        windowManager.addWindow(selfWin);
        // started mirrors onResume and onPause, so a transcoder built while paused waits for the
        // next onResume.
        if (started) {
            tmp.start();
        }

        // The audio controller is bound and started here; destroy and stopPushUrl undo this with
        // setTranscoder(null) then stop().
        audioController.setTranscoder(tmp);
        audioController.start();

        synchronized (this) {
            transcoder = tmp;
            // Rooms joined before the transcoder existed get it now. Placeholders are skipped
            // because handleJoinResult hands the transcoder to a Room when it replaces the
            // placeholder.
            for (int i = 0, size = rooms.size(); i < size; ++i) {
                if (rooms.valueAt(i) != PLACEHOLDER_ROOM) {
                    rooms.valueAt(i).setTranscoder(transcoder);
                }
            }
        }
    }

    @Override
    public void switchMainWindow(String uid) {
        // An empty uid or the current main window is a no-op. Otherwise the helper swaps windows,
        // passing the current transcoder, which may be null.
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        if (windowManager.isMainWindow(uid)) {
            return;
        }
        UserWindowHelper.switchMainWindow(windowManager, windowLayout, localUid, transcoder, uid);
    }

    @Override
    public void setAecMode(int aecMode) {
        // Values other than AEC_OFF and AEC_ON are ignored.
        if (aecMode == PIiRoom.AEC_OFF) {
            audioController.setAecEnabled(false);
        } else if (aecMode == PIiRoom.AEC_ON) {
            audioController.setAecEnabled(true);
        }
    }

    @Override
    public synchronized boolean getAecStatus() {
        // Reports false whenever no transcoder exists.
        return transcoder != null && transcoder.getToggleAecStatus();
    }

    @Override
    public synchronized void onResume() {
        // started is remembered so a transcoder built later by createTranscoder() starts at once.
        started = true;
        if (transcoder != null) {
            transcoder.start();
        }
        // With stopPlayOnPause each room refreshes its players. Otherwise only the audio mode is
        // recomputed, as for a publisher.
        if (config.stopPlayOnPause()) {
            for (int i = 0, size = rooms.size(); i < size; ++i) {
                if (rooms.valueAt(i) != PLACEHOLDER_ROOM) {
                    rooms.valueAt(i).updatePlayers();
                }
            }
        } else {
            if (transcoder != null) {
                updateAudioState(false);
            }
        }
    }

    @Override
    public synchronized void onPause() {
        // Cleared so a transcoder created while paused does not start. The transcoder is stopped
        // with argument 0, unlike the 1 used in destroyTranscoder.
        started = false;
        if (transcoder != null) {
            transcoder.stop(0);
        }
        if (config.stopPlayOnPause()) {
            for (int i = 0, size = rooms.size(); i < size; ++i) {
                if (rooms.valueAt(i) != PLACEHOLDER_ROOM) {
                    rooms.valueAt(i).pauseAll();
                }
            }
        } else {
            // Without stopPlayOnPause, players keep running and only the audio mode drops to
            // ringtone while a transcoder exists.
            if (transcoder != null) {
                audioController.setAudioMode(AecManager.MODE_RINGTONE);
            }
        }
    }

    @Override
    public synchronized boolean notJoinedAny(long... roomIds) {
        for (long roomId : roomIds) {
            if (rooms.get(roomId) != null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public synchronized boolean isInRoom(long roomId) {
        return rooms.get(roomId) != null;
    }

    @Override
    public synchronized boolean allRoomsLeft() {
        // Joins still in progress keep this false, because their placeholders are stored in rooms.
        return rooms.size() == 0;
    }

    @Override
    public synchronized void startJoin(long... roomIds) {
        PSLog.s(LOG_TAG, "startJoin " + Arrays.toString(roomIds));
        for (long roomId : roomIds) {
            if (rooms.get(roomId) == null) {
                rooms.put(roomId, PLACEHOLDER_ROOM);
            } else {
                PSLog.e(LOG_TAG, "startJoin but room exist: " + roomId);
            }
        }
    }

    @Override
    public synchronized void failJoin(long... roomIds) {
        PSLog.s(LOG_TAG, "failJoin " + Arrays.toString(roomIds));
        for (long roomId : roomIds) {
            if (rooms.get(roomId) == PLACEHOLDER_ROOM) {
                rooms.delete(roomId);
            } else {
                PSLog.e(LOG_TAG, "failJoin but room not joining: " + roomId);
            }
        }
    }

    @Override
    public synchronized boolean handleJoinResult(boolean roleChange, boolean isPlay, long[] roomIds,
                                                 List<RoomServer.JoinRoomResult> data) {
        PSLog.s(LOG_TAG, "finishJoin " + Labels.playLabel(isPlay) + " " + data);
        if (RoomServer.allJoinResultsValid(data)) {
            boolean multiRoom = false;
            for (RoomServer.JoinRoomResult result : data) {
                // Play results never take part in the origin search.
                if (!result.isOrigin() || isPlay) {
                    continue;
                }

                if (originRoomId != 0) {
                    multiRoom = true;
                    break;
                }

                originRoomId = result.getRoom_id();
                PSLog.s(LOG_TAG, "finishJoin origin room: " + originRoomId);
            }
            if (!multiRoom) {
                // A publish join without an origin result proceeds only if an origin room was
                // recorded by an earlier join.
                if (isPlay || originRoomId != 0) {
                    for (RoomServer.JoinRoomResult result : data) {
                        Room room = rooms.get(result.getRoom_id());
                        // Only a reserved placeholder is swapped for a real Room. An id that
                        // already has a Room keeps it. An id that was never reserved gives null
                        // here and is skipped.
                        if (room == null) {
                            continue;
                        }
                        if (room == PLACEHOLDER_ROOM) {
                            room = new Room(activity, windowLayout, windowManager, peerCallback,
                                    localUid, result.getRoom_id(), result.isOrigin());
                            rooms.put(result.getRoom_id(), room);
                        }
                        if (transcoder != null) {
                            room.setTranscoder(transcoder);
                        }
                        if (isPlay) {
                            // With group-chat capability every play target is added. Without it,
                            // only the first target is added, and only while nothing plays in any
                            // room. Example: two rooms, each with targets and no capability: the
                            // first room adds one player, count becomes 1, and the second room
                            // adds none.
                            if (Utils.checkGroupChatCapability("finishJoin<V>", activity, config,
                                    peerCallback)) {
                                for (PlayTarget target : result.getPlay_targets()) {
                                    room.addPlay(isPlay, target);
                                }
                            } else {
                                if (countActiveStreams() == 0 && !result.getPlay_targets().isEmpty()) {
                                    room.addPlay(isPlay, result.getPlay_targets().get(0));
                                }
                            }
                        } else {
                            // Each URL is recorded even when no transcoder exists, because
                            // addPushUrl then starts nothing; the bookkeeping still lets removal
                            // find it later.
                            if (pushUrls.get(result.getRoom_id()) == null) {
                                pushUrls.put(result.getRoom_id(), new ArrayList<String>());
                            }
                            for (PushTarget target : result.getPush_targets()) {
                                pushUrls.get(result.getRoom_id()).add(target.getUrl());
                                // Only modes 1 and 2 are indexed by sender uid, so removePeerPush
                                // can stop just those pushes. Pushes in other modes can only be
                                // stopped together through removeRoomPushes.
                                if (target.getMode() == 1
                                        || target.getMode() == 2) {
                                    uidToPushUrl.put(target.getFrom_uid(), target.getUrl());
                                }
                                addPushUrl(target);
                            }
                            // A publisher adds play targets only with group-chat capability; there
                            // is no single-stream fallback as for a viewer.
                            if (Utils.checkGroupChatCapability("finishJoin<P>", activity, config,
                                    peerCallback)) {
                                for (PlayTarget target : result.getPlay_targets()) {
                                    room.addPlay(isPlay, target);
                                }
                            }
                        }
                    }
                    // Audio mode and delay are recomputed once after all results. Example: a
                    // publish join that added one player counts 1 stream, giving
                    // MODE_IN_COMMUNICATION and targetDelay, 500 by default.
                    updateAudioState(isPlay);
                    if (transcoder != null) {
                        transcoder.setTargetDelay(countActiveStreams() == 0 ? soloTargetDelay : targetDelay);
                    }
                    return true;
                } else {
                    // On failure a role change is undone by switching back to role 3 (viewer),
                    // keeping the rooms. A plain join has its placeholders removed. onJoinFailed
                    // then deletes the listed ids either way and reports 2009 for a role change
                    // or 2008 for a join.
                    if (roleChange) {
                        changeRole(PIiRoom.ROLE_VIEWER);
                    } else {
                        failJoin(roomIds);
                    }
                    onJoinFailed(roleChange ? PIiRoom.ERR_RS_CHANGE_ROLE : PIiRoom.ERR_RS_JOIN,
                            "finishJoin not join origin room", roomIds);
                    return false;
                }
            } else {
                // Clears the origin recorded earlier, including one set in this same batch.
                originRoomId = 0;
                if (roleChange) {
                    changeRole(PIiRoom.ROLE_VIEWER);
                } else {
                    failJoin(roomIds);
                }
                onJoinFailed(roleChange ? PIiRoom.ERR_RS_CHANGE_ROLE : PIiRoom.ERR_RS_JOIN,
                        "finishJoin already join origin room", roomIds);
                return false;
            }
        } else {
            // Any invalid result fails the whole batch the same way as the other failure paths.
            if (roleChange) {
                changeRole(PIiRoom.ROLE_VIEWER);
            } else {
                failJoin(roomIds);
            }
            onJoinFailed(roleChange ? PIiRoom.ERR_RS_CHANGE_ROLE : PIiRoom.ERR_RS_JOIN,
                    "finishJoin wrong result", roomIds);
            return false;
        }
    }

    @Override
    public synchronized void addPushTarget(long roomId, PushTarget target) {
        Room room = rooms.get(roomId);
        if (room == null || room == PLACEHOLDER_ROOM) {
            PSLog.e(LOG_TAG, "addPush bad state " + roomId);
            return;
        }
        if (pushUrls.get(roomId) == null) {
            pushUrls.put(roomId, new ArrayList<String>());
        }
        pushUrls.get(roomId).add(target.getUrl());
        if (target.getMode() == 1 || target.getMode() == 2) {
            uidToPushUrl.put(target.getFrom_uid(), target.getUrl());
        }
        addPushUrl(target);
    }

    @Override
    public synchronized void removeRoomPushes(long roomId, Action0 callback) {
        PSLog.s(LOG_TAG, "removePush " + roomId);
        Room room = rooms.get(roomId);
        if (room == null || room == PLACEHOLDER_ROOM) {
            PSLog.e(LOG_TAG, "removePush bad state");
            callback.call();
            return;
        }
        List<String> urls = pushUrls.get(roomId);
        if (urls == null || urls.isEmpty()) {
            callback.call();
            return;
        }
        // The room's list is detached before any stop, so a second call for the same room finds
        // nothing and calls back at once.
        pushUrls.delete(roomId);
        // Clearing the origin lets a later publish join record a new one instead of failing as
        // multiRoom.
        if (roomId == originRoomId) {
            originRoomId = 0;
        }

        for (String url : urls) {
            stopPushUrl(url, callback);
        }
    }

    @Override
    public synchronized void removePeerPush(long roomId, String uid, Action0 callback) {
        PSLog.s(LOG_TAG, "removePush " + roomId + " " + uid);

        List<String> urls = pushUrls.get(roomId);
        String url = uidToPushUrl.get(uid);
        // The URL must also sit in this room's list, because uidToPushUrl is shared by all rooms.
        if (urls == null || url == null || !urls.contains(url)) {
            PSLog.e(LOG_TAG, "removePush no url found " + roomId);
            return;
        }
        Room room = rooms.get(roomId);
        if (room == null || room == PLACEHOLDER_ROOM) {
            PSLog.e(LOG_TAG, "removePush bad state");
            return;
        }

        uidToPushUrl.remove(uid);
        urls.remove(url);
        // When the last URL goes, the room's list is dropped and its origin status cleared, as in
        // removeRoomPushes.
        if (urls.isEmpty()) {
            pushUrls.delete(roomId);
            if (roomId == originRoomId) {
                originRoomId = 0;
            }
        }

        stopPushUrl(url, callback);
    }

    @Override
    public synchronized void addPlayTarget(long roomId, boolean audienceRole, PlayTarget target) {
        PSLog.s(LOG_TAG, "addPlay " + roomId + " " + target);
        Room room = rooms.get(roomId);
        if (room == null || room == PLACEHOLDER_ROOM) {
            PSLog.e(LOG_TAG, "addPlay bad state");
            return;
        }
        room.addPlay(audienceRole, target);
        updateAudioState(audienceRole);
        if (transcoder != null) {
            transcoder.setTargetDelay(targetDelay);
        }
    }

    @Override
    public synchronized void removePlayTarget(long roomId, boolean audienceRole, String uid) {
        PSLog.s(LOG_TAG, "removePlay " + roomId + " " + uid);
        Room room = rooms.get(roomId);
        if (room == null || room == PLACEHOLDER_ROOM) {
            PSLog.e(LOG_TAG, "removePlay bad state");
            return;
        }

        room.removePlay(audienceRole, uid);
        updateAudioState(audienceRole);
        if (transcoder != null) {
            // Example with defaults: removing the only player gives count 0, so the delay becomes
            // soloTargetDelay, 2000. If another player remains, it becomes targetDelay, 500.
            transcoder.setTargetDelay(countActiveStreams() == 0 ? soloTargetDelay : targetDelay);
        }
    }

    @Override
    public synchronized void leaveRoom(final long roomId, boolean isPlay, final Action0 callback) {
        PSLog.s(LOG_TAG, "leaveRoom " + roomId);
        final Action0 action = new Action0() {
            @Override
            public void call() {
                rooms.delete(roomId);
                callback.call();
            }
        };
        // Origin status is cleared up front, before any teardown.
        if (roomId == originRoomId) {
            originRoomId = 0;
        }
        Room room = rooms.get(roomId);
        // An unknown id or a placeholder calls back at once; for a placeholder this also removes
        // the reservation.
        if (room == null || room == PLACEHOLDER_ROOM) {
            PSLog.e(LOG_TAG, "leaveRoom bad state " + roomId);
            action.call();
        } else {
            // The room leaves in the given mode first. A publisher then stops its pushes, and
            // action runs after that teardown.
            room.leave(isPlay);
            if (!isPlay) {
                removeRoomPushes(roomId, action);
            } else {
                action.call();
            }
        }
    }

    @Override
    public synchronized void changeRole(int role) {
        PSLog.s(LOG_TAG, "changeRole " + Labels.roleLabel(role));
        // Role 3 switches every room to play. Role 2 also builds a new transcoder.
        boolean play = role == PIiRoom.ROLE_VIEWER;
        // Each real room gets the play flag; any role other than viewer passes false.
        for (int i = 0, size = rooms.size(); i < size; ++i) {
            if (rooms.valueAt(i) != PLACEHOLDER_ROOM) {
                rooms.valueAt(i).changeRole(play);
            }
        }

        // createTranscoder returns early if a transcoder already exists, so repeating this role is
        // harmless.
        if (role == PIiRoom.ROLE_NORMAL) {
            createTranscoder();
        }
    }

    @Override
    public WindowContainer getWindows() {
        return windowLayout;
    }

    @Override
    public Transcoder getTranscoder() {
        return transcoder;
    }

    @Override
    public synchronized long getOriginRoomId() {
        return originRoomId;
    }

    @Override
    public synchronized long[] getRoomIds() {
        // Includes placeholder ids, returned in LongSparseArray key order, which is ascending.
        long [] r = new long[rooms.size()];
        for (int i = 0, size = rooms.size(); i < size; ++i) {
            r[i] = rooms.keyAt(i);
        }
        return r;
    }

    @Override
    public synchronized void setAudioRecord(AudioRecord audioRecord) {
        // Without a transcoder the capture is not forwarded.
        if (transcoder != null) {
            transcoder.onAudioCaptureStarted(audioRecord);
        }
    }

    @Override
    public synchronized void pushAudioFrame(byte[] buffer, int bufferSize, long presentationTimeUs) {
        // Frames are dropped while no transcoder exists.
        if (transcoder != null) {
            transcoder.encodeAudioFrame(buffer, bufferSize, presentationTimeUs);
        }
    }

    @Override
    public synchronized long getExtraTs(long roomId, String uid) {
        // Returns -2 when the room is missing, is a placeholder, or has no player for the uid.
        long extraTs = -2;
        Room room = rooms.get(roomId);
        if (room == null || room == PLACEHOLDER_ROOM) {
            return extraTs;
        }
        PeerPlayer player = room.getPlayer(uid);
        if (player != null) {
            extraTs = player.getExtraTs();
        }
        return extraTs;
    }

    @Override
    public synchronized IjkVideoView getVideoView(long roomId, String uid) {
        // Returns null for an inactive room or an unknown uid.
        PSLog.s(LOG_TAG, "getPlayer " + roomId + " " + uid);
        Room room = rooms.get(roomId);
        if (room == null || room == PLACEHOLDER_ROOM) {
            return null;
        }
        PeerPlayer player = room.getPlayer(uid);
        if (player != null) {
            return player.getPlayer();
        }
        return null;
    }

    @Override
    public List<UserWindow> getUserWindows() {
        return windowManager.getWindows();
    }

    @Override
    public void setWindows(List<UserWindow> windows) {
        windowManager.setWindows(windows, windowLayout);
    }

    @Override
    public synchronized Bitmap snapshot(long roomId, String uid) {
        // For the local uid the roomId is ignored and the frame comes from the transcoder. For
        // anyone else it is a screenshot of that room's player.
        if (TextUtils.equals(uid, localUid)) {
            return transcoder == null ? null : transcoder.saveFrame();
        } else {
            Room room = rooms.get(roomId);
            if (room != null && room != PLACEHOLDER_ROOM) {
                PeerPlayer player = room.getPlayer(uid);
                if (player != null && player.getPlayer() != null) {
                    return player.getPlayer().getScreenShot();
                }
            }
        }
        return null;
    }

    @Override
    public synchronized void setMuted(boolean muted) {
        // No-op without a transcoder.
        if (transcoder != null) {
            transcoder.toggleMute(muted);
        }
    }

    @Override
    public synchronized void switchCamera(int cameraId) {
        if (transcoder != null) {
            transcoder.switchCamera(cameraId);
        }
    }

    @Override
    public synchronized void toggleTorch(boolean enabled) {
        if (transcoder != null) {
            transcoder.toggleTorch(enabled);
        }
    }

    @Override
    public synchronized boolean startRecordPlay(long roomId, String uid, String recordPath) {
        Room room = rooms.get(roomId);
        if (room != null) {
            PeerPlayer player = room.getPlayer(uid);
            return player != null && player.startRecord(recordPath);
        }
        return false;
    }

    @Override
    public synchronized boolean stopRecordPlay(long roomId, String uid) {
        Room room = rooms.get(roomId);
        if (room == null) {
            return false;
        }

        PeerPlayer player = room.getPlayer(uid);
        if (player == null) {
            return false;
        }

        player.stopRecord();
        return true;
    }

    @Override
    public synchronized int addSink(TranscoderConfigV2.SinkFormat format) {
        // Only recording sinks are accepted. -1 means no transcoder or a different type.
        return transcoder != null && format.type() == TranscoderConfigV2.SINK_TYPE_RECORDING
                ? transcoder.addSink(format) : -1;
    }

    @Override
    public synchronized boolean removeSink(int sinkId) {
        // Ids of zero or below are rejected, including the -1 that addSink returns on refusal.
        boolean r = transcoder != null && sinkId > 0;
        if (r) {
            transcoder.removeSink(sinkId);
        }
        return r;
    }

    @Override
    public synchronized void destroy(final Action0 action) {
        networkMonitor.destroy();
        for (int i = 0, size = rooms.size(); i < size; ++i) {
            Room room = rooms.valueAt(i);
            if (room != PLACEHOLDER_ROOM) {
                room.leave(true);
            }
        }

        rooms.clear();

        if (transcoder != null) {
            audioController.setTranscoder(null);
            audioController.stop();
            destroyTranscoder(action);
        } else {
            action.call();
        }
    }

    @Override
    public void setTargetDelays(int linkDelayMs, int liveDelayMs) {
        targetDelay = linkDelayMs;
        soloTargetDelay = liveDelayMs;
        PSLog.s(LOG_TAG, "setTargetDelay " + linkDelayMs + " " + liveDelayMs);
    }

    @Override
    public AppRTCAudioManager.AudioDevice getAudioDevice() {
        return audioController.getAudioDevice();
    }

    @Override
    public synchronized boolean isRoomActive(long roomId) {
        Room room = rooms.get(roomId);
        return room != null && room != PLACEHOLDER_ROOM;
    }

    /**
     * Registers the target's push data with the native library before streaming starts, passing it
     * through Utils.assureNonNull. Without a transcoder nothing starts.
     */
    private synchronized void addPushUrl(PushTarget target) {
        PSLog.s(LOG_TAG, "addPush " + target);
        if (transcoder != null) {
            PSJNILib.PZBCAddInfo(target.getUrl(), Utils.assureNonNull(target.getPush_pzb_data()));
            transcoder.startStreaming(target.getUrl());
        }
    }

    @UiThread
    private synchronized void stopPushUrl(String url, final Action0 callback) {
        PSLog.s(LOG_TAG, "removePush " + url);

        if (transcoder != null) {
            transcoder.stopStreaming(1);
            audioController.setAudioMode(AecManager.MODE_RINGTONE);
            audioController.setTranscoder(null);
            audioController.stop();
            destroyTranscoder(callback);
        } else {
            callback.call();
        }
    }

    /**
     * Expects a non-null transcoder; each caller checks this first.
     */
    private void destroyTranscoder(final Action0 callback) {
        // The teardown below runs in the destroy callback on the main thread, after this method
        // returns, so it takes this object's lock again for the rooms and the transcoder.
        transcoder.stop(1);
        transcoder.destroy(new Action0() {
            @Override
            public void call() {
                // If the local user held the main window, the main window moves to
                // windowManager.nextMainUid() before the self window is removed, so the layout
                // never keeps a main window for a destroyed preview.
                boolean isMain = windowManager.isMainWindow(localUid);
                UserWindow selfWin = windowManager.findWindow(localUid);
                if (isMain) {
                    UserWindowHelper.switchMainWindow(windowManager, windowLayout, "", null,
                            windowManager.nextMainUid());
                }
                windowManager.removeWindow(selfWin);

                synchronized (RealRoomManager.this) {
                    for (int i = 0, size = rooms.size(); i < size; ++i) {
                        Room room = rooms.valueAt(i);
                        if (room != PLACEHOLDER_ROOM) {
                            room.clearTranscoder();
                        }
                    }
                    transcoder = null;
                }
                callback.call();
            }
        });
    }

    /**
     * Builds the window manager and the container. Clicks on a window tagged with a UserWindow are
     * reported with the room id from getRoomIdForUid, which is -1 for a uid not found.
     */
    private Pair<WindowContainer, UserWindowManager> createWindows(Context context, ViewGroup rootView,
                               final PIiRoom.PeerCallback peerCallback, UserWindowUpdateListener l,
                               List<UserWindow> initWindows) {
        UserWindowManager windowManager = new UserWindowManager(l);
        WindowContainer windowLayout = new WindowContainer(context, windowManager, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() instanceof UserWindow) {
                    UserWindow window = (UserWindow) v.getTag();
                    peerCallback.onUserWindowClicked(getRoomIdForUid(window.getUid()), v, window.getUid());
                }
            }
        });
        windowManager.setWindows(initWindows, windowLayout);
        // -1 is MATCH_PARENT for both width and height.
        windowLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        // Index 0 places the container below the root's existing children in drawing order.
        rootView.addView(windowLayout, 0);
        return Pair.create(windowLayout, windowManager);
    }

    private synchronized void updateAudioState(boolean audienceRole) {
        // MODE_RINGTONE (AEC off) is used for a viewer. A publisher gets MODE_IN_COMMUNICATION
        // while any stream plays and MODE_IN_CALL when none does.
        if (audienceRole) {
            audioController.setAudioMode(AecManager.MODE_RINGTONE);
        } else {
            if (countActiveStreams() > 0) {
                audioController.setAudioMode(AecManager.MODE_IN_COMMUNICATION);
            } else {
                audioController.setAudioMode(AecManager.MODE_IN_CALL);
            }
        }
    }

    private synchronized long getRoomIdForUid(String uid) {
        // A remote uid maps to the first real room holding a player for it, or -1. The local uid
        // maps to originRoomId, which is 0 when there is no origin room.
        if (!TextUtils.equals(localUid, uid)) {
            for (int i = 0, size = rooms.size(); i < size; ++i) {
                if (rooms.valueAt(i) != PLACEHOLDER_ROOM && rooms.valueAt(i).hasPlayer(uid)) {
                    return rooms.valueAt(i).getRoomId();
                }
            }
            return -1;
        }

        return originRoomId;
    }

    private synchronized int countActiveStreams() {
        // Sums the players of every real room; placeholders add nothing.
        int count = 0;
        for (int i = 0, size = rooms.size(); i < size; ++i) {
            if (rooms.valueAt(i) != PLACEHOLDER_ROOM) {
                count += rooms.valueAt(i).getPlayerCount();
            }
        }
        return count;
    }

    /**
     * Deletes every listed id whatever it holds, real rooms included. The message is only logged,
     * and the callback gets an empty string.
     */
    private synchronized void onJoinFailed(int code, String message, long[] roomIds) {
        PSLog.e(LOG_TAG, message);
        for (long roomId : roomIds) {
            rooms.delete(roomId);
        }

        peerCallback.onError(code, "");
    }

    @Override
    public synchronized void onConnectionTypeChanged(NetworkMonitorAutoDetect.ConnectionType newConnectionType) {
        PSLog.s(LOG_TAG, "onConnectionTypeChanged " + newConnectionType);
        boolean connected = newConnectionType != NetworkMonitorAutoDetect.ConnectionType.CONNECTION_NONE;
        PSJNILib.onNetWorkChange(connected ? 1 : 0);
        if (connected) {
            IjkMediaPlayer.psglobal_refresh();

            for (int i = 0, size = rooms.size(); i < size; ++i) {
                if (rooms.valueAt(i) != PLACEHOLDER_ROOM) {
                    rooms.valueAt(i).setQuality(connected ? 1 : 0);
                }
            }
        }
    }

    @Override
    public void onNetworkConnect(NetworkMonitorAutoDetect.NetworkInformation networkInfo) {
        PSLog.s(LOG_TAG, "onNetworkConnect " + networkInfo);
    }

    @Override
    public void onNetworkDisconnect(long networkHandle) {
        PSLog.s(LOG_TAG, "onNetworkDisconnect " + networkHandle);
    }
}
