/*
 * Manages one peer's membership in a set of rooms. It sends join, leave, destroy and role-change
 * requests to a RoomServer, applies the answers to the current RoomManager session, and broadcasts
 * peer messages through the PeerCallback. A PeerState machine keeps these operations from
 * overlapping: each one starts with tryChangeTo into JOINING, CHANGING or LEAVING, and ends in
 * LEFT when no rooms are held or CHATTING otherwise. joinRoom, changeRole, onResume and the state
 * check read config, so configure must run before them. For a normal-role peer with a local room,
 * a Timer runs a one-second state check and a periodic alive report. When the last room is left,
 * cleanUp ends the peer for good.
 */
package com.ixnefen.pi_iroom.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixnefen.libaec.LibAecNative;
import com.ixnefen.libp31.PSLog;
import com.ixnefen.libp31.Transcoder;
import com.ixnefen.libp31.TranscoderCallbacks;
import com.ixnefen.libp31.TranscoderConfigV2;
import com.ixnefen.libp31.consumer.MediaCodecConsumerFactory;
import com.ixnefen.libp31.consumer.PreviewConsumerFactory;
import com.ixnefen.libp31.consumer.PrimaryConsumerFactory;
import com.ixnefen.libp31.functions.Action0;
import com.ixnefen.libp31.functions.Action1;
import com.ixnefen.libp31.producer.CameraProducerFactory;
import com.ixnefen.libp31.utils.DeviceUtil;
import com.ixnefen.libp31.utils.ExceptionUtils;
import com.ixnefen.pi_iroom.Callback;
import com.ixnefen.pi_iroom.PIiRoom;
import com.ixnefen.pi_iroom.utils.CountdownAction;
import com.ixnefen.pi_iroom.utils.Labels;
import com.ixnefen.pi_iroom.utils.Utils;
import com.ixnefen.pi_iroom.window.UserWindowHelper;
import com.ixnefen.ps_native.PIiLiveBaseJNI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implementation of PIiRoomPeer.
 */
public class RoomPeer {

    /**
     * Tag used for every PSLog line in this class.
     */
    private static final String logTag = "PIiRoomPeer";

    /**
     * Period of the alive report and the delay before its first run, in milliseconds.
     */
    private static final int aliveIntervalMs = 60_000;
    /**
     * Heartbeat limit of three alive periods, 180000 ms. checkState compares it with the time
     * since the last successful alive report.
     */
    private static final int aliveTimeoutMs = aliveIntervalMs * 3;


    private final String uid;
    private final Activity activity;
    private final PIiRoom.PeerCallback peerCallback;
    private final Action1<RoomManager> sessionListener;
    /**
     * Raw PEER_JOINED and PEER_LEFT messages for rooms that were not active yet. They are replayed
     * after each successful joinRoom response.
     */
    private final List<String> pendingMessages;
    /**
     * Bound to the main looper. Work from the timer thread is posted here so that UI-thread
     * methods and views are touched only on that thread.
     */
    private final Handler mainHandler;
    private final RoomServer roomServer;
    /**
     * A single Timer runs both the state-check task and the alive task. cleanUp cancels it, and
     * after that a java.util.Timer accepts no new tasks, so startStateCheck tests cleanedUp first.
     */
    private final Timer timer;
    /**
     * Serializes join, role-change and leave operations. A failed tryChangeTo makes the caller
     * return without doing anything.
     */
    private final PeerState stateMachine;

    // PIiRoom.ROLE_NORMAL or PIiRoom.ROLE_VIEWER
    private int role;

    private PIiRoom.Config config;
    /**
     * Starts as a FakeRoomManager so that calls made before configure have a target. configure and
     * cleanUp replace it, and each new instance is passed to sessionListener.
     */
    private RoomManager session = new FakeRoomManager();

    /**
     * Debug overlay from Utils.initDebugView. It stays null until configure runs, and every use
     * checks for null.
     */
    private TextView debugView;

    /**
     * Both task fields are non-null only while the state check is running. stopStateCheck cancels
     * them and clears them.
     */
    private TimerTask stateCheckTask;
    private TimerTask aliveTask;
    /**
     * Number of consecutive bad transcoder samples, one per second. It resets to zero on any good
     * sample and whenever a timeout fires.
     */
    private int failCount;
    /**
     * Declared volatile because the alive-report callback writes it and the timer thread reads it
     * in checkState.
     */
    private volatile long lastAliveMs;
    /**
     * Zero until the first onPause. While it is zero, onResume treats the pause as lasting 0 ms.
     */
    private long pausedAtMs;

    /**
     * Set once by cleanUp and never cleared. Once set, onResume and startStateCheck do nothing.
     */
    private boolean cleanedUp;

