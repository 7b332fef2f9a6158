/*
 * Lazily loads four weights of one font family from the app's assets and keeps each in its own
 * static field. The first call for a weight reads the font file; later calls return the stored
 * Typeface and ignore the passed context.
 */
package com.mimelor.lolly.util;

import android.content.Context;
import android.graphics.Typeface;

public class FontUtil {

    private static Typeface typefaceBold = null;
    private static Typeface typefaceMedium = null;
    private static Typeface typefaceRegular = null;
    private static Typeface typefaceSemibold = null;

    public static Typeface getBoldTypeface(Context context) {
        if(typefaceBold == null) {
            // The path is relative to the assets folder; the context is used only to reach the
            // AssetManager.
            typefaceBold = Typeface.createFromAsset(context.getAssets(), "fonts/ProximaNovaSoft-Bold.otf");
        }
        return typefaceBold;
    }

    public static Typeface getMediumTypeface(Context context) {
        if(typefaceMedium == null) {
            typefaceMedium = Typeface.createFromAsset(context.getAssets(), "fonts/ProximaNovaSoft-Medium.otf");
        }
        return typefaceMedium;
    }

    public static Typeface getRegularTypeface(Context context) {
        if(typefaceRegular == null) {
            typefaceRegular = Typeface.createFromAsset(context.getAssets(), "fonts/ProximaNovaSoft-Regular.otf");
        }
        return typefaceRegular;
    }

    public static Typeface getSemiboldTypeface(Context context) {
        if(typefaceSemibold == null) {
            typefaceSemibold = Typeface.createFromAsset(context.getAssets(), "fonts/ProximaNovaSoft-Semibold.otf");
        }
        return typefaceSemibold;
    }
}
