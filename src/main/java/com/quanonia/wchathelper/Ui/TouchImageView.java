/*
 * Keeps its own zoom matrix and scale. The scale detector's callback changes both, with scale
 * clamped between 1 and 4, and one-finger moves translate the matrix only while scale is above 1.
 * Each touch event first feeds the detector and then records the finger position, so the next
 * move's delta is measured from it.
 */
package com.quanonia.wchathelper.Ui;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A full-screen picture that zooms with a pinch and pans with one finger while zoomed. Unzoomed,
 * it leaves swipes to its parent, the pager.
 */
public class TouchImageView extends ImageView {
    private static final float MAX_SCALE = 4f;

    private Matrix matrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    private float scale = 1f;
    private float lastX, lastY;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (scale == 1f) {
                    // Zooming starts from the fitted picture as it is drawn now.
                    matrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                // Clamps the target scale to 1..MAX_SCALE and divides by the current scale to get
                // the step to apply. At scale 3 with a gesture factor of 2, the target 6 clamps to
                // 4, so factor is 4/3 and scale becomes 4.
                float factor = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor())) / scale;
                scale *= factor;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                // A result near 1 snaps back to fit-center, so rounding can't leave the picture
                // slightly zoomed. The next pinch then starts afresh from getImageMatrix.
                if (scale <= 1.01f) {
                    scale = 1f;
                    setScaleType(ScaleType.FIT_CENTER);
                } else {
                    setImageMatrix(matrix);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && scale > 1f && !scaleDetector.isInProgress()) {
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            setImageMatrix(matrix);
        }
        lastX = event.getX();
        lastY = event.getY();
        getParent().requestDisallowInterceptTouchEvent(scale > 1f);
        return true;
    }
}
