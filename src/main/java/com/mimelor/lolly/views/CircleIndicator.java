/*
 * Draws page dots for a ViewPager: setViewPager reads the count and position and follows page
 * changes through select, and onMeasure and onDraw use the same radius-based spacing.
 */
package com.mimelor.lolly.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page, with the current page's dot filled.
 */
public class CircleIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    protected int count;
    protected int current;

    public CircleIndicator(Context context) {
        this(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Three dp in pixels; at density 2 the radius is 6 px.
        radius = 3 * getResources().getDisplayMetrics().density;
    }

    /**
     * One dot per page of the pager's adapter, following the page shown.
     */
    public void setViewPager(ViewPager viewPager) {
        // The count is read only here, and a pager without an adapter gets no dots.
        count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        current = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        invalidate();
    }

    protected void select(int index) {
        current = index;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot takes a slot of four radii: at radius 6, five dots need 120 px plus padding,
        // and the height is 24 px plus padding.
        int width = (int) (count * radius * 4) + getPaddingLeft() + getPaddingRight();
        int height = (int) (radius * 4) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = radius * 4;
        // Centre of the first dot, with the row centred in the whole view width: at width 200,
        // five 24 px steps give (200 - 120) / 2 + 12 = 52, then 76, 100, 124, 148.
        float left = (getWidth() - count * step) / 2 + step / 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // The current dot is opaque white and the others translucent white.
            paint.setColor(i == current ? Color.WHITE : 0x80FFFFFF);
            canvas.drawCircle(left + i * step, y, radius, paint);
        }
    }
}
