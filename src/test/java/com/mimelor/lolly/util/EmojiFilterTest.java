package com.mimelor.lolly.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The nickname rule of profile completion and editing: no emoji, any script. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EmojiFilterTest {

    @Test
    public void nicknamesWithEmojiAreRefusedOthersPass() {
        // Emoji in a name, after a letter or as the whole name, are all caught.
        assertTrue(EmojiFilter.containsEmoji("Anna\uD83D\uDE00"));
        assertTrue(EmojiFilter.containsEmoji("\u2764\uFE0F Leyla"));
        assertTrue(EmojiFilter.containsEmoji("\uD83C\uDDF9\uD83C\uDDF7"));

        // Accented Latin, other scripts, CJK letters, digits and underscore are all allowed.
        assertFalse(EmojiFilter.containsEmoji("Jürgen Öztürk"));
        assertFalse(EmojiFilter.containsEmoji("\u0644\u064A\u0644\u0649"));
        assertFalse(EmojiFilter.containsEmoji("王小明_99"));
        // null returns false rather than throwing.
        assertFalse(EmojiFilter.containsEmoji(null));
    }
}
