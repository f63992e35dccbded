/*
 * TextView that styles itself: init gives it a rounded colored background, small white text and
 * side padding, and starts it GONE. setText resizes it between a fixed dot and a pill that grows
 * with its text. Given a target, applyTo adds it to the target's parent when that parent is a
 * FrameLayout. Otherwise it swaps the target for a new FrameLayout that holds the target and the
 * badge, at the target's index and with its layout params.
 */
package com.dravilix.base.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A red count badge. Placed in a layout it shows where it stands; built with a target view it sits
 * on the target's top-right corner (the target is wrapped in a FrameLayout). Empty text shows a
 * plain dot. Hidden until {@link #show()}.
 */
public class BadgeView extends TextView {

    private static final int DEFAULT_BADGE_COLOR = Color.RED;

    /**
     * Dot side length; also the corner radius, and twice it gives the minimum size of a badge with
     * text.
     */
    private static final int DOT_SIZE_DIP = 8;

    /**
     * Kept as a field so setBadgeBackgroundColor can recolor it in place.
     */
    private final GradientDrawable background = new GradientDrawable();

    private View target;

    public BadgeView(Context context) {
        // The cast selects the AttributeSet constructor, since a bare null would be ambiguous with
        // the View one.
        this(context, (AttributeSet) null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BadgeView(Context context, View target) {
        super(context);
        init();
        if (target != null) {
            applyTo(target);
        }
    }

    private void init() {
        background.setShape(GradientDrawable.RECTANGLE);
        // The radius is at least half the dot's side, so the dot draws round and a badge with text
        // gets rounded ends.
        background.setCornerRadius(dip2px(DOT_SIZE_DIP));
        background.setColor(DEFAULT_BADGE_COLOR);
        setBackgroundDrawable(background);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        int padding = dip2px(4);
        setPadding(padding, 0, padding, 0);
        setVisibility(View.GONE);
    }

    private void applyTo(View target) {
        this.target = target;
        // When the target has no parent, neither branch below runs and the badge stays detached.
        ViewGroup parent = (ViewGroup) target.getParent();
        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
        // A FrameLayout parent can layer the badge directly at top|right over the target.
        if (parent instanceof FrameLayout) {
            parent.addView(this, badgeParams);
        } else if (parent != null) {
            // The wrapper takes over the target's index and layout params so the surrounding
            // layout is unchanged, and the target fills the wrapper.
            ViewGroup.LayoutParams targetParams = target.getLayoutParams();
            int index = parent.indexOfChild(target);
            // Removed before re-adding because a view can have only one parent.
            parent.removeView(target);
            FrameLayout container = new FrameLayout(getContext());
            parent.addView(container, index, targetParams);
            container.addView(target, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(this, badgeParams);
        }
    }

    /**
     * Moves the badge in from the top-right corner by x to the left and y down.
     */
    public void setOffset(int x, int y) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Margins apply only when the badge already has margin-capable params, as after applyTo;
        // otherwise the call does nothing.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).setMargins(0, y, x, 0);
            setLayoutParams(params);
        }
    }

    public void setBadgeBackgroundColor(int color) {
        background.setColor(color);
        invalidate();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // TextView's constructor calls setText before this class's field initializers run, so
        // background can still be null here, and the sizing is skipped on that call.
        if (background != null) {
            // a badge without text is a plain dot
            boolean dot = TextUtils.isEmpty(text);
            // At density 2.0 the dot is 16px square and a badge with text is at least 32px on each
            // side.
            int size = dip2px(DOT_SIZE_DIP);
            if (dot) {
                setWidth(size);
                setHeight(size);
            } else {
                // setWidth and setHeight pin both minimum and maximum, so the maximums are reset
                // here, or a former dot could not grow to fit text.
                setMinWidth(size * 2);
                setMaxWidth(Integer.MAX_VALUE);
                setMinHeight(size * 2);
                setMaxHeight(Integer.MAX_VALUE);
            }
        }
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    private int dip2px(float dip) {
        // Adds 0.5 before truncating to round to the nearest pixel: 4dip at density 1.5 is 6.0,
        // plus 0.5 gives 6.5, which truncates to 6.
        return (int) (dip * getResources().getDisplayMetrics().density + 0.5f);
    }
}
