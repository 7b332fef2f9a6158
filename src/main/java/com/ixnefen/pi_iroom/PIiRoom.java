/*
 * Holds static, process-wide setup shared by room sessions, plus the public types that describe
 * them. initialize completes its setup at most once: it stores the key and ndSelect in static
 * fields, then hands them and the two ports to the native base layer, the transcoder, the device
 * utility and the ijk player. The static getters expose the stored values. Config, LayoutConfig
 * and PeerCallback define the settings and events a PIiRoomPeer session is given, and the two
 * builder methods return concrete builders from RoomConfigImpl and LayoutConfigImpl.
 */
package com.ixnefen.pi_iroom;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.support.annotation.Keep;
import android.support.annotation.VisibleForTesting;
import android.view.View;
import android.view.ViewGroup;

import com.ixnefen.libp31.PSLog;
import com.ixnefen.libp31.Transcoder;
import com.ixnefen.libp31.utils.DeviceUtil;
import com.ixnefen.pi_iroom.apprtc.AppRTCAudioManager;
import com.ixnefen.pi_iroom.window.UserWindow;
import com.ixnefen.pi_iroom.window.UserWindowUpdateListener;
import com.ixnefen.ps_native.PIiLiveBaseJNI;

import java.util.List;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class PIiRoom {

    public static final int ERR_FEATURE_GROUP_CHAT = 1001;

    public static final int ERR_PEER_BECOME_VIEWER = 2003;

    public static final int ERR_INVALID_MESSAGE = 2004;

    public static final int ERR_RS_JOIN = 2008;

    public static final int ERR_RS_CHANGE_ROLE = 2009;

    public static final int MAX_SLOT = 8;

    public static final int MIN_SLOT = 0;

    private static final String LOG_TAG = "PIiRoom";

    /**
     * The PIiRoomPeer constructor accepts only ROLE_NORMAL or ROLE_VIEWER and throws
     * IllegalArgumentException for any other value.
     */
    public static final int ROLE_NORMAL = 2;

    public static final int ROLE_VIEWER = 3;

    public static final int AEC_OFF = 1;

    public static final int AEC_ON = 2;

    public static final int AEC_AUTO = 3;

    public static final int PROTO_MODE_PDP_PURE = 2;

    public static final int PROTO_MODE_PDP_PROXY = 1;

    public static final int PROTO_MODE_PSP = 0;

    public static final int STREAM_MODE_NONE = 1;

    public static final int STREAM_MODE_ALL = 2;

    public static final int STREAM_MODE_PARTIAL = 3;

    /**
     * Set only at the end of initialize, after all the native setup calls return. release leaves
     * it true, so initialize still returns -1 after a release.
     */
    private static boolean initialized = false;

    private static boolean debugEnabled;
    /**
     * Written by initialize before the native init calls; until then getGroupId returns null and
     * getNdSelect returns 0.
     */
    private static String groupId;
    private static int ndSelect;

    /**
     * Synchronized on the class so two concurrent callers cannot both pass the initialized check;
     * the later one gets -1 and nothing re-runs. Returns 0 on success.
     */
    public synchronized static int initialize(Context context, String pdpKey, int ndSelect, int rsPort, int pisPort) {
        if (initialized) {
            PSLog.e(LOG_TAG, "iRoom has been initialized!");
            return -1;
        }
        // These fields are filled first because the native and transcoder init calls below read
        // them back through PIiRoom.
        PIiRoom.groupId = pdpKey;
        PIiRoom.ndSelect = ndSelect;
        PIiLiveBaseJNI.globalInit(PIiRoom.ndSelect, rsPort, pisPort);
        Transcoder.globalInit(PIiRoom.groupId, PIiRoom.ndSelect);
        DeviceUtil.setNdSelect(context, ndSelect);

        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        String rootPath = Environment.getExternalStorageDirectory().getPath();
        IjkMediaPlayer.psglobal_init(rootPath);
        IjkMediaPlayer.psglobal_pdpinit(0L);
        PIiLiveBaseJNI.Add_RS_Domain(PIiRoom.ndSelect);
        PSLog.s(LOG_TAG, "iRoom version 1.7.6.1-20171217-2300R, ndSelect " + ndSelect + ", groupId "
                + pdpKey + ", rsPort " + rsPort + ", pisPort " + pisPort);
        // If any earlier step throws, the flag stays false and a later call repeats the whole
        // sequence, overwriting groupId and ndSelect.
        initialized = true;
        return 0;
    }

    public static void toggleDebug(boolean enable) {
        debugEnabled = enable;
    }

    /**
     * Only releases the ijk player's global state; the native base and transcoder inits are not
     * undone here.
     */
    public static void release() {
        IjkMediaPlayer.psglobal_release();
    }

    public static boolean isDebug() {
        return debugEnabled;
    }

    public static String getGroupId() {
        return groupId;
    }

    @VisibleForTesting
    static void setGroupId(String groupId) {
        PIiRoom.groupId = groupId;
    }

    public static int getNdSelect() {
        return ndSelect;
    }

    @Keep
    public static abstract class Config {

        /**
         * Returns a builder with all ten options pre-set, so callers override only what differs.
         * Video push and stop-on-pause are on, while viewer fallback and audio-manager disabling
         * are off. The push delay threshold is 1000 (its builder parameter is named ms), the push
         * and receive fail timeouts are 20 and 30 (parameters named s), and the three URL
         * parameter overrides are empty.
         */
        public static Builder builder() {
            return new RoomConfigImpl.RoomConfigBuilder()
                    .pushVideo(true)
                    .pushDelayThreshold(1000)
                    .pushFailTimeout(20)
                    .receiveFailTimeout(30)
                    .stopPlayOnPause(true)
                    .allowFallbackAsViewer(false)
                    .disableAudioManager(false)
                    .pushUrlParamsOverride("")
                    .linkUrlParamsOverride("")
                    .encUrlParamsOverride("");
        }

        public abstract boolean pushVideo();

        public abstract int pushDelayThreshold();

        public abstract int pushFailTimeout();

        public abstract int receiveFailTimeout();

        public abstract boolean stopPlayOnPause();

        public abstract boolean allowFallbackAsViewer();

        public abstract boolean disableAudioManager();

        public abstract String pushUrlParamsOverride();

        public abstract String linkUrlParamsOverride();

        public abstract String encUrlParamsOverride();

        @Keep
        public static abstract class Builder {
            public abstract Builder pushVideo(boolean pushVideo);

            public abstract Builder pushDelayThreshold(int ms);

            public abstract Builder pushFailTimeout(int s);

            public abstract Builder receiveFailTimeout(int s);

            public abstract Builder stopPlayOnPause(boolean stopPlayOnPause);

            public abstract Builder allowFallbackAsViewer(boolean allow);

            public abstract Builder disableAudioManager(boolean disableAudioManager);

            public abstract Builder pushUrlParamsOverride(String urlParams);

            public abstract Builder linkUrlParamsOverride(String urlParams);

            public abstract Builder encUrlParamsOverride(String urlParams);

            public abstract Config build();
        }
    }

    /**
     * PIiRoomPeer wraps the caller's implementation with ThreadedCallbacks.create and passes only
     * that wrapper on to RoomPeer.
     */
    @Keep
    public interface PeerCallback {
        void onUserWindowClicked(long roomId, View view, String userId);
        void onReceivePeerVideoSuccess(long roomId,String userId);
        void onReceivePeerAudioSuccess(long roomId,String userId);
        void onLeftAlliRoom();
        void onLeftiRoom(long roomId);
        void oniRoomDestroyed(long roomId);
        void onPeerLeft(long roomId, String peerId);
        void onError(int code, String description);
        void onAudioDeviceChanged(AppRTCAudioManager.AudioDevice device);
        void onAecStatusChanged(boolean isOpen);
        void onMessageOutput(long roomId, String receiverUid, String message);
        void onIAEvent(long roomId, String uid, String event);
    }

    @Keep
    public static abstract class LayoutConfig {

        /**
         * Unlike Config.builder, no option is pre-set before this builder is returned.
         */
        public static Builder builder() {
            return new LayoutConfigImpl.LayoutConfigBuilder();
        }
        public abstract Activity activity();

        public abstract ViewGroup rootLayout();

        public abstract List<UserWindow> initWindows();

        public abstract UserWindowUpdateListener userWindowUpdateListener();

        @Keep
        public static abstract class Builder {
            public abstract Builder activity(Activity activity);

            public abstract Builder rootLayout(ViewGroup rootLayout);

            public abstract Builder initWindows(List<UserWindow> initWindows);

            public abstract Builder userWindowUpdateListener(UserWindowUpdateListener listener);

            public abstract LayoutConfig build();
        }
    }
}
