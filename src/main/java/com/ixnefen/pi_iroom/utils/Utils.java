/*
 * Static helpers for the room layer: an optional debug overlay, string checks, device capability
 * checks that debug mode bypasses, and delay parsing for push URLs. On the delay path,
 * splitDelayParams runs on each push target and rewrites the target's URL without its livedelay
 * and linkdelay parameters. It returns those values, and applyDelays forwards them to
 * RoomManager.setTargetDelays.
 */
package com.ixnefen.pi_iroom.utils;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixnefen.libp31.PSLog;
import com.ixnefen.libp31.utils.DeviceUtil;
import com.ixnefen.pi_iroom.PIiRoom;
import com.ixnefen.pi_iroom.core.PushTarget;
import com.ixnefen.pi_iroom.core.RoomManager;
import com.ixnefen.pi_iroom.core.RoomServer;

import java.util.List;

public final class Utils {

    private Utils() {
    }

    public static TextView initDebugView(ViewGroup vgContainer) {
        // Stays null outside debug mode, so callers must handle a null view.
        TextView debugView = null;
        if (PIiRoom.isDebug()) {
            debugView = new TextView(vgContainer.getContext());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            layoutParams.gravity = Gravity.RIGHT;
            layoutParams.topMargin = 180;
            layoutParams.rightMargin = 50;
            // Inserted at child index 1, which needs at least one existing child in the container
            // or addView throws IndexOutOfBoundsException. The margins are raw pixels.
            vgContainer.addView(debugView, 1, layoutParams);
            debugView.setTextColor(Color.BLACK);
            debugView.setBackgroundColor(Color.WHITE);
            debugView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }
        return debugView;
    }

    /**
     * Null and empty strings both count as empty, and with no arguments the result is false.
     */
    public static boolean isAnyEmpty(String... ids) {
        boolean empty = false;
        for (String id : ids) {
            if (TextUtils.isEmpty(id)) {
                empty = true;
                break;
            }
        }
        return empty;
    }

    public static boolean checkGroupChatCapability(String tag, Context context, PIiRoom.Config config, PIiRoom.PeerCallback peerCallback) {
        boolean supportAudioGroupChat = supportAudioGroupChat(context);
        boolean supportGroupChat = supportGroupChat(context);
        // Pushing video requires full group chat support, while audio-only pushing needs only
        // audio group chat support.
        boolean deviceBasicFuncOk = (config.pushVideo() && supportGroupChat) || (!config.pushVideo() && supportAudioGroupChat);
        if (!deviceBasicFuncOk) {
            PSLog.e("iRoom-Util", tag + ": device not supportGroupChat " + DeviceUtil.getDeviceId(true) + ", early return");
            // A failure is reported to the peer callback with an empty message and is also
            // returned as false.
            peerCallback.onError(PIiRoom.ERR_FEATURE_GROUP_CHAT, "");
        }
        return deviceBasicFuncOk;
    }

    public static boolean supportGroupChat(Context context) {
        // Preliminary requirements
        return supportPushStream(context) &&
                (PIiRoom.isDebug() || DeviceUtil.supportGroupChat(context));
    }

    public static boolean supportPushStream(Context context) {
        return PIiRoom.isDebug() || DeviceUtil.supportPushStream(context);
    }

    public static boolean supportAudioGroupChat(Context context) {
        return supportAudioPushStream(context) &&
                (PIiRoom.isDebug() || DeviceUtil.supportAudioGroupChat(context));
    }

    public static boolean supportAudioPushStream(Context context) {
        return PIiRoom.isDebug() || DeviceUtil.supportAudioPushStream(context);
    }

    public static String assureNonNull(String str) {
        return str == null ? "" : str;
    }

    public static void processPdpPushUrl(List<PushTarget> pushTargets, RoomManager mRoomManager) {
        String linkDelay = "";
        String liveDelay = "";
        // Each target's URL is stripped, but the delays kept are those of the last target, even
        // when it has none. For example, a target with 300/100 followed by one with no delays
        // leaves both values empty, so nothing is applied.
        for (PushTarget pushTarget : pushTargets) {
            Pair<String, String> pair = Utils.splitDelayParams(pushTarget);
            linkDelay = pair.first;
            liveDelay = pair.second;
        }
        Utils.applyDelays(mRoomManager, linkDelay, liveDelay);
    }

    public static void processPushUrl(List<RoomServer.JoinRoomResult> joinRoomResults, RoomManager mRoomManager) {
        String linkDelay = "";
        String liveDelay = "";
        // Works like the loop above over every push target of every join result, and only the last
        // target's values reach applyDelays.
        for (RoomServer.JoinRoomResult joinResult : joinRoomResults) {
            List<PushTarget> pushTargets = joinResult.getPush_targets();
            for (PushTarget pushTarget : pushTargets) {
                Pair<String, String> pair = Utils.splitDelayParams(pushTarget);
                linkDelay = pair.first;
                liveDelay = pair.second;
            }
        }
        Utils.applyDelays(mRoomManager, linkDelay, liveDelay);
    }

    private static Pair<String, String> splitDelayParams(PushTarget pushTarget) {
        String linkDelay = "";
        String liveDelay = "";
        String url = pushTarget.getUrl();
        if (!TextUtils.isEmpty(url)) {
            // This is one past the '?', or 0 when the URL has none, in which case the whole URL is
            // scanned as parameters.
            int idx2Params = url.indexOf("?") + 1;
            String uri = url.substring(0, idx2Params);
            StringBuilder sb = new StringBuilder(uri);
            String[] params = url.substring(idx2Params).split("&");
            for (String p: params) {
                // Matched by prefix, with the value taken as everything after the first '='. The
                // parameter is then left out of the rebuilt URL.
                if (p.startsWith("livedelay")) {
                    liveDelay = p.substring(p.indexOf("=") + 1);
                    continue;
                }
                if (p.startsWith("linkdelay")) {
                    linkDelay = p.substring(p.indexOf("=") + 1);
                    continue;
                }
                // Every other parameter is kept, each followed by '&'.
                sb.append(p).append("&");
            }
            String str = sb.toString();
            pushTarget.setUrl(str.substring(0, str.length() - 1));
        }
        return Pair.create(linkDelay, liveDelay);
    }

    private static void applyDelays(RoomManager roomManager, String linkDelay, String liveDelay) {
        // Both values must be present. A value that is not an integer is printed, and no delay is
        // set.
        if (!TextUtils.isEmpty(linkDelay) && !TextUtils.isEmpty(liveDelay)) {
            try {
                roomManager.setTargetDelays(Integer.parseInt(linkDelay), Integer.parseInt(liveDelay));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

}
