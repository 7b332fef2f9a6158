/*
 * Scans text code point by code point and reports whether any of them falls in the ranges isEmoji
 * checks.
 */
package com.mimelor.lolly.util;

import android.text.TextUtils;

/**
 * Finds emoji in user input such as nicknames.
 */
public class EmojiFilter {

    public static boolean containsEmoji(String source) {
        // Null or empty text has no emoji.
        if (TextUtils.isEmpty(source)) {
            return false;
        }
        for (int i = 0; i < source.length(); ) {
            int codePoint = source.codePointAt(i);
            if (isEmoji(codePoint)) {
                return true;
            }
            // Advances by one or two chars, so a supplementary code point such as U+1F600, stored
            // as a surrogate pair, is tested whole.
            i += Character.charCount(codePoint);
        }
        return false;
    }

    /**
     * Pictographs, flags and emoticons (U+1F000-U+1FAFF), the older symbol and dingbat blocks
     * (U+2600-U+27BF) and the emoji presentation selector.
     */
    private static boolean isEmoji(int codePoint) {
        return (codePoint >= 0x1F000 && codePoint <= 0x1FAFF)
                || (codePoint >= 0x2600 && codePoint <= 0x27BF)
                || codePoint == 0xFE0F;
    }
}
