/*
 * Stand-in for com.zcw.togglebutton.ToggleButton, written for this project from its callers
 * (VideoView, MineView.kt), not the library's code.
 *
 * A plain on/off switch view: a rounded track with a round knob, drawn in one colour when on
 * (knob on the right) and another when off (knob on the left). A click flips it and tells the
 * OnToggleChanged listener; setToggleOn/setToggleOff only set the state, as in the library.
 */
package com.zcw.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ToggleButton extends View {

    /** Told the new state each time the switch changes. */
    public interface OnToggleChanged {
        void onToggle(boolean on);
    }

    private static final int COLOR_ON = 0xFF4EBB7F;
    private static final int COLOR_OFF = 0xFFDADBDA;
    private static final int COLOR_KNOB = 0xFFFFFFFF;
    private static final int DEFAULT_WIDTH_DP = 50;
    private static final int DEFAULT_HEIGHT_DP = 30;

    private boolean mOn;
    private OnToggleChanged mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * In this stub, attrs and defStyleAttr only reach View. The library also reads its own colour,
     * border and animation attributes from them.
     */
    public ToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    public void setOnToggleChanged(OnToggleChanged listener) {
        mListener = listener;
    }

    public boolean isToggleOn() {
        return mOn;
    }

    public void setToggleOn() {
        setState(true, false);
    }

    public void setToggleOff() {
        setState(false, false);
    }

    private void setState(boolean on, boolean tell) {
        if (mOn == on) {
            return;
        }
        mOn = on;
        // In this stub, the knob jumps straight to its new side on the next draw. The library
        // animates it across.
        invalidate();
        if (tell && mListener != null) {
            mListener.onToggle(on);
        }
    }

    @Override
    public boolean performClick() {
        setState(!mOn, true);
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int w = resolveSize((int) (DEFAULT_WIDTH_DP * density), widthMeasureSpec);
        int h = resolveSize((int) (DEFAULT_HEIGHT_DP * density), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        if (right <= left || bottom <= top) {
            return;
        }
        float radius = Math.min(right - left, bottom - top) / 2f;

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mOn ? COLOR_ON : COLOR_OFF);
        mRect.set(left, top, right, bottom);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);

        float inset = Math.max(1f, radius * 0.1f);
        float knobRadius = radius - inset;
        float cx = mOn ? right - radius : left + radius;
        float cy = (top + bottom) / 2f;
        mPaint.setColor(COLOR_KNOB);
        canvas.drawCircle(cx, cy, knobRadius, mPaint);
    }
}
