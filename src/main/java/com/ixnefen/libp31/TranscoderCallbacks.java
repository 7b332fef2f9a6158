package com.ixnefen.libp31;

import android.graphics.SurfaceTexture;
import android.support.annotation.Keep;

/**
 * Callback types a Transcoder reports through.
 */
@Keep
public final class TranscoderCallbacks {
    private TranscoderCallbacks() {
    }

    @Keep
    public interface PreviewCallback {
        void onPreviewSizeChanged(int previewWidth, int previewHeight);
    }

    @Keep
    public interface StatusCallback {
        void onFatalError(int code);

        void onStreamingEvent(int event);

        void onCaptureStatusChanged(int captureStatus);

        void onNetworkStatusChanged(int networkStatus);
    }

    public interface CreateSurfaceTextureCallback {
        void onSurfaceTextureCreated(SurfaceTexture surfaceTexture);
    }

    /**
     * Requests passed on to an external video encoder (mode 5).
     */
    @Keep
    public interface VideoEncoderEvents {
        void requestKeyFrame();

        void changeBitRate(int bitRate);

        void changeFps(int fps);
    }
}
