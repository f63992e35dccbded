/*
 * Draws configurable dividers in a LinearLayout by reserving room for them as child margins during
 * measurement and then painting the divider drawable into those gaps in onDraw. The four
 * attributes are read once in the constructor, and setShowDividers and setDividerDrawable request
 * a new layout when they change the configuration. hasDividerBeforeChildAt is the one rule that
 * measurement and both drawing paths use to decide where a divider goes. When
 * measureWithLargestChild is on, onMeasure adds a second pass after the normal LinearLayout
 * measurement that stretches weighted children to the largest child's size and resizes the layout
 * to fit.
 */
package com.dravilix.topvideo.ui.topic.widget.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Overrides LinearLayout's divider getters and setters so that the fields here, not the platform's
 * own divider state, drive measurement and drawing.
 */
public class IcsLinearLayout extends LinearLayout {

    /**
     * Bit flags for showDividers that can be OR-ed together; for example BEGINNING | END = 5 gives
     * a divider before the first child and after the last one, but none between children.
     */
    public static final int SHOW_DIVIDER_NONE = 0;
    public static final int SHOW_DIVIDER_BEGINNING = 1;
    public static final int SHOW_DIVIDER_MIDDLE = 2;
    public static final int SHOW_DIVIDER_END = 4;

    /**
     * Checked by drawHorizontalDivider and drawVerticalDivider to decide whether a ColorDrawable
     * can be drawn through its bounds or needs the clip-rect path.
     */
    private static final boolean HONEYCOMB_OR_LATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    /**
     * Platform attributes read from the layout XML; the ATTR_*_INDEX constants below are positions
     * in this array, so both must keep the same order.
     */
    private static final int[] ATTRS = {
            android.R.attr.divider,
            android.R.attr.measureWithLargestChild,
            android.R.attr.showDividers,
            android.R.attr.dividerPadding
    };

    private static final int ATTR_DIVIDER_INDEX = 0;
    private static final int ATTR_MEASURE_LARGEST_INDEX = 1;
    private static final int ATTR_SHOW_DIVIDERS_INDEX = 2;
    private static final int ATTR_DIVIDER_PADDING_INDEX = 3;

    /**
     * The divider to show between items.
     */
    private Drawable divider;

    /**
     * Setting for which dividers to show.
     */
    private int showDividers;

    /**
     * Width of the divider.
     */
    protected int dividerWidth;

    /**
     * Height of the divider.
     */
    protected int dividerHeight;

    /**
     * The padding on either end of the divider.
     */
    private int dividerPadding;

    /**
     * Whether the children should be large enough to fit the largest item.
     */
    private boolean measureWithLargestChild;

    /**
     * True when the divider is a ColorDrawable; it selects the clip-rect drawing path on releases
     * before Honeycomb.
     */
    private boolean isColorDivider;

