/*
 * Drives a looping image banner from a series group. Each bind loads the items into a circular
 * pager adapter, resizes the dot row to the item count, rewinds to the first page and restarts
 * scrolling. Page changes come back to this holder, which maps the pager's position onto a dot.
 * Pages carry their item in a view tag, so one shared click listener can open the tapped item's
 * url.
 */
package com.dravilix.topvideo.ui.series.adapter.viewholder;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dravilix.base.image.ImageLoader;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.series.model.SeriesGroupModel;
import com.dravilix.topvideo.core.series.model.SeriesItemModel;
import com.dravilix.topvideo.ui.series.adapter.ViewHolder;
import com.dravilix.topvideo.ui.widget.viewpager.AutoScrollViewPager;
import com.dravilix.topvideo.ui.widget.viewpager.CirclePageAdapter;
import com.dravilix.topvideo.utils.SchemeHandler;

/**
 * Row showing a group's items as a circular, auto-scrolling image pager, with one indicator dot
 * per item. The adapter calls onAttach and onDetach so scrolling stops while the row is hidden.
 */
public class SeriesImagePagerViewHolder extends ViewHolder implements ViewPager.OnPageChangeListener {

    /**
     * These fields have no initializers because initView assigns them while the base constructor
     * is still running; an initializer would wipe them afterwards.
     */
    private LinearLayout indicatorLayout;
    private AutoScrollViewPager viewPager;
    private ImagePagerAdapter pagerAdapter;

    /**
     * Handed to the pager as its auto-scroll interval.
     */
    public static final int SCROLL_INTERVAL = 3000;

    // The holder is raw, so the untyped item is bound as a group here
    @Override
    public void bind(Object data) {
        bindGroup((SeriesGroupModel) data);
    }

    public SeriesImagePagerViewHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.yf_layout_image_pager);
    }

    @Override
    public void initView(View root) {
        super.initView(root);
        indicatorLayout = ButterKnife.findById(root, R.id.yf_viewpager_indicator);
        viewPager = ButterKnife.findById(root, R.id.auto_scroll_view_pager);
        viewPager.setInterval(SCROLL_INTERVAL);
        pagerAdapter = new ImagePagerAdapter(context);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
    }

    public void bindGroup(SeriesGroupModel data) {
        super.bind(data);
        // Expects a non-null group; with null items the banner keeps its previous pages and dots.
        if(data.items != null){
            pagerAdapter.setItems(data.items);
            pagerAdapter.notifyDataSetChanged();
            updateIndicator(data.items.size());
            // Dot 0 is marked here to match the page set next, since a pager already on that page
            // sends no page-selected event to do it.
            if (indicatorLayout.getChildCount() > 0) {
                indicatorLayout.getChildAt(0).setSelected(true);
            }
            viewPager.setCurrentItem(0);
            viewPager.startAutoScroll();
        }
    }

    @Override
    public void onAttach() {
        super.onAttach();
        viewPager.startAutoScroll();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        viewPager.stopAutoScroll();
    }

    /**
     * Reuses existing dots and only adds or removes the difference, working from the end: with 5
     * dots and a count of 3 it removes the dots at index 4 and then 3. A count of 0 or 1 clears
     * every dot, so a single image shows no indicator.
     */
    private void updateIndicator(int count){
        if(count <= 1){
            indicatorLayout.removeAllViews();
        }else{
            if(indicatorLayout != null && indicatorLayout.getChildCount() != count){
                if (indicatorLayout.getChildCount() > count) {
                    while (indicatorLayout.getChildCount() > count) {
                        indicatorLayout.removeViewAt(indicatorLayout.getChildCount() - 1);
                    }
                } else if (indicatorLayout.getChildCount() < count) {
                    while (indicatorLayout.getChildCount() < count) {
                        ImageView view = (ImageView) LayoutInflater.from(context).inflate(R.layout.yf_dot_red_gray, indicatorLayout, false);
                        indicatorLayout.addView(view);
                    }
                }
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The circular adapter reports positions past the item count
        if(((SeriesGroupModel) data).items != null) {
            // For example, page 7 with 5 items maps to dot 2.
            position %= ((SeriesGroupModel) data).items.size();
        }
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            // Selects only the dot at the mapped position and clears the rest; with no dots the
            // loop does nothing.
            if (position == i && position < indicatorLayout.getChildCount()) {
                indicatorLayout.getChildAt(position).setSelected(true);
            } else {
                indicatorLayout.getChildAt(i).setSelected(false);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private static class ImagePagerAdapter extends CirclePageAdapter<SeriesItemModel> implements View.OnClickListener{

        private Context context;

        public ImagePagerAdapter(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without attaching and then added to the container below, because the pager
            // expects instantiateItem to add the page itself and return its key object, here the
            // page view.
            View root = LayoutInflater.from(context).inflate(R.layout.yf_item_series_image_pager, container, false);
            SeriesItemModel model = getItem(position);
            // The tag carries the item so the shared onClick can tell which page was tapped.
            root.setTag(model);
            root.setOnClickListener(this);
            ImageView imageView = ButterKnife.findById(root, R.id.image);
            ImageLoader.with(context).load(model.pic).into(imageView);
            // A fresh view is inflated for each page, so skipping an empty title just leaves the
            // layout's own text.
            if(!TextUtils.isEmpty(model.title)){
                TextView textView = ButterKnife.findById(root, R.id.title);
                textView.setText(model.title);
            }
            container.addView(root);
            return root;
        }

        @Override
        public int getItemPosition(Object obj) {
            // Reporting every page as gone makes the pager rebuild all pages on
            // notifyDataSetChanged, so a new group's images replace the old ones.
            return POSITION_NONE;
        }

        @Override
        public void onClick(View v) {
            SeriesItemModel item = (SeriesItemModel) v.getTag();
            if(item != null) {
                SchemeHandler.openUrl(context, item.url);
            }
        }
    }


}
