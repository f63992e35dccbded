// Stand-in for FlycoTabLayout's SlidingTabLayout (com.flyco.tablayout, not served): a horizontally
// scrolling strip of tab titles over a support ViewPager. The titles come from the adapter's page titles
// or from the given array; a tap selects the page, the indicator under the current tab follows the pager's
// scrolling, and the selected title takes the select colour.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SlidingTabLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;
    private final int tabPadding;

    private ViewPager viewPager;
    private String[] titles;
    private int currentTab;
    private float currentPositionOffset;
    private int textSelectColor = Color.WHITE;
    private int textUnselectColor = Color.argb(0xAA, 0xFF, 0xFF, 0xFF);

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        // No tl_ XML attributes, such as tl_indicator_color or tl_textSelectColor, are read here,
        // whereas the real SlidingTabLayout styles its tabs and indicator from them.
        super(context, attrs);
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        indicatorHeight = dp(2);
        tabPadding = dp(10);
        indicatorPaint.setColor(Color.WHITE);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager viewPager) {
        setViewPager(viewPager, null);
    }

    public void setViewPager(ViewPager viewPager, String[] titles) {
        this.viewPager = viewPager;
        // Null titles are accepted here and fall back to the adapter's page titles, whereas the
        // real two-argument setViewPager throws IllegalStateException when the titles are empty or
        // their count differs from the adapter's.
        this.titles = titles;
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    /** Rebuilds the tabs from the pager's adapter (or the given titles). */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        if (viewPager == null) {
            return;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        int count = titles != null ? titles.length : adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = titles != null ? titles[i] : adapter.getPageTitle(i);
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            tab.setText(title);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentTab(position);
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        currentTab = Math.min(viewPager.getCurrentItem(), Math.max(0, count - 1));
        updateTabStyles();
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(int currentTab) {
        setCurrentTab(currentTab, true);
    }

    public void setCurrentTab(int currentTab, boolean smoothScroll) {
        this.currentTab = currentTab;
        if (viewPager != null) {
            viewPager.setCurrentItem(currentTab, smoothScroll);
        }
        updateTabStyles();
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    public void setTextSelectColor(int color) {
        textSelectColor = color;
        updateTabStyles();
    }

    public void setTextUnselectColor(int color) {
        textUnselectColor = color;
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTextColor(i == currentTab ? textSelectColor : textUnselectColor);
        }
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentTab = position;
        currentPositionOffset = positionOffset;
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Keeps the current tab (plus its share of the scroll) near the middle of the strip.
            int target = tab.getLeft() + (int) (positionOffset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2;
            scrollTo(Math.max(0, target), 0);
        }
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        currentTab = position;
        updateTabStyles();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentTab);
        if (tab == null || isInEditMode()) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabsContainer.getChildAt(currentTab + 1);
        if (next != null && currentPositionOffset > 0f) {
            left += currentPositionOffset * (next.getLeft() - left);
            right += currentPositionOffset * (next.getRight() - right);
        }
        int bottom = getHeight() - getPaddingBottom();
        canvas.drawRect(left + tabPadding, bottom - indicatorHeight, right - tabPadding, bottom, indicatorPaint);
    }
}