    /**
     * Builds the collaborators and hands the initial FakeRoomManager to sessionListener, so the
     * listener always sees a session. The role given here controls how configure and joinRoom
     * behave.
     */
    public RoomPeer(String uid, Activity activity,
                    PIiRoom.PeerCallback callback,
                    Action1<RoomManager> sessionListener,
                    int role) {

        this.uid = uid;
        this.activity = activity;
        peerCallback = callback;
        this.sessionListener = sessionListener;
        pendingMessages = new ArrayList<>();
        mainHandler = new Handler(Looper.getMainLooper());
        roomServer = new RoomServer();

        timer = new Timer();
        stateMachine = new PeerState();

        this.role = role;

        this.sessionListener.call(session);
    }

    /**
     * Same as the full configure, but uses a PreviewConsumerFactory on this activity as the
     * primary frame consumer.
     */
    public void configure(PIiRoom.Config config, PIiRoom.LayoutConfig layoutConfig,
                          TranscoderConfigV2 transcoderConfig,
                          TranscoderCallbacks.PreviewCallback previewCallback) {
        configure(config, layoutConfig, transcoderConfig, previewCallback,
                new PreviewConsumerFactory(activity));
    }

    /**
     * Replaces the session with a RealRoomManager that has its own PeerConfig: camera producer,
     * the given primary consumer, and a MediaCodec secondary consumer. The new session is
     * published to sessionListener before the transcoder is created.
     */
    public void configure(PIiRoom.Config config, PIiRoom.LayoutConfig layoutConfig,
                          TranscoderConfigV2 transcoderConfig,
                          TranscoderCallbacks.PreviewCallback previewCallback,
                          PrimaryConsumerFactory primaryConsumerFactory) {
        PSLog.s(logTag, "configure:\n" + config + "\n" + transcoderConfig + "\n" + layoutConfig);

        this.config = config;

        // The display rotation is read once here and fixed in the PeerConfig. Later rotations are
        // not picked up.
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();

        PeerConfig peerConfig = PeerConfig.builder()
                .setActivityRotation(rotation)
                .setPreviewCallback(previewCallback)
                .setConfig(transcoderConfig)
                .setFrameProducerFactory(new CameraProducerFactory())
                .setPrimaryConsumerFactory(primaryConsumerFactory)
                .setSecondaryConsumerFactory(new MediaCodecConsumerFactory(activity))
                .build();

        session = new RealRoomManager(
                activity, mainHandler, peerCallback,
                this.config, layoutConfig, peerConfig, uid);
        sessionListener.call(session);

        // In the normal role the new session builds its transcoder straight away.
        if (role == PIiRoom.ROLE_NORMAL) {
            session.createTranscoder();
        }

        debugView = Utils.initDebugView(layoutConfig.rootLayout());

        // Set to 0 here; cleanUp sets it back to 1 when the peer ends.
        PIiLiveBaseJNI.togglePzvtFrequency(0);
    }

