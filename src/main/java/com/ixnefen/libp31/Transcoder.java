/*
 * Drives a live capture, encode and push pipeline: a frame producer (a camera or a no-op source,
 * chosen by mode) feeds a primary consumer that previews and forwards frames, secondary consumers
 * encode for groups of sinks, and an audio source feeds a native audio encoder through PSJNILib.
 * Lifecycle work is queued on one single-thread scheduled executor, and each step first asks a
 * ModeStateMachine to accept a target state: handleStart asks for 1, streaming for 3, stopping the
 * stream for 2, stop for 0 and destroy for -1. The expected order is globalInit once,
 * getTranscoder, start, setting the preview display in camera modes, startStreaming, then
 * stopStreaming, stop and destroy. Native code calls back into onPslEvent and onAudioFrameEncoded
 * to request key frames, change bitrate, fps or size, and hand over encoded audio. Static fields
 * hold the push status shared with the status check and the current instance used by the static
 * onError.
 */
package com.ixnefen.libp31;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioRecord;
import android.opengl.EGLContext;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixnefen.libaec.LibAecNative;
import com.ixnefen.libp31.TranscoderConfigV2.SinkFormat;
import com.ixnefen.libp31.consumer.AVEncodeOnlyPrimaryFrameConsumer;
import com.ixnefen.libp31.consumer.AbstractSink;
import com.ixnefen.libp31.consumer.NoopPrimaryFrameConsumer;
import com.ixnefen.libp31.consumer.PrimaryConsumerFactory;
import com.ixnefen.libp31.consumer.PrimaryFrameConsumer;
import com.ixnefen.libp31.consumer.SecondaryConsumerFactory;
import com.ixnefen.libp31.consumer.SecondaryFrameConsumer;
import com.ixnefen.libp31.functions.Action0;
import com.ixnefen.libp31.functions.Action2;
import com.ixnefen.libp31.preprocessor.DefaultFramePreprocessor;
import com.ixnefen.libp31.preprocessor.FramePreprocessor;
import com.ixnefen.libp31.producer.Camera1Producer;
import com.ixnefen.libp31.producer.CameraProducer;
import com.ixnefen.libp31.producer.FrameProducer;
import com.ixnefen.libp31.producer.FrameProducerFactory;
import com.ixnefen.libp31.producer.NoOpFrameProducer;
import com.ixnefen.libp31.producer.OutputSize;
import com.ixnefen.libp31.utils.CameraCallbackBuffers;
import com.ixnefen.libp31.utils.CheckUtil;
import com.ixnefen.libp31.utils.CodeNames;
import com.ixnefen.libp31.utils.DeviceUtil;
import com.ixnefen.libp31.utils.ExceptionUtils;
import com.ixnefen.libp31.utils.SizeUtil;
import com.ixnefen.libp31.utils.ThreadedCallbacks;
import com.ixnefen.libp31.utils.ThrottleLogger;
import com.ixnefen.ps_native.PIiLiveBaseJNI;
import com.ixnefen.webrtc.ThreadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registered with native code as a PslStreamingCallback.Callback, so streaming events reach
 * onPslEvent; instances are built only through getTranscoder.
 */
public final class Transcoder implements PslStreamingCallback.Callback {
    private static final String LOG_TAG = "libP31-Transcoder";

    /**
     * Matches a whole parameter string such as "BR=800,FPS=15,RES=640x360"; groups 1 to 4 are
     * bitrate, fps, width and height, in that order.
     */
    private static final Pattern BR_FPS_RES_PATTERN = Pattern.compile("BR=(\\d*),FPS=(\\d*),RES=(\\d*)x(\\d*)");
    /**
     * Written by sendVideoFrame and by the status check, which sets it to 40 when native data
     * status is -1; read by the status check and getStatus.
     */
    public static volatile int sPushStatus;
    public static volatile double sMeasuredFrameRate;
    /**
     * Last bitrate accepted from a native encode-parameter change; reported through getStatus.
     */
    public static volatile int sExpectBr;
    /**
     * Guards globalInit so the native libraries are initialized only once per process.
     */
    private static volatile boolean sInitialized;
    /**
     * Latest instance returned by getTranscoder, cleared by doDestroy; the static onError acts on
     * it while holding the Transcoder.class lock.
     */
    private static volatile Transcoder sInstance;

    public static final String VERSION_CODES = "1.7.6.1-20171217-2300R";

    /**
     * Camera face values; CAMERA_FACE_NONE is what currentCameraFace returns when the producer is
     * not a camera.
     */
    public static final int CAMERA_FACE_NONE = 0;
    public static final int CAMERA_FACE_FRONT = 1;
    public static final int CAMERA_FACE_BACK = 2;

    public static final int DEFAULT_AUDIO_BIT_RATE = 48000;
    public static final int DEFAULT_AUDIO_CHANNEL_NUM = 1;
    public static final int DEFAULT_AUDIO_ELEMENT_SIZE = 2;
    public static final int DEFAULT_AUDIO_SAMPLE_RATE = 48000;
    public static final int DEFAULT_I_FRAME_INTERVAL = 2;
    public static final int DEFAULT_VIDEO_RATIO_HEIGHT = 9;
    public static final int DEFAULT_VIDEO_RATIO_WIDTH = 16;

    /**
     * MODE_NORMAL and MODE_VIDEO_ONLY are the only modes that wait for a frame size from the
     * producer and for a started preview before streaming.
     */
    public static final int MODE_NORMAL = 1;
    public static final int MODE_VIDEO_ONLY = 2;
    /**
     * directly feed pcm to native, see:
     * {@link Transcoder#encodeAudioFrame(byte[] audioData, int length, long extraTs)}
     */
    public static final int MODE_A_ENCODE_ONLY = 4;
    /**
     * Video comes from an external encoder; only in this mode are key-frame, bitrate and fps
     * requests passed on to videoEncoderEvents.
     */
    public static final int MODE_A_ENCODE_V_SEND = 5;
    /**
     * feed texture contains raw video data
     * Check Transcoder#setEGLContext() before using this.
     */
    public static final int MODE_AV_ENCODE_ONLY_TEX = 6;
    /**
     * feed byte[] contains raw video data
     */
    public static final int MODE_AV_ENCODE_ONLY_YUV = 7;
    /**
     * Audio-only mode that, unlike MODE_A_ENCODE_ONLY, captures audio itself through AudioCapture
     * instead of taking pushed PCM.
     */
    public static final int MODE_A_ONLY = 8;

    /**
     * Scale types handed to the primary consumer through setScaleType, separately for preview and
     * stream.
     */
    public static final int SCALE_TYPE_FIT_XY = 1001;
    public static final int SCALE_TYPE_CENTER_CROP = 1002;
    public static final int SCALE_TYPE_CENTER_INSIDE = 1003;

