/*
 * Client for the room membership service: it joins and leaves rooms, sends heartbeats and posts
 * arbitrary JSON to a path. RoomServer turns its arguments into request objects and hands them to
 * RoomServerApi. Its single implementation serializes them with fastjson on a cached thread pool.
 * It then posts them through PIiLiveBaseJNI.Room_Server_Post with a 5000 timeout and parses the
 * reply back into result objects. Each outcome reaches the caller through a callback wrapped with
 * ThreadedCallbacks.create; an empty reply or a JSON parse error goes to onFailure. The static
 * helpers check a whole batch of join or leave results at once, since the transport itself passes
 * them on without checking them.
 */
package com.ixnefen.pi_iroom.core;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.ixnefen.libp31.PSLog;
import com.ixnefen.libp31.utils.DeviceUtil;
import com.ixnefen.libp31.utils.ThreadedCallbacks;
import com.ixnefen.pi_iroom.Callback;
import com.ixnefen.pi_iroom.PIiRoom;
import com.ixnefen.ps_native.PIiLiveBaseJNI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RoomServer {
    private static final String TAG = "RoomServer";
    /**
     * Sent as client_sdk_version in every join, leave and heartbeat request.
     */
    private static final String clientSdkVersion = "1.7.6.1-20171217-2300R";
    /**
     * Each RoomServer owns its own implementation and therefore its own thread pool.
     */
    private final RoomServerApi api = new RoomServerImpl();

    RoomServer() {
    }

    /**
     * Returns false for a null or empty list, so a reply with no results counts as failure;
     * otherwise it returns true only if every result passes isValid. Example: results for rooms 5
     * and 0 give false, because room_id 0 fails isValid.
     */
    static boolean allJoinResultsValid(List<JoinRoomResult> results) {
        if (results == null || results.isEmpty()) {
            return false;
        } else {
            for (JoinRoomResult r : results) {
                if (!r.isValid()) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Same rule as allJoinResultsValid, applied to leave results, whose isValid only checks
     * room_id > 0.
     */
    static boolean allLeaveResultsValid(List<LeaveRoomResult> results) {
        if (results == null || results.isEmpty()) {
            return false;
        } else {
            for (LeaveRoomResult r : results) {
                if (!r.isValid()) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Builds one JoinRoomRequest per room id and posts them all together in a single call. With no
     * ids, an empty list is sent.
     */
    void joinRoom(Callback<List<JoinRoomResult>> result, String group, String pushUrlParams,
                  String linkUrlParams, String encUrlParams, String uid, boolean playOnly,
                  long... roomIds) {
        api.joinRoom(JoinRoomRequest.join(group, pushUrlParams, linkUrlParams, encUrlParams,
                uid, playOnly, roomIds), result);
    }

    /**
     * Like joinRoom, one request per id in a single post, with destroyRoom copied into each.
     */
    void leaveRoom(Callback<List<LeaveRoomResult>> result, String group, String uid,
                   boolean destroyRoom, long... roomIds) {
        api.leaveRoom(LeaveRoomRequest.leave(group, uid, destroyRoom, roomIds), result);
    }

    /**
     * Heartbeat for one room. The device id and SDK version are filled here rather than by the
     * caller.
     */
    void reportAlive(Callback<ReportAliveResult> result, String group, String uid,
                     long roomId) {
        ReportAliveRequest liveRequest = new ReportAliveRequest();
        liveRequest.setGroup_id(group);
        liveRequest.setUid(uid);
        liveRequest.setRoom_id(roomId);
        liveRequest.setDevice(DeviceUtil.getDeviceId(true));
        liveRequest.setClient_sdk_version(clientSdkVersion);
        api.reportAlive(liveRequest, result);
    }

    /**
     * Posts caller-supplied JSON to any path; the reply string is passed back without parsing.
     */
    public void postRequest(String path, String jsonString, Callback<String> resultCallback) {
        api.postRequest(path, jsonString, resultCallback);
    }

    /**
     * Separates request building from transport. Each method returns at once and reports its
     * outcome only through the callback.
     */
    interface RoomServerApi {
        void joinRoom(List<JoinRoomRequest> joinRoomRequest, Callback<List<JoinRoomResult>> result);

        void leaveRoom(List<LeaveRoomRequest> leaveRoomRequest, Callback<List<LeaveRoomResult>> result);

        void reportAlive(ReportAliveRequest liveRequest, Callback<ReportAliveResult> result);

        void postRequest(final String path, final String jsonString, Callback<String> resultCallback);
    }

    private static class RoomServerImpl implements RoomServerApi {

        /**
         * Timeout argument passed to every Room_Server_Post call below.
         */
        private static final int TIMEOUT_MS = 5000;
        /**
         * A cached pool reuses idle threads and creates new ones when none are free, so a slow
         * post doesn't hold up later calls.
         */
        private final ExecutorService executor = Executors.newCachedThreadPool();

        RoomServerImpl() {
        }

        @Override
        public void joinRoom(final List<JoinRoomRequest> joinRoomRequest, final Callback<List<JoinRoomResult>> result) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Created inside the worker, so both the failure and the response below go
                    // through the same ThreadedCallbacks wrapper.
                    Callback<List<JoinRoomResult>> callback = ThreadedCallbacks.create(Callback.class, result);
                    // fastjson takes property names from the request's getters, so the body is a
                    // JSON array of objects with keys such as room_id and group_id.
                    String jsonString = JSON.toJSONString(joinRoomRequest);
                    PSLog.s(TAG, "/rooms/memberships/join/" + " request " + jsonString);
                    // Runs synchronously on this pool thread, not on the caller's. getNdSelect()
                    // is passed through as is.
                    String response = PIiLiveBaseJNI.Room_Server_Post(PIiRoom.getNdSelect(),
                            "/rooms/memberships/join/", jsonString, TIMEOUT_MS);
                    PSLog.s(TAG, "/rooms/memberships/join/" + " response " + response);
                    // A null or empty reply is treated as a failed call.
                    if (TextUtils.isEmpty(response)) {
                        callback.onFailure(new RuntimeException("API call fail"));
                    } else {
                        try {
                            // Results that parse but fail isValid are still delivered through
                            // onResponse; callers check them with allJoinResultsValid.
                            callback.onResponse(JSON.parseArray(response, JoinRoomResult.class));
                        } catch (JSONException e) {
                            callback.onFailure(e);
                        }
                    }
                }
            });
        }

        @Override
        public void leaveRoom(final List<LeaveRoomRequest> leaveRoomRequest, final Callback<List<LeaveRoomResult>> result) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Callback<List<LeaveRoomResult>> callback = ThreadedCallbacks.create(Callback.class, result);
                    String jsonString = JSON.toJSONString(leaveRoomRequest);
                    PSLog.s(TAG, "/rooms/memberships/leave/" + " request " + jsonString);
                    // Same native call as join; only the path differs.
                    String response = PIiLiveBaseJNI.Room_Server_Post(PIiRoom.getNdSelect(),
                            "/rooms/memberships/leave/", jsonString, TIMEOUT_MS);
                    PSLog.s(TAG, "/rooms/memberships/leave/" + " response " + response);
                    if (TextUtils.isEmpty(response)) {
                        callback.onFailure(new RuntimeException("API call fail"));
                    } else {
                        try {
                            // Leave results are also delivered unchecked; allLeaveResultsValid is
                            // the matching check.
                            callback.onResponse(JSON.parseArray(response, LeaveRoomResult.class));
                        } catch (JSONException e) {
                            callback.onFailure(e);
                        }
                    }
                }
            });
        }

        @Override
        public void reportAlive(final ReportAliveRequest liveRequest, final Callback<ReportAliveResult> result) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Callback<ReportAliveResult> callback = ThreadedCallbacks.create(Callback.class, result);
                    // Wrapped in a one-element list, so the body is a JSON array like the join and
                    // leave bodies.
                    String jsonString = JSON.toJSONString(Collections.singletonList(liveRequest));
                    PSLog.s(TAG, "/rooms/memberships/hb/" + " request " + jsonString);
                    String response = PIiLiveBaseJNI.Room_Server_Post(PIiRoom.getNdSelect(),
                            "/rooms/memberships/hb/", jsonString, TIMEOUT_MS);
                    PSLog.s(TAG, "/rooms/memberships/hb/" + " response " + response);
                    if (TextUtils.isEmpty(response)) {
                        callback.onFailure(new RuntimeException("API call fail"));
                    } else {
                        try {
                            List<ReportAliveResult> rs = JSON.parseArray(response, ReportAliveResult.class);
                            // Success needs exactly one result with last_active > 0. Example:
                            // [{"last_active":0}] or a two-element array goes to onFailure.
                            if (rs.size() == 1 && rs.get(0).getLast_active() > 0) {
                                callback.onResponse(rs.get(0));
                            } else {
                                // Same message as an empty reply, so the two cases can't be told
                                // apart from the exception text.
                                callback.onFailure(new RuntimeException("API call fail"));
                            }
                        } catch (JSONException e) {
                            callback.onFailure(e);
                        }
                    }
                }
            });
        }

        @Override
        public void postRequest(final String path, final String jsonString, final Callback<String> resultCallback) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Same wrapping and empty-reply rule as the typed calls above.
                    Callback<String> callback = ThreadedCallbacks.create(Callback.class, resultCallback);
                    PSLog.s(TAG, path + " request " + jsonString);
                    String response = PIiLiveBaseJNI.Room_Server_Post(PIiRoom.getNdSelect(),
                            path, jsonString, TIMEOUT_MS);
                    PSLog.s(TAG, path + " response " + response);
                    if (TextUtils.isEmpty(response)) {
                        callback.onFailure(new RuntimeException("API call fail"));
                    } else {
                        // No parsing happens here, so any non-empty reply counts as success and is
                        // passed on as is.
                        callback.onResponse(response);
                    }
                }
            });

        }
    }

    @Keep
    static class JoinRoomRequest {
        private String client_sdk_version;
        private String push_url_params_override;
        private String link_url_params_override;
        private String enc_url_params_override;
        private long room_id;
        private String uid;
        private String group_id;
        private String device;
        private int push_mode;
        private int play_mode;
        private List<Target> push_targets;
        private List<Target> play_targets;

        /**
         * Copies the same group, uid, device, version and URL overrides into each request, so only
         * room_id differs. playOnly changes only push_mode, to 1 instead of 2; play_mode is 2
         * either way. The target lists are never set here and stay null.
         */
        static List<JoinRoomRequest> join(String group, String push_url_params_override,
                                          String link_url_params_override,
                                          String enc_url_params_override, String uid,
                                          boolean playOnly, long... ids) {
            List<JoinRoomRequest> requests = new ArrayList<>();
            // Each id becomes its own request, in the order given; duplicate ids are not merged.
            for (long id : ids) {
                JoinRoomRequest request = new JoinRoomRequest();
                request.setGroup_id(group);
                request.setDevice(DeviceUtil.getDeviceId(true));
                request.setClient_sdk_version(clientSdkVersion);
                request.setPush_url_params_override(push_url_params_override);
                request.setLink_url_params_override(link_url_params_override);
                request.setEnc_url_params_override(enc_url_params_override);
                request.setRoom_id(id);
                request.setUid(uid);
                if (playOnly) {
                    request.setPush_mode(1);
                    request.setPlay_mode(2);
                } else {
                    request.setPush_mode(2);
                    request.setPlay_mode(2);
                }
                requests.add(request);
            }
            return requests;
        }

        public String getClient_sdk_version() {
            return client_sdk_version;
        }

        public void setClient_sdk_version(String client_sdk_version) {
            this.client_sdk_version = client_sdk_version;
        }

        public String getPush_url_params_override() {
            return push_url_params_override;
        }

        public void setPush_url_params_override(String push_url_params_override) {
            this.push_url_params_override = push_url_params_override;
        }

        public String getLink_url_params_override() {
            return link_url_params_override;
        }

        public void setLink_url_params_override(String link_url_params_override) {
            this.link_url_params_override = link_url_params_override;
        }

        public String getEnc_url_params_override() {
            return enc_url_params_override;
        }

        public void setEnc_url_params_override(String enc_url_params_override) {
            this.enc_url_params_override = enc_url_params_override;
        }

        public long getRoom_id() {
            return room_id;
        }

        public void setRoom_id(long room_id) {
            this.room_id = room_id;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public int getPush_mode() {
            return push_mode;
        }

        public void setPush_mode(int push_mode) {
            this.push_mode = push_mode;
        }

        public int getPlay_mode() {
            return play_mode;
        }

        public void setPlay_mode(int play_mode) {
            this.play_mode = play_mode;
        }

        public List<Target> getPush_targets() {
            return push_targets;
        }

        public void setPush_targets(List<Target> push_targets) {
            this.push_targets = push_targets;
        }

        public List<Target> getPlay_targets() {
            return play_targets;
        }

        public void setPlay_targets(List<Target> play_targets) {
            this.play_targets = play_targets;
        }

        public String getGroup_id() {
            return group_id;
        }

        public void setGroup_id(String group_id) {
            this.group_id = group_id;
        }

        public String getDevice() {
            return device;
        }

        public void setDevice(String device) {
            this.device = device;
        }

        public static class Target {
            private String url;

            Target() {
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }
    }

    /**
     * Filled by fastjson from the join reply through its setters.
     */
    @Keep
    public static class JoinRoomResult {

        private long room_id;
        private boolean origin;
        private List<PushTarget> push_targets;
        private List<PlayTarget> play_targets;
        private List<PushTarget> peers_push_targets;
        private List<PlayTarget> peers_play_targets;

        JoinRoomResult() {
        }

        public long getRoom_id() {
            return room_id;
        }

        public void setRoom_id(long room_id) {
            this.room_id = room_id;
        }

        public boolean isOrigin() {
            return origin;
        }

        public void setOrigin(boolean origin) {
            this.origin = origin;
        }

        public List<PushTarget> getPush_targets() {
            return push_targets;
        }

        public void setPush_targets(List<PushTarget> push_targets) {
            this.push_targets = push_targets;
        }

        public List<PlayTarget> getPlay_targets() {
            return play_targets;
        }

        public void setPlay_targets(List<PlayTarget> play_targets) {
            this.play_targets = play_targets;
        }

        public List<PushTarget> getPeers_push_targets() {
            return peers_push_targets;
        }

        public void setPeers_push_targets(List<PushTarget> peers_push_targets) {
            this.peers_push_targets = peers_push_targets;
        }

        public List<PlayTarget> getPeers_play_targets() {
            return peers_play_targets;
        }

        public void setPeers_play_targets(List<PlayTarget> peers_play_targets) {
            this.peers_play_targets = peers_play_targets;
        }

        /**
         * Checks only room_id and whether the four lists are present. Empty lists still pass, and
         * origin is ignored. Example: room_id 7 with all four lists empty is valid, while room_id
         * 7 with peers_play_targets absent from the reply is not.
         */
        public boolean isValid() {
            return room_id > 0 && push_targets != null && play_targets != null
                    && peers_push_targets != null && peers_play_targets != null;
        }

        @Override
        public String toString() {
            return "JoinRoomResult{" +
                    "room_id=" + room_id +
                    ", origin=" + origin +
                    ", push_targets=" + push_targets +
                    ", play_targets=" + play_targets +
                    ", peers_push_targets=" + peers_push_targets +
                    ", peers_play_targets=" + peers_play_targets +
                    '}';
        }
    }

    /**
     * Same shape as JoinRoomRequest, without the URL overrides and targets, and with destroy_room
     * added.
     */
    @Keep
    static class LeaveRoomRequest {
        private String client_sdk_version;
        private long room_id;
        private String uid;
        private boolean destroy_room;
        private String group_id;
        private String device;

        /**
         * One request per id, all sharing group, uid, device, SDK version and destroyRoom.
         */
        static List<LeaveRoomRequest> leave(String group, String uid, boolean destroyRoom,
                                            long... ids) {
            List<LeaveRoomRequest> requests = new ArrayList<>();
            for (long id : ids) {
                LeaveRoomRequest request = new LeaveRoomRequest();
                request.setGroup_id(group);
                request.setDevice(DeviceUtil.getDeviceId(true));
                request.setClient_sdk_version(clientSdkVersion);
                request.setRoom_id(id);
                request.setUid(uid);
                request.setDestroy_room(destroyRoom);
                requests.add(request);
            }
            return requests;
        }

        public String getClient_sdk_version() {
            return client_sdk_version;
        }

        public void setClient_sdk_version(String client_sdk_version) {
            this.client_sdk_version = client_sdk_version;
        }

        public long getRoom_id() {
            return room_id;
        }

        public void setRoom_id(long room_id) {
            this.room_id = room_id;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public boolean isDestroy_room() {
            return destroy_room;
        }

        public void setDestroy_room(boolean destroy_room) {
            this.destroy_room = destroy_room;
        }

        public String getGroup_id() {
            return group_id;
        }

        public void setGroup_id(String group_id) {
            this.group_id = group_id;
        }

        public String getDevice() {
            return device;
        }

        public void setDevice(String device) {
            this.device = device;
        }
    }

    @Keep
    static class LeaveRoomResult {

        private long room_id;
        private boolean destroyed;

        public long getRoom_id() {
            return room_id;
        }

        public void setRoom_id(long room_id) {
            this.room_id = room_id;
        }

        public boolean isDestroyed() {
            return destroyed;
        }

        public void setDestroyed(boolean destroyed) {
            this.destroyed = destroyed;
        }

        /**
         * destroyed is not checked, so a result for room 3 with destroyed false is still valid.
         */
        public boolean isValid() {
            return room_id > 0;
        }

        @Override
        public String toString() {
            return "LeaveRoomResult{" +
                    "room_id=" + room_id +
                    ", destroyed=" + destroyed +
                    '}';
        }
    }

    /**
     * Filled field by field in RoomServer.reportAlive rather than by a factory method.
     */
    @Keep
    static class ReportAliveRequest {
        private String client_sdk_version;
        private String group_id;
        private String device;
        private long room_id;
        private String uid;

        public String getClient_sdk_version() {
            return client_sdk_version;
        }

        public void setClient_sdk_version(String client_sdk_version) {
            this.client_sdk_version = client_sdk_version;
        }

        public String getGroup_id() {
            return group_id;
        }

        public void setGroup_id(String group_id) {
            this.group_id = group_id;
        }

        public String getDevice() {
            return device;
        }

        public void setDevice(String device) {
            this.device = device;
        }

        public long getRoom_id() {
            return room_id;
        }

        public void setRoom_id(long room_id) {
            this.room_id = room_id;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }
    }

    @Keep
    static class ReportAliveResult {

        /**
         * Must be > 0 for the heartbeat to count as success in RoomServerImpl.reportAlive.
         */
        private long last_active;

        public long getLast_active() {
            return last_active;
        }

        public void setLast_active(long last_active) {
            this.last_active = last_active;
        }
    }
}
