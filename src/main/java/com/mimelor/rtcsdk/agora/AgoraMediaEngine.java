/*
 * Wraps an Agora RtcEngine as an iMediaEngine that shows one remote video over a local preview.
 * The constructor creates the engine, enables video and adds a local preview surface in
 * full-screen layout. It then calls toggleBlur, which turns isBlur from false to true, so the
 * local video starts hidden and muted. Engine callbacks notify the transaction and listener on the
 * callback thread and post view changes through runOnUiThread. The local container switches
 * between full screen and a 90x160dp inset at the bottom right when remote video is showing.
 * remoteStreamMuted links the mute callback to updateWindows.
 */
package com.mimelor.rtcsdk.agora;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mimelor.rtcsdk.PI.IPIEngineTransaction;
import com.mimelor.rtcsdk.iMediaEngine;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

public class AgoraMediaEngine implements iMediaEngine {
    public static final String SDK_TYPE = "agora";
    private IPIEngineTransaction mTransaction;
    private RtcEngine mRtcEngine;
    private ViewGroup mRemoteContainer;
    private ViewGroup mLocalContainer;
    private Activity mContext;
    private MediaEngineListener mListener;
    private String mAppId;
    private int mUid;
    private boolean isBlur = false;

    public AgoraMediaEngine(Activity context,
                            ViewGroup remoteContainer, ViewGroup localContainer,
                            String appId, int uid) {
        mContext = context;
        mRemoteContainer = remoteContainer;
        mLocalContainer = localContainer;
        mAppId = appId;
        mUid = uid;

        // The order matters: the engine must exist before the profile and the local canvas are
        // set. mRtcEventHandler is a field initializer, so it is already non-null when create
        // runs, even though it is declared further down.
        initializeAgoraEngine();
        setupVideoProfile();
        setupLocalVideo();
    }


    @Override
    public void init() {

    }

    @Override
    public void setListener(MediaEngineListener listener) {
        mListener = listener;
    }

    @Override
    public void joinRoom(long roomId, String key) {
        // The transaction is optional; every use of it checks for null first.
        if (mTransaction != null) {
            mTransaction.enterRoom();
        }
        // The channel name is the room id as a decimal string. The key argument is passed on as the
        // token, and uid 0 is sent.
        mRtcEngine.joinChannel(key, roomId + "", "", 0);
        mRtcEngine.muteLocalVideoStream(isBlur);
    }


    @Override
    public void leaveRoom() {
        // shutDown sets mRtcEngine to null, and this check makes a later leaveRoom do nothing.
        if (mRtcEngine != null) {
            if (mTransaction != null) {
                mTransaction.leaveRoom();
            }
            mRtcEngine.leaveChannel();
        }
    }


    @Override
    public void switchCamera() {
        mRtcEngine.switchCamera();
    }

    @Override
    public void toggleBlur() {
        // Blurred means the container and surface are GONE and the local stream is muted.
        // Unblurred reverses all three.
        if (isBlur) {
            isBlur = false;
            mLocalContainer.setVisibility(View.VISIBLE);
        } else {
            isBlur = true;
            mLocalContainer.setVisibility(View.GONE);
        }
        // Child 0 is the renderer surface added in setupLocalVideo. Its media-overlay z-order is
        // turned on only while it is visible.
        SurfaceView videoSurface = (SurfaceView) mLocalContainer.getChildAt(0);
        if (videoSurface != null) {
            videoSurface.setZOrderMediaOverlay(!isBlur);
            videoSurface.setVisibility(isBlur ? View.GONE : View.VISIBLE);
        }
        mRtcEngine.muteLocalVideoStream(isBlur);
    }

    @Override
    public boolean supportBeautify() {
        return true;
    }


    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void shutDown() {
        // The transaction is told first, then the channel is left and the static engine destroyed.
        // Nulling the field turns a second shutDown into a no-op.
        if (mRtcEngine != null) {
            if (mTransaction != null) {
                mTransaction.forceShutDown();
            }
            mRtcEngine.leaveChannel();
            RtcEngine.destroy();
            mRtcEngine = null;
        }
    }

