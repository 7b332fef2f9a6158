/*
 * Renders the camera preview with OpenGL ES 2 on a GLTextureView and shares each rendered frame
 * with secondary consumers as a GL texture. onSurfaceCreated, on the GL thread, creates the
 * external texture whose id doStartPreview hands to the transcoder. Each frame-available callback
 * requests a render. onDrawFrame then latches the camera image, runs it through the
 * FramePreprocessor, draws either the camera texture or the preprocessor's output, and pushes that
 * same texture and timestamp to each secondary consumer. Raw preview bytes go only to the
 * preprocessor. stop() and startForward() block the caller until their queued GL-thread work has
 * run.
 */
package com.ixnefen.libp31.consumer.v19;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.EGL14;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.support.annotation.CallSuper;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixnefen.libp31.PSLog;
import com.ixnefen.libp31.Transcoder;
import com.ixnefen.libp31.consumer.CameraPreviewConsumer;
import com.ixnefen.libp31.consumer.SecondaryFrameConsumer;
import com.ixnefen.libp31.preprocessor.FramePreprocessor;
import com.ixnefen.libp31.render.GlTexture;
import com.ixnefen.libp31.render.RenderOptions;
import com.ixnefen.libp31.render.TextureProgram;
import com.ixnefen.libp31.utils.CheckUtil;
import com.ixnefen.libp31.utils.ThrottleLogger;
import com.ixnefen.libp31.view.GLTextureView;
import com.ixnefen.webrtc.ThreadUtils;

