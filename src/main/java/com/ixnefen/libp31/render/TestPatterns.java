/*
 * Builds two 64x64 RGBA byte textures once, when the class loads, and uploads the chosen one as a
 * new GL texture on each getTexture call. Colors are packed ints whose lowest byte is written
 * first and whose top byte is alpha. Each channel is multiplied by alpha/255 before storage. The
 * coarse texture is a 4x4 grid of 16-pixel blocks taken from PALETTE, and the fine texture fills
 * its four 32x32 quadrants with checkerboards of different cell sizes.
 */
package com.ixnefen.libp31.render;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Static RGBA test-pattern textures with premultiplied alpha.
 */
public class TestPatterns {

    /**
     * COARSE selects the palette-block texture and FINE selects the checkerboard quadrants.
     */
    public enum Granularity {
        COARSE,
        FINE,
    }

    private static final int TRANSPARENT = 0x00000000;
    private static final int CHANNEL_MASK = 0xff;
    private static final int GREEN_MASK = CHANNEL_MASK << 8;
    private static final int BLUE_MASK = CHANNEL_MASK << 16;
    private static final int MAGENTA_MASK = CHANNEL_MASK << 0 | BLUE_MASK;
    private static final int LOW16_MASK = GREEN_MASK | CHANNEL_MASK;
    private static final int CYAN_MASK = GREEN_MASK | BLUE_MASK;
    private static final int RGB_MASK = BLUE_MASK | GREEN_MASK | CHANNEL_MASK;
    private static final int ALPHA_MASK = CHANNEL_MASK << 24;
    /**
     * With SIGN_BIT alone in the top byte, (color >> 24) & 0xff gives 128; BIT_30 gives 64. This
     * yields partial alpha even though the shift sign-extends.
     */
    private static final int SIGN_BIT = 1 << 31;
    private static final int BIT_30 = 1 << 30;
    private static final int NONE = 0;

    // Colors are packed with the first written byte in the lowest bits.
    private static final int[] PALETTE = new int[] {
            ALPHA_MASK | CHANNEL_MASK,
            ALPHA_MASK | LOW16_MASK,
            ALPHA_MASK | GREEN_MASK,
            ALPHA_MASK | MAGENTA_MASK,
            ALPHA_MASK | RGB_MASK,
            BIT_30 | CHANNEL_MASK,
            BIT_30 | GREEN_MASK,
            ALPHA_MASK | LOW16_MASK,
            ALPHA_MASK | MAGENTA_MASK,
            GREEN_MASK,
            SIGN_BIT | CHANNEL_MASK,
            ALPHA_MASK,
            ALPHA_MASK | CYAN_MASK,
            ALPHA_MASK | MAGENTA_MASK,
            ALPHA_MASK | CYAN_MASK,
            ALPHA_MASK | BLUE_MASK
    };

    /**
     * Width and height of both textures. With PALETTE's 16 entries, this makes 4 blocks of 16
     * pixels along each axis.
     */
    private static final int TILE_SIZE = 64;
    /**
     * Same value as OpenGL's GL_RGBA format constant.
     */
    private static final int GL_RGBA = 6408;
    private static final int BYTES_PER_PIXEL = 4;

    private static final ByteBuffer COARSE_TEXTURE = createPaletteTexture();
    private static final ByteBuffer FINE_TEXTURE = createFineTexture();

    public static int getTexture(Granularity granularity) {
        ByteBuffer buffer;
        switch (granularity) {
            case COARSE:
                buffer = COARSE_TEXTURE;
                break;
            case FINE:
                buffer = FINE_TEXTURE;
                break;
            default:
                // Not reachable for the two declared constants; a null granularity throws from the
                // switch before this point.
                throw new RuntimeException("unknown image");
        }
        return GlTextureUtil.createImageTexture(buffer, TILE_SIZE, TILE_SIZE, GL_RGBA);
    }

