/*
 * Manages the app's display language. setCurrentLan seeds the stored "language" preference from
 * the system locale when nothing is saved yet. switchLanguage stores a new choice and applies it
 * to a context's resources. The numeric codes map to localized language names for display. In
 * switchLanguage, the first entry of R.array.language_list stands for following the system
 * language.
 */
package com.mimelor.lolly.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.mimelor.lolly.MyApplication;
import com.mimelor.lolly.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LanguageUtil {


    /**
     * Numeric language codes used as keys in getAllLanguages; they are separate from the string
     * codes in R.array.language_list.
     */
    public static final short LANGUAGE_AR = 2;
    public static final short LANGUAGE_EN = 1;
    public static final short LANGUAGE_DE = 3;
    public static final short LANGUAGE_TR = 4;

    /**
     * 获取所有语言
     *
     * @param context
     * @return
     */
    public static Map<Integer, String> getAllLanguages(Context context) {
        Map<Integer, String> stringMap = new HashMap<>();
        stringMap.put((int) LANGUAGE_AR, context.getResources().getString(R.string.language_ar));
        stringMap.put((int) LANGUAGE_EN, context.getResources().getString(R.string.language_en));
        stringMap.put((int) LANGUAGE_DE, context.getResources().getString(R.string.language_de));
        stringMap.put((int) LANGUAGE_TR, context.getResources().getString(R.string.language_tr));
        return stringMap;
    }

    public static String getLanguageString(Context context,int[] languages) {
        String str = "";
        Map<Integer, String> stringMap = getAllLanguages(context);
        for (int i = 0; i < languages.length; i++) {
            // For {1, 2} this yields the English name, a comma, then the Arabic name. A code
            // outside 1–4 appends the text "null", and an empty array gives an empty string.
            str += stringMap.get(languages[i]) + ",";
        }

        // Drops the single trailing comma left after the last name.
        if (str.endsWith(",")) {
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }

    public static void setCurrentLan(Context context) {
        String currentSetLanguage = MyApplication.getInstance().getAppSharedPreferences().getString("language", "");
        LogUtils.d("app_language","---setCurrentLan---currentSetLanguage:" + currentSetLanguage);
        // This branch runs only when no language has been saved, so an existing choice is not
        // overwritten here.
        if (TextUtils.isEmpty(currentSetLanguage)) {
            //尚未设置应用语言,取系统语言
            Configuration config = context.getResources().getConfiguration();
            String language = config.locale.getLanguage();
            LogUtils.d("app_language","---setCurrentLan---系统语言:" + language);
            //现在判断 系统是否支持,支持就不变,不支持就变为默认语言(英文)
            String[] languages = context.getResources().getStringArray(R.array.language_list);
            // Only the bare language code, such as "de", is looked up; the locale's region is
            // ignored.
            int index = Arrays.asList(languages).indexOf(language);
            LogUtils.d("app_language","---setCurrentLan---系统语言在支持语言列表的位置index:" + index);
            if (index < 0) {
                // An unsupported system language falls back to English, and the fallback is stored
                // as the app language.
                language = "en";
            }
            LogUtils.d("app_language","---setCurrentLan---把" + language + "设置为应用语言");
            MyApplication.getInstance().getAppSharedPreferences().edit().putString("language", language).apply();
        }
    }

    public static void switchLanguage(Context context, String language) {
        LogUtils.d("app_language","---switchLanguage---language:" + language);
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        //统一多语言设置的key是同一个,中间会覆盖
        MyApplication.getInstance().getAppSharedPreferences().edit().putString("language", language).apply();
        // Choosing the first list entry means following the system, so the locale becomes the
        // default locale instead of a fixed code.
        if (language.equals(context.getResources().getStringArray(R.array.language_list)[0])) {
            //系统语言
            LogUtils.d("app_language","---switchLanguage---应用开始使用系统语言");
            config.locale = Locale.getDefault();
        } else {
            LogUtils.d("app_language","---switchLanguage---应用开始使用语言language:" + language);
            config.locale = new Locale(language);
        }
        // Views that are already inflated keep their old strings until they are recreated.
        resources.updateConfiguration(config, dm);
    }


}
