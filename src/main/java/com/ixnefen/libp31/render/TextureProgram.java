package com.ixnefen.libp31.render;

import com.android.grafika.gles.Texture2dProgram;

/**
 * Texture drawing program for a 2D or an external (camera) texture.
 */
public class TextureProgram extends Texture2dProgram {

    public enum TextureTarget {
        TEXTURE_2D, TEXTURE_EXT
    }

    public TextureProgram(TextureTarget target) {
        super(target == TextureTarget.TEXTURE_EXT ? ProgramType.TEXTURE_EXT : ProgramType.TEXTURE_2D);
    }
}
