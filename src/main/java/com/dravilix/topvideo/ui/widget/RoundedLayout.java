/*
 * A relative layout that clips its children to a rounded rectangle and can draw a border along
 * that edge. The radius, stroke width and color are read once from XML attributes. A border paint
 * is made only when both width and color are nonzero. The layer is set to software so that the
 * rounded path can be clipped. Drawing falls back to the plain path when rounding is off, the
 * radius is zero or less, or the canvas is hardware-accelerated.
 */
package com.dravilix.topvideo.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.dravilix.topvideo.R;

public class RoundedLayout extends RelativeLayout {

	private Paint borderPaint = null;
	private float cornerRadius = 0;
	private float strokeWidth = 0;
	private int strokeColor = 0;
	private boolean roundEnabled = true;

	public RoundedLayout(Context context) {
		super(context);
		init(context, null, 0);
	}

	public RoundedLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public RoundedLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		// clipPath needs software rendering
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		if (attrs != null) {
			TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundedLayout);

			// Attributes are read by index into the RoundedLayout styleable, so 0, 1 and 2 must
			// match its declared order; a missing attribute gives 0.
			cornerRadius = array.getDimensionPixelSize(0, 0);

			strokeWidth = array.getDimensionPixelSize(1, 0);

			strokeColor = array.getColor(2, 0);

			array.recycle();
		}

		if (strokeWidth > 0 && strokeColor != 0) {
			borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			borderPaint.setColor(strokeColor);
			borderPaint.setStrokeWidth(strokeWidth);
			borderPaint.setStyle(Paint.Style.STROKE);
		}

		// ViewGroups skip their own drawing by default, and clearing the flag lets them draw.
		setWillNotDraw(false);
	}

	@Override
	public void draw(Canvas canvas) {

		if (!roundEnabled || cornerRadius <= 0 || canvas.isHardwareAccelerated()) {
			super.draw(canvas);
		} else {
			Path path = new Path();
			path.addRoundRect(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), cornerRadius, cornerRadius, Path.Direction.CW);

			canvas.save();
			canvas.clipPath(path);
			super.draw(canvas);
			canvas.restore();

			if (borderPaint != null) {
				canvas.save();
				// The border is drawn after the clip is restored, so the rounded clip does not cut
				// the stroke.
				canvas.drawPath(path, borderPaint);
				canvas.restore();
			}
		}
	}

	public void setCornerStrokeColor(int color) {
		// The color of an existing paint is updated here, but no paint is created, so no border
		// appears if init made none.
		strokeColor = color;
		if (borderPaint != null) {
			borderPaint.setColor(strokeColor);
		}
		invalidate();
	}

	public boolean isRoundEnable() {
		return roundEnabled;
	}

	public void setRoundEnable(boolean enable) {
		// No invalidate is called here, so the change shows at the next redraw.
		roundEnabled = enable;
	}

}
