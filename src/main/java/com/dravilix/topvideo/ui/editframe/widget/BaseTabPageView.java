/*
 * Pairs a SlidingTabLayout tab strip with a ViewPager, both inflated from one layout into this
 * LinearLayout, and keeps them in step. setTabTitles turns string resource ids into titles and
 * registers an internal page listener. setAdapter then binds the strip to the pager with those
 * titles. setTabTitles has to run before setAdapter, or the strip is never bound. Once
 * setTabTitles has run, page selections from swiping or from setSelectItem reach the
 * OnTabChangeListener.
 */
package com.dravilix.topvideo.ui.editframe.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.flyco.tablayout.SlidingTabLayout;
import com.dravilix.topvideo.R;

import java.util.List;

/**
 * Tab indicator + ViewPager juxtaposition control
 */
public class BaseTabPageView extends LinearLayout {
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private OnTabChangeListener onTabChangeListener;
    /**
     * Stays null until setTabTitles receives a non-empty list; setAdapter checks it to decide
     * whether to bind the tab strip.
     */
    private String[] titles;

    public BaseTabPageView(Context context) {
        super(context);
        initView(context);
    }

    public BaseTabPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BaseTabPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this as the root attaches the layout's children to this view, so the
        // returned view is this and both children can be found on it.
        View view = LayoutInflater.from(context).inflate(R.layout.yf_view_base_tab_page, this);
        tabLayout = (SlidingTabLayout) view.findViewById(R.id.title_tab_layout);
        viewPager = (ViewPager) view.findViewById(R.id.tab_page);
    }

    public void setTabTitles(List<Integer> resList){
        // A null or empty list leaves the titles and the page listener untouched, so a later
        // setAdapter skips binding the strip.
        if (resList == null || resList.isEmpty()){
            return;
        }
        titles = new String[resList.size()];
        for (int i = 0; i < resList.size(); i++) {
            // Each entry is a string resource id, so a list of three ids gives three titles in the
            // same order.
            titles[i] = getContext().getString(resList.get(i));
        }
        // The listener is registered here rather than in initView, so before titles are set, page
        // changes do not reach the tab listener.
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Swipes are routed through setSelectItem; the pager is already on this position, so
            // its current-item check skips a second setCurrentItem.
            setSelectItem(position);
        }
    };

    /**
     * The listener is told first, and the pager moves only when the index differs. For example,
     * setSelectItem(2) while on page 0 notifies the listener, then setCurrentItem fires
     * onPageSelected(2) if setTabTitles registered it. That notifies the listener again and stops,
     * because the pager is now on 2.
     */
    public void setSelectItem(int index) {
        if (onTabChangeListener != null) {
            onTabChangeListener.onTabSelected(index);
        }

        if (viewPager.getCurrentItem() != index){
            viewPager.setCurrentItem(index);
        }
    }

    public void setOnTabChangeListener(OnTabChangeListener onTabChangeListener) {
        this.onTabChangeListener = onTabChangeListener;
    }

    /**
     * Unlike setSelectItem, this calls no listener directly and always smooth-scrolls; the tab
     * listener hears of it only through onPageSelected.
     */
    public void setPageCurrentItem(int position) {
        viewPager.setCurrentItem(position, true);
    }

    public int getPageCurrentItem() {
        return viewPager.getCurrentItem();
    }

    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPager.addOnPageChangeListener(listener);
    }

    public void removeOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPager.removeOnPageChangeListener(listener);
    }

    public void setAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);

        // Without titles the adapter is still set, but the strip stays unbound.
        if (titles != null){
            tabLayout.setViewPager(viewPager, titles);
            // Selects the first tab each time an adapter is bound.
            tabLayout.setCurrentTab(0);
        }
    }

    public interface OnTabChangeListener {
        void onTabSelected(int index);
    }
}
