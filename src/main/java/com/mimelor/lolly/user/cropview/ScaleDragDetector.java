/*
 * Turns raw touches into onScale, onDrag and onFling calls for an OnGestureListener. Every event
 * first goes to the platform ScaleGestureDetector, so isScaling is current before the move is
 * handled. Drags track the mean position of the fingers that are down. The slop test measures from
 * the down point, and once it is passed each move reports its delta since the last reported
 * position. A VelocityTracker lives from down to up or cancel, and on release it decides whether
 * the drag ends in a fling.
 */
package com.mimelor.lolly.user.cropview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Reports pinch scale, and drag and fling of the pointers' centre, once a move passes the touch
 * slop; no drag is reported while a pinch is going on.
 */
public class ScaleDragDetector implements CropGestureDetector {

    private final ScaleGestureDetector scaleDetector;
    private final float touchSlop;
    private final float minFlingVelocity;
    private OnGestureListener listener;
    private VelocityTracker velocityTracker;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public ScaleDragDetector(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        // Returning true from onScale makes each factor relative to the previous event, which
        // suits the listener's repeated postScale.
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // NaN or infinite factors are dropped rather than passed on to the matrix.
                if (listener != null && !Float.isNaN(factor) && !Float.isInfinite(factor)) {
                    listener.onScale(factor, detector.getFocusX(), detector.getFocusY());
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        scaleDetector.onTouchEvent(ev);
        float x = centre(ev, true);
        float y = centre(ev, false);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A fresh tracker for each gesture; recycle releases it on up or cancel.
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(ev);
                dragging = false;
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // The centre jumps when a finger comes or goes; start measuring from the new one.
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // A MOVE can arrive without a DOWN having been seen, so the tracker may be null
                // here.
                if (velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                }
                float dx = x - lastX;
                float dy = y - lastY;
                if (!dragging) {
                    // lastX stays at the down point until dragging starts, so the slop is measured
                    // as total travel, not per move.
                    dragging = Math.hypot(dx, dy) >= touchSlop;
                }
                // While pinching, the last position is frozen; the pointer change that ends a
                // pinch resets it anyway.
                if (dragging && !isScaling()) {
                    if (listener != null) {
                        listener.onDrag(dx, dy);
                    }
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging && velocityTracker != null && listener != null) {
                    velocityTracker.addMovement(ev);
                    // 1000 gives pixels per second, the same unit as the scaled minimum fling
                    // velocity.
                    velocityTracker.computeCurrentVelocity(1000);
                    float vx = velocityTracker.getXVelocity();
                    float vy = velocityTracker.getYVelocity();
                    // Either axis at or above the minimum counts; slower releases end with no
                    // fling.
                    if (Math.max(Math.abs(vx), Math.abs(vy)) >= minFlingVelocity) {
                        listener.onFling(lastX, lastY, vx, vy);
                    }
                }
                recycle();
                break;
            case MotionEvent.ACTION_CANCEL:
                recycle();
                break;
        }
        // Always true so the view keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    public boolean isScaling() {
        return scaleDetector.isInProgress();
    }

    @Override
    public boolean isDragging() {
        // Stays true from passing the slop until up or cancel, even during a pinch.
        return dragging;
    }

    @Override
    public void setOnGestureListener(OnGestureListener onGestureListener) {
        listener = onGestureListener;
    }

    private void recycle() {
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Mean x (or y) of the pointers still down (a lifting pointer is left out).
     */
    private static float centre(MotionEvent ev, boolean x) {
        float sum = 0;
        int count = 0;
        for (int i = 0; i < ev.getPointerCount(); i++) {
            boolean lifting = ev.getActionMasked() == MotionEvent.ACTION_POINTER_UP && ev.getActionIndex() == i;
            if (!lifting) {
                sum += x ? ev.getX(i) : ev.getY(i);
                count++;
            }
        }
        // Example: fingers at x 100 and 300 give 200, and when the second lifts, ACTION_POINTER_UP
        // gives 100. The fallback only applies if every pointer is lifting.
        return count == 0 ? (x ? ev.getX() : ev.getY()) : sum / count;
    }
}