import java.util.Iterator;
import java.util.concurrent.CountDownLatch;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class PreviewConsumerV19 extends CameraPreviewConsumer
        implements SurfaceTexture.OnFrameAvailableListener, GLTextureView.Renderer {

    private static final String TAG = "libP31-PreviewConsumerV19";
    /**
     * A caller-supplied monitor held around updateTexImage and getTimestamp. The secondary
     * consumer list is guarded by this object's own monitor instead.
     */
    private final Object lock;
    private final FrameLayout container;
    private final boolean autoRotate;

    private final GLTextureView glView;
    private int textureId;
    private final FramePreprocessor framePreprocessor;

    private final ThrottleLogger frameLogThrottle = new ThrottleLogger(125);
    private final ThrottleLogger drawLogThrottle = new ThrottleLogger(125);
    private RenderOptions transform = new RenderOptions();
    private int scaleType = Transcoder.SCALE_TYPE_CENTER_CROP;
    /**
     * Read once from the preprocessor. It decides whether preprocessed textures are drawn and
     * pushed as 2D or as external textures.
     */
    private final int targetType;

    /**
     * Created on the GL thread in onSurfaceCreated, and released and nulled in stop(). onDrawFrame
     * and updateTransform do nothing while either is null.
     */
    private GlTexture externalTexture;
    private GlTexture texture2d;

    public PreviewConsumerV19(Object lock, int orientation, ViewGroup container,
                              FramePreprocessor framePreprocessor, boolean autoRotate) {
        super(container, orientation);
        this.lock = lock;
        this.container = new FrameLayout(container.getContext());
        this.autoRotate = autoRotate;
        this.container.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        container.addView(this.container);
        glView = new GLTextureView(container.getContext());
        glView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        this.container.addView(glView);
        glView.setEGLContextClientVersion(2);
        glView.setRenderer(this);
        // Drawing happens only when requestRender is called, which is done from onFrameAvailable
        // and startForward.
        glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        this.framePreprocessor = framePreprocessor;
        this.targetType = this.framePreprocessor.getTargetType();
    }

    @Override
    public void frameSizeDetermined(int width, int height) {
        super.frameSizeDetermined(width, height);
        updateTransform();
    }

    @Override
    public void stop() {
        super.stop();
        // The latch holds stop() until the queued release has run on the GL thread, so the
        // textures are freed before glView.onPause is called.
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                framePreprocessor.onSurfaceDestroyed();
                PSLog.s(TAG, "release texture");
                if (CheckUtil.requireNonNull(surfaceTexture)) {
                    surfaceTexture.release();
                    surfaceTexture = null;
                }
                if (CheckUtil.requireNonNull(externalTexture, texture2d)) {
                    externalTexture.release(false);
                    externalTexture = null;
                    texture2d.release(false);
                    texture2d = null;
                }
                countDownLatch.countDown();
            }
        });
        ThreadUtils.awaitUninterruptibly(countDownLatch);
        glView.onPause();
    }

    @Override
    protected void doStartPreview() {
        mTranscoder.setPreviewDisplayV19(textureId, this, callbackBuffers, this);
        // Queued so that the preprocessor's setup runs on the GL thread.
        glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                framePreprocessor.onSurfaceCreated();
            }
        });
    }

    @Override
    public void onSurfaceTextureCreated(SurfaceTexture surfaceTexture) {
        super.onSurfaceTextureCreated(surfaceTexture);
        surfaceTexture.setOnFrameAvailableListener(this);
        // Queues one draw at once. It returns early if the GL textures do not exist yet.
        glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                onDrawFrame(null);
            }
        });
    }

    @Override
    public void start() {
        PSLog.s(TAG, "start");
        frameLogThrottle.reset();
        drawLogThrottle.reset();
        // Only resumes the GL view. The surface is marked ready and preview is started later, in
        // onSurfaceCreated.
        glView.onResume();
    }

    @Override
    public TextureView getDisplayView() {
        return glView;
    }

    @Override
    public FrameLayout getDisplayViewContainer() {
        return container;
    }

    @Override
    public void startForward() {
        super.startForward();
        glView.requestRender();
        // Each consumer is started on the GL thread with that thread's current EGL context. The
        // latch makes startForward return only after all of them have started.
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                synchronized (PreviewConsumerV19.this) {
                    PSLog.s(TAG, "startSecondaryConsumers, size " + mSecondaryConsumers.size());
                    Iterator iterator = mSecondaryConsumers.iterator();
                    while (iterator.hasNext()) {
                        SecondaryFrameConsumer consumer = (SecondaryFrameConsumer) iterator.next();
                        consumer.start(EGL14.eglGetCurrentContext());
                    }
                }
                countDownLatch.countDown();
            }
        });
        ThreadUtils.awaitUninterruptibly(countDownLatch);
    }

    @Override
    public synchronized void setScaleType(int previewScaleType, int streamScaleType) {
        super.setScaleType(previewScaleType, streamScaleType);
        scaleType = previewScaleType;
        updateTransform();
    }

    @Override
    protected void startSecondaryConsumer(final SecondaryFrameConsumer consumer) {
        glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                synchronized (PreviewConsumerV19.this) {
                    PSLog.s(TAG, "startSecondaryConsumer");
                    consumer.start(EGL14.eglGetCurrentContext());
                }
            }
        });
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Preview bytes go only to the preprocessor, and the buffer is returned to the camera
        // right after.
        framePreprocessor.onPreviewFrame(data, camera);
        camera.addCallbackBuffer(data);
    }

    @Override public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if (frameLogThrottle.log()) {
            PSLog.s(TAG, "Camera output " + frameLogThrottle.occurs() + " frames");
        }
        glView.requestRender();
    }

    @CallSuper
    @Override public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        PSLog.s(TAG, "onSurfaceCreated");
        externalTexture = new GlTexture(new TextureProgram(TextureProgram.TextureTarget.TEXTURE_EXT));
        // textureId is what doStartPreview passes to the transcoder, so tryStartPreview is called
        // only after it has been created.
        textureId = externalTexture.createTexture();
        texture2d = new GlTexture(new TextureProgram(TextureProgram.TextureTarget.TEXTURE_2D));
        surfaceReady = true;
        tryStartPreview();
    }

    @Override public void onSurfaceChanged(GL10 gl, int width, int height) {
        PSLog.s(TAG, "onSurfaceChanged " + width + "*" + height);
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        // Orientation 0 gets a landscape viewport, and the other orientations get a portrait one.
        if (orientation == 0) {
            // Orientation 0 uses a landscape viewport and other orientations a portrait one, matching the
            // width/height swap in updateTransform.
            gl.glViewport(0, 0, Math.max(width, height), Math.min(width, height));
        } else {
            gl.glViewport(0, 0, Math.min(width, height), Math.max(width, height));
        }
        // updateTransform needs mSurfaceWidth/mSurfaceHeight, which are set above, so it can run
        // here once the frame size is also known.
        framePreprocessor.onSurfaceChanged(width, height);
        updateTransform();
    }

    @Override public void onDrawFrame(GL10 gl) {
        // Skips drawing until the camera texture and both drawers exist. It also skips after
        // stop() has nulled them.
        if (!CheckUtil.requireNonNull(surfaceTexture, externalTexture, texture2d)) {
            return;
        }
        if (drawLogThrottle.log()) {
            PSLog.s(TAG, "Preview draw " + drawLogThrottle.occurs() + " frames");
        }
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        synchronized (lock) {
            // Latches the newest camera image into the external texture textureId.
            surfaceTexture.updateTexImage();
        }
        GLES20.glFinish();
        long nsecs;
        synchronized (lock) {
            nsecs = surfaceTexture.getTimestamp();
        }
        // 返回-1表示丢弃该帧，-2表示直接使用相机纹理
        int outputTexture = framePreprocessor.preprocess(textureId, mPreviewWidth, mPreviewHeight, nsecs);

        // 这里把viewport扩大到display所有大小。
        GLES20.glViewport(0, 0, getDisplayView().getWidth(), getDisplayView().getHeight());

        // An abandoned frame leaves only the cleared buffer. Nothing is pushed to consumers, and
        // mSkipFrames is not decremented.
        if (outputTexture == FramePreprocessor.TEX_ABANDON) {
            PSLog.s(TAG, "preprocessor abandon one frame");
            return;
        }
        // TEX_ORIGIN draws the camera texture itself. Any other value is a preprocessor texture,
        // drawn with the drawer that matches targetType.
        if (outputTexture == FramePreprocessor.TEX_ORIGIN) {
            externalTexture.draw(textureId);
        } else if (targetType == GLES20.GL_TEXTURE_2D) {
            texture2d.draw(outputTexture);
        } else {
            externalTexture.draw(outputTexture);
        }
        // Skipped frames are still shown in the preview but are not passed on. For example, with
        // mSkipFrames at 3 the next three drawn frames reach no consumer.
        if (mSkipFrames > 0) {
            mSkipFrames--;
            PSLog.s(TAG, "onDrawFrame skipNextFrame");
            return;
        }
        synchronized (PreviewConsumerV19.this) {
            for (SecondaryFrameConsumer consumer : mSecondaryConsumers) {
                // Consumers get the same texture that was just drawn: the external OES camera
                // texture for TEX_ORIGIN, and the preprocessor output with targetType otherwise.
                if (outputTexture == FramePreprocessor.TEX_ORIGIN) {
                    consumer.pushSample(textureId, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, nsecs);
                } else {
                    consumer.pushSample(outputTexture, targetType, nsecs);
                }
            }
        }
    }

    private void updateTransform() {
        // Calls made before both the frame size and the surface size are known, or before the
        // drawers exist, do nothing. onSurfaceChanged and frameSizeDetermined call again later.
        if (mPreviewWidth == 0 || mPreviewHeight == 0 || mSurfaceWidth == 0 || mSurfaceHeight == 0 || texture2d == null || externalTexture == null) {
            return;
        }
        if (autoRotate) {
            // Sensor 270 maps to ROTATE_90 and sensor 90 to ROTATE_270, with stretch for the back
            // camera and fit for the front. Cases 180 and 0 leave the scale type as set earlier,
            // because transform is reused. Any other degree is treated as 0.
            switch (mTranscoder.getCameraSensorDegree()) {
                case 270:
                    transform.setRotation(RenderOptions.ROTATE_90);
                    if (mTranscoder.currentCameraFace() == Transcoder.CAMERA_FACE_BACK) {
                        transform.setScaleType(RenderOptions.SCALE_STRETCH);
                    } else {
                        transform.setScaleType(RenderOptions.SCALE_FIT);
                    }
                    break;
                case 90:
                    transform.setRotation(RenderOptions.ROTATE_270);
                    if (mTranscoder.currentCameraFace() == Transcoder.CAMERA_FACE_BACK) {
                        transform.setScaleType(RenderOptions.SCALE_STRETCH);
                    } else {
                        transform.setScaleType(RenderOptions.SCALE_FIT);
                    }
                    break;
                case 180:
                    transform.setRotation(RenderOptions.ROTATE_180);
                    break;
                default:
                case 0:
                    transform.setRotation(RenderOptions.ROTATE_0);
                    break;
            }
        }
        // The frame size is swapped for nonzero orientations, so a 1280x720 frame is laid out as
        // 720x1280.
        if (orientation == 0) {
            transform.setSizes(new RenderOptions.Size(mPreviewWidth, mPreviewHeight),
                    new RenderOptions.Size(mSurfaceWidth, mSurfaceHeight), scaleType);
        } else {
            transform.setSizes(new RenderOptions.Size(mPreviewHeight, mPreviewWidth),
                    new RenderOptions.Size(mSurfaceWidth, mSurfaceHeight), scaleType);
        }
        // Both drawers share the same RenderOptions instance.
        texture2d.setRenderOptions(transform);
        externalTexture.setRenderOptions(transform);
    }
}
