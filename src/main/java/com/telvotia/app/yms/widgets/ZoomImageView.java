/*
 * The detector feeds every pinch into one accumulated matrix, and scale tracks the total zoom so
 * the 1x–4x clamp holds across gestures.
 */
package com.telvotia.app.yms.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that zooms its image with a pinch, from the fitted size up to 4x about the fingers
 * (the KYC document in CommonDialog).
 */
public class ZoomImageView extends AppCompatImageView {
    private final Matrix zoomMatrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    private float scale = 1f;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamped total zoom. Example: at 2x, a factor of 3 gives min(4, 6) = 4; at 4x, a
                // further factor of 1.2 stays at 4.
                float newScale = Math.max(1f, Math.min(4f, scale * detector.getScaleFactor()));
                // On the first pinch, the fitted matrix is copied before switching to MATRIX, so
                // zoom starts from the displayed size without a jump.
                if (getScaleType() != ScaleType.MATRIX) {
                    zoomMatrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                // Scales by the ratio of new to old zoom about the fingers: from 2x to 4x that
                // ratio is 2, and at the clamp it is 1, so nothing moves.
                zoomMatrix.postScale(newScale / scale, newScale / scale, detector.getFocusX(), detector.getFocusY());
                scale = newScale;
                setImageMatrix(zoomMatrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Always claims the event, so the whole pinch sequence keeps coming to this view.
        return true;
    }
}
