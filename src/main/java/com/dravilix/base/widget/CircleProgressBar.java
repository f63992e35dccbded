/*
 * Shows the progress bar's indeterminate drawable as a pie that is revealed from startAngle as
 * progress grows. setProgress turns progress into a swept angle. onDraw draws the drawable into an
 * offscreen layer, then uses DST_OUT to erase the wedge covering the rest of the circle. The view
 * is given a software layer on API 11 and later.
 */
package com.dravilix.base.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

public class CircleProgressBar extends ProgressBar {

	private PorterDuffXfermode xfermode;
	private DrawFilter drawFilter;
	/**
	 * Measured in degrees clockwise from the 3 o'clock direction, so -90 starts the sweep at the
	 * top.
	 */
	private float startAngle = -90;
	private float progressAngle = 0;

	private Paint paint;

	@SuppressLint("NewApi")
	public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
		paint = new Paint();
		paint.setAntiAlias(true);

		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	public CircleProgressBar(Context context) {
		this(context, null);
	}

	public CircleProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.progressBarStyle);
	}

	/**
	 * Does not invalidate, so the new angle shows on the next redraw.
	 */
	public void setStartAngle(float startAngle) {
		this.startAngle = startAngle;
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// Progress as a fraction of the maximum, scaled to degrees: progress 25 of 100 gives 90.
		progressAngle = (float) progress / (float) getMax() * 360.0f;
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		Drawable drawable = getIndeterminateDrawable();

		if (null != drawable) {
			Rect rect = new Rect();
			getDrawingRect(rect);
			RectF rf = new RectF(rect);
			canvas.setDrawFilter(drawFilter);
			canvas.saveLayer(rf, null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
					| Canvas.CLIP_TO_LAYER_SAVE_FLAG);
			paint.setXfermode(null);
			canvas.translate(getPaddingLeft(), getPaddingTop());
			drawable.setBounds(rect);
			drawable.draw(canvas);

			paint.setXfermode(xfermode);
			RectF arcRect = new RectF(rect);
			// Grows the rect to three times its size about the same centre, so (0, 0, 100, 100)
			// becomes (-100, -100, 200, 200) and the wedge reaches past the view's corners.
			arcRect.left -= arcRect.right;
			arcRect.top -= arcRect.bottom;
			arcRect.right *= 2;
			arcRect.bottom *= 2;
			// Erases the wedge from the end of the progress sweep round to its start, leaving only
			// the reached part of the drawable.
			canvas.drawArc(arcRect, startAngle + progressAngle, 360 - progressAngle, true, paint);

			canvas.restore();
		}
	}
}
