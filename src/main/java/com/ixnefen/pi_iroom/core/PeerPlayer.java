/*
 * Creates one IjkVideoView for a single play target and keeps it, hidden, in a window taken from
 * the window manager until playback starts. The constructor sets up the view in encrypted or link
 * mode from the target's data and demux slot. Start, stop and restart always run on the main
 * thread, posting to the activity's UI thread when called from elsewhere. Other operations lock on
 * the instance and do nothing once stopPlay has cleared the player. Player callbacks report first
 * video and audio rendering and events to the listener, and mark completion so callers can poll
 * isCompleted and call restartPlayer.
 */
package com.ixnefen.pi_iroom.core;

import android.app.Activity;
import android.os.Looper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import com.ixnefen.libp31.PSLog;
import com.ixnefen.pi_iroom.utils.Labels;
import com.ixnefen.pi_iroom.utils.Utils;
import com.ixnefen.pi_iroom.window.UserWindow;
import com.ixnefen.pi_iroom.window.UserWindowHelper;
import com.ixnefen.pi_iroom.window.UserWindowManager;
import com.ixnefen.pi_iroom.window.WindowContainer;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

import www.powersmarttv.com.ijkvideoview.IjkVideoView;

/**
 * Takes care of playback of a peer within the multi user room.
 *
 */
class PeerPlayer implements IjkVideoView.IjkVideoViewListener {
    private static final String TAG = "PeerPlayer";
    private static final int MODE_UNSET = 0;
    private static final int MODE_ENCRYPTED = 1;

    private final WindowContainer container;
    private final PlayTarget target;
    private final Activity activity;
    private final UserWindowManager windowManager;
    private final Listener listener;

    /**
     * Set to null by doStopPlay, after which the null-checking methods become no-ops; volatile so
     * the cleared value is seen across threads.
     */
    private volatile IjkVideoView player;
    private volatile boolean encrypted;
    private boolean renderingStarted;
    private boolean audioRenderingStarted;
    private volatile boolean completed;

    PeerPlayer(
            long pusherId,
            PlayTarget target,
            boolean encrypted,
            Activity activity,
            WindowContainer container,
            Listener listener,
            UserWindowManager windowManager) {
        renderingStarted = false;
        audioRenderingStarted = false;
        this.target = target;
        this.encrypted = encrypted;
        this.activity = activity;
        this.container = container;
        this.listener = listener;
        this.windowManager = windowManager;
        UserWindowHelper.bindContainer(this.container);
        PSLog.s(
                TAG,
                "new PeerPlayer "
                        + Labels.roleLabel(encrypted)
                        + " "
                        + target);
        // The global info is registered from the target's encrypted URL and encrypted data before
        // the view exists, whichever role this instance starts in.
        IjkMediaPlayer.psglobal_pzbcinfo(
                this.target.getEnc_url(),
                Utils.assureNonNull(this.target.getEnc_pzb_data()));
        player = new IjkVideoView(this.activity);
        // Encrypted mode is given an empty string, while the other mode (2, the same value
        // currentMode returns) is given the target's link data, null-guarded by assureNonNull.
        if (this.encrypted) {
            player.psInitMode(MODE_ENCRYPTED, "");
        } else {
            player.psInitMode(
                    2,
                    Utils.assureNonNull(this.target.getLink_pzb_data()));
        }
        PSLog.s(TAG, "setPsdemux " + this.target.getSlot() + " " + pusherId);
        player.setPsdemux(this.target.getSlot(), pusherId);

        // now adding the window
        UserWindow win =
                this.windowManager.acquireWindow(this.target.getFrom_uid(), false);
        FrameLayout.LayoutParams lp =
                new FrameLayout.LayoutParams(win.getWidth(), win.getHeight());
        lp.topMargin = win.getTop();
        lp.leftMargin = win.getLeft();

        this.container.addView(player);
        player.setLayoutParams(lp);
        // The window is kept as the view's tag, and the view is hidden until doStartPlay makes it
        // visible.
        player.setTag(win);
        this.windowManager.bindWindow(win);

        player.setParams(1, true);
        player.setVideoPath(urlFor(this.encrypted));
        player.addIjkVideoViewListener(this);
        player.setVisibility(View.INVISIBLE);
    }

    /**
     * The flag is updated before currentMode is read, so the mode and the URL passed to setPSMode
     * both match the new role; asking for the current role only logs.
     */
    synchronized void changeRole(boolean encrypted) {
        PSLog.s(TAG, "changeRole " + Labels.roleLabel(encrypted) + " " + urlFor(encrypted));
        if (encrypted == this.encrypted) {
            PSLog.s(TAG, "changeRole for the same role");
        } else {
            this.encrypted = encrypted;
            player.setPSMode(currentMode(), urlFor(encrypted));
        }
    }

