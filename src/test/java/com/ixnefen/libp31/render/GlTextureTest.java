/*
 * Checks the model-view-projection matrix that GlTexture.setTransform builds from RenderOptions
 * for each scale type. Only the x and y scale entries are read, as fractions of the viewport, so
 * an axis that is filled completely reads 1.
 */
package com.ixnefen.libp31.render;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GlTextureTest {

    /**
     * A 1280x720 frame in a 720x1280 view: the scale type decides the size of the drawn quad,
     * as a fraction of the viewport on each axis.
     */
    @Test
    public void scaleTypeSizesPictureInViewport() {
        GlTexture texture = new GlTexture(new TextureProgram(TextureProgram.TextureTarget.TEXTURE_2D));
        RenderOptions options = new RenderOptions();
        options.setSizes(new RenderOptions.Size(1280, 720), new RenderOptions.Size(720, 1280), 1002);

        // Default SCALE_FIT: full width, 405 of 1280 rows high.
        texture.setTransform(options);
        // Indexes 0 and 5 lie on the diagonal of the 4x4 matrix and hold the x and the y scale.
        assertEquals(1f, texture.mvpMatrix[0], 1e-4f);
        // The frame is scaled to the view's 720 columns, so its height is 720 x 720 / 1280 = 405
        // rows.
        assertEquals(405f / 1280, texture.mvpMatrix[5], 1e-4f);

        // Fill: full height, 2276 of 720 columns wide, so the sides are cut off.
        options.setScaleType(RenderOptions.SCALE_FILL);
        texture.setTransform(options);
        // 1280 x 1280 / 720 is about 2276 columns in a viewport 720 wide, a factor of about 3.16.
        assertEquals(1280f * 1280 / 720 / 720, texture.mvpMatrix[0], 1e-4f);
        assertEquals(1f, texture.mvpMatrix[5], 1e-4f);

        // Stretch: the whole viewport.
        options.setScaleType(RenderOptions.SCALE_STRETCH);
        texture.setTransform(options);
        assertEquals(1f, texture.mvpMatrix[0], 1e-4f);
        assertEquals(1f, texture.mvpMatrix[5], 1e-4f);
    }
}