    /**
     * Serializes start, preview, streaming, stop and destroy work and runs the periodic status
     * check; doDestroy shuts it down, after which execute calls throw RejectedExecutionException.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Both lists hold callbacks wrapped by ThreadedCallbacks.create; they are cleared on destroy.
     */
    private final StatusCallbackList statusCallbacks = new StatusCallbackList();
    private final PreviewCallbackList previewCallbacks = new PreviewCallbackList();
    /**
     * Used by doDestroy to run primaryConsumer.destroy on the main thread.
     */
    private final Handler mainHandler;
    /**
     * Throttles the per-frame log in onAudioFrameEncoded; reset each time audio capture starts.
     */
    private final ThrottleLogger audioLogThrottle = new ThrottleLogger(500);

    private final TranscoderConfigV2 config;
    private final Context context;
    /**
     * One lock object per transcoder, shared by the primary consumer and every secondary consumer
     * it creates.
     */
    private final Object textureLock;
    private final FrameProducer producer;
    private final PrimaryConsumerFactory primaryConsumerFactory;
    private final PrimaryFrameConsumer primaryConsumer;
    private final SecondaryConsumerFactory secondaryConsumerFactory;
    private final ModeStateMachine stateMachine;

    /**
     * Set by onFrameSizeDetermined and used as the input size of secondary consumers and in
     * preview callbacks; zero until the first size arrives.
     */
    private volatile int frameWidth, frameHeight;
    /**
     * Lets onPslEvent tell the first stream start (2000) from later ones (2001); cleared when
     * streaming stops.
     */
    private volatile boolean streamingStarted;
    private volatile TranscoderCallbacks.VideoEncoderEvents videoEncoderEvents;

    /**
     * gather audio frames and pass them to Jni
     */
    private volatile AudioSource audioCapture;
    /**
     * Set by stop and read by the next handleStart; only touched on the executor thread.
     */
    private boolean restartPending;
    /**
     * Set by notifyPreviewStarted, cleared by stop and switchCamera; startStreaming queues the
     * request while it is false in modes 1 and 2.
     */
    private volatile boolean previewStarted;
    /**
     * At most one deferred startStreaming request; pendingUrl also keeps the last URL so
     * resumeStreaming restarts the same target.
     */
    private volatile boolean pendingStreaming;
    private volatile String pendingUrl;
    /**
     * Set when stop has to stop an active stream so the next start or preview resumes it; onError
     * clears it.
     */
    private volatile boolean resumeStreamingPending;
    /**
     * Set by switchCamera when forwarding was active, so resumeStreaming restarts forwarding
     * without rebuilding the stream.
     */
    private volatile boolean forwardingPending;
    private ScheduledFuture statusCheckFuture;
    /**
     * Status from the previous check tick, compared with the new one to detect changes; it is not
     * reset when streaming stops.
     */
    private int lastPushStatus;

    /**
     * Stores collaborators chosen by getTranscoder and builds the state machine for the configured
     * mode.
     */
    private Transcoder(TranscoderConfigV2 config, Context context, Object textureLock,
                       FrameProducer producer,
                       PrimaryConsumerFactory primaryConsumerFactory,
                       PrimaryFrameConsumer primaryConsumer,
                       SecondaryConsumerFactory secondaryConsumerFactory) {
        this.config = config;
        this.context = context;
        this.textureLock = textureLock;
        this.producer = producer;

        this.primaryConsumerFactory = primaryConsumerFactory;
        this.primaryConsumer = primaryConsumer;
        this.secondaryConsumerFactory = secondaryConsumerFactory;

        mainHandler = new Handler(Looper.getMainLooper());

        stateMachine = new ModeStateMachine(this.config.mode());
    }

    /**
     * Uses the built-in VERSION_CODES as the version string.
     */
    public static void globalInit(String appId, int ndSelect) {
        globalInit(appId, VERSION_CODES, ndSelect);
    }

