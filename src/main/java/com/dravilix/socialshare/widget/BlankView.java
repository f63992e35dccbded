/*
 * A TextView that, from each constructor, makes itself focusable, registers itself as its own
 * focus listener and asks for focus. It then logs drawing, layout, visibility, hover and focus
 * events, leaving the actual work to TextView.
 */
package com.dravilix.socialshare.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dravilix.base.utils.Log;

public class BlankView extends TextView implements View.OnFocusChangeListener {
	private static final String TAG = "BlankView";

	public BlankView(Context context) {
		super(context);
		initFocus();
	}

	public BlankView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFocus();
	}

	public BlankView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initFocus();
	}

	private void initFocus() {
		// Focusable has to be set before requestFocus, because a view that cannot take focus turns
		// the request down.
		super.setFocusable(true);
		super.setOnFocusChangeListener(this);
		super.requestFocus();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Log.d(TAG, "onDraw>>>");
		super.onDraw(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		Log.d(TAG, "onLayout>>>changed=" + changed);
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		// changedView may be an ancestor whose visibility changed, so the log shows whether the
		// event concerns this view itself.
		Log.d(TAG, "onVisibilityChanged>>>changedView=" + (changedView == this) + ",visibility=" + visibility);
		super.onVisibilityChanged(changedView, visibility);
	}

	@Override
	public void onHoverChanged(boolean hovered) {
		Log.d(TAG, "onHoverChanged>>>hovered=" + hovered);
		super.onHoverChanged(hovered);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only logs; focus state and appearance are left to the framework.
		Log.w(TAG, "onFocusChange>>>v=" + (this == v) + ",hasFocus=" + hasFocus);
	}
}
