package com.ixnefen.libp31.producer;

/**
 * A frame size, ordered by area.
 */
public final class OutputSize implements Comparable<OutputSize> {
    private final int width;
    private final int height;

    public OutputSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public int compareTo(OutputSize other) {
        return Long.compare((long) width * height, (long) other.width * other.height);
    }
}
