/*
 * Keeps one Matrix that maps bitmap pixels to view pixels, and a square frame 90% of the view's
 * shorter side. setBitmap and onSizeChanged reset the matrix with fit. Drags, flings and pinches
 * from the gesture detector change the matrix and then call keepCovered, which pushes it back so
 * the photo still covers the frame. getCroppedBitmap inverts the same matrix to find the frame in
 * bitmap pixels. fit needs both a bitmap and a laid-out frame, so it runs from both calls and does
 * nothing until both exist.
 */
package com.mimelor.lolly.user.cropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.OverScroller;

/**
 * Shows a photo under a centred square frame; the photo is dragged, flung and pinched but always
 * covers the frame, and getCroppedBitmap returns the part inside it.
 */
public class CropImageView extends ImageView implements OnGestureListener {

    /**
     * The image-to-view transform. It is changed only in this class and handed to the ImageView
     * with setImageMatrix.
     */
    private final Matrix matrix = new Matrix();
    private final RectF frame = new RectF();
    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final CropGestureDetector detector;
    private final OverScroller scroller;
    private Bitmap bitmap;
    /**
     * The last scroller position already applied, so each fling step moves by the difference only.
     */
    private int flingX;
    private int flingY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        maskPaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        scroller = new OverScroller(context);
        detector = new ScaleDragDetector(context);
        detector.setOnGestureListener(this);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        setImageBitmap(bitmap);
        fit();
    }

    /**
     * The frame area in the photo's own pixels, or null without a photo.
     */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null) {
            return null;
        }
        Matrix inverse = new Matrix();
        // Example using the fit numbers below: frame (54,474)-(1026,1446) with scale 0.648 and
        // offset (-108,474) maps back to (250,0)-(1750,1500), a 1500 square of a 2000x1500 photo.
        matrix.invert(inverse);
        RectF area = new RectF(frame);
        inverse.mapRect(area);
        Rect crop = new Rect();
        area.round(crop);
        // intersect also trims crop to the bitmap, which matters when rounding pushes an edge one
        // pixel out.
        if (!crop.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: a 1080x1920 view gives side 972 and frame (54,474)-(1026,1446).
        float side = Math.min(w, h) * 0.9f;
        frame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A new touch stops any running fling so the finger takes over at once.
            scroller.forceFinished(true);
        }
        return detector.onTouchEvent(event);
    }

    @Override
    public void onDrag(float dx, float dy) {
        matrix.postTranslate(dx, dy);
        keepCovered();
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        flingX = 0;
        flingY = 0;
        // The fling starts from 0,0 with unbounded limits; keepCovered, not the scroller, stops
        // the photo at the frame edges.
        scroller.fling(0, 0, (int) velocityX, (int) velocityY,
                Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
        postOnAnimation(flingStep);
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        // Scaling about the fingers' focus may shrink the photo below the frame; keepCovered
        // scales it back.
        matrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
        keepCovered();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Four bands darken everything outside the frame without overlapping, then the frame
        // border is stroked.
        canvas.drawRect(0, 0, getWidth(), frame.top, maskPaint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), maskPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, maskPaint);
        canvas.drawRect(frame, framePaint);
    }

    private final Runnable flingStep = new Runnable() {
        @Override
        public void run() {
            // Reposts itself each animation frame until the scroller finishes or a touch forces it
            // to stop.
            if (scroller.computeScrollOffset()) {
                onDrag(scroller.getCurrX() - flingX, scroller.getCurrY() - flingY);
                flingX = scroller.getCurrX();
                flingY = scroller.getCurrY();
                postOnAnimation(this);
            }
        }
    };

    /**
     * Scales the photo to just cover the frame, centred on it.
     */
    private void fit() {
        if (bitmap == null || frame.isEmpty()) {
            return;
        }
        // The larger ratio makes both sides cover the frame. For 2000x1500 in a 972 frame,
        // max(0.486, 0.648) = 0.648, so 1296x972 is shown.
        float scale = Math.max(frame.width() / bitmap.getWidth(), frame.height() / bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate(frame.centerX() - bitmap.getWidth() * scale / 2, frame.centerY() - bitmap.getHeight() * scale / 2);
        setImageMatrix(matrix);
    }

    /**
     * Grows the photo back to the frame size and moves it so no edge lies inside the frame.
     */
    private void keepCovered() {
        if (bitmap == null) {
            return;
        }
        RectF shown = shownRect();
        // Example: a photo shown 900 wide in a 972 frame gets grow 1.08, scaled about the frame
        // centre.
        float grow = Math.max(frame.width() / shown.width(), frame.height() / shown.height());
        if (grow > 1) {
            matrix.postScale(grow, grow, frame.centerX(), frame.centerY());
            shown = shownRect();
        }
        // After the grow the photo is at least as large as the frame, so at most one side per axis
        // can sit inside it, and that side is pulled to the frame edge. For example, a left edge
        // at 80 against a frame at 54 gives dx -26.
        float dx = shown.left > frame.left ? frame.left - shown.left
                : shown.right < frame.right ? frame.right - shown.right : 0;
        float dy = shown.top > frame.top ? frame.top - shown.top
                : shown.bottom < frame.bottom ? frame.bottom - shown.bottom : 0;
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    private RectF shownRect() {
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(rect);
        return rect;
    }
}