    @Override
    public void updateWindows(Rect position) {
        // Runs only while remote video is not muted. It places the 90x160dp inset at the top-left
        // corner offset by the rect's left and top, and clears the bottom and right rules and
        // margins.
        if (!remoteStreamMuted) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLocalContainer.getLayoutParams();
            layoutParams.width = dip2px(mContext, 90);
            layoutParams.height = dip2px(mContext, 160);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            layoutParams.leftMargin = position.left;
            layoutParams.topMargin = position.top;
            layoutParams.rightMargin = 0;
            layoutParams.bottomMargin = 0;
            mLocalContainer.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void setTransaction(IPIEngineTransaction transaction) {
        mTransaction = transaction;
    }

    private void initializeAgoraEngine() {
        try {
            // Any failure to create the engine becomes a RuntimeException carrying the stack
            // trace, so the constructor throws.
            mRtcEngine = RtcEngine.create(mContext, mAppId, mRtcEventHandler);
        } catch (Exception e) {
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
    }

    private void setupVideoProfile() {
        mRtcEngine.enableVideo();
        mRtcEngine.setVideoProfile(30, false);
    }

    private void setupLocalVideo() {
        SurfaceView surface = RtcEngine.CreateRendererView(mContext);
        surface.setZOrderMediaOverlay(true);
        mLocalContainer.addView(surface);
        // Adaptive render mode, used here and for the remote canvas.
        mRtcEngine.setupLocalVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_ADAPTIVE, mUid));
        mRtcEngine.startPreview();
        // fullLocalContainer runs before toggleBlur, so the hidden preview is already full screen
        // when it is shown later.
        fullLocalContainer();
        toggleBlur();
    }


    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
            // The transaction is notified at once on the callback thread, while the view work
            // waits for the UI thread.
            if (mTransaction != null) {
                mTransaction.onVideo();
            }
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setupRemoteVideo(uid);
                }
            });
        }


        @Override
        public void onFirstRemoteAudioFrame(int uid, int elapsed) {
            if (mTransaction != null) {
                mTransaction.onAudio();
            }
        }

        @Override
        public void onUserOffline(final int uid, int reason) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Emptying the container lets the next first-frame event pass the child-count
                    // guard in setupRemoteVideo.
                    onRemoteUserLeft();
                }
            });
        }

        @Override
        public void onUserMuteVideo(final int uid, final boolean muted) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onRemoteUserVideoMuted(uid, muted);
                }
            });
        }


        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            // The transaction hears of success before the listener gets onConnected.
            if (mTransaction != null) {
                mTransaction.enterRoomSuccess();
            }
            if (mListener != null) {
                mListener.onConnected();
            }
        }

        @Override
        public void onError(int err) {
            if (mTransaction != null) {
                mTransaction.onError(err);
            }
            if (mListener != null) {
                mListener.onDisconnected();
            }
        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            if (mTransaction != null) {
                mTransaction.onLeaveRoom();
            }
            if (mListener != null) {
                mListener.onDisconnected();
            }
        }

        @Override
        public void onConnectionLost() {
            if (mListener != null) {
                mListener.onDisconnected();
            }
        }

        @Override
        public void onConnectionInterrupted() {
            if (mListener != null) {
                mListener.onDisconnected();
            }
        }

        @Override
        public void onConnectionBanned() {
            if (mListener != null) {
                mListener.onDisconnected();
            }
        }
    };


    /**
     * Set on the UI thread by onRemoteUserVideoMuted and read by updateWindows; it is false until
     * the first mute event.
     */
    private boolean remoteStreamMuted;


    private void setupRemoteVideo(int uid) {
        // Only one remote view is kept. Later first-frame events, even from another uid, are
        // ignored until onRemoteUserLeft empties the container.
        if (mRemoteContainer.getChildCount() >= 1) {
            return;
        }
        // The local preview shrinks to the inset before the remote surface fills the remote
        // container.
        resetLocalContainer();
        SurfaceView surface = RtcEngine.CreateRendererView(mContext);
        mRemoteContainer.addView(surface);
        mRtcEngine.setupRemoteVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_ADAPTIVE, uid));
        // The uid tag lets onRemoteUserVideoMuted match mute events to this view.
        surface.setTag(uid);
    }

    private void onRemoteUserLeft() {
        mRemoteContainer.removeAllViews();
    }

    private void onRemoteUserVideoMuted(int uid, boolean muted) {
        // The flag is stored even when no remote view exists yet, so updateWindows obeys it at
        // once.
        remoteStreamMuted = muted;
        if (mRemoteContainer.getChildCount() < 1) {
            return;
        }
        SurfaceView surfaceView = (SurfaceView) mRemoteContainer.getChildAt(0);

        Object tag = surfaceView.getTag();
        // The tag is unboxed and compared with the uid, so mute events for any other uid change
        // nothing but the flag.
        if (tag != null && (Integer) tag == uid) {
            surfaceView.setVisibility(muted ? View.GONE : View.VISIBLE);
            if (muted) {
                // Muted remote video gives the local preview the full screen; unmuted returns it
                // to the inset.
                fullLocalContainer();
            } else {
                resetLocalContainer();
            }
        }
    }


    private void fullLocalContainer() {
        // Match-parent size with no margins. The bottom and right rules have no visible effect
        // while it fills the parent.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLocalContainer.getLayoutParams();
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = 0;
        layoutParams.rightMargin = 0;
        layoutParams.bottomMargin = 0;
        mLocalContainer.setLayoutParams(layoutParams);
    }

    private void resetLocalContainer() {
        // 90x160dp, anchored bottom-right with a 16dp right margin and a 115dp bottom margin.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLocalContainer.getLayoutParams();
        layoutParams.width = dip2px(mContext, 90);
        layoutParams.height = dip2px(mContext, 160);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = 0;
        layoutParams.rightMargin = dip2px(mContext, 16);
        layoutParams.bottomMargin = dip2px(mContext, 115);
        mLocalContainer.setLayoutParams(layoutParams);
    }


    /**
     * Converts dp to pixels and rounds to the nearest pixel for positive values. With density 3.0,
     * 90dp gives 270 + 0.5 = 270.5, truncated to 270. With density 2.75, 115dp gives 316.25 + 0.5
     * = 316.75, truncated to 316.
     */
    private static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