    /**
     * Sets up PSJNILib, the native device info and the audio processing module, with paths under
     * external storage; later calls return early.
     */
    public static void globalInit(String appId, String versionCodes, int ndSelect) {
        if (sInitialized) {
            PSLog.s("libP31", "globalInit has been called before, return now.");
            return;
        }
        PSJNILib.GlobalInit(16384, appId,
                Environment.getExternalStorageDirectory().getAbsolutePath(),
                2,
                DeviceUtil.getDeviceId(true),
                appId,
                versionCodes);
        PIiLiveBaseJNI.PI_set_device_info(DeviceUtil.getDeviceId(true), appId, versionCodes);

        LibAecNative.APMInit(0,
                Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/rtc_apm/apm_trace.txt");
        // Set only after all three native calls returned, so if one throws, a later call tries
        // again.
        sInitialized = true;
        PSLog.s("libP31", "libP31 version: " + VERSION_CODES
                + ", device id: " + DeviceUtil.getDeviceId(true) + ", appId: " + appId);
    }

    /**
     * @param activityRotation         rotation of the activity
     * @param previewContainer         ViewGroup to preview to
     * @param config                   transcoder config
     * @param producerFactory          factory for video source
     * @param consumerFactory          factory for video preview
     * @param secondaryConsumerFactory factory for secondary consumers
     */
    @Deprecated
    public static Transcoder getTranscoder(final int activityRotation,
                                           ViewGroup previewContainer,
                                           final TranscoderConfig config,
                                           FrameProducerFactory producerFactory,
                                           PrimaryConsumerFactory consumerFactory,
                                           SecondaryConsumerFactory secondaryConsumerFactory) {
        // Converts the old config with toV2 and follows the same path.
        return getTranscoder(activityRotation, previewContainer, config.toV2(), producerFactory, consumerFactory, secondaryConsumerFactory);
    }

    /**
     * Picks producer, primary consumer and preprocessor by mode; for example
     * MODE_AV_ENCODE_ONLY_YUV gets a NoOpFrameProducer of the configured preview size and an
     * AVEncodeOnlyPrimaryFrameConsumer. consumerFactory is kept in every mode, because
     * createSecondaryConsumer asks it whether the display needs rotating.
     */
    public static Transcoder getTranscoder(final int activityRotation,
                                           ViewGroup previewContainer,
                                           final TranscoderConfigV2 config,
                                           FrameProducerFactory producerFactory,
                                           PrimaryConsumerFactory consumerFactory,
                                           SecondaryConsumerFactory secondaryConsumerFactory) {
        PSLog.s(LOG_TAG, "getTranscoder " + config);

        final Object textureLock = new Object();
        final Context context = previewContainer.getContext();
        FrameProducer producer;
        PrimaryFrameConsumer primaryFrameConsumer;
        FramePreprocessor preprocessor;
        // Modes whose frames are fed from outside use a no-op producer, so producerFactory is not
        // consulted for them.
        switch (config.mode()) {
            case MODE_A_ENCODE_V_SEND:
            case MODE_AV_ENCODE_ONLY_TEX:
            case MODE_AV_ENCODE_ONLY_YUV:
                producer = new NoOpFrameProducer(activityRotation,
                        config.sourceFormat().previewWidth(),
                        config.sourceFormat().previewHeight());
                primaryFrameConsumer = new AVEncodeOnlyPrimaryFrameConsumer(previewContainer);
                preprocessor = new DefaultFramePreprocessor();
                break;
            case MODE_A_ENCODE_ONLY:
            case MODE_A_ONLY:
                producer = new NoOpFrameProducer(activityRotation,
                        config.sourceFormat().previewWidth(),
                        config.sourceFormat().previewHeight());
                primaryFrameConsumer = new NoopPrimaryFrameConsumer(previewContainer);
                preprocessor = new DefaultFramePreprocessor();
                break;
            default:
                // MODE_NORMAL, MODE_VIDEO_ONLY and any unlisted mode value open a camera producer
                // at the configured preview size and face.
                producer = producerFactory.create(
                        FrameProducer.Config.builder()
                                .activityRotation(activityRotation)
                                .desiredWidth(config.sourceFormat().previewWidth())
                                .desiredHeight(config.sourceFormat().previewHeight())
                                .cameraFace(config.sourceFormat().defaultCamera())
                                .type(FrameProducer.TYPE_CAMERA)
                                .build()
                );
                primaryFrameConsumer = consumerFactory.create(textureLock,
                        config.sourceFormat().orientation(), config.sourceFormat().fps(),
                        previewContainer);
                preprocessor = consumerFactory.getPreprocessor();
                break;
        }
        Transcoder transcoder = new Transcoder(config, context,
                textureLock, producer, consumerFactory, primaryFrameConsumer,
                secondaryConsumerFactory);

        // Back references are wired before publishing, and setInstance replaces any earlier
        // instance, so onError targets the newest transcoder.
        primaryFrameConsumer.setTranscoder(transcoder);
        preprocessor.setTranscoder(transcoder);
        setInstance(transcoder);
        return transcoder;
    }

    /**
     * Called from handleStartStreaming with 1003 and from startAudioCapture with 1002. Clearing
     * both pending flags stops a later start or preview from resuming the failed stream;
     * stopStreaming only queues the stop, so when called on the executor it runs after the current
     * task. With no live instance the error is only logged.
     */
    public static void onError(Throwable e, final int code) {
        PSLog.e(LOG_TAG, "fatal error " + code + ": " + e.getMessage());
        PSLog.e(LOG_TAG, ExceptionUtils.getStackTrace(e));
        synchronized (Transcoder.class) {
            if (sInstance != null) {
                sInstance.resumeStreamingPending = false;
                sInstance.forwardingPending = false;
                sInstance.stopStreaming(1);
                sInstance.statusCallbacks.onFatalError(code);
            }
        }
    }

    private static void setInstance(Transcoder value) {
        synchronized (Transcoder.class) {
            sInstance = value;
        }
    }

    /**
     * Reports only changes of push status. For 0 then 31 then 0: first onCaptureStatusChanged(-2),
     * then onCaptureStatusChanged(0). Going 31 then 12 reports onNetworkStatusChanged(-1) but no
     * recovery for 31, and codes not listed are ignored.
     */
    private static void notifyCaptureAndNetworkStatus(int pushStatus, int lastPushStatus,
                                                      TranscoderCallbacks.StatusCallback callback) {
        if (pushStatus != lastPushStatus && callback != null) {
            // new abnormal status
            switch (pushStatus) {
                case 12:
                    callback.onNetworkStatusChanged(-1);
                    break;
                case 31:
                    callback.onCaptureStatusChanged(-2);
                    break;
                case 32:
                    callback.onCaptureStatusChanged(-1);
                    break;
                case 40:
                    callback.onCaptureStatusChanged(-3);
                    break;
                default:
                    break;
            }
            // status recovered from the previous one
            if (pushStatus == 0) {
                switch (lastPushStatus) {
                    case 12:
                        callback.onNetworkStatusChanged(0);
                        break;
                    case 31:
                    case 32:
                    case 40:
                        callback.onCaptureStatusChanged(0);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Returns at once; the work, including waiting for a frame size, happens on the executor.
     */
    public void start() {
        PSLog.s(LOG_TAG, "start, streaming " + resumeStreamingPending
                + ", forwarding " + forwardingPending);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                handleStart();
            }
        });
    }

    /**
     * Does nothing if the state machine refuses state 1.
     */
    private void handleStart() {
        PSLog.s(LOG_TAG, "handleStart");
        if (!stateMachine.transitTo(1)) return;

        if (restartPending) {
            restartPending = false;

            // After a stop, the first six frames of the restarted source are dropped.
            primaryConsumer.skipFrames(6);
        }
        boolean needWaitFrameSize =
                config.mode() == MODE_NORMAL || config.mode() == MODE_VIDEO_ONLY;

        // A count of zero makes the await return at once; in modes 1 and 2 the executor thread
        // blocks until the producer reports its size, and all queued work waits with it.
        final CountDownLatch determineFrameSize = new CountDownLatch(needWaitFrameSize ? 1 : 0);
        producer.start(new Action2<Integer, Integer>() {
            @Override
            public void call(Integer width, Integer height) {
                onFrameSizeDetermined(width, height);
                determineFrameSize.countDown();
            }
        });
        ThreadUtils.awaitUninterruptibly(determineFrameSize);

        // 纯音频采集情况，不会回调onFrameSizeDetermined(), 调用提前设定好的宽高,position跟发布模式一致
        if (config.mode() == MODE_A_ENCODE_ONLY || config.mode() == MODE_A_ENCODE_V_SEND || config.mode() == MODE_AV_ENCODE_ONLY_TEX ||
                config.mode() == MODE_AV_ENCODE_ONLY_YUV || config.mode() == MODE_A_ONLY) {
            // 外部自提供帧的模式，保持和回调onFrameSizeDetermined(width, hegiht)中一致。
            onFrameSizeDetermined(config.sourceFormat().previewWidth(), config.sourceFormat().previewHeight());
            // Runs inline on the executor so a stream stopped by stop is restarted right after
            // start; camera modes do this when the preview display is set instead.
            resumeStreaming(false);
        }
        PSLog.s(LOG_TAG, "handleStart finish");
    }

    /**
     * Size is stored before the primary consumer is told and started, so consumers created later
     * read the same values.
     */
    private void onFrameSizeDetermined(int width, int height) {
        PSLog.s(LOG_TAG, "frameSizeDetermined " + width + "*" + height);
        frameWidth = width;
        frameHeight = height;
        primaryConsumer.frameSizeDetermined(width, height);

        primaryConsumer.start();
    }

    ////////////////////////////
    // preview life cycle ///////
    //////////////////////////

    public void setPreviewDisplayV19(final int texName,
                                     final Camera.PreviewCallback previewCallback,
                                     final CameraCallbackBuffers buffers,
                                     final TranscoderCallbacks.CreateSurfaceTextureCallback callback) {
        // Runs only when stateMachine.checkState(1, 2) accepts and the producer is a
        // Camera1Producer; otherwise the call is dropped without notice.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                PSLog.s(LOG_TAG, "setPreviewDisplayV19, texName " + texName);
                if (stateMachine.checkState(1, 2) && producer instanceof Camera1Producer) {
                    ((Camera1Producer) producer).startPreviewWithNewTexture(texName, previewCallback, buffers, callback);
                    // Preview start first flushes a deferred startStreaming, then resumeStreaming
                    // restarts a stream or forwarding that stop or switchCamera left pending.
                    notifyPreviewStarted();
                    resumeStreaming(false);
                }
            }
        });
    }

    /**
     * Same flow as setPreviewDisplayV19, but the camera previews onto a SurfaceTexture the caller
     * already owns.
     */
    public void setPreviewDisplayV16(final SurfaceTexture surfaceTexture, final Camera.PreviewCallback previewCallback, final CameraCallbackBuffers buffers) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                PSLog.s(LOG_TAG, "setPreviewDisplayV16 " + surfaceTexture);
                if (stateMachine.checkState(1, 2) && producer instanceof Camera1Producer) {
                    ((Camera1Producer) producer).startPreviewOnTexture(surfaceTexture, previewCallback, buffers);
                    notifyPreviewStarted();
                    resumeStreaming(false);
                }
            }
        });
    }

    /**
     * Reports the current frame size to preview callbacks; because previewStarted is already true,
     * a deferred startStreaming now goes straight to the executor.
     */
    public void notifyPreviewStarted() {
        PSLog.s(LOG_TAG, "notifyPreviewStarted");
        previewStarted = true;

        if (CheckUtil.requireNonNull(previewCallbacks)) {
            previewCallbacks.onPreviewSizeChanged(frameWidth, frameHeight);
        }

        if (pendingStreaming) {
            PSLog.s(LOG_TAG, "notifyPreviewStarted found pending streaming");
            pendingStreaming = false;
            startStreaming(pendingUrl);
        }
    }

    ////////////////////////////
    // streaming life cycle /////
    //////////////////////////

    public boolean streaming() {
        // True only while the primary consumer forwards, so it turns false briefly during
        // switchCamera and after stopStreaming.
        return primaryConsumer.forwarding();
    }

    /**
     * In modes 1 and 2 before preview starts, the request is kept and replayed by
     * notifyPreviewStarted; a second request in that window is dropped together with its URL.
     * Otherwise it is queued on the executor.
     */
    public void startStreaming(final String url) {
        boolean needWaitPreview = (config.mode() == MODE_NORMAL || config.mode() == MODE_VIDEO_ONLY);
        if (needWaitPreview && !previewStarted) {
            PSLog.s(LOG_TAG, "startStreaming video not ready");
            if (pendingStreaming) {
                PSLog.e(LOG_TAG, "already has pending streaming");
                return;
            }
            pendingStreaming = true;
            pendingUrl = url;
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                handleStartStreaming(url);
            }
        });
    }

    /**
     * Runs on the executor, or inline from resumeStreaming(false). It attaches consumers for each
     * sink group, configures native audio from the first sink format, starts forwarding, audio
     * capture and sinks in parallel, waits for all three and only then starts the status check.
     */
    @SuppressLint("DefaultLocale")
    private void handleStartStreaming(String url) {
        // Stored again here so a later resumeStreaming uses the URL that actually streamed.
        pendingUrl = url;
        // Each group of formats gets one secondary consumer, configured by the group's first
        // format.
        List<List<SinkFormat>> grouping = SinkFormat.group(config.sinkFormats(), url);
        PSLog.s(LOG_TAG, "handleStartStreaming " + grouping);
        if (!stateMachine.transitTo(3)) return;

        switch (config.mode()) {
            case MODE_NORMAL:
            case MODE_VIDEO_ONLY:
            case MODE_A_ENCODE_V_SEND:
            case MODE_AV_ENCODE_ONLY_TEX:
            case MODE_AV_ENCODE_ONLY_YUV:
                attachSecondaryConsumers(grouping);
                break;
            case MODE_A_ONLY:
            case MODE_A_ENCODE_ONLY:
                attachPreviewConsumer(grouping);
                break;
            default:
                break;
        }

        final int audioSampleRate = config.sourceFormat().audioSampleRate();
        final int audioChannelNum = config.sourceFormat().audioChannelNum();
        final int audioElementSize = config.sourceFormat().audioElementSize();
        // Audio settings come from the first sink format only; all sinks share one audio encoder.
        final SinkFormat format = config.sinkFormats().get(0);
        PSLog.s(LOG_TAG,
                String.format("setAudioParam: encBr %d, sampleR %d, channelNum %d, elementSize %d, encType %d"
                        , format.audioEncodeBitrate(), audioSampleRate, audioChannelNum, audioElementSize, format.audioEncoderType()));
        int audioStateCode = PSJNILib.setAudioParam(
                format.audioEncodeBitrate(),
                audioSampleRate,
                audioChannelNum,
                audioElementSize,
                format.audioEncoderType());
        // The state machine has already moved to 3, so recovery goes through onError, which queues
        // a stopStreaming with reason 1.
        if (audioStateCode != 0) {
            onError(new RuntimeException("PSJNILib.setAudioParam fail: " + audioStateCode),
                    1003);
            return;
        }

        // Local pool that shadows the executor field; three threads let the three start calls
        // overlap, and shutdown lets them end once their task is done.
        ExecutorService executor = Executors.newFixedThreadPool(3);
        final CountDownLatch started = new CountDownLatch(3);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                primaryConsumer.startForward();
                started.countDown();
            }
        });
        executor.execute(new Runnable() {
            @Override
            public void run() {
                startAudioCapture(format);
                started.countDown();
            }
        });
        executor.execute(new Runnable() {
            @Override
            public void run() {
                primaryConsumer.startSink();
                started.countDown();
            }
        });
        ThreadUtils.awaitUninterruptibly(started);
        executor.shutdown();
        startStatusCheck();
        PSLog.s(LOG_TAG, "handleStartStreaming finish");

    }

    /**
     * Used in the audio-only modes: a single no-op secondary consumer with zero output size and
     * bitrate carries just the first format of the first group, so at least one sink format is
     * required.
     */
    private void attachPreviewConsumer(List<List<SinkFormat>> grouping) {
        final SecondaryFrameConsumer.Config consumerConfig = SecondaryFrameConsumer.Config
                .builder()
                .orientation(config.sourceFormat().orientation())
                .inputWidth(frameWidth)
                .inputHeight(frameHeight)
                .outputWidth(0)
                .outputHeight(0)
                .bitRate(0)
                .fps(config.sourceFormat().fps())
                .build();
        NoopPrimaryFrameConsumer.NoopSecondaryFrameConsumer consumer
                = new NoopPrimaryFrameConsumer.NoopSecondaryFrameConsumer(consumerConfig);

        consumer.addSinks(config.mode(), config.sourceFormat(), Collections.singletonList(grouping.get(0).get(0)),
                this);
        List<SecondaryFrameConsumer> consumers = new ArrayList<>();
        consumers.add(consumer);
        primaryConsumer.attachSecondaryConsumers(consumers);
    }

    /**
     * One secondary consumer per group, all handed to the primary consumer together.
     */
    private void attachSecondaryConsumers(List<List<SinkFormat>> grouping) {
        List<SecondaryFrameConsumer> consumers = new ArrayList<>();
        for (List<SinkFormat> group : grouping) {
            consumers.add(createSecondaryConsumer(group.get(0), group));
        }
        PSLog.s(LOG_TAG, "attachSecondaryConsumers " + consumers.size());
        primaryConsumer.attachSecondaryConsumers(consumers);
    }

    /**
     * Output size is fitted by SizeUtil from the frame size and the requested size; dataType is 2
     * in YUV-feed mode and 1 otherwise. allSinks may be empty when the caller attaches an existing
     * sink itself.
     */
    private SecondaryFrameConsumer createSecondaryConsumer(SinkFormat actualConfig, List<SinkFormat> allSinks) {
        OutputSize size = SizeUtil.getPreviewSize(frameWidth, frameHeight,
                actualConfig.outputWidth(), actualConfig.outputHeight());
        int dataType = config.mode() == MODE_AV_ENCODE_ONLY_YUV ? 2 : 1;
        SecondaryFrameConsumer.Config consumerConfig = SecondaryFrameConsumer.Config
                .builder()
                .orientation(config.sourceFormat().orientation())
                .cameraFace(currentCameraFace())
                .cameraSensorDegree(getCameraSensorDegree())
                .dataType(dataType)
                .inputWidth(frameWidth)
                .inputHeight(frameHeight)
                .outputWidth(size.getWidth())
                .outputHeight(size.getHeight())
                .bitRate(actualConfig.bitRate())
                .fps(config.sourceFormat().fps())
                .build();
        SecondaryFrameConsumer consumer = secondaryConsumerFactory.create(
                textureLock,
                consumerConfig,
                primaryConsumerFactory.needRotateDisplay());
        consumer.addSinks(config.mode(), config.sourceFormat(), allSinks, this);

        return consumer;
    }

    /**
     * Runs on one of the three start threads. A zero encoder handle ends with onError 1002 and no
     * audio source. Modes that feed or do not capture audio here, plus MODE_VIDEO_ONLY, get a
     * MediaEncoder; MODE_NORMAL, MODE_A_ONLY and any other mode get an AudioCapture.
     */
    private void startAudioCapture(SinkFormat audioFormat) {
        final int audioSampleRate = config.sourceFormat().audioSampleRate();
        final int audioChannelNum = config.sourceFormat().audioChannelNum();
        final int audioElementSize = config.sourceFormat().audioElementSize();
        audioLogThrottle.reset();

        // pass encType to audioEncoder
        long handle = PSJNILib.audioEncoderInit(
                Transcoder.this,
                audioFormat.audioEncoderType(),
                audioFormat.audioEncodeBitrate(),
                audioChannelNum,
                audioSampleRate,
                audioElementSize);
        PSLog.s(LOG_TAG, "PSJNILib.audioEncoderInit " + "handle=" + handle);
        if (handle == 0) {
            onError(new RuntimeException("start audio encoder fail"), 1002);
            return;
        }

        switch (config.mode()) {
            case MODE_A_ENCODE_V_SEND:
            case MODE_AV_ENCODE_ONLY_TEX:
            case MODE_AV_ENCODE_ONLY_YUV:
            case MODE_A_ENCODE_ONLY:
            case MODE_VIDEO_ONLY:
                audioCapture = new MediaEncoder(context, handle, audioSampleRate, audioChannelNum);
                break;
            default:
                audioCapture = new AudioCapture(context, handle, audioSampleRate, audioChannelNum);
                break;
        }
        // On a nonzero start code the source stays assigned, so the later stop still releases it.
        int audioCaptureState = audioCapture.startCapture();
        if (audioCaptureState != 0) {
            onError(new RuntimeException("start audio capture fail: " + audioCaptureState),
                    1002);
        }
    }

    /**
     * Goes straight to native, not through the executor.
     */
    public void setTargetDelay(final int ms) {
        PSJNILib.setTargetDelay(ms);
    }

    /**
     * Runs on the calling thread. It first tries to add the sink to an existing secondary consumer
     * and builds a consumer just for this sink only when none accepts it; the returned id is the
     * format's own.
     */
    public int addSink(SinkFormat sinkFormat) {
        PSLog.s(LOG_TAG, "addSink " + sinkFormat);

        if (!primaryConsumer.tryAddSink(config.mode(), config.sourceFormat(), sinkFormat, this)) {
            // create new SecondaryConsumer
            PSLog.s(LOG_TAG, "create new SecondaryConsumer for sink");
            SecondaryFrameConsumer consumer = createSecondaryConsumer(sinkFormat, Collections.singletonList(sinkFormat));

            primaryConsumer.addSecondaryConsumer(consumer);
        }
        return sinkFormat.id();
    }

    /**
     * Public removal also stops the source consumer once it has no sinks left.
     */
    public void removeSink(int sinkId) {
        removeSink(sinkId, true);
    }

    /**
     * stopIfSourceHasNoSink false keeps the source consumer running, which the resize path needs
     * while it moves a sink.
     */
    private boolean removeSink(int sinkId, boolean stopIfSourceHasNoSink) {
        return primaryConsumer.removeSink(sinkId, stopIfSourceHasNoSink);
    }

    /**
     * Event 2 reports 2000 on the first start and 2001 on each later one; event 5 changes encode
     * parameters; event 4 asks the main stream, and in MODE_A_ENCODE_V_SEND the external encoder,
     * for a key frame. Other events are ignored.
     */
    @Override
    public void onPslEvent(int pslEvent, int sinkId, PslStreamingCallback.Params params) {
        PSLog.s(LOG_TAG, "onPslEvent " + CodeNames.pslEventName(pslEvent) + " " + sinkId + " " + params);
        switch (pslEvent) {
            case 2:
                statusCallbacks.onStreamingEvent(streamingStarted ? 2001 : 2000);
                streamingStarted = true;
                break;
            case 5:
                handleEncodeParamChange(sinkId, params);
                break;
            case 4:
                // to main sink
                primaryConsumer.requestKeyFrame();

                // to external encoder
                if (config.mode() == MODE_A_ENCODE_V_SEND && videoEncoderEvents != null) {
                    videoEncoderEvents.requestKeyFrame();
                }
                break;
            default:
                break;//ignore
        }
    }

    /**
     * Parses a "BR=..,FPS=..,RES=WxH" string. A nonzero area means resize; otherwise positive
     * bitrate and fps are applied in place. Null, empty or badly formed strings are only logged.
     */
    private void handleEncodeParamChange(int sinkId, PslStreamingCallback.Params params) {
        // change bitrate or dimension
        if (params == null || TextUtils.isEmpty(params.getStr())) {
            PSLog.e(LOG_TAG, "onPslEvent CHANGE_ENCODE_PARAM bad param");
            return;
        }
        final Matcher matcher = BR_FPS_RES_PATTERN.matcher(params.getStr());
        if (!matcher.matches() || matcher.groupCount() != 4) {
            PSLog.e(LOG_TAG, "onPslEvent CHANGE_ENCODE_PARAM bad str format");
        } else {
            // be careful about parsing order
            int bitrate = Integer.parseInt(matcher.group(1));
            int fps = Integer.parseInt(matcher.group(2));
            int width = Integer.parseInt(matcher.group(3));
            int height = Integer.parseInt(matcher.group(4));
            // Both sides must be nonzero: "RES=0x360" goes to the bitrate and fps path. FPS in the
            // string is ignored on the resize path.
            if (width * height != 0) {
                // 从新创建个可以支持改变大小的sink, 引用原sink，终止原sink
                AbstractSink sink = primaryConsumer.getStreamingSink(sinkId);
                if (sink == null) {
                    PSLog.e(LOG_TAG, "onPslEvent CHANGE_ENCODE_PARAM old sink not found");
                    return;
                }
                // change size
                sink.setSize(width, height);

                // Removed without stopping its old source consumer, which may still feed other
                // sinks.
                removeSink(sink.getSinkId(), false);
                SinkFormat oldConfig = sink.getSinkFormat();

                int w = width;
                int h = height;
                // With a non-zero orientation the sides are swapped: RES=640x360 becomes output
                // 360x640.
                if (config.sourceFormat().orientation() != 0) {
                    w = height;
                    h = width;
                }
                // Bitrate and size come from the event; limits, delay threshold, audio settings
                // and push URL are copied from the old format.
                SinkFormat actualConfig = SinkFormat.builder()
                        .type(TranscoderConfigV2.SINK_TYPE_STREAMING)
                        .outputWidth(w)
                        .outputHeight(h)
                        .bitRate(bitrate)
                        .bitRateMaxPercent(oldConfig.bitRateMaxPercent())
                        .bitRateMinPercent(oldConfig.bitRateMinPercent())
                        .maxDelayThreshold(oldConfig.maxDelayThreshold())
                        .audioEncodeBitrate(oldConfig.audioEncodeBitrate())
                        .audioEncoderType(oldConfig.audioEncoderType())
                        .pushUrl(oldConfig.pushUrl())
                        .build();
                PSLog.s(LOG_TAG, "create new SecondaryConsumer for sink");
                // Empty sink list because the moved sink is attached directly on the next line.
                SecondaryFrameConsumer consumer = createSecondaryConsumer(actualConfig, Collections.<SinkFormat>emptyList());
                consumer.attachSink(sink);
                primaryConsumer.addSecondaryConsumer(consumer);
            } else {
                // change bitrate/fps，(negative value ignored)
                if (bitrate > 0) {
                    // Recorded for getStatus before the encoders are told.
                    sExpectBr = bitrate;
                    primaryConsumer.changeBitRate(bitrate);
                    if (config.mode() == MODE_A_ENCODE_V_SEND && videoEncoderEvents != null) {
                        videoEncoderEvents.changeBitRate(bitrate);
                    }
                }
                if (fps > 0) {
                    primaryConsumer.changeFps(fps);
                    if (config.mode() == MODE_A_ENCODE_V_SEND && videoEncoderEvents != null) {
                        videoEncoderEvents.changeFps(fps);
                    }
                }
            }
        }
    }

    ////////////////////////////
    // JNI interface below //////
    //////////////////////////

    public void onAudioFrameEncoded(long encoder, long frameBufferAddress, int frameLength,
                                    long pts, long voipOffset, long recvVoipNs) {
        // Logs only when the throttle allows, with the count of frames since the last log.
        if (audioLogThrottle.log()) {
            PSLog.s(LOG_TAG, encoder + " AudioEncoder encode " + audioLogThrottle.occurs() + " frames");
        }
        // Called from native code for the encoder created in startAudioCapture; the buffer address
        // and timestamps go to the primary consumer unchanged.
        primaryConsumer.notifyAudioFrameEncoded(encoder, frameBufferAddress, frameLength, pts, voipOffset, recvVoipNs);
    }

    /**
     * Effects are enabled on the recorder's session only if an audio source exists when capture
     * starts.
     */
    public void onAudioCaptureStarted(AudioRecord audioRecord) {
        if (CheckUtil.requireNonNull(audioCapture, audioRecord)) {
            audioCapture.enableAudioEffects(audioRecord.getAudioSessionId());
        }
    }

    ////////////////////////////
    // public api below /////////
    //////////////////////////

    public void encodeAudioFrame(byte[] data, int size) {
        // Passes -1 as extraTs.
        encodeAudioFrame(data, size, -1);
    }

    /**
     * 给native传音频pcm
     *
     * @param extraTs 用来校正音频的pts，如果无需pts传-1
     */
    public void encodeAudioFrame(byte[] data, int size, long extraTs) {
        // Frames are dropped without notice while no audio source exists, that is before streaming
        // starts or after it stops.
        if (audioCapture != null) {
            audioCapture.pushPcm(data, size, extraTs);
        }
    }

    /**
     * 发布模式7，送yuv数据 送给native
     */
    public void encodeVideoFrame(byte[] data, int length) {
        // Ignored unless the mode is MODE_AV_ENCODE_ONLY_YUV with its matching consumer.
        if (primaryConsumer instanceof AVEncodeOnlyPrimaryFrameConsumer && config.mode() == MODE_AV_ENCODE_ONLY_YUV) {
            ((AVEncodeOnlyPrimaryFrameConsumer) primaryConsumer).feedFrame(data, length);
        }
    }

    /**
     * 发布模式6，送Texid 送给native
     */
    public void encodeVideoFrame(int texId, int type, long timeStampNs) {
        // Ignored unless the mode is MODE_AV_ENCODE_ONLY_TEX.
        if (primaryConsumer instanceof AVEncodeOnlyPrimaryFrameConsumer &&
                (config.mode() == MODE_AV_ENCODE_ONLY_TEX)) {
            ((AVEncodeOnlyPrimaryFrameConsumer) primaryConsumer).pushSample(texId, type, timeStampNs);
        }
    }

    /**
     * 发布模式6，送Texid 送给native
     * SDK 不提供eglcontext，
     * 而是get到直接用
     */
    public void setEGLContext(EGLContext eglContext) {
        // The context is handed to the consumer as is, for sharing with the texture it will read.
        if (primaryConsumer instanceof AVEncodeOnlyPrimaryFrameConsumer && config.mode() == MODE_AV_ENCODE_ONLY_TEX) {
            ((AVEncodeOnlyPrimaryFrameConsumer) primaryConsumer).setSharedContext(eglContext);
        }
    }

    /**
     * Sends an already encoded frame straight to native; the return code becomes the push status
     * that the status check reports.
     */
    public void sendVideoFrame(byte[] data, int length, int type, long timeStamp, long extraTs) {
        sPushStatus = PSJNILib.encodeFrame(data, length, type, timeStamp, 0, extraTs);
    }

    /**
     * Applies only to the current audio source; a new source created by the next stream start does
     * not inherit the mute state.
     */
    public void toggleMute(boolean mute) {
        if (CheckUtil.requireNonNull(audioCapture)) {
            audioCapture.setMuted(mute);
        } else {
            PSLog.e(LOG_TAG, "toggleMute when mAudioCapture is null");
        }
    }

    /**
     * Uses fixed modes 4 and 3 without forcing software echo cancellation.
     */
    public void toggleAec(boolean enable) {
        PSLog.s(LOG_TAG, "toggleAec: " + enable);
        applyAecSettings(enable, 4, 3, false);
    }

    /**
     * False whenever no audio source exists.
     */
    public boolean getToggleAecStatus() {
        return audioCapture != null && audioCapture.isAecEnabled();
    }

    /**
     * Native processing settings are applied globally even with no audio source; the per-capture
     * switch needs one.
     */
    private void applyAecSettings(boolean enable, int ecMode, int aecmMode, boolean forceSwAec) {
        LibAecNative.APMSetEcStatus(enable, ecMode);
        LibAecNative.APMSetAecmMode(aecmMode, true);
        if (CheckUtil.requireNonNull(audioCapture)) {
            audioCapture.setAudioProcessing(enable, forceSwAec);
        } else {
            PSLog.e(LOG_TAG, "toggleAec when mAudioCapture is null");
        }
    }

    /**
     * Delay is passed to the current audio source only.
     */
    private void setAudioDelayMs(int delayMs) {
        if (CheckUtil.requireNonNull(audioCapture)) {
            audioCapture.setDelayMs(delayMs);
        } else {
            PSLog.e(LOG_TAG, "toggleAec when mAudioCapture is null");
        }
    }

    /**
     * Queued, so it runs after any pending start or streaming work.
     */
    public void stopStreaming(final int reason) {
        PSLog.s(LOG_TAG, "stopStreaming " + CodeNames.eosName(reason));

        executor.execute(new Runnable() {
            @Override
            public void run() {
                handleStopStreaming(reason);
            }
        });
    }

    /**
     * Runs on the calling thread, ahead of anything still queued on the executor.
     */
    public void stopStreamingSync(final int reason) {
        handleStopStreaming(reason);
    }

    /**
     * Does nothing if state 2 is refused. Audio is stopped and released first, forwarding is
     * stopped with the given reason, then the status check is cancelled.
     */
    private void handleStopStreaming(final int reason) {
        PSLog.s(LOG_TAG, "handleStopStreaming " + CodeNames.eosName(reason));
        if (!stateMachine.transitTo(2)) return;

        streamingStarted = false;

        if (CheckUtil.requireNonNull(audioCapture)) {
            audioCapture.stopCapture();
            audioCapture = null;
        }

        if (primaryConsumer.forwarding()) {
            primaryConsumer.stopForward(true, reason);
        }

        stopStatusCheck();
        PSLog.e(LOG_TAG, "handleStopStreaming finish");
    }

    /**
     * previewStarted is cleared on the calling thread right away, so a startStreaming issued
     * before the queued stop runs is deferred until the next preview.
     */
    public void stop(final int reason) {
        PSLog.s(LOG_TAG, "stop, streaming=" + streaming() + " reason=" + CodeNames.eosName(reason));
        previewStarted = false;
        // dispatch to executor.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                restartPending = true;
                handleStop(reason);
            }
        });
    }

    /**
     * Runs on the executor. An active stream is stopped inline and marked to resume; the producer
     * is then stopped and, in its callback, the primary consumer, with the executor thread waiting
     * for both.
     */
    private void handleStop(final int reason) {
        // if streaming, stop streaming.
        // do NOT call stopStreaming, it will send STOP to executor
        if (streaming()) {
            resumeStreamingPending = true;
            handleStopStreaming(reason);
        }

        PSLog.s(LOG_TAG, "handleStop");
        if (!stateMachine.transitTo(0)) return;

        final CountDownLatch stopped = new CountDownLatch(1);
        producer.stop(new Action0() {
            @Override
            public void call() {
                primaryConsumer.stop();
                stopped.countDown();
            }
        });
        ThreadUtils.awaitUninterruptibly(stopped);
        PSLog.s(LOG_TAG, "handleStop finish");
    }

    /**
     * Blocks the calling thread until the executor task has run; the latch is released before
     * primaryConsumer.destroy is posted to the main thread, so a blocked UI thread can still run
     * that destroy afterwards.
     */
    @Deprecated
    @UiThread
    public void destroy() {
        PSLog.s(LOG_TAG, "destroy(Deprecated)");

        final CountDownLatch destroyed = new CountDownLatch(1);
        doDestroy(destroyed, null);

        ThreadUtils.awaitUninterruptibly(destroyed);
        PSLog.s(LOG_TAG, "destroy finish(Deprecated)");
    }

    /**
     * Does not block; onDestroyed runs on the main thread after the primary consumer is destroyed.
     */
    @UiThread
    public void destroy(Action0 onDestroyed) {
        PSLog.s(LOG_TAG, "destroy(preferred)");
        doDestroy(null, onDestroyed);
    }

    /**
     * Clears the static instance first so onError stops targeting this transcoder. If state -1 is
     * refused, only the latch is released and onDestroyed is not called.
     */
    private void doDestroy(final CountDownLatch latch, final Action0 onDestroyed) {
        PSLog.s(LOG_TAG, "doDestroy");
        setInstance(null);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                PSLog.s(LOG_TAG, "destroy start");
                if (!stateMachine.transitTo(-1)) {
                    if (latch != null) {
                        latch.countDown();
                    }
                    return;
                }

                producer.destroy();
                previewCallbacks.clear();
                statusCallbacks.clear();
                // Called from inside its own task: this task completes, tasks still queued are
                // dropped and later posts are rejected.
                executor.shutdownNow();

                if (latch != null) {
                    // UI may block
                    latch.countDown();
                }

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        primaryConsumer.destroy();

                        if (onDestroyed != null) {
                            onDestroyed.call();
                        }
                    }
                });
                PSLog.s(LOG_TAG, "destroy finish");
            }
        });
    }

    /**
     * Runs on the calling thread. Active forwarding is stopped with forwardingPending set so the
     * next resumeStreaming restarts it. After the producer stops, its callback stops the primary
     * consumer and calls start; the preview display must then be set again, which triggers that
     * resume.
     */
    public boolean switchCamera(final int cameraFace) {
        if (!(producer instanceof CameraProducer)) {
            return false;
        }
        PSLog.s(LOG_TAG, "switchCamera, stop first");
        if (!stateMachine.transitTo(0)) {
            return false;
        }
        if (primaryConsumer.forwarding()) {
            forwardingPending = true;

            stateMachine.rollback();
            primaryConsumer.stopForward(false, 0);
        }
        ((CameraProducer) producer).setCameraFace(cameraFace);

        previewStarted = false;

        producer.stop(new Action0() {
            @Override
            public void call() {
                PSLog.s(LOG_TAG, "switchCamera, then start");
                primaryConsumer.stop();
                start();
            }
        });
        // skip 1 frame
        primaryConsumer.skipFrames(1);
        return true;
    }

    /**
     * torch on/off
     *
     * @param enable true to turn on flash
     * @return true if flash is supported.
     */
    public boolean toggleTorch(final boolean enable) {
        // False for a non-camera producer or when the camera refuses the torch setting.
        return producer instanceof CameraProducer && ((CameraProducer) producer).trySetTorch(enable);
    }

    public void setScaleType(int previewScaleType, int streamScaleType) {
        primaryConsumer.setScaleType(previewScaleType, streamScaleType);
    }

    /**
     * Camera queries return defaults (CAMERA_FACE_NONE or 0) when the producer is not a camera.
     */
    public int currentCameraFace() {
        return producer instanceof CameraProducer ? ((CameraProducer) producer).getCameraFace() : CAMERA_FACE_NONE;
    }

    public int getCameraSensorDegree() {
        return producer instanceof CameraProducer ? ((CameraProducer) producer).getSensorOrientation() : 0;
    }

    public int getCameraDisplayOrientation() {
        return producer instanceof CameraProducer ? ((CameraProducer) producer).getPreviewRotation() : 0;
    }

    /**
     * Last size from onFrameSizeDetermined; 0 before any size is known.
     */
    public int currentPreviewWidth() {
        return frameWidth;
    }

    public int currentPreviewHeight() {
        return frameHeight;
    }

    public void setExposure(int exposure) {
        if (producer instanceof CameraProducer) {
            ((CameraProducer) producer).setExposure(exposure);
        }
    }

    /**
     * Exposure range and step are 0 without a camera producer; setters are ignored then.
     */
    public int getMaxExposure() {
        return producer instanceof CameraProducer ? ((CameraProducer) producer).getMaxExposure() : 0;
    }

    public int getMinExposure() {
        return producer instanceof CameraProducer ? ((CameraProducer) producer).getMinExposure() : 0;
    }

    public float getExposureStep() {
        return producer instanceof CameraProducer ? ((CameraProducer) producer).getExposureStep() : 0.0f;
    }

    public void setFocus(float x, float y) {
        if (producer instanceof CameraProducer) {
            ((CameraProducer) producer).setFocus(x, y);
        }
    }

    public void setZoomIn(boolean zoomin) {
        if (producer instanceof CameraProducer) {
            ((CameraProducer) producer).setZoomIn(zoomin);
        }
    }

    public TextureView getView() {
        return primaryConsumer.getDisplayView();
    }

    public FrameLayout getViewContainer() {
        return primaryConsumer.getDisplayViewContainer();
    }

    /**
     * Returns null unless forwarding; native rates and delay are read live, the rest from the
     * static fields.
     */
    public Status getStatus() {
        // only works while streaming is alive
        if (!streaming()) {
            return null;
        }
        return new Status(PSJNILib.getdatabr(), PSJNILib.getnetbr(), PSJNILib.getdelayms(),
                sPushStatus, sMeasuredFrameRate, sExpectBr);
    }

    public Bitmap saveFrame() {
        return primaryConsumer.saveFrame();
    }

    /**
     * The list keeps the ThreadedCallbacks wrapper, not cb itself.
     */
    public void addStatusCallback(TranscoderCallbacks.StatusCallback cb) {
        statusCallbacks.add(ThreadedCallbacks.create(TranscoderCallbacks.StatusCallback.class, cb));
    }


    public void addPreviewCallback(TranscoderCallbacks.PreviewCallback cb) {
        PSLog.s(LOG_TAG, "addPreviewCallback " + cb);
        previewCallbacks.add(ThreadedCallbacks.create(TranscoderCallbacks.PreviewCallback.class, cb));
    }

    /**
     * for {@link #MODE_A_ENCODE_V_SEND} only
     *
     * @param videoEncoder callback from external encoder
     */
    public void setVideoEncoderEvents(TranscoderCallbacks.VideoEncoderEvents videoEncoder) {
        // Volatile, read by onPslEvent and handleEncodeParamChange, and used only in
        // MODE_A_ENCODE_V_SEND.
        videoEncoderEvents = videoEncoder;
    }

    /**
     * @param async true to start streaming on the executor, false to start it on the calling thread
     */
    public void resumeStreaming(boolean async) {
        PSLog.s(LOG_TAG, "resumeStreaming, streaming " + resumeStreamingPending +
            ", forwarding " + forwardingPending);
        // A pending stream restart wins over pending forwarding; forwardingPending is left
        // untouched in that case and only cleared by a later call.
        if (resumeStreamingPending) {
            resumeStreamingPending = false;
            if (async) {
                // Goes through startStreaming, which in modes 1 and 2 defers again if the preview
                // has not started.
                startStreaming(pendingUrl);
            } else {
                // Inline path used by executor tasks such as handleStart and the preview setters.
                handleStartStreaming(pendingUrl);
            }
        } else if (forwardingPending) {
            forwardingPending = false;
            primaryConsumer.startForward();
        }
    }

    /**
     * 打开摄像头回调
     *
     * @param listener notified when the camera is opened
     */
    public void setCameraOpenListener(final Camera1Producer.CameraOpenListener listener) {
        // Only a Camera1Producer gets the listener; the wrapper forwards the open event only if
        // the state machine accepts state 2.
        if (producer instanceof Camera1Producer) {
            ((Camera1Producer) producer).setOpenListener(new Camera1Producer.CameraOpenListener() {
                @Override
                public void onCameraOpened(Camera camera, int facing, int width, int height) {
                    PSLog.s(LOG_TAG, "onCameraOpened " + facing + ", " + width + "*" + height);
                    if (stateMachine.transitTo(2)) {
                        listener.onCameraOpened(camera, facing, width, height);
                    }
                }
            });
        }
    }

    ///////////////////////////
    // statuses below ///////////
    /////////////////////////

    // runs in worker thread
    private void startStatusCheck() {
        // Runs every second after a one-second delay on the single executor, so a slow tick delays
        // other lifecycle work. Ticks do nothing while not forwarding. A native data status of -1
        // forces push status 40, which reaches callbacks as capture status -3.
        PSLog.s(LOG_TAG, "startStatusCheck");

        statusCheckFuture = executor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                if (streaming()) {
                    if (PSJNILib.getdatastatus() == -1) {
                        sPushStatus = 40;
                    }
                    int status = sPushStatus;
                    notifyCaptureAndNetworkStatus(status, lastPushStatus, statusCallbacks);
                    lastPushStatus = status;
                    if (status != 0) {
                        PSLog.e(LOG_TAG, "statusCheckTask bad status: " + status);
                    }
                }

            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    /**
     * cancel(false) lets a running tick finish; a new stream schedules a fresh task.
     */
    private void stopStatusCheck() {
        PSLog.s(LOG_TAG, "stopStatusCheck");

        if (CheckUtil.requireNonNull(statusCheckFuture)) {
            statusCheckFuture.cancel(false);
            statusCheckFuture = null;
        }
    }

    /**
     * Snapshot returned by getStatus; fields are fixed once built.
     */
    @SuppressWarnings("unused")
    @Keep
    public static class Status {
        public final int dataBr;
        public final int netBr;
        public final int delayMs;
        public final int pushStatus;
        public final double measuredFrameRate;
        public final int expectBr;

        public Status(int dataBr, int netBr, int delayMs, int pushStatus,
                      double measuredFrameRate, int expectBr) {
            this.dataBr = dataBr;
            this.netBr = netBr;
            this.delayMs = delayMs;
            this.pushStatus = pushStatus;
            this.measuredFrameRate = measuredFrameRate;
            this.expectBr = expectBr;
        }
    }
}
