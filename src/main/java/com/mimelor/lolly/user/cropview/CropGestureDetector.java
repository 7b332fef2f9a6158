/*
 * Touch detector contract: reports scaling and dragging state and forwards gestures to a listener.
 */
package com.mimelor.lolly.user.cropview;

import android.view.MotionEvent;

public interface CropGestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    boolean isDragging();

    void setOnGestureListener(OnGestureListener onGestureListener);

}
