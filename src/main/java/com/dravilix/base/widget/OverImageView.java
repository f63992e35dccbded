/*
 * Draws the image as ImageView does, then the cover colour over the whole canvas, then the over
 * drawable at its intrinsic size in a padded corner. Attributes are read once in the constructor,
 * and each setter asks for a redraw.
 */
package com.dravilix.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;

import com.dravilix.base.R;

/**
 * ImageView with a drawable shown over a corner of the image on demand (app:overDrawable,
 * app:overGravity, bottom-right by default) and a colour laid over the whole image
 * (app:coverColor, e.g. to dim it at night).
 */
public class OverImageView extends ImageView {

    private Drawable overDrawable;

    private int overGravity = Gravity.BOTTOM | Gravity.RIGHT;

    private boolean overDrawableVisible = false;

    /**
     * 0 leaves the image uncovered.
     */
    private int coverColor = 0;

    public OverImageView(Context context) {
        this(context, null);
    }

    public OverImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OverImageView, defStyleAttr, 0);
        overDrawable = a.getDrawable(R.styleable.OverImageView_overDrawable);
        // Keeps bottom|right when the attribute is missing.
        overGravity = a.getInt(R.styleable.OverImageView_overGravity, overGravity);
        coverColor = a.getColor(R.styleable.OverImageView_coverColor, 0);
        a.recycle();
    }

    public void setOverDrawableVisible(boolean visible) {
        if (overDrawableVisible != visible) {
            overDrawableVisible = visible;
            invalidate();
        }
    }

    public void setCoverColor(int color) {
        coverColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (coverColor != 0) {
            // Fills the whole clip, padding included, with normal blending, so a translucent
            // colour dims what lies below.
            canvas.drawColor(coverColor);
        }
        if (overDrawableVisible && overDrawable != null) {
            int w = overDrawable.getIntrinsicWidth();
            int h = overDrawable.getIntrinsicHeight();
            int horizontal = overGravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            int vertical = overGravity & Gravity.VERTICAL_GRAVITY_MASK;
            // Any horizontal gravity other than exactly LEFT places the drawable at the right, and
            // vertically the same holds for TOP. Example: width 200, paddingRight 10 and a
            // drawable 24 wide give left 166.
            int left = horizontal == Gravity.LEFT ? getPaddingLeft() : getWidth() - getPaddingRight() - w;
            int top = vertical == Gravity.TOP ? getPaddingTop() : getHeight() - getPaddingBottom() - h;
            overDrawable.setBounds(left, top, left + w, top + h);
            overDrawable.draw(canvas);
        }
    }
}
