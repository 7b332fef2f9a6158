package com.ixnefen.libp31.render;

public class RenderOptions {

    /**
     * Scale and filter codes are arbitrary ints; they are not GL enums.
     */
    public static final int SCALE_FIT = 2001;
    public static final int SCALE_FILL = 2002;
    public static final int SCALE_STRETCH = 2003;
    public static final int SCALE_NONE = 2004;

    /**
     * Rotation is in degrees, clockwise multiples of 90.
     */
    public static final int ROTATE_0 = 0;
    public static final int ROTATE_90 = 90;
    public static final int ROTATE_180 = 180;
    public static final int ROTATE_270 = 270;

    public static final int FILTER_NEAREST = 1001;
    public static final int FILTER_LINEAR = 1002;
    public static final int FILTER_CUBIC = 1003;

    /**
     * Crop coordinates are normalized to 0..1 of the source texture, so this rectangle covers the
     * whole texture.
     */
    public static final Rect2 FULL_RECT = new Rect2(0, 0, 1, 1);

    /**
     * Normalized crop rectangle of the source texture. Default = full texture.
     */
    Rect2 cropRect = FULL_RECT;

    /**
     * How the texture will be scaled to fit the target viewport.
     */
    int scaleType = SCALE_FIT;

    /**
     * How the texture will be rotated to fit the target viewport.
     */
    int rotation = ROTATE_0;

    /**
     * sourceSize, targetSize and scaleMode stay null or 0 until setSizes is called.
     */
    Size sourceSize;
    Size targetSize;
    int scaleMode;

    public void setCropRect(Rect2 cropRect) {
        this.cropRect = cropRect;
    }

    public void setScaleType(int scaleType) {
        this.scaleType = scaleType;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setSizes(Size sourceSize, Size targetSize, int scaleMode) {
        this.sourceSize = sourceSize;
        this.targetSize = targetSize;
        this.scaleMode = scaleMode;
    }

    /**
     * Immutable pixel dimensions.
     */
    public static class Size {
        final int width, height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Immutable normalized rectangle edges.
     */
    public static class Rect2 {
        final float left, top, right, bottom;

        public Rect2(float left, float top, float right, float bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }
}
