/*
 * Caps a desired preview size one side at a time. Below KitKat the caps are the fixed V16 output
 * limits from TranscoderConfigV2; otherwise they are the supplied maximums. For example, 1920*1080
 * with maximums 1280*720 on KitKat or later yields 1280*720. Since the sides are clamped
 * independently, the aspect ratio can change.
 */
package com.ixnefen.libp31.utils;

import android.os.Build;

import com.ixnefen.libp31.TranscoderConfigV2;
import com.ixnefen.libp31.producer.OutputSize;

public final class SizeUtil {
    private SizeUtil() {
    }

    public static OutputSize getPreviewSize(int desiredWidth, int desiredHeight, int maxSupportedWidth, int maxSupportedPreviewHeight) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return new OutputSize(Math.min(TranscoderConfigV2.OUTPUT_WIDTH_V16, desiredWidth), Math.min(TranscoderConfigV2.OUTPUT_HEIGHT_V16, desiredHeight));
        } else {
            return new OutputSize(Math.min(maxSupportedWidth, desiredWidth), Math.min(maxSupportedPreviewHeight, desiredHeight));
        }
    }
}