    private static ByteBuffer createPaletteTexture() {
        int side = TILE_SIZE;
        byte[] texture = new byte[side * side * BYTES_PER_PIXEL];
        for (int i = 0; i < texture.length; i+= BYTES_PER_PIXEL) {
            int pixelNumber = i / BYTES_PER_PIXEL;
            int row = pixelNumber / side;
            int col = pixelNumber % side;
            int row16 = row / PALETTE.length;
            int col16 = col / PALETTE.length;
            // Index is row16 * 4 + col16, so it stays within 0..15 for a 64-pixel tile. Example:
            // row 20, col 40 gives row16 1 and col16 2, which is index 6.
            int paletteIndex = row16 * PALETTE.length / 4 + col16;
            int color = PALETTE[paletteIndex];
            // The first and last pixels are overridden, so those two pixels have all four bytes at
            // 255 whatever their palette block.
            if (i == 0) {
                color = ALPHA_MASK | RGB_MASK;
            } else if (i == texture.length - BYTES_PER_PIXEL) {
                color = ALPHA_MASK | RGB_MASK;
            }
            int r = color & CHANNEL_MASK;
            int g = (color >> 8) & CHANNEL_MASK;
            int b = (color >> 16) & CHANNEL_MASK;
            int a = (color >> 24) & CHANNEL_MASK;
            float scale = a / 255f;  // pre-multiply.
            // Compound assignment casts the float product back to int by truncation. Example:
            // alpha 64 gives 255 * 64/255 = 64, and an entry with alpha 0 stores all zeros.
            r *= scale;
            g *= scale;
            b *= scale;
            // Values above 127 wrap negative as bytes, but the stored bit pattern is the unsigned
            // channel value.
            texture[i] = (byte) r;
            texture[i + 1] = (byte) g;
            texture[i + 2] = (byte) b;
            texture[i + 3] = (byte) a;
        }

        // The buffer is rewound after put so a reader starts at the first pixel rather than at the
        // end.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(texture.length);
        byteBuffer.put(texture);
        ((Buffer) byteBuffer).position(0);
        return byteBuffer;
    }

    private static ByteBuffer createFineTexture() {
        int size = TILE_SIZE;
        int[] colors = new int[]{ALPHA_MASK | CHANNEL_MASK, ALPHA_MASK | BLUE_MASK};
        byte[] texture = new byte[size * size * 4];

        // The four calls tile the 64x64 image with 32x32 quadrants; tileMask 1, 2, 4 and 8 make
        // checker cells of that many pixels.
        fillCheckerRect(texture, 0, 0, 32, 32, colors[0], colors[1], 1);
        fillCheckerRect(texture, 32, 32, 64, 64, colors[0], ALPHA_MASK | GREEN_MASK, 2);
        fillCheckerRect(texture, 0, 32, 32, 64, ALPHA_MASK | BLUE_MASK, ALPHA_MASK | GREEN_MASK, 4);
        fillCheckerRect(texture, 32, 0, 64, 32, ALPHA_MASK | RGB_MASK, ALPHA_MASK, 8);

        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(texture.length);
        byteBuffer.put(texture);
        ((Buffer) byteBuffer).position(0);
        return byteBuffer;
    }

    private static void fillCheckerRect(
            byte[] texture, int x0, int y0, int x_end, int y_end, int color1, int color2, int tileMask) {
        for (int y = y0; y < y_end; ++y) {
            // Row offset is (y * 64 + x0) * 4, so x0..x_end must lie within one 64-pixel row.
            int i = y * TILE_SIZE * BYTES_PER_PIXEL + x0 * BYTES_PER_PIXEL;
            for (int x = x0; x < x_end; ++x) {
                // color1 is chosen when x and y agree on the tileMask bit. Example: with mask 2,
                // (0,0) and (2,2) take color1, while (2,0) gives 0 ^ 2 = 2 and takes color2.
                int color = (0 == ((y & tileMask) ^ (x & tileMask))) ? color1 : color2;
                int r = color & CHANNEL_MASK;
                int g = (color >> 8) & CHANNEL_MASK;
                int b = (color >> 16) & CHANNEL_MASK;
                int a = (color >> 24) & CHANNEL_MASK;
                float scale = a / 255f;  // pre-multiply.
                r *= scale;
                g *= scale;
                b *= scale;
                texture[i] = (byte) r;
                texture[i + 1] = (byte) g;
                texture[i + 2] = (byte) b;
                texture[i + 3] = (byte) a;
                i += BYTES_PER_PIXEL;
            }
        }
    }
}
