package com.ixnefen.libp31.utils;

import android.graphics.ImageFormat;
import android.hardware.Camera;

/**
 * A fixed number of NV21 preview buffers, reallocated only when the preview size changes.
 */
public final class CameraCallbackBuffers {
    private final int count;
    private byte[][] buffers;
    private Size size;

    public CameraCallbackBuffers(int count) {
        this.count = count;
    }

    public synchronized void addCallbackBuffers(Camera camera, Size size) {
        if (buffers == null || !size.equals(this.size)) {
            int bytes = size.width * size.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
            buffers = new byte[count][bytes];
            this.size = size;
        }
        for (byte[] buffer : buffers) {
            camera.addCallbackBuffer(buffer);
        }
    }

    public synchronized void release() {
        buffers = null;
        size = null;
    }

    public static final class Size {
        final int width;
        final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Size && ((Size) o).width == width && ((Size) o).height == height;
        }

        @Override
        public int hashCode() {
            return width * 31 + height;
        }
    }
}
