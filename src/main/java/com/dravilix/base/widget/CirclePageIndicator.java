/*
 * Shows one circle per page of a bound ViewPager, laid out horizontally or vertically, and a
 * filled circle for the current page. setViewPager must be called before the view is drawn or
 * measured with a non-exact spec, because both read the adapter's page count. Once bound, the view
 * registers itself as the pager's page change listener. onPageScrolled, onPageSelected and
 * onPageScrollStateChanged update currentPage, pendingPage and the scroll offset read by onDraw,
 * and pass each event on to the listener given to setOnPageChangeListener. Taps beside the row of
 * circles move one page, and the current page survives a state save and restore through
 * SavedState.
 */
package com.dravilix.base.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dravilix.base.R;

/**
 * Draws circles (one for each view). The current view position is filled and
 * others are only stroked.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    public static final int ORIENTATION_HORIZONTAL = 0;
    public static final int ORIENTATION_VERTICAL = 1;

    /**
     * Paints every unselected circle when no normal drawable is set; it strokes or fills depending
     * on the supportStroke attribute.
     */
    private final Paint strokePaint;
    private final Paint fillPaint;
    /**
     * Circle radius in pixels; circle centres are spaced three radii apart.
     */
    private float radius;
    private boolean centered;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * The leftmost visible page while scrolling, or the selected page; it places the filled circle
     * when snap is off.
     */
    private int currentPage;
    /**
     * Pixel offset of the scroll past currentPage, turned into a fraction of viewPagerSize in
     * onDraw.
     */
    private int positionOffsetPixels;
    /**
     * Pager width or height along the indicator's axis; while it is 0 the scroll offset is
     * ignored.
     */
    private int viewPagerSize;
    /**
     * Last value from onPageScrollStateChanged, read by onPageSelected.
     */
    private int scrollState;

    /* set whether snap is needed, if you want to show the indicator via dragging, change it to false*/
    private boolean snap;
    private int orientation;
    /**
     * Page the filled circle sits on when snap is on; only onPageSelected and state restore set
     * it.
     */
    private int pendingPage;
    /**
     * When present these replace the drawn circles; their bounds start at (0, 0), so each is drawn
     * with its top-left corner at the circle centre.
     */
    private Drawable normalDrawable, selectedDrawable;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        // Passes the circlePageIndicatorStyle theme attribute as the default style;
        // R.style.CirclePageIndicator supplies values that neither the theme nor the XML sets.
        this(context, attrs, R.attr.circlePageIndicatorStyle);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        //Load defaults from resources
        final Resources res = getResources();
        final int defaultFillColor = res.getColor(R.color.default_circle_indicator_fill_color);
        final int defaultOrientation = res.getInteger(R.integer.default_circle_indicator_orientation);
        final int defaultStrokeColor = res.getColor(R.color.default_circle_indicator_stroke_color);
        final float defaultStrokeWidth = res.getDimension(R.dimen.default_circle_indicator_stroke_width);
        final float defaultRadius = res.getDimension(R.dimen.default_circle_indicator_radius);
        final boolean defaultCentered = res.getBoolean(R.bool.default_circle_indicator_centered);
        final boolean defaultSnap = res.getBoolean(R.bool.default_circle_indicator_snap);

        final boolean defaultSupportStroke = res.getBoolean(R.bool.default_circle_indicator_support_stroke);

        //Retrieve styles attributes
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator, defStyle, R.style.CirclePageIndicator);
        centered = typedArray.getBoolean(R.styleable.CirclePageIndicator_centered, defaultCentered);
        orientation = typedArray.getInt(R.styleable.CirclePageIndicator_orientation, defaultOrientation);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        boolean support_stroke = typedArray.getBoolean(R.styleable.CirclePageIndicator_supportStroke, defaultSupportStroke);

        // With supportStroke off, unselected circles are filled with the stroke colour rather than
        // outlined.
        if (support_stroke){
            strokePaint.setStyle(Paint.Style.STROKE);
        } else {
            strokePaint.setStyle(Paint.Style.FILL);
        }

        strokePaint.setAntiAlias(true);

        strokePaint.setColor(typedArray.getColor(R.styleable.CirclePageIndicator_strokeColor, defaultStrokeColor));
        strokePaint.setStrokeWidth(typedArray.getDimension(R.styleable.CirclePageIndicator_strokeWidth, defaultStrokeWidth));
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(typedArray.getColor(R.styleable.CirclePageIndicator_fillColor, defaultFillColor));
        radius = typedArray.getDimension(R.styleable.CirclePageIndicator_radius, defaultRadius);
        snap = typedArray.getBoolean(R.styleable.CirclePageIndicator_snap, defaultSnap);

        normalDrawable = typedArray.getDrawable(R.styleable.CirclePageIndicator_circleNormal);
        selectedDrawable = typedArray.getDrawable(R.styleable.CirclePageIndicator_circleSelected);

        // Bounds are set once here from the intrinsic size, so later radius changes do not resize
        // the drawables.
        if (normalDrawable != null) {
            normalDrawable.setBounds(0, 0, normalDrawable.getIntrinsicWidth(), normalDrawable.getIntrinsicHeight());
        }

        if (selectedDrawable != null) {
            selectedDrawable.setBounds(0, 0, selectedDrawable.getIntrinsicWidth(), selectedDrawable.getIntrinsicHeight());
        }

        typedArray.recycle();
    }

    public void setCentered(boolean centered) {
        this.centered = centered;
        invalidate();
    }

    public boolean isCentered() {
        return centered;
    }

    public void setFillColor(int fillColor) {
        fillPaint.setColor(fillColor);
        invalidate();
    }

    public int getFillColor() {
        return fillPaint.getColor();
    }

    /**
     * Any value other than the two constants throws. A change refreshes the pager size on the new
     * axis and asks for layout, because onMeasure swaps its width and height handling.
     */
    public void setOrientation(int orientation) {
        switch (orientation) {
            case ORIENTATION_HORIZONTAL:
            case ORIENTATION_VERTICAL:
                this.orientation = orientation;
                updateViewPagerSize();
                requestLayout();
                break;

            default:
                throw new IllegalArgumentException("Orientation must be either HORIZONTAL or VERTICAL.");
        }
    }

    public int getOrientation() {
        return orientation;
    }

    public void setStrokeColor(int strokeColor) {
        strokePaint.setColor(strokeColor);
        invalidate();
    }

    public int getStrokeColor() {
        return strokePaint.getColor();
    }

    public void setStrokeWidth(float strokeWidth) {
        strokePaint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    public float getStrokeWidth() {
        return strokePaint.getStrokeWidth();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    public float getRadius() {
        return radius;
    }

    public void setSnap(boolean snap) {
        this.snap = snap;
        invalidate();
    }

    public boolean isSnap() {
        return snap;
    }

    /**
     * Works with a long axis, along which the circles are laid out, and a short axis across it, so
     * one path serves both orientations.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int longSize;
        final int longPaddingBefore;
        final int longPaddingAfter;
        final int shortPaddingBefore;

        if (orientation == ORIENTATION_HORIZONTAL) {
            longSize = getWidth();
            longPaddingBefore = getPaddingLeft();
            longPaddingAfter = getPaddingRight();
            shortPaddingBefore = getPaddingTop();
        } else {
            longSize = getHeight();
            longPaddingBefore = getPaddingTop();
            longPaddingAfter = getPaddingBottom();
            shortPaddingBefore = getPaddingLeft();
        }

        // Needs a bound pager; nothing checks for one here.
        final int itemCount = viewPager.getAdapter().getCount();

        // Two radii for the circle plus one radius of gap; with radius 4, centres are 12 pixels
        // apart.
        final float distance = radius * 3;
        // Offset of the circles across the indicator
        final float shortOffset = radius + shortPaddingBefore;

        // Offset of the first circle along the indicator
        float longOffset = longPaddingBefore + radius;

        if (centered) {
            // Shifts the row toward the middle of the padded space. With width 100, no padding,
            // radius 4 and 3 pages this gives 4 + 50 - 18 = 36, putting centres at 36, 48 and 60.
            longOffset += (longSize - longPaddingBefore - longPaddingAfter) / 2.0f - itemCount * distance / 2.0f;
        }

        //Draw stroked circles
        for (int i = 0; i < itemCount; i++) {
            float item = (i * distance) + longOffset;
            final float x;
            final float y;
            if (orientation == ORIENTATION_HORIZONTAL) {
                x = item;
                y = shortOffset;
            } else {
                x = shortOffset;
                y = item;
            }

            if (normalDrawable != null) {
                // Restoring to the recorded count undoes the translate even if the drawable leaves
                // extra saves on the canvas.
                int restoreCount = canvas.getSaveCount();

                canvas.save();
                canvas.translate(x, y);
                normalDrawable.draw(canvas);
                canvas.restoreToCount(restoreCount);
            } else {
                canvas.drawCircle(x, y, radius, strokePaint);
            }

        }

        //Draw the filled circle according to the current scroll
        float cx = (snap ? pendingPage : currentPage) * distance;
        // Without snap the filled circle slides by the fraction of a page scrolled: a 540-pixel
        // offset in a 1080-pixel pager adds half a spacing, which is 6 pixels at radius 4. The
        // non-zero check avoids dividing by an unmeasured pager size.
        if (!snap && (viewPagerSize != 0)) {
            cx += (positionOffsetPixels * 1.0f / viewPagerSize) * distance;
        }
        final float x;
        final float y;
        if (orientation == ORIENTATION_HORIZONTAL) {
            x = longOffset + cx;
            y = shortOffset;
        } else {
            x = shortOffset;
            y = longOffset + cx;
        }


        // The selected mark is drawn after the unselected ones, so it covers the unselected mark
        // at the same spot.
        if(selectedDrawable != null) {
            int restoreCount = canvas.getSaveCount();

            canvas.save();
            canvas.translate(x, y);
            selectedDrawable.draw(canvas);
            canvas.restoreToCount(restoreCount);

        } else {
            canvas.drawCircle(x, y, radius, fillPaint);
        }
    }

    /**
     * Only a down press is handled. A press before the centred band of circles goes back a page
     * and one after it goes forward, if such a page exists, and either case consumes the event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                final int itemCount = viewPager.getAdapter().getCount();
                // Integer half of the long size, divided before the conversion to float.
                final float halfWidth = (orientation == ORIENTATION_HORIZONTAL ? getWidth() : getHeight()) / 2;
                // Half the span of the row, at three radii per page. With a 200-pixel width, 5
                // pages and radius 4 the band runs from 70 to 130, so a tap at 50 selects the
                // previous page and a tap at 150 the next one.
                final float sixRadiusOfEachPoint = itemCount * 3 * radius / 2.0f;
                final float eventPosition = (orientation == ORIENTATION_HORIZONTAL) ? ev.getX() : ev.getY();

                if ((currentPage > 0) && (eventPosition < halfWidth - sixRadiusOfEachPoint)) {
                    setCurrentItem(currentPage - 1);
                    return true;

                } else if ((currentPage < itemCount - 1) && (eventPosition > halfWidth +
                        sixRadiusOfEachPoint)) {
                    setCurrentItem(currentPage + 1);
                    return true;
                }
                break;

            default:
                break;
        }

        return super.onTouchEvent(ev);
    }

    /**
     * Throws unless the pager already has an adapter. This view takes the pager's page change
     * listener slot, so any other listener must be given to this view's setOnPageChangeListener to
     * keep receiving events.
     */
    @Override
    public void setViewPager(ViewPager view) {
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        viewPager = view;
        viewPager.setOnPageChangeListener(this);
        updateViewPagerSize();
        invalidate();
    }

    /**
     * The pager reports 0 until it has been laid out; each onPageScrolled calls this again so the
     * value catches up.
     */
    private void updateViewPagerSize() {
        if (viewPager != null) {
            viewPagerSize = (orientation == ORIENTATION_HORIZONTAL) ? viewPager.getWidth() : viewPager.getHeight();
        }
    }

    /**
     * Binds first, because setCurrentItem throws while no pager is bound.
     */
    @Override
    public void scrollToPage(ViewPager viewPager, int page) {
        setViewPager(viewPager);
        setCurrentItem(page);
    }

    /**
     * Moves the pager and the filled circle together; pendingPage is not set here, and in snap
     * mode it follows onPageSelected.
     */
    @Override
    public void setCurrentItem(int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    /**
     * Reads the pager's value, which can differ from currentPage while a scroll is in progress.
     */
    @Override
    public int getCurrentItem() {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        return viewPager.getCurrentItem();
    }

    // Scroll state changed
    @Override
    public void onPageScrollStateChanged(int state) {
        // Stored so onPageSelected can tell whether a drag is in progress.
        scrollState = state;

        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    /**
     * Saving the position and pixel offset lets onDraw place the filled circle between pages when
     * snap is off.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPage = position;
        this.positionOffsetPixels = positionOffsetPixels;
        updateViewPagerSize();
        invalidate();

        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    // Page selected
    @Override
    public void onPageSelected(int position) {
        // In snap mode every selection moves the filled circle at once; otherwise a selection
        // applies only when the pager is idle, and a drag is tracked through onPageScrolled
        // instead.
        if (snap || scrollState == ViewPager.SCROLL_STATE_IDLE) {
            currentPage = position;
            pendingPage = position;
            invalidate();
        }

        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    /**
     * The listener receives each pager event after this view has handled it; null stops
     * forwarding.
     */
    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /**
     * When vertical, the long axis is the height, so measureWidth sizes the height spec and
     * measureHeight sizes the width spec.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (orientation == ORIENTATION_HORIZONTAL) {
            setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
        } else {
            setMeasuredDimension(measureHeight(widthMeasureSpec), measureWidth(heightMeasureSpec));
        }
    }

    /**
     * Determines the width of this view
     *
     * @param measureSpec A measureSpec packed into an int
     * @return The width of the view, honoring constraints from measureSpec
     */
    private int measureWidth(int measureSpec) {
        float result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            //We were told how big to be
            result = specSize;

        } else {
            //Measure the width
            final int itemCount = viewPager.getAdapter().getCount();
            // Padding plus one diameter per page and one radius between pages, plus a pixel; with
            // 5 pages, radius 4 and no padding this is 40 + 16 + 1 = 57, capped by AT_MOST and
            // then truncated to int.
            result = getPaddingLeft() + getPaddingRight() + (itemCount * (2 * radius)) + (itemCount - 1) * radius + 1;

            //Respect AT_MOST value if that was what is called for by measureSpec
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }

        return (int) result;
    }

    /**
     * Determines the height of this view
     *
     * @param measureSpec A measureSpec packed into an int
     * @return The height of the view, honoring constraints from measureSpec
     */
    private int measureHeight(int measureSpec) {
        float result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // The non-exact size is one diameter plus padding plus a pixel, for example 9 pixels at
        // radius 4 with no padding.
        if (specMode == MeasureSpec.EXACTLY) {
            //We were told how big to be
            result = specSize;
        } else {
            //Measure the height
            result = 2 * radius + getPaddingTop() + getPaddingBottom() + 1;
            //Respect AT_MOST value if that was what is called for by measureSpec
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return (int) result;
    }

    /**
     * The state must be the SavedState made by onSaveInstanceState, or the cast fails. Both page
     * fields take the saved page so that snap and non-snap drawing agree after a restore.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        currentPage = savedState.currentPage;
        pendingPage = savedState.currentPage;
        requestLayout();
    }

    /**
     * Only currentPage is saved; pendingPage is rebuilt from it on restore.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState savedState = new SavedState(superState);
        savedState.currentPage = currentPage;
        return savedState;
    }

    /**
     * Parcel layout is the parent state followed by one int, written and read in that order.
     */
    static class SavedState extends BaseSavedState {
        int currentPage;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            currentPage = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(currentPage);
        }

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

}
