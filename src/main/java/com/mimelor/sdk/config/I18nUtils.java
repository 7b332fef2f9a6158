/*
 * Switches the app's locale at runtime and keeps a global right-to-left flag. The flag is true
 * only when Arabic is selected. "auto" restores the device default locale, and any other code
 * becomes a Locale. The change is written into the given context's Resources configuration.
 */
package com.mimelor.sdk.config;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.Locale;

public class I18nUtils {

    public static boolean RTL;

    public static final String TR = "tr";
    public static final String AR = "ar";
    public static final String EN = "en";

    private static String defaultLanguage = "en";

    public static void switchLanguage(Context context, String language) {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // The flag is true only for exactly "ar"; "auto" and every other code give false.
        RTL = !TextUtils.isEmpty(language) && AR.equals(language);
        // language must not be null: equals is called on it directly.
        if (language.equals("auto")) {
            config.setLocale(Locale.getDefault());
        } else {
            config.setLocale(new Locale(language));
        }

        // The change applies only to the Resources of the context passed in.
        resources.updateConfiguration(config, dm);

    }

    public static String getLanguage() {
        return defaultLanguage;
    }
}
