/*
 * Shows a drawable fitted and centred in the view, then lets two fingers zoom it between the fit
 * and three times the fit. While zoomed, one finger pans it. Every change to the matrix goes
 * through applyMatrix, which pulls the image back so it either covers the view or is centred in
 * it, and then sets the public edge flags. A new drawable or a new view size resets both the
 * matrix and the zoom to the fitted state.
 */
package com.dravilix.base.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that zooms with two fingers (1x to 3x) and pans the zoomed image with one. It keeps
 * {@link #atLeftEdge} / {@link #atRightEdge} up to date so a {@link GalleryViewPager} can page
 * only when the image cannot pan further.
 */
public class ScaleImageView extends ImageView {

    private static final float MAX_SCALE = 3f;

    /**
     * True when the image's left edge is inside the view, within one pixel; it is also true when
     * the image is not zoomed.
     */
    public boolean atLeftEdge = true;

    public boolean atRightEdge = true;

    private final Matrix matrix = new Matrix();

    private final ScaleGestureDetector scaleDetector;

    /**
     * Zoom relative to the fitted image, kept between 1 and MAX_SCALE.
     */
    private float scale = 1f;

    /**
     * Last pointer position, used to turn each move into a pan delta.
     */
    private float lastX;

    private float lastY;

    public ScaleImageView(Context context) {
        this(context, null);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
                // Recomputes the factor so the matrix moves by exactly the clamped step. Example:
                // at scale 2.8 with a detector factor of 1.2, the result 3.36 is clamped to 3 and
                // the applied factor becomes 3 / 2.8, about 1.07.
                factor = newScale / scale;
                scale = newScale;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    public boolean isUnscaled() {
        return scale <= 1f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetMatrix();
    }

    /**
     * Fits the image into the view, centred.
     */
    private void resetMatrix() {
        Drawable drawable = getDrawable();
        scale = 1f;
        matrix.reset();
        // Without a drawable, a laid-out view or intrinsic sizes, the matrix stays identity;
        // applyMatrix still runs to push it to the view.
        if (drawable != null && getWidth() > 0 && getHeight() > 0 && drawable.getIntrinsicWidth() > 0
                && drawable.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, getWidth(), getHeight());
            matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so isInProgress below reflects the current gesture.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Pans only with one finger, no pinch under way and the image zoomed in. The last
                // position is updated either way so the next pan does not jump.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1 && !isUnscaled()) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    applyMatrix();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // With two pointers, if the pointer at index 0 lifts, the remaining one is at
                // index 1; otherwise it is at 0. Its position becomes the reference so panning
                // resumes without a jump.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            default:
                break;
        }
        // Always consumes the event so this view keeps the whole gesture.
        return true;
    }

    /**
     * Keeps the image covering the view where it is larger than the view, centred where it is
     * smaller, and updates the edge flags.
     */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            matrix.mapRect(rect);
            float dx = 0;
            float dy = 0;
            // An image narrower than the view is centred; a wider one has any gap at one side
            // closed. Example: in a view 1000 wide, an image spanning 50 to 1550 is wider and its
            // left is past 0, so dx is -50 and it then spans 0 to 1500.
            if (rect.width() <= getWidth()) {
                dx = (getWidth() - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < getWidth()) {
                dx = getWidth() - rect.right;
            }
            if (rect.height() <= getHeight()) {
                dy = (getHeight() - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < getHeight()) {
                dy = getHeight() - rect.bottom;
            }
            matrix.postTranslate(dx, dy);
            rect.offset(dx, dy);
            // The one-pixel slack absorbs float rounding from the matrix, so an image flush with
            // an edge still counts as at it.
            atLeftEdge = rect.left >= -1;
            atRightEdge = rect.right <= getWidth() + 1;
        }
        setImageMatrix(matrix);
    }
}