    void startPlay() {
        PSLog.s(TAG, "startPlay");
        if (Looper.myLooper() == Looper.getMainLooper()) {
            doStartPlay();
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doStartPlay();
                }
            });
        }
    }

    /**
     * Returns true only when a player exists and record returns 0, so it is false after stopPlay;
     * stopRecord makes the same call with 0 in place of 1.
     */
    synchronized boolean startRecord(String recordPath) {
        return player != null && player.record(1, recordPath, 0, 0, 0) == 0;
    }

    synchronized void stopRecord() {
        if (player != null) {
            player.record(0, "", 0, 0, 0);
        }
    }

    /**
     * Same as startRecord, but also passes a start offset in milliseconds and a duration in
     * seconds.
     */
    synchronized boolean startRecordAt(
            String recordPath, long startOffsetMS, int durationSeconds) {
        return player != null
                && player.record(1, recordPath, 0, startOffsetMS, durationSeconds) == 0;
    }

    @UiThread
    private synchronized void doStartPlay() {
        PSLog.s(TAG, "doStartPlay");
        player.setVisibility(View.VISIBLE);
        player.start();
    }

    void stopPlay() {
        PSLog.s(TAG, "stopPlay");
        if (Looper.myLooper() == Looper.getMainLooper()) {
            doStopPlay();
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doStopPlay();
                }
            });
        }
    }

    @UiThread
    private synchronized void doStopPlay() {
        PSLog.s(TAG, "doStopPlay " + target);
        // The container is rebound and the window is looked up by sender uid. The view is removed
        // and its window released only when the view's parent is this container, and the player is
        // cleared in either case.
        if (player != null) {
            player.stopPlayback();
            UserWindowHelper.bindContainer(container);
            UserWindow win = windowManager.findWindow(target.getFrom_uid());
            if (player.getParent().equals(container)) {
                container.removeView(player);
                windowManager.releaseWindow(win);
            }
            player = null;
        }
    }

    synchronized void resumePlayback() {
        if (player != null) {
            player.setBackground(0);
            player.start();
        }
    }

    /**
     * Any recording is stopped before the player is paused.
     */
    synchronized void pausePlayback() {
        if (player != null) {
            stopRecord();
            player.setBackground(1);
            player.pause();
        }
    }

    synchronized void reconnect(int psdemux) {
        if (player != null) {
            player.psReconnect(psdemux);
        }
    }

    synchronized IjkVideoView getPlayer() {
        return player;
    }

    synchronized boolean isCompleted() {
        return completed;
    }

    /**
     * The completed flag is cleared right away, before the restart itself, which may be posted to
     * the UI thread.
     */
    synchronized void restartPlayer() {
        completed = false;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            doRestartPlayer();
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doRestartPlayer();
                }
            });
        }
    }

    @UiThread
    private synchronized void doRestartPlayer() {
        PSLog.s(TAG, "restart player " + urlFor(encrypted));
        player.suspend();
        player.resume();
    }

    /**
     * Returns -1 when there is no player.
     */
    synchronized long getExtraTs() {
        return player == null ? -1 : player.getExtraTs();
    }

    @Override
    public synchronized void onRenderingStart() {
        // The flag makes the listener hear about video rendering at most once per instance,
        // however often the player reports it.
        if (!renderingStarted) {
            renderingStarted = true;
            listener.onRendering(target);
        }
    }

    @Override
    public void onIAEvent(String event) {
        listener.onEvent(target, event);
    }

    @Override
    public void onBitRateChanged(String changedBitRate) {
    }

    @Override
    public void onRecordEnd(int errCode) {
    }

    @Override
    public synchronized void onAudioRenderingStart() {
        if (!audioRenderingStarted) {
            audioRenderingStarted = true;
            listener.onAudioRendering(target);
        }
    }

    @Override
    public synchronized void onIjkplayerCompleted() {
        PSLog.e(TAG, "onIjkplayerCompleted " + urlFor(encrypted));
        // Only sets the flag; restarting is left to callers that see isCompleted return true.
        completed = true;
    }

    @Override
    public void onBufferingUpdate(int percent) {
    }

    @Override
    public void onBufferingStart() {
    }

    @Override
    public void onBufferingEnd() {
    }

    /**
     * Chooses the encrypted URL or the link URL for the given role; changeRole uses it for the
     * role being switched to.
     */
    private String urlFor(boolean encrypted) {
        return encrypted ? target.getEnc_url() : target.getLink_url();
    }

    private int currentMode() {
        return encrypted ? MODE_ENCRYPTED : 2;
    }

    interface Listener {
        void onAudioRendering(PlayTarget target);

        void onRendering(PlayTarget target);

        void onEvent(PlayTarget target, String event);
    }
}
