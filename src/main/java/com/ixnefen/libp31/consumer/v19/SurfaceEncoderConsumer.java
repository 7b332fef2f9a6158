/*
 * Encodes frames through a Surface-input hardware AVC encoder, and swaps the output width and
 * height when the orientation is not 0. ThreadedMediaCodecConsumer decides when createEncoder and
 * getEncoderSurface are called. This class supplies the encoder and its input surface.
 */
package com.ixnefen.libp31.consumer.v19;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.Surface;

import com.ixnefen.libp31.consumer.BaseAvcEncoder;
import com.ixnefen.libp31.consumer.SecondaryFrameConsumer;
import com.ixnefen.libp31.consumer.ThreadedMediaCodecConsumer;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class SurfaceEncoderConsumer extends ThreadedMediaCodecConsumer {

    public SurfaceEncoderConsumer(Object drawLock, SecondaryFrameConsumer.Config config, boolean fixOrientation) {
        super(drawLock, config, fixOrientation);
    }

    @Override
    protected BaseAvcEncoder createEncoder(BaseAvcEncoder.OutputCallback callback, SecondaryFrameConsumer.Config config) {
        // For example, an output of 1280x720 with orientation 90 creates a 720x1280 encoder.
        int width = config.orientation() == 0 ? outputWidth : outputHeight;
        int height = config.orientation() == 0 ? outputHeight : outputWidth;
        // Returns null if no codec is found or setup fails.
        return HwAvcEncoderV19.create(callback, width, height,
                config.bitRate(), config.fps(), config.iFrameInterval());
    }

    @Override
    protected boolean shouldDrain() {
        return true;
    }

    @Override
    public Surface getEncoderSurface() {
        // The field is read once, so the null check and the cast use the same encoder even if the
        // field changes meanwhile.
        BaseAvcEncoder current = encoder;
        return current == null ? null : ((HwAvcEncoderV19) current).getInputSurface();
    }
}