    public IcsLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);

        // Goes through the setter so that dividerWidth, dividerHeight, isColorDivider and the
        // will-not-draw flag are all derived from the drawable; with no divider attribute,
        // getDrawable yields null and both sizes become 0.
        setDividerDrawable(a.getDrawable(ATTR_DIVIDER_INDEX));
        showDividers = a.getInt(ATTR_SHOW_DIVIDERS_INDEX, SHOW_DIVIDER_NONE);
        dividerPadding = a.getDimensionPixelSize(ATTR_DIVIDER_PADDING_INDEX, 0);
        measureWithLargestChild = a.getBoolean(ATTR_MEASURE_LARGEST_INDEX, false);

        // Returns the TypedArray to the shared pool, so it must not be read after this call.
        a.recycle();
    }

    @Override
    public void setShowDividers(int showDividers) {
        // Layout and redraw are requested only when the mask really changes, because the divider
        // margins are reserved during measurement.
        if (showDividers != this.showDividers) {
            requestLayout();
            invalidate();
        }

        this.showDividers = showDividers;
    }

    @Override
    public int getShowDividers() {
        return showDividers;
    }

    @Override
    public void setDividerDrawable(Drawable divider) {
        // Setting the same drawable again does nothing and triggers no layout pass.
        if (divider == this.divider) {
            return;
        }
        this.divider = divider;
        isColorDivider = divider instanceof ColorDrawable;
        if (divider != null) {
            // The intrinsic sizes set the divider's thickness: its height is used in a vertical
            // layout and its width in a horizontal one.
            dividerWidth = divider.getIntrinsicWidth();
            dividerHeight = divider.getIntrinsicHeight();
        } else {
            dividerWidth = 0;
            dividerHeight = 0;
        }
        // A ViewGroup skips onDraw while will-not-draw is set, so drawing is enabled only when
        // there is a divider to paint.
        setWillNotDraw(divider == null);
        requestLayout();
    }

    @Override
    public void setDividerPadding(int padding) {
        dividerPadding = padding;
    }

    @Override
    public int getDividerPadding() {
        return dividerPadding;
    }

    @Override
    public int getDividerWidth() {
        return dividerWidth;
    }

    /**
     * Reserves space for dividers by writing their thickness into the child's margin along the
     * layout axis before LinearLayout measures the child, so the gaps that the draw methods paint
     * into exist. That margin is overwritten, replacing any value from XML. For example, in a
     * vertical layout with MIDDLE and a 2px divider, every child after the first visible one gets
     * topMargin 2.
     */
    @Override
    protected void measureChildWithMargins(View child,
                                           int parentWidthMeasureSpec, int widthUsed,
                                           int parentHeightMeasureSpec, int heightUsed) {
        final int index = indexOfChild(child);
        final int orientation = getOrientation();
        final LayoutParams params = (LayoutParams) child.getLayoutParams();
        if (hasDividerBeforeChildAt(index)) {
            if (orientation == VERTICAL) {
                params.topMargin = dividerHeight;
            } else {
                params.leftMargin = dividerWidth;
            }
        }

        final int childCount = getChildCount();
        // hasDividerBeforeChildAt(childCount) asks whether a trailing divider follows the last
        // child, so only the last child gets the end margin.
        if (index == childCount - 1 && hasDividerBeforeChildAt(childCount)) {
            if (orientation == VERTICAL) {
                params.bottomMargin = dividerHeight;
            } else {
                params.rightMargin = dividerWidth;
            }
        }

        super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed,
                parentHeightMeasureSpec, heightUsed);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Dividers are painted before super.onDraw; children are drawn later in dispatchDraw, so
        // they appear above the dividers.
        if (divider != null) {
            if (getOrientation() == VERTICAL) {
                drawDividersVertical(canvas);
            } else {
                drawDividersHorizontal(canvas);
            }
        }

        super.onDraw(canvas);
    }

    /**
     * Paints a full-width divider above each visible child that hasDividerBeforeChildAt allows,
     * inside the top margin reserved during measurement, and then a trailing divider when END is
     * set.
     */
    void drawDividersVertical(Canvas canvas) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child != null && child.getVisibility() != GONE) {
                if (hasDividerBeforeChildAt(i)) {
                    final LayoutParams lp =
                            (LayoutParams) child.getLayoutParams();
                    // For example, a child at top 50 with topMargin 2 gets its divider drawn from
                    // y 48 to 50.
                    final int top = child.getTop() - lp.topMargin;
                    drawHorizontalDivider(canvas, top);
                }
            }
        }

        if (hasDividerBeforeChildAt(count)) {
            final View child = getChildAt(count - 1);
            int bottom = 0;
            // With no children, getChildAt(-1) returns null and the trailing divider is placed
            // against the bottom padding instead.
            if (child == null) {
                bottom = getHeight() - getPaddingBottom() - dividerHeight;
            } else {
                // The trailing divider starts at the last child's bottom edge, inside the
                // bottomMargin that measureChildWithMargins reserved.
                bottom = child.getBottom();
            }
            drawHorizontalDivider(canvas, bottom);
        }
    }

    /**
     * Horizontal counterpart of drawDividersVertical: vertical dividers go into each child's left
     * margin and, when END is set, after the last child's right edge.
     */
    void drawDividersHorizontal(Canvas canvas) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child != null && child.getVisibility() != GONE) {
                if (hasDividerBeforeChildAt(i)) {
                    final LayoutParams lp =
                            (LayoutParams) child.getLayoutParams();
                    final int left = child.getLeft() - lp.leftMargin;
                    drawVerticalDivider(canvas, left);
                }
            }
        }

        if (hasDividerBeforeChildAt(count)) {
            final View child = getChildAt(count - 1);
            int right = 0;
            if (child == null) {
                right = getWidth() - getPaddingRight() - dividerWidth;
            } else {
                right = child.getRight() ;
            }
            drawVerticalDivider(canvas, right);
        }
    }

    /**
     * Spans the content width minus dividerPadding at each end, from top down to top +
     * dividerHeight.
     */
    void drawHorizontalDivider(Canvas canvas, int top) {
        if (!isColorDivider || HONEYCOMB_OR_LATER) {
            divider.setBounds(getPaddingLeft() + dividerPadding, top,
                    getWidth() - getPaddingRight() - dividerPadding, top + dividerHeight);
            divider.draw(canvas);
            return;
        }

        // save and restore bracket the clip so it does not limit anything drawn afterwards.
        canvas.save();
        // Before Honeycomb, color drawables are drawn through a clip rect instead of bounds.
        canvas.clipRect(getPaddingLeft() + dividerPadding, top,
                getWidth() - getPaddingRight() - dividerPadding, top + dividerHeight);
        divider.draw(canvas);
        canvas.restore();
    }

    /**
     * Spans the content height minus dividerPadding at each end, from left across to left +
     * dividerWidth.
     */
    void drawVerticalDivider(Canvas canvas, int left) {
        if (!isColorDivider || HONEYCOMB_OR_LATER) {
            divider.setBounds(left, getPaddingTop() + dividerPadding,
                    left + dividerWidth, getHeight() - getPaddingBottom() - dividerPadding);
            divider.draw(canvas);
            return;
        }

        canvas.save();
        // Before Honeycomb, color drawables are drawn through a clip rect instead of bounds.
        canvas.clipRect(left, getPaddingTop() + dividerPadding,
                left + dividerWidth, getHeight() - getPaddingBottom() - dividerPadding);
        divider.draw(canvas);
        canvas.restore();
    }

    /**
     * Index 0 and index getChildCount() stand for the leading and trailing positions and check
     * only BEGINNING and END. Any other index gets a middle divider only if some earlier child is
     * not GONE, so hidden leading children add no divider before the first visible one. For
     * example, with children [GONE, A, B] and MIDDLE set, index 1 returns false and index 2
     * returns true. The child at childIndex itself is not checked here; the draw loops skip GONE
     * children before calling.
     */
    protected boolean hasDividerBeforeChildAt(int childIndex) {
        if (childIndex == 0) {
            return (showDividers & SHOW_DIVIDER_BEGINNING) != 0;
        } else if (childIndex == getChildCount()) {
            return (showDividers & SHOW_DIVIDER_END) != 0;
        } else if ((showDividers & SHOW_DIVIDER_MIDDLE) != 0) {
            for (int i = childIndex - 1; i >= 0; i--) {
                if (getChildAt(i).getVisibility() != GONE) {
                    return true;
                }
            }
        }
        return false;
    }



    /**
     * Whether children are re-measured to the size of the largest child.
     */
    @Override
    public boolean isMeasureWithLargestChildEnabled() {
        return measureWithLargestChild;
    }

    /**
     * Set the use largest child measuring.
     */
    @Override
    public void setMeasureWithLargestChildEnabled(boolean measureWithLargestChild) {
        // Only stored here; it takes effect at the next onMeasure, and no new layout is requested.
        this.measureWithLargestChild = measureWithLargestChild;
    }

    // When measureWithLargestChild is enabled, children are re-measured after the
    // default measurement so that weighted children take the largest child's size.

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The normal pass runs first, so every child has a measured size for the second pass to
        // compare against.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (measureWithLargestChild) {
            switch (getOrientation()) {
                case HORIZONTAL:
                    measureHorizontalWithLargestChild();
                    break;
                case VERTICAL:
                    measureVerticalWithLargestChild();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * After the default measurement, re-measures every visible child with a positive
     * {@link android.widget.LinearLayout.LayoutParams}.weight to exactly the largest child's width,
     * then sets the layout's width to the sum of the children's widths, margins and padding.
     */
    private void measureHorizontalWithLargestChild() {
        // The largest width is taken over all children, GONE ones included, while the total counts
        // only visible children and their margins.
        int count = getChildCount();
        int largestChildWidth = 0;

        for (int i = 0; i < count; i++) {
            largestChildWidth = Math.max(getChildAt(i).getMeasuredWidth(), largestChildWidth);
        }

        int availableSpaceUsed = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child == null || child.getVisibility() == View.GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            float weight = lp.weight;
            if (weight > 0) {
                // weighted child takes the largest child's width
                int useThisMuch = largestChildWidth;
                // The height is pinned to its value from the first pass, so only the width
                // changes.
                child.measure(
                        MeasureSpec.makeMeasureSpec(useThisMuch, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), MeasureSpec.EXACTLY)
                );
                availableSpaceUsed += useThisMuch;
            } else {
                availableSpaceUsed += child.getMeasuredWidth();
            }

            availableSpaceUsed += lp.leftMargin + lp.rightMargin;
        }

        // For example, with padding 8 + 8 and visible children of width 40 (weight 1) and 60
        // (weight 0) with no margins, the largest is 60, the first child is re-measured to 60, and
        // the width is 8 + 8 + 60 + 60 = 136.
        int finalWidth = getPaddingLeft() + getPaddingRight() + availableSpaceUsed;
        // The height keeps the value from the normal pass.
        setMeasuredDimension(finalWidth, getMeasuredHeight());
    }

    /**
     * After the default measurement, re-measures every visible child with a positive
     * {@link android.widget.LinearLayout.LayoutParams}.weight to exactly the largest child's height,
     * then sets the layout's height to the sum of the children's heights, margins and padding.
     */
    private void measureVerticalWithLargestChild() {
        int count = getChildCount();
        int largestChildHeight = 0;
        for (int i = 0; i < count; i++) {
            largestChildHeight = Math.max(getChildAt(i).getMeasuredHeight(), largestChildHeight);
        }

        int availableSpaceUsed = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child == null || child.getVisibility() == View.GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            float weight = lp.weight;
            if (weight > 0) {
                // weighted child takes the largest child's height
                int useThisMuch =  largestChildHeight;
                // The width is pinned to its first-pass value, so only the height changes.
                child.measure(
                        MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(useThisMuch, MeasureSpec.EXACTLY)
                );
                availableSpaceUsed +=  useThisMuch ;
            } else {
                availableSpaceUsed += child.getMeasuredHeight();
            }
            availableSpaceUsed += lp.topMargin + lp.bottomMargin;
        }

        // For example, with no padding and children of height 30 (weight 2) and 50 (weight 0),
        // each with bottomMargin 4, the height becomes 50 + 4 + 50 + 4 = 108.
        int finalHeight = getPaddingTop() + getPaddingBottom() + availableSpaceUsed;
        setMeasuredDimension(getMeasuredWidth(), finalHeight);
    }
}
