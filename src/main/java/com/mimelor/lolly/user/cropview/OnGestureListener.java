package com.mimelor.lolly.user.cropview;

/**
 * Callbacks from a CropGestureDetector.
 */
public interface OnGestureListener {

    /**
     * dx and dy are the movement since the previous drag callback.
     */
    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX,
                 float velocityY);

    /**
     * 缩放情况下
     *
     * @param scaleFactor
     *            缩放因子
     * @param focusX
     *            缩放中心X
     * @param focusY
     *            缩放中心Y
     */
    void onScale(float scaleFactor, float focusX, float focusY);

}
