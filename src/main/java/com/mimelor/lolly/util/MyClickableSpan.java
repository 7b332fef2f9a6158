/*
 * Subclasses supply onClick; this base only fixes how the span's text is painted.
 */
package com.mimelor.lolly.util;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A clickable span drawn in the given colour, without the underline.
 */
public abstract class MyClickableSpan extends ClickableSpan {

    private int color;

    public MyClickableSpan(int color) {
        this.color = color;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Runs before the span's text is drawn, so this colour replaces the link colour
        // ClickableSpan would otherwise apply.
        ds.setColor(color);
        ds.setUnderlineText(false);
    }
}