    /**
     * Joins one or more rooms. It checks capability and duplicates, moves to JOINING, marks the
     * rooms in the session with startJoin, and then asks the room server. Every completion path
     * leaves the state machine in CHATTING or LEFT. The server request is flagged as a viewer join
     * when role is ROLE_VIEWER.
     */
    public void joinRoom(long... roomIds) {
        PSLog.s(logTag, Labels.roleLabel(role) + " joiniRoom " + Arrays.toString(roomIds));

        // A single-room join made while no room is held skips the group-chat capability check.
        // Any multi-room join, or any join while rooms are held, needs that check.
        if ((roomIds.length > 1 || !session.allRoomsLeft()) &&
                !Utils.checkGroupChatCapability("joinRoom", activity, config, peerCallback)) {
            return;
        }

        // Rejected when any of the rooms is already joined or being joined.
        if (!session.notJoinedAny(roomIds)) {
            PSLog.e(logTag, "room already joined, joinedRooms " + Arrays.toString(session.getRoomIds()));
            return;
        }

        // JOINING is the join-in-progress state. If another transition holds the state machine,
        // this join is dropped without any callback.
        if (!stateMachine.tryChangeTo(PeerState.STATE_JOINING)) {
            return;
        }

        session.startJoin(roomIds);

        roomServer.joinRoom(new Callback<List<RoomServer.JoinRoomResult>>() {
            @Override
            public void onResponse(List<RoomServer.JoinRoomResult> result) {
                // Only moves on if the state is still JOINING. When a leave or role change has
                // taken over in the meantime, the join is failed and error 2008 is reported.
                if (!stateMachine.changeState(PeerState.STATE_JOINING, PeerState.STATE_CHATTING)) {
                    session.failJoin(roomIds);
                    peerCallback.onError(PIiRoom.ERR_RS_JOIN, "");
                    return;
                }

                boolean asViewer = role == PIiRoom.ROLE_VIEWER;

                // Push URLs in the server result are handled before handleJoinResult, so the
                // session sees them when it connects to the targets.
                Utils.processPushUrl(result, session);

                final boolean connected = session.handleJoinResult(false, asViewer, roomIds, result);
                if (!connected) {
                    // The state after a failed or finished operation is always LEFT once all
                    // rooms are left and CHATTING otherwise. The same rule is used throughout the
                    // class.
                    stateMachine.tryChangeTo(session.allRoomsLeft() ? PeerState.STATE_LEFT : PeerState.STATE_CHATTING);
                    return;
                }

                // Only a normal-role peer that holds a local room (id above 0) broadcasts JOIN
                // messages and starts the state check. A viewer join never schedules the timer
                // tasks.
                long localId = session.getOriginRoomId();
                if (!asViewer && localId > 0) {
                    for (RoomServer.JoinRoomResult roomResult : result) {
                        // Rooms whose result lists no play targets and no push targets get no JOIN
                        // message. For example, joining rooms 5 and 7 where room 7 returns two
                        // empty lists sends a message only to room 5.
                        if (roomResult.getPeers_play_targets().size() == 0 &&
                                roomResult.getPeers_push_targets().size() == 0) {
                            continue;
                        }

                        String onJoined = PIiRoomMessage.onPeerJoined(localId, uid, roomResult);
                        PSLog.s(logTag, "onMessageOutput(JOIN) => all@" + roomResult.getRoom_id() + " " + onJoined);

                        peerCallback.onMessageOutput(roomResult.getRoom_id(), "", onJoined);
                    }

                    startStateCheck();
                }

                // Replays the PEER_JOINED/PEER_LEFT messages that arrived before their room was
                // active. It runs after handleJoinResult so isRoomActive can now succeed. The list
                // is copied and cleared before the loop, so a message that is still not active
                // gets queued again for a later join.
                List<String> replay = new ArrayList<>(pendingMessages);
                pendingMessages.clear();
                for (String message : replay) {
                    onMessageInput(message);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                PSLog.e(logTag, "mRoomServer.joinRoom fail " + ExceptionUtils.getStackTrace(t));
                // The state is chosen before failJoin clears the rooms from the session. Rooms
                // this join added are therefore still counted when deciding between LEFT and
                // CHATTING.
                stateMachine.tryChangeTo(
                        session.allRoomsLeft() ? PeerState.STATE_LEFT : PeerState.STATE_CHATTING);
                session.failJoin(roomIds);
                peerCallback.onError(PIiRoom.ERR_RS_JOIN, "");
            }
        }, PIiRoom.getGroupId(), config.pushUrlParamsOverride(), config.linkUrlParamsOverride(),
                config.encUrlParamsOverride(), uid, role == PIiRoom.ROLE_VIEWER, roomIds);
    }

    /**
     * Switches between the viewer and normal roles. roomId is used only for the viewer-to-normal
     * join. Timeout and background-timeout callers pass -1 because the fallback to viewer ignores
     * it.
     */
    public void changeRole(long roomId, int role) {
        PSLog.s(logTag, "changeRole " + Labels.roleLabel(this.role) + " => " + Labels.roleLabel(role));

        // Only a move up to the normal role needs group-chat capability. Falling back to the
        // viewer role is always allowed.
        if (role == PIiRoom.ROLE_NORMAL &&
                !Utils.checkGroupChatCapability("changeRole", activity, config, peerCallback)) {
            return;
        }

        if (role != PIiRoom.ROLE_NORMAL && role != PIiRoom.ROLE_VIEWER) {
            PSLog.e(logTag, "changeRole invalid role " + role);
            return;
        }

        if (role == this.role) {
            PSLog.e(logTag, "changeRole for the same role: " + role);
            return;
        }

        if (!stateMachine.tryChangeTo(PeerState.STATE_CHANGING)) {
            return;
        }

        // The role is switched before the server answers. Both failure paths reset it to viewer,
        // which is the only role this request can start from.
        this.role = role;

        // remove managed sub windows
        UserWindowHelper.removeWindows(session.getWindows());

        session.changeRole(this.role);

        if (role == PIiRoom.ROLE_NORMAL) {
            // viewer to normal
            roomServer.joinRoom(new Callback<List<RoomServer.JoinRoomResult>>() {
                @Override
                public void onResponse(List<RoomServer.JoinRoomResult> result) {
                    if (!stateMachine.changeState(PeerState.STATE_CHANGING, PeerState.STATE_CHATTING)) {
                        // The state left CHANGING while the request was in flight, so the
                        // optimistic role change is rolled back and error 2009 is reported.
                        RoomPeer.this.role = PIiRoom.ROLE_VIEWER;
                        session.changeRole(RoomPeer.this.role);
                        peerCallback.onError(PIiRoom.ERR_RS_CHANGE_ROLE, "");
                        return;
                    }

                    Utils.processPushUrl(result, session);

                    // Only the single requested room is passed here, with true as the first
                    // argument. The plain joinRoom path passes false.
                    final boolean connected = session.handleJoinResult(true, false, new long[]{roomId}, result);
                    if (!connected) {
                        stateMachine.tryChangeTo(session.allRoomsLeft() ? PeerState.STATE_LEFT : PeerState.STATE_CHATTING);
                        RoomPeer.this.role = PIiRoom.ROLE_VIEWER;
                        return;
                    }

                    long id = session.getOriginRoomId();
                    if (id > 0) {

                        // One JOIN message is sent to each room the session holds, and all of them
                        // are built from the first result entry.
                        for (long rid : session.getRoomIds()) {
                            String onJoined = PIiRoomMessage.onPeerJoined(id, uid, result.get(0));
                            PSLog.s(logTag, "onMessageOutput(JOIN) => all@" + rid + " " + onJoined);
                            peerCallback.onMessageOutput(rid, "", onJoined);
                        }

                        startStateCheck();
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    PSLog.e(logTag, "mRoomServer.joinRoom fail " + ExceptionUtils.getStackTrace(t));
                    stateMachine.tryChangeTo(session.allRoomsLeft() ? PeerState.STATE_LEFT : PeerState.STATE_CHATTING);
                    RoomPeer.this.role = PIiRoom.ROLE_VIEWER;
                    session.changeRole(RoomPeer.this.role);
                    peerCallback.onError(PIiRoom.ERR_RS_CHANGE_ROLE, "");
                }
            }, PIiRoom.getGroupId(), config.pushUrlParamsOverride(), config.linkUrlParamsOverride(),
                    config.encUrlParamsOverride(), uid, false, roomId);
        } else {
            stopStateCheck();
            // This call returns the state machine to CHATTING before leaveRooms, which needs to
            // move it to LEAVING.
            stateMachine.tryChangeTo(PeerState.STATE_CHATTING);
            // renewServerState is false, so removeRooms only drops each room's pushes with
            // removeRoomPushes instead of a full session leave. LEFT messages still go to every
            // held room.
            leaveRooms(false, true, true, true);
        }
    }

    /**
     * Handles one raw peer message. fastjson parses it, isValid checks it against this uid and the
     * held rooms, and it is then dispatched by type. Messages for rooms that are not active are
     * queued in pendingMessages.
     */
    public void onMessageInput(String raw) {
        PSLog.s(logTag, "onMessageInput " + Labels.roleLabel(role) + " " + raw);

        PIiRoomMessage message = JSON.parseObject(raw, PIiRoomMessage.class);
        if (message == null) {
            PSLog.e(logTag, "onMessageInput null message");
            peerCallback.onError(PIiRoom.ERR_INVALID_MESSAGE, "");
            return;
        }

        // Returns MSG_VALID when the message is valid. Only MSG_ERR_REPORT is surfaced as error
        // 2004; any other result is dropped with just a log line.
        int result = message.isValid(uid, session.getRoomIds());
        if (result != PIiRoomMessage.MSG_VALID) {
            PSLog.e(logTag, "onMessageInput invalid message " + Labels.resultLabel(result));
            if (result == PIiRoomMessage.MSG_ERR_REPORT) {
                peerCallback.onError(PIiRoom.ERR_INVALID_MESSAGE, "");
            }

            return;
        }

        // IROOM_DESTROYED is always handled. Every other type needs group-chat capability.
        if (message.getType() == PIiRoomMessage.IROOM_DESTROYED ||
                Utils.checkGroupChatCapability("onMessageInput", activity, config, peerCallback)) {

            boolean asViewer = role == PIiRoom.ROLE_VIEWER;

            switch (message.getType()) {

                case PIiRoomMessage.PEER_JOINED:
                    if (!session.isRoomActive(message.getRoom_id())) {
                        pendingMessages.add(raw);
                        break;
                    }

                    // Push-target URLs are handled before the targets are added to the session.
                    Utils.processPdpPushUrl(message.getPush_targets(), session);

                    for (PushTarget target : message.getPush_targets()) {
                        session.addPushTarget(message.getRoom_id(), target);
                    }

                    for (PlayTarget target : message.getPlay_targets()) {
                        session.addPlayTarget(message.getRoom_id(), asViewer, target);
                    }
                    break;

                case PIiRoomMessage.PEER_LEFT:
                    if (!session.isRoomActive(message.getRoom_id())) {
                        pendingMessages.add(raw);
                        break;
                    }

                    // A PEER_LEFT message naming this peer's own uid is a kickout. It only acts
                    // when this peer is not a viewer, and then leaves only that room, not the
                    // local one.
                    if (TextUtils.equals(uid, message.getUid())) {
                        if (!asViewer) {
                            PSLog.s(logTag, "kickout by admin " + message.getRoom_id());
                            // leaveLocal is false and the room is not the local one, so leaveRooms
                            // goes straight to removeRooms with a full session leave and no server
                            // request.
                            leaveRooms(true, true, true, false, message.getRoom_id());
                        }
                    } else {
                        // Stops the push to the departing peer before its play target is
                        // removed.
                        session.removePeerPush(message.getRoom_id(), message.getUid(), CountdownAction.NO_OP);
                        session.removePlayTarget(message.getRoom_id(), asViewer, message.getUid());

                        peerCallback.onPeerLeft(message.getRoom_id(), message.getUid());
                    }

                    break;

                case PIiRoomMessage.IROOM_DESTROYED:
                    PSLog.s(logTag, "room destroyed " + message.getRoom_id());
                    // A viewer removes the rooms locally only. A normal peer goes through
                    // leaveRooms without an async destroy and without LEFT broadcasts, since the
                    // room no longer exists.
                    if (asViewer) {
                        removeLocalRooms(message.getRoom_id());
                    } else {
                        leaveRooms(true, false, false, false, message.getRoom_id());
                    }

                    peerCallback.oniRoomDestroyed(message.getRoom_id());
                    break;
            }
        }
    }

    /**
     * Only a normal-role peer can kick. It drops the target's play stream locally, then broadcasts
     * PEER_LEFT naming that uid. On the target peer, onMessageInput treats a PEER_LEFT with its
     * own uid as a kickout.
     */
    public void kickout(long roomId, String uid) {
        PSLog.s(logTag, "kickout " + roomId + " " + uid);

        if (role != PIiRoom.ROLE_NORMAL) {
            PSLog.e(logTag, "kickout invalid role");
            return;
        }

        session.removePlayTarget(roomId, false, uid);

        String message = PIiRoomMessage.onPeerLeft(roomId, uid);

        PSLog.s(logTag, "onMessageOutput(LEFT) => all " + message);

        peerCallback.onMessageOutput(roomId, "", message);
    }

    /**
     * Viewers only remove rooms locally. For a normal peer, naming the local room leaves every
     * held room. For example, with rooms {10 local, 20, 30}, leaveRoom(20) leaves only 20, while
     * leaveRoom(10) leaves all three.
     */
    public void leaveRoom(long... roomIds) {
        PSLog.s(logTag, "leaveiRoom " + Labels.roleLabel(role) + " " + Arrays.toString(roomIds));

        if (role == PIiRoom.ROLE_VIEWER) {
            removeLocalRooms(roomIds);
            return;
        }

        long localRoomId = session.getOriginRoomId();
        boolean containsLocal = false;
        for (long id : roomIds) {
            if (id == localRoomId) {
                containsLocal = true;
                break;
            }
        }

        if (containsLocal) {
            leaveRooms(true, true, true, true);
        } else {
            leaveRooms(true, true, true, false, roomIds);
        }
    }

    /**
     * Asks the server to leave the rooms with the destroy flag set. onRoomsDestroyed runs on both
     * response and failure, so the local teardown and DESTROY broadcasts happen whatever the
     * server answers.
     */
    public void destroyRoom(long... roomIds) {
        PSLog.s(logTag, "destroyiRoom " + Labels.roleLabel(role) + " " + Arrays.toString(roomIds));

        if (role == PIiRoom.ROLE_VIEWER) {
            PSLog.e(logTag, "destroyiRoom fail, viewer can't destroy");
            return;
        }

        long localRoomId = session.getOriginRoomId();

        // A one-element array, because the anonymous callback can only capture effectively final
        // locals and this flag is set inside the loop.
        final boolean[] containsLocal = {false};
        for (long id : roomIds) {
            if (id == localRoomId) {
                containsLocal[0] = true;
                break;
            }
        }

        roomServer.leaveRoom(new Callback<List<RoomServer.LeaveRoomResult>>() {
            @Override
            public void onResponse(List<RoomServer.LeaveRoomResult> result) {
                PSLog.s(logTag, "mRoomServer.destroyRoom result " + result);

                onRoomsDestroyed(containsLocal[0], roomIds);
            }

            @Override
            public void onFailure(Throwable t) {
                PSLog.e(logTag, "mRoomServer.destroyRoom fail " + ExceptionUtils.getStackTrace(t));

                onRoomsDestroyed(containsLocal[0], roomIds);
            }
        }, PIiRoom.getGroupId(), uid, true, roomIds);
    }

    /**
     * Decides how to come back from the background. Viewers and short pauses resume the session.
     * Pauses that are too long fall back to viewer when config allows it, and otherwise leave
     * every room.
     */
    public void onResume() {
        long pausedMillis = pausedAtMs != 0 ? System.currentTimeMillis() - pausedAtMs : 0;

        PSLog.s(logTag, "onResume paused " + pausedMillis);

        if (cleanedUp) {
            PSLog.e(logTag, "onResume after cleanUp");
            return;
        }

        if (role == PIiRoom.ROLE_VIEWER) {
            // Viewers never restart the state check.
            session.onResume();
            return;
        }

        // Whole seconds of pause are compared with pushFailTimeout, the same value checkState uses
        // as a count of one-second samples. With a value of 10, a 9999 ms pause gives 9 and
        // resumes normally, while 10000 ms gives 10 and counts as too long.
        boolean tooLong = pausedMillis / 1000 >= config.pushFailTimeout();
        if (!tooLong) {
            session.onResume();

            // The state check restarts only while rooms are held, because onPause stopped it
            // unconditionally.
            if (session.getRoomIds().length > 0) {
                startStateCheck();
            }
        } else {
            if (config.allowFallbackAsViewer()) {
                PSLog.e(logTag, "background timeout changeRole :(");

                session.onResume();

                changeRole(-1, PIiRoom.ROLE_VIEWER);
                peerCallback.onError(PIiRoom.ERR_PEER_BECOME_VIEWER, "");
            } else {
                PSLog.e(logTag, "background timeout shutdown :(");

                leaveRooms(true, true, true, true);
            }
        }
    }

    /**
     * Records the pause time for onResume, then stops the timer tasks so no heartbeat or push
     * timeout fires while in the background.
     */
    public void onPause() {
        PSLog.s(logTag, "onPause");

        pausedAtMs = System.currentTimeMillis();

        // The mirror of the session.onResume() call in onResume.
        session.onPause();

        stopStateCheck();
    }

    public void forceShutdown() {
        PSLog.s(logTag, "forceShutdown");

        cleanUp();
    }

    /**
     * Forwards an arbitrary API request to the room server. It does not touch the state machine or
     * the session.
     */
    public void requestRoomServer(String api, String parameter, Callback<String> callback) {
        roomServer.postRequest(api, parameter, callback);
    }

    /**
     * Common leave path. renewServerState picks a full session leave over a push-only removal.
     * asyncDestroy asks the server about the local room first. notifyViewers broadcasts LEFT
     * messages. leaveLocal, or naming the local room, widens the leave to every held room.
     */
    @UiThread
    private void leaveRooms(boolean renewServerState, boolean asyncDestroy, boolean notifyViewers, boolean leaveLocal, long... roomIds) {
        long localId = session.getOriginRoomId();
        boolean containsLocal = leaveLocal;
        if (!containsLocal && roomIds != null) {
            for (long id : roomIds) {
                if (id == localId) {
                    containsLocal = true;
                    break;
                }
            }
        }
        if (!containsLocal && roomIds == null) {
            PSLog.e(logTag, "leaveRoom bad params");
        } else {
            // LEAVING is the leaving state. A leave that is already running blocks a second one.
            if (!stateMachine.tryChangeTo(PeerState.STATE_LEAVING)) {
                return;
            }

            // Leaving the local room means leaving every room the session holds, not just the ids
            // passed in.
            long[] leftRooms = containsLocal ? session.getRoomIds() : roomIds;

            PSLog.s(logTag, "leaveRoom, leave origin: " + containsLocal + ", " + Labels.roleLabel(role) + " " + Arrays.toString(leftRooms));

            // A LEFT message naming the local room id is sent to each room being left, but only
            // when a local room exists.
            if (notifyViewers && localId > 0) {
                for (long rid : leftRooms) {
                    String message = PIiRoomMessage.onPeerLeft(localId, uid);
                    PSLog.s(logTag, "onMessageOutput(LEFT) => all@" + rid + " " + message);

                    peerCallback.onMessageOutput(rid, "", message);
                }
            }

            // Without the local room, without asyncDestroy, or with no local room (id 0), rooms
            // are removed at once. Otherwise the server is asked to leave the local room first,
            // and its answer decides whether the room was destroyed.
            if (!containsLocal || !asyncDestroy || localId == 0) {
                removeRooms(localId, false, leftRooms, renewServerState);
            } else {
                roomServer.leaveRoom(new Callback<List<RoomServer.LeaveRoomResult>>() {
                    @Override
                    public void onResponse(List<RoomServer.LeaveRoomResult> result) {
                        boolean destroyed = false;

                        // The room counts as destroyed only if every result is valid and there is
                        // exactly one entry. Any other reply, or a failure, removes the rooms as
                        // not destroyed.
                        if (RoomServer.allLeaveResultsValid(result) && result.size() == 1) {
                            destroyed = result.get(0).isDestroyed();
                        }

                        if (destroyed) {
                            String message = PIiRoomMessage.onRoomDestroyed(localId);

                            PSLog.s(logTag, "onMessageOutput(DESTROY) => all@" + localId + " " + message);

                            peerCallback.onMessageOutput(localId, "", message);
                        }

                        removeRooms(localId, destroyed, leftRooms, renewServerState);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        PSLog.e(logTag, "mRoomServer.leaveRoom fail " + ExceptionUtils.getStackTrace(t));
                        removeRooms(localId, false, leftRooms, renewServerState);
                    }
                }, PIiRoom.getGroupId(), uid, false, localId);
            }
        }
    }

    /**
     * Tears down the given rooms in the session. One CountdownAction, built with the room count,
     * is passed to every per-room call. Its onCountReached does the completion work: it settles
     * the state, reports left rooms and the destroy, and cleans up when nothing is held.
     */
    @UiThread
    private void removeRooms(long roomId, boolean destroyed, long[] roomIds, boolean renewServerState) {
        CountdownAction action = new CountdownAction(roomIds.length) {
            @Override
            public void onCountReached() {
                stateMachine.tryChangeTo(session.allRoomsLeft() ? PeerState.STATE_LEFT : PeerState.STATE_CHATTING);

                for (long id : roomIds) {
                    // Rooms still held (joined or joining) are not reported as left.
                    if (!session.isInRoom(id)) {
                        peerCallback.onLeftiRoom(id);
                    }
                }

                if (destroyed) {
                    peerCallback.oniRoomDestroyed(roomId);
                }

                // When all rooms are left, leaving ends the peer for good.
                if (session.allRoomsLeft()) {
                    cleanUp();
                }
            }
        };

        for (long id : roomIds) {
            if (renewServerState) {
                session.leaveRoom(id, false, action);
            } else {
                session.removeRoomPushes(id, action);
            }
        }

        // On the local-teardown path, a destroyed local room gets one more leaveRoom with
        // true.
        if (destroyed && !renewServerState) {
            session.leaveRoom(roomId, true, CountdownAction.NO_OP);
        }
    }

    /**
     * Local-only removal used for viewers. It sends no server request and no messages, and
     * everything finishes synchronously within this call.
     */
    @UiThread
    private void removeLocalRooms(long... roomIds) {
        if (!stateMachine.tryChangeTo(PeerState.STATE_LEAVING)) {
            return;
        }

        for (long id : roomIds) {
            session.leaveRoom(id, true, CountdownAction.NO_OP);
        }

        stateMachine.tryChangeTo(session.allRoomsLeft() ? PeerState.STATE_LEFT : PeerState.STATE_CHATTING);
        for (long id : roomIds) {
            peerCallback.onLeftiRoom(id);
        }

        if (session.allRoomsLeft()) {
            cleanUp();
        }
    }

    /**
     * Local side of destroyRoom. Each room gets a full session leave and a DESTROY broadcast, and
     * the shared countdown then reports every room as left and destroyed.
     */
    @UiThread
    private void onRoomsDestroyed(final boolean includesLocal, final long[] roomIds) {
        CountdownAction action = new CountdownAction(roomIds.length) {
            @Override
            public void onCountReached() {
                // Destroying the local room while rooms remain also leaves every remaining room.
                // That leave reaches LEAVING from whatever state the state machine is in, so the
                // intermediate state is never set here.
                if (includesLocal && !session.allRoomsLeft()) {
                    for (long id : roomIds) {
                        peerCallback.onLeftiRoom(id);
                        peerCallback.oniRoomDestroyed(id);
                    }

                    // The remaining rooms are left with a full session leave, no server request,
                    // and LEFT broadcasts, because their origin room is gone.
                    leaveRooms(true, false, true, false, session.getRoomIds());
                } else {
                    stateMachine.tryChangeTo(session.allRoomsLeft() ? PeerState.STATE_LEFT : PeerState.STATE_CHATTING);

                    for (long id : roomIds) {
                        peerCallback.onLeftiRoom(id);
                        peerCallback.oniRoomDestroyed(id);
                    }

                    if (session.allRoomsLeft()) {
                        cleanUp();
                    }
                }
            }
        };

        for (long id : roomIds) {
            // DESTROY is broadcast for each room straight after its leave is started, before
            // the countdown ends.
            session.leaveRoom(id, false, action);

            String message = PIiRoomMessage.onRoomDestroyed(id);

            PSLog.s(logTag, "onMessageOutput(DESTROY) => all@" + id + " " + message);

            peerCallback.onMessageOutput(id, "", message);
        }
    }

    /**
     * Schedules the state check one second after start and every second after that, and the alive
     * report every aliveIntervalMs. Calling it again while running only logs. The method is
     * synchronized with stopStateCheck and cleanUp, so the task fields change under one lock.
     */
    @UiThread
    private synchronized void startStateCheck() {
        PSLog.s(logTag, "startStateCheckTask");
        if (cleanedUp) {
            return;
        }

        if (stateCheckTask != null) {
            PSLog.s(logTag, "startStateCheckTask: task already started");
        } else {
            stateCheckTask = new TimerTask() {
                @Override
                public void run() {
                    checkState();
                }
            };

            aliveTask = new TimerTask() {
                @Override
                public void run() {
                    reportAlive();
                }
            };

            timer.schedule(stateCheckTask, 1000, 1000);

            timer.schedule(aliveTask, aliveIntervalMs, aliveIntervalMs);

            // The heartbeat timer starts from now, so the first alive report has the full 180000
            // ms limit before checkState times out.
            lastAliveMs = System.currentTimeMillis();
        }
    }

    /**
     * Cancels both tasks and clears their fields. The Timer itself is left running, so
     * startStateCheck can schedule new tasks later.
     */
    @UiThread
    private synchronized void stopStateCheck() {
        PSLog.s(logTag, "stopStateCheckTask");
        if (stateCheckTask != null) {
            stateCheckTask.cancel();
            stateCheckTask = null;
        }

        if (aliveTask != null) {
            aliveTask.cancel();
            aliveTask = null;
        }
    }

    /**
     * Ends the peer. It destroys the live session with a final onLeftAlliRoom callback, publishes
     * a fresh FakeRoomManager, stops both tasks and cancels the Timer. No later call can restart
     * them.
     */
    @UiThread
    private synchronized void cleanUp() {
        PSLog.e(logTag, "cleanUp");
        cleanedUp = true;

        // The outgoing session is destroyed before it is replaced; the final callback runs once
        // it has released everything.
        session.destroy(new Action0() {
            @Override
            public void call() {
                peerCallback.onLeftAlliRoom();
            }
        });

        session = new FakeRoomManager();
        sessionListener.call(session);

        stopStateCheck();

        timer.cancel();

        PIiLiveBaseJNI.togglePzvtFrequency(1);
    }

    /**
     * Runs on the Timer thread every second. A stale heartbeat wins over everything else.
     * Otherwise the transcoder status is sampled, and a sample counts as bad when delay reaches
     * pushDelayThreshold or network bitrate is not positive.
     */
    @WorkerThread
    private void checkState() {
        PSLog.d(logTag, "stateCheck");

        if (System.currentTimeMillis() - lastAliveMs > aliveTimeoutMs) {
            onTimeout("HB");
            return;
        }

        Transcoder transcoder = session.getTranscoder();
        if (transcoder == null) {
            return;
        }

        Transcoder.Status status = transcoder.getStatus();
        if (status == null) {
            return;
        }

        if (status.delayMs >= config.pushDelayThreshold() || status.netBr <= 0) {
            ++failCount;
        } else {
            failCount = 0;
        }

        // With pushFailTimeout at 5, five bad samples in a row, about five seconds, raise a PUSH
        // timeout. A single good sample in between resets the count.
        if (failCount >= config.pushFailTimeout()) {
            onTimeout("PUSH");
        } else {
            if (debugView != null) {
                final String debugText = String.format("uid: %s\nroomId: %d\nrole: %s\n" +
                                "expectBr: %d kbps\nnetBr: %d kbps\ndelay: %d ms\n" +
                        "audioLatency: %d %d ms\nframe rate in 5s: %.1f", uid,
                        session.getOriginRoomId(),
                        role == PIiRoom.ROLE_NORMAL ? "Normal" : "Viewer",
                        status.expectBr, status.netBr,
                        status.delayMs, DeviceUtil.getAudioLatency(activity),
                        LibAecNative.GetPlayerDelay() + 10, status.measuredFrameRate);

                // The text is built on the timer thread but set on the main thread, because
                // Android views may only be changed from the UI thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        debugView.setText(debugText);
                    }
                });
            }
        }
    }

    /**
     * Posts the fallback to the main thread, because changeRole and leaveRooms are UI-thread
     * methods. failCount is cleared at once, so the next samples count from zero while the posted
     * work is pending.
     */
    @WorkerThread
    private void onTimeout(final String reason) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (config.allowFallbackAsViewer()) {
                    PSLog.e(logTag, reason + " timeout, changeRole :(");
                    changeRole(-1, PIiRoom.ROLE_VIEWER);
                    peerCallback.onError(PIiRoom.ERR_PEER_BECOME_VIEWER, "");
                } else {
                    PSLog.e(logTag, reason + " timeout, shutdown :(");
                    leaveRooms(true, true, true, true);
                }
            }
        });

        failCount = 0;
    }

    /**
     * Only sends while a local room exists. A successful reply refreshes lastAliveMs. A failure
     * leaves it unchanged, so about three missed periods trigger the heartbeat timeout in
     * checkState.
     */
    @WorkerThread
    private void reportAlive() {
        long roomId;
        if ((roomId = session.getOriginRoomId()) > 0) {
            roomServer.reportAlive(new Callback<RoomServer.ReportAliveResult>() {
                @Override
                public void onResponse(RoomServer.ReportAliveResult result) {
                    lastAliveMs = System.currentTimeMillis();
                }

                @Override
                public void onFailure(Throwable t) {

                }
            }, PIiRoom.getGroupId(), uid, roomId);
        }
    }

    /**
     * Does nothing before configure has created the debug view. Hidden means GONE, so the view
     * takes no layout space.
     */
    public void setDebugViewVisible(boolean visible) {
        if (debugView != null) {
            if (visible) {
                debugView.setVisibility(View.VISIBLE);
            } else {
                debugView.setVisibility(View.GONE);
            }
        }
    }
}
