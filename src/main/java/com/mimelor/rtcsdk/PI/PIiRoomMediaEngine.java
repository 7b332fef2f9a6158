/*
 * Adapts a room peer from the room library to the app's iMediaEngine interface, covering capture,
 * streaming, window layout and signaling. The static initialize call stores group, port and
 * encoder settings in static fields that instances read later, so it must run before init and
 * postLog. init builds the peer and its configs. joinRoom then opens the room and a signaling
 * client; that client carries the peer's outgoing messages over HTTP and feeds incoming ones back
 * through onMessageInput. A roomState value (0 init, 1 connecting, 2 connected, 3 disconnecting, 4
 * disconnected) decides what joinRoom, leaveRoom and destroy do, and onLeftAlliRoom closes each
 * session.
 */
package com.mimelor.rtcsdk.PI;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.mimelor.rtcsdk.PI.preprocessor.LLPreviewConsumerFactory;
import com.mimelor.rtcsdk.iMediaEngine;
import com.mimelor.sdk.config.LogUtils;
import com.google.gson.JsonObject;
import com.ixnefen.libp31.Transcoder;
import com.ixnefen.libp31.TranscoderCallbacks;
import com.ixnefen.libp31.TranscoderConfigV2;
import com.ixnefen.libp31.utils.DeviceUtil;
import com.ixnefen.pi_iroom.Callback;
import com.ixnefen.pi_iroom.PIiRoom;
import com.ixnefen.pi_iroom.PIiRoomPeer;
import com.ixnefen.pi_iroom.apprtc.AppRTCAudioManager;
import com.ixnefen.pi_iroom.window.UserWindow;
import com.ixnefen.pi_iroom.window.UserWindowUpdateListener;
import com.ixnefen.psloglib.PSLogManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PIiRoomMediaEngine implements iMediaEngine,
        PIiRoom.PeerCallback,
        TranscoderCallbacks.PreviewCallback,
        UserWindowUpdateListener,
        TranscoderCallbacks.StatusCallback {

    private Activity mContext;
    private ViewGroup mRootLayout;
    private PIiRoomPeer roomPeer;
    private String uid;
    private iMediaEngine.MediaEngineListener listener;

    private long roomId;
    /**
     * Toggled by switchCamera; init reads it as the capture's default camera.
     */
    private int mCameraFace = Transcoder.CAMERA_FACE_FRONT;

    /**
     * Fixed capture size; the streamed output size comes from the static settings instead.
     */
    private int mPreViewWidth = 640;
    private int mPreViewHeight = 480;

    /**
     * Shared by all instances and zero until initialize sets them; init copies them into the
     * transcoder and room configs.
     */
    private static int mOutputWidth;
    private static int mOutputHeight;
    private static int mBitrate;
    private static int mFps;
    private static int mMinBrPercent;
    private static int mMaxBrPercent;
    private static int mMinFps;
    private static int mMaxDelayThreshold;
    private static int mTimeout;
    private static String mSendUrl;

    private IPIEngineTransaction mTransaction;

    private ShutDownCallback mShutDownCallback;

    /**
     * Slot 0 holds the uid from the last added window and slot 1 the local uid; resetWindows puts
     * them in the main and small window.
     */
    private String[] userIds = new String[2];
    /**
     * Passed to both uploadLogs and deleteLogs, so logs are deleted under the same id they were
     * uploaded with.
     */
    private static final String coopid = "080P31001";

    private static String mGroupId;
    private static int mNdSelect;
    private static int mRsPort;
    private static int mPisPort;
    private static int mLogPort;
    /**
     * Null until initialize creates it; postLog depends on that.
     */
    private static PSLogManager mLogManager = null;

    public interface ShutDownCallback{
        void onDestroy();
    }

    public PIiRoomMediaEngine(Activity context, ViewGroup root, String uid, ShutDownCallback shutDownCallback) {
        LogUtils.i("PIiRoomMediaEngine", "new instance");

        this.mContext = context;
        this.mRootLayout = root;
        this.uid = uid;
        this.mShutDownCallback = shutDownCallback;
    }

    /**
     * Moves 0→1 in joinRoom, 1→2 on the first onMessageOutput, 2→3 in leaveRoom, 0→3 in destroy
     * and to 4 in onLeftAlliRoom. onError for ERR_RS_JOIN and onFatalError put it back to 0, and
     * joinRoom only proceeds from 0.
     */
    private int roomState = 0;// 0:init, 1:connecting, 2:connected,3:disconnecting, 4 disconnected

    public static void initialize(Context context,
                                  String groupid,
                                  int nd_select,
                                  int rs_port,
                                  int pis_port,
                                  int log_port,
                                  int OUTPUT_WIDTH,
                                  int OUTPUT_HEIGHT,
                                  int OUTPUT_BITRATE_BITS_PER_SEC,
                                  int FPS,
                                  int OUTPUT_BIT_RATE_MIN_PERCENT,
                                  int OUTPUT_BIT_RATE_MAX_PERCENT,
                                  int OUTPUT_FPS_MIN_PERCENT,
                                  int MAX_DELAY_THRESHOLD,
                                  int Timeout,
                                  String sendUrl) {
        PIiRoom.initialize(context,groupid, nd_select, rs_port, pis_port);
        mSendUrl = sendUrl;
        mGroupId = groupid;
        mNdSelect = nd_select;
        mRsPort = rs_port;
        mPisPort = pis_port;
        mLogPort = log_port;
        mOutputWidth = OUTPUT_WIDTH;
        mOutputHeight = OUTPUT_HEIGHT;
        mBitrate = OUTPUT_BITRATE_BITS_PER_SEC;
        mFps = FPS;
        mMinBrPercent = OUTPUT_BIT_RATE_MIN_PERCENT;
        mMaxBrPercent = OUTPUT_BIT_RATE_MAX_PERCENT;
        mMinFps = OUTPUT_FPS_MIN_PERCENT;
        mMaxDelayThreshold = MAX_DELAY_THRESHOLD;
        mTimeout = Timeout;
        // Logs live under the external storage root; after a successful upload (errorCode 0) they
        // are deleted, while a failed upload keeps them for a later postLog.
        mLogManager = new PSLogManager(Environment.getExternalStorageDirectory().getPath(),new PSLogManager.LogManagerCallback() {

            @Override
            public void onUploadResult(int errorCode){
                LogUtils.i("PIiRoommediaEngine", "log upload result:"+errorCode);
                if (errorCode == 0) {
                    mLogManager.deleteLogs(coopid);
                }
            }

            @Override
            public void onCleanResult(int errorCode){
            }

        });
    }

    /**
     * Requires a prior initialize. The cube id joins the group id and uid with a dash, so group g1
     * and uid u7 give g1-u7.
     */
    public static void postLog(String uid) {
        LogUtils.i("PIiRoommediaEngine", "log upload");
        String device = "Android-" + Build.MODEL;
        String cube_id = mGroupId+"-"+uid;
        mLogManager.uploadLogs(coopid, device, cube_id, mNdSelect, mLogPort);
    }

    public IPIEngineTransaction getTransaction() {
        return mTransaction;
    }

    @Override
    public void setTransaction(IPIEngineTransaction transaction) {
        this.mTransaction = transaction;
    }

    @Override
    public void init() {
        // roomPeer exists only from here on, so every method that uses it needs init first.
        roomPeer = new PIiRoomPeer(mContext, uid, PIiRoom.ROLE_NORMAL, this);
        // The timeout is divided by 1000 with integer division: 15000 gives 15, and any value
        // under 1000 gives 0.
        PIiRoom.Config roomConfig = PIiRoom.Config.builder()
                .pushVideo(true)
                .pushDelayThreshold(mMaxDelayThreshold)
                .pushFailTimeout(mTimeout/1000)
                .receiveFailTimeout(mTimeout/1000)
                .stopPlayOnPause(false)
                .allowFallbackAsViewer(false)
                .disableAudioManager(false)
                .build();
        PIiRoom.LayoutConfig layoutConfig = PIiRoom.LayoutConfig.builder()
                .activity(mContext)
                .rootLayout(mRootLayout)
                .initWindows(getWindows(mContext))
                .userWindowUpdateListener(this)
                .build();

        int audioSampleRate = 48000;
        int audioEncodeBitrate = 48000;
        TranscoderConfigV2.SourceFormat mSourceFormat = TranscoderConfigV2.SourceFormat.builder()
                .orientation(mContext.getRequestedOrientation())
                // 设置默认的采集摄像头
                .defaultCamera(mCameraFace)
                // 采集宽
                .previewWidth(mPreViewWidth)
                // 采集高
                .previewHeight(mPreViewHeight)
                //采集帧率
                .fps(mFps)
                // 采集帧率最小限制百分比
                .fpsMinPercent(mMinFps)
                .iFrameInterval(2) // 关键帧间隔帧数
                .audioSampleRate(audioSampleRate) // 音频采样率
                .audioChannelNum(1) // 音频声道数
                .audioElementSize(2) // 音频采样大小
                .build();

        // A single sink that streams at the output size and bitrate from initialize, bounded by
        // the min and max percentages.
        List<TranscoderConfigV2.SinkFormat> sinkFormats = Collections.singletonList(
                TranscoderConfigV2.SinkFormat.builder()
                        // 设置类型为转推
                        .type(TranscoderConfigV2.SINK_TYPE_STREAMING)
                        // 设置转推的宽
                        .outputWidth(mOutputWidth)
                        // 设置转推的高
                        .outputHeight(mOutputHeight)
                        // 设置码率
                        .bitRate(mBitrate)
                        // 设置最大码率限制
                        .bitRateMaxPercent(mMaxBrPercent)
                        // 设置最小码率限制
                        .bitRateMinPercent(mMinBrPercent)
                        // 设置最大视频转推延时
                        .maxDelayThreshold(mMaxDelayThreshold)
                        // 设置音频输出编码格式
                        .audioEncoderType(11)
                        // 设置音频输出编码码率
                        .audioEncodeBitrate(audioEncodeBitrate)
                        .build()
        );

        TranscoderConfigV2 transcoderConfig = TranscoderConfigV2.builder()
                // 设置模式，一般设置为1
                .mode(Transcoder.MODE_NORMAL)
                // 设置采集配置
                .sourceFormat(mSourceFormat)
                // 设置转推配置
                .sinkFormats(sinkFormats)
                .build();

        // Default small window, 90x160 dp, placed 16 dp from the right edge and 115 dp above the
        // bottom. At density 2 on a 1080x1920 screen this gives width 180, height 320, top
        // 1920-320-230 = 1370, bottom 1690, left 1080-180-32 = 868 and right 1048. resetWindows
        // uses it until updateWindows replaces it.
        mSmallWindowRect = new Rect();
        int width = dip2px(mContext, 90);
        int height = dip2px(mContext, 160);
        mSmallWindowRect.top = mContext.getResources().getDisplayMetrics().heightPixels - height
                - dip2px(mContext, 100 + 15);
        mSmallWindowRect.bottom = mSmallWindowRect.top + height;
        mSmallWindowRect.left = mContext.getResources().getDisplayMetrics().widthPixels - width
                - dip2px(mContext, 16);
        mSmallWindowRect.right = mSmallWindowRect.left + width;

        // The preview processor factory is created only on devices that support beautify; every
        // later use of mProcessorFactory checks supportBeautify() the same way, since otherwise it
        // stays null.
        if (supportBeautify()) {
            mProcessorFactory = new LLPreviewConsumerFactory(mContext);
            roomPeer.configure(roomConfig, layoutConfig, transcoderConfig, this, mProcessorFactory);
        }
        else {
            roomPeer.configure(roomConfig, layoutConfig, transcoderConfig, this);
        }

        // The status callbacks below are registered only when the peer produced a transcoder.
        if (roomPeer.getTranscoder() != null) {
            roomPeer.getTranscoder().addStatusCallback(this);
        }
        // Posts this uid, group and device to the membership-clean endpoint; both the response and
        // any failure are ignored.
        clearDirtyData();
    }

    private void clearDirtyData() {
        JsonObject json = new JsonObject();
        json.addProperty("group_id", mGroupId);
        json.addProperty("device", "Android-" + Build.MODEL);
        json.addProperty("client_sdk_version", "1.7.6.1");
        json.addProperty("uid", uid);
        String group_data = json.toString();
        roomPeer.postRoomServer("/rooms/memberships/clean/", group_data, new Callback<String>() {
            @Override
            public void onResponse(String response) {
            }

            @Override
            public void onFailure(Throwable t) {
            }
        });
    }

    /**
     * Sets a pending onDestroy through destroy(true), unlike onError, which calls destroy(false).
     */
    @Override
    public void shutDown() {
        destroy(true);
    }

    @Override
    public boolean supportBeautify() {
        return DeviceUtil.supportBeautify(mContext);
    }

    /**
     * mIsCallback is sticky: a true argument sets it, and a false one keeps any earlier request.
     * From 0 it force-shuts the peer and signaling and jumps to 3; from 1 or 2 it goes through
     * leaveRoom. In 3, or with no request pending, it does nothing here and onLeftAlliRoom
     * delivers any pending onDestroy. In 4 with a request pending, it calls onDestroy at once and
     * clears the flag.
     */
    private synchronized void destroy(boolean isCallback) {
        LogUtils.i("PIiRoomMediaEngine", "destory:"+isCallback+" cur:" + roomState);
        mIsCallback = isCallback ? true:mIsCallback;
        if (roomState == 0) {
            if(mTransaction != null){
                mTransaction.forceShutDown();
            }
            roomPeer.forceShutdown();
            if (mSignalingClient != null) {
                mSignalingClient.disconnect();
                mSignalingClient = null;
            }
            roomState = 3;
        } else if (roomState == 1 || roomState == 2) {
            // In state 1 this only marks mIsLeave; the actual leave happens once onMessageOutput
            // reaches state 2.
            leaveRoom();
        } else if(roomState == 3 || !mIsCallback){
        } else {
            mShutDownCallback.onDestroy();
            mIsCallback = false;
        }
    }

    @Override
    public void setListener(iMediaEngine.MediaEngineListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized void joinRoom(long roomId, String token) {
        LogUtils.i("PIiRoomMediaEngine", "joinRoom:"+roomId);
        if(roomState == 0) {
            this.roomId = roomId;
            mSignalingClient = new FSSignalingClient(uid, this, mSendUrl);
            mSignalingClient.connect();
            roomState = 1;
            // Clears any leave request left from an earlier session before connecting.
            mIsLeave = false;
            if (mTransaction != null) {
                mTransaction.enterRoom();
            }
            roomPeer.joiniRoom(roomId);
        }
        else {
            if(listener != null){
                listener.onDisconnected();
            }
        }
    }

    /**
     * Set when leaveRoom arrives while still connecting, so that onMessageOutput can leave once
     * connected.
     */
    private boolean mIsLeave;
    /**
     * Pending request to call onDestroy, delivered either by destroy in state 4 or by
     * onLeftAlliRoom.
     */
    private boolean mIsCallback;
    private boolean mIsInit;

    @Override
    public synchronized void leaveRoom() {
        LogUtils.i("PIiRoomMediaEngine", "leaveRoom");
        if(roomState == 1){
            mIsLeave = true;
        }
        if (roomState == 2) {

            // Set to 3 before leaving so that onLeftAlliRoom sees a requested leave and skips
            // onDisconnected.
            roomState = 3;
            if(mTransaction != null) {
                mTransaction.leaveRoom();
            }
            roomPeer.leaveiRoom(roomId);
            if (mSignalingClient != null) {
                mSignalingClient.disconnect();
                mSignalingClient = null;
            }
        }
    }

    @Override
    public void switchCamera() {
        // Alternates between the front and back camera, starting from the front camera passed as
        // defaultCamera.
        mCameraFace = mCameraFace == Transcoder.CAMERA_FACE_FRONT ? Transcoder.CAMERA_FACE_BACK : Transcoder.CAMERA_FACE_FRONT;
        roomPeer.switchCamera(mCameraFace);
    }

    @Override
    public void toggleBlur() {
        if (supportBeautify()) {
            mProcessorFactory.toggleBlur();
        }
    }

    /**
     * listener.onConnected is tied to receiving peer video, not to joining; peer audio alone never
     * reports it.
     */
    @Override
    public void onReceivePeerVideoSuccess(long roomId, String uid) {
        LogUtils.i("PIiRoomMediaEngine", "onReceivePeerVideoSuccess:"+roomId+" s:"+uid);
        if(mTransaction != null) {
            mTransaction.onVideo();
        }
        if(listener != null) {
            listener.onConnected();
        }
    }

    @Override
    public void onReceivePeerAudioSuccess(long roomId, String uid) {
        LogUtils.i("PIiRoomMediaEngine", "onReceivePeerAudioSuccess:"+roomId+" s:"+uid);
        if(mTransaction != null) {
            mTransaction.onAudio();
        }
    }

    @Override
    public void onIAEvent(long roomId, String uid, String message) {
        LogUtils.i("PIiRoomMediaEngine", "onIAEvent:"+roomId+" s:"+uid+ "s1:"+message);

    }

    @Override
    public void onPeerLeft(long roomId, String uid) {
        LogUtils.i("PIiRoomMediaEngine", "onIAEvent:"+roomId+" s:"+uid);
    }

    @Override
    public void onLeftiRoom(long roomId) {
        LogUtils.i("PIiRoomMediaEngine", "onLeftiRoom:"+roomId);
    }

    @Override
    public synchronized void onLeftAlliRoom() {
        LogUtils.i("PIiRoomMediaEngine", "onLeftAlliRoom");

        if(mTransaction != null){
            mTransaction.onLeaveRoom();
        }

        int cur_state = roomState ;
        roomState = 4;

        if(mIsCallback) {
            mShutDownCallback.onDestroy();
            mIsCallback = false;
        }
        if (supportBeautify()) {
            mProcessorFactory.destroy();
        }
        if(cur_state != 3) {
            if (listener != null) {
                listener.onDisconnected();
            }
        }
    }

    @Override
    public void onUserWindowClicked(long roomId, View view, String uid) {
        LogUtils.i("PIiRoomMediaEngine", "onUserWindowClicked:"+roomId+" s:"+uid);

    }

    private FSSignalingClient mSignalingClient;

    /**
     * The first outgoing message while connecting counts as join success (1→2). If a leave was
     * queued in the meantime, leaveRoom runs now and nulls the signaling client, so this message
     * is then not sent.
     */
    @Override
    public synchronized void onMessageOutput(long roomId, String receiverUid, String message) {
        if(roomState == 1){
            roomState = 2;
            if(mTransaction != null){
                mTransaction.enterRoomSuccess();
            }
            if(mIsLeave){
                leaveRoom();
            }
        }
        if(mSignalingClient != null) {
            if(mTransaction != null){
                mTransaction.onMessageOut();
            }
            mSignalingClient.sendMessage(roomId, receiverUid, message);
        }

    }

    /**
     * Called by the signaling client on its handler's thread with each accepted incoming text.
     */
    public void onMessageInput(String message) {
        if(mTransaction != null){
            mTransaction.onMessageIn();
        }
        roomPeer.onMessageInput(message);
    }

    /**
     * Always ends with destroy(false) and onDisconnected; destroy(false) adds no onDestroy
     * request, but keeps one made earlier.
     */
    @Override
    public void onError(int errorCode,String message) {
        LogUtils.i("PIiRoomMediaEngine", "onError\uff1a"+errorCode + " s:"+message);
        if(mTransaction != null){
            mTransaction.onError(errorCode);
        }
        // error occurred ,should leaveRoom iRoom or destroy iRoom
        switch (errorCode){
            // For ERR_RS_JOIN the state is reset to 0, so destroy force-shuts the peer instead of
            // attempting a normal leave.
            case PIiRoom.ERR_RS_JOIN:
                roomState = 0;
                break;
        }
        destroy(false);
        if(listener != null) {
            listener.onDisconnected();
        }
    }

    @Override
    public void onAecStatusChanged(boolean isOpen) {
        LogUtils.i("PIiRoomMediaEngine", "onAecStatusChanged\uff1a"+isOpen);
    }

    @Override
    public void onAudioDeviceChanged(AppRTCAudioManager.AudioDevice audioDevice) {
        LogUtils.i("PIiRoomMediaEngine", "onAudioDeviceChanged");
    }

    @Override
    public void oniRoomDestroyed(long roomId) {
        LogUtils.i("PIiRoomMediaEngine", "oniRoomDestroyed\uff1a"+roomId);

    }

    /**
     * Initial two windows for the layout config: a main one of size -1 at index 0, and a small one
     * a third of the screen wide with a 16:9 height, offset by twice its width. On a 1080 px wide
     * screen that is 360 wide, (int)(360*16/9) = 640 high, at left 720 in resetWindows's argument
     * order.
     */
    List<UserWindow> getWindows(Context context) {
        int smallWindowWidth = (int) (context.getResources().getDisplayMetrics().widthPixels / 3.0);
        int smallWindowHeight = (int) (smallWindowWidth * 16.0 / 9.0);
        List<UserWindow> windows = new ArrayList<>();
        windows.add(new UserWindow(0, 0, -1, -1, 0));
        windows.add(new UserWindow(0, smallWindowWidth * 2, smallWindowWidth, smallWindowHeight, 1));
        return windows;
    }

    @Override
    public void onPreviewSizeChanged(int previewWidth, int previewHeight) {

    }

    /**
     * On the next resetWindows the new window's uid takes the main window and the local uid the
     * small one.
     */
    @Override
    public void onWindowAdded(UserWindow userWindow) {
        LogUtils.i("PIiRoomMediaEngine", "onWindowAdded:"+userWindow);
        userIds[0] = userWindow.getUid();
        userIds[1] = uid;
        resetWindows();
    }

    @Override
    public void onWindowRemoved(UserWindow userWindow) {
        LogUtils.i("PIiRoomMediaEngine", "onWindowRemoved:"+userWindow);

    }

    /**
     * After any move, the two-window layout is reapplied from mSmallWindowRect.
     */
    @Override
    public void onWindowMoved(UserWindow from, UserWindow to) {
        resetWindows();
    }

    /**
     * State is forced to 0 so destroy force-shuts instead of leaving, and destroy(true) leaves an
     * onDestroy pending for onLeftAlliRoom.
     */
    @Override
    public void onFatalError(int errorCode) {
        LogUtils.i("PIiRoomMediaEngine", "onFatalError");

        if(mTransaction != null){
            mTransaction.onFatalError(errorCode);
        }
        roomState = 0;
        destroy(true);

        if(listener != null) {
            listener.onDisconnected();
        }
    }

    @Override
    public void onStreamingEvent(int event) {
        LogUtils.i("PIiRoomMediaEngine", "onStreamingEvent\uff1a"+event);

    }

    @Override
    public void onCaptureStatusChanged(int captureStatus) {
        LogUtils.i("PIiRoomMediaEngine", "onCaptureStatusChanged\uff1a"+captureStatus);

    }

    @Override
    public void onNetworkStatusChanged(int networkStatus) {
        LogUtils.i("PIiRoomMediaEngine", "onNetworkStatusChanged\uff1a"+networkStatus);

    }

    @Override
    public void onResume() {
        roomPeer.onResume();
    }

    @Override
    public void onPause() {
        roomPeer.onPause();
        if (supportBeautify()) {
            mProcessorFactory.onSurfaceDestroyed();
        }
    }

    private LLPreviewConsumerFactory mProcessorFactory;
    private Rect mSmallWindowRect;

    /**
     * The rect must be non-null, since resetWindows reads its fields right away and on every later
     * relayout.
     */
    @Override
    public void updateWindows(Rect rect) {
        LogUtils.i("PIiRoomMediaEngine", "updateWindows\uff1a" + rect);
        mSmallWindowRect = rect;
        resetWindows();
    }

    /**
     * With exactly one used window, the local uid takes the main window and the small one gets no
     * uid. With any other count, the uid from onWindowAdded takes the main window and the local
     * uid the small rect.
     */
    void resetWindows() {
        int top = mSmallWindowRect.top;
        int left = mSmallWindowRect.left;
        int width = mSmallWindowRect.right - mSmallWindowRect.left;
        int height = mSmallWindowRect.bottom - mSmallWindowRect.top;
        List<UserWindow> usedWindows = roomPeer.getUsedUserWindows();
        List<UserWindow> userWindows = new ArrayList<>();
        int usedWindowNum = usedWindows.size();
        if (usedWindowNum == 1) {
            userWindows.add(new UserWindow(0, 0, -1, -1, 0, uid));
            userWindows.add(new UserWindow(top, left, width, height, 1));
        } else {
            userWindows.add(new UserWindow(0, 0, -1, -1, 0, userIds[0]));
            userWindows.add(new UserWindow(top, left, width, height, 1, userIds[1]));
        }
        roomPeer.resetUserWindows(userWindows);
    }

    /**
     * Rounds to the nearest pixel: 90 dp at density 2.75 is 247.5, and adding 0.5 gives 248 after
     * truncation.
     */
    private static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
