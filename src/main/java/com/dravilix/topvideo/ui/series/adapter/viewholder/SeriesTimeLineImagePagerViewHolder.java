/*
 * Shows a description and an auto-scrolling pager of a model's pictures, with one dot per picture.
 * initView builds the pager and its adapter once, and bindModel swaps the adapter's items and
 * resizes the dot row on each bind. onPageSelected reads the bound model back from data to map the
 * pager position onto a dot. onAttach and onDetach start and stop the scrolling as the row enters
 * and leaves the screen.
 */
package com.dravilix.topvideo.ui.series.adapter.viewholder;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.dravilix.base.image.ImageLoader;
import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.series.model.SeriesItemModel;
import com.dravilix.topvideo.ui.series.adapter.ViewHolder;
import com.dravilix.topvideo.ui.widget.viewpager.AutoScrollViewPager;
import com.dravilix.topvideo.ui.widget.viewpager.CirclePageAdapter;

import java.util.Arrays;

/**
 * TimeLine中循环滚动的图片
 */
public class SeriesTimeLineImagePagerViewHolder extends ViewHolder implements ViewPager.OnPageChangeListener {

    private static final String TAG = "SeriesTimeLineImagePagerViewHolder";
    /**
     * Passed to the pager's setInterval in initView.
     */
    public static final int AUTO_SCROLL_INTERVAL = 3000;

    AutoScrollViewPager pager;
    LinearLayout indicatorLayout;
    /**
     * Created once in initView and reused across binds; only its items change.
     */
    ImagePagerAdapter adapter ;

    @Override
    public void bindData(Object model) {
        bindModel((SeriesItemModel) model);
    }

    public SeriesTimeLineImagePagerViewHolder(Context context, ViewGroup parent, @LayoutRes int layoutId) {
        super(context, parent, layoutId);
    }

    @Override
    public void initView(View root) {
        super.initView(root);
        pager = (AutoScrollViewPager) findView(R.id.auto_scroll_view_pager);
        indicatorLayout = (LinearLayout) findView(R.id.viewpager_indicator);
        adapter = new ImagePagerAdapter(context);
        pager.setInterval(AUTO_SCROLL_INTERVAL);
        // The listener is added before the adapter is set, so dot updates cover the first pages as
        // well.
        pager.addOnPageChangeListener(this);
        pager.setAdapter(adapter);
    }

    public void bindModel(SeriesItemModel model){
        // Stores the model as data; onPageSelected needs it to wrap positions.
        super.bindData(model);
        setVisible(R.id.news_desc, !TextUtils.isEmpty(model.newsDesc));
        setText(R.id.news_desc, model.newsDesc);
        // Null or empty pictures empty the pager and hide the dots that the previous bind left.
        if(null!= model.newsPics&&model.newsPics.length>0) {
            // With three pictures this gives three items, three dots and the first dot selected.
            adapter.setItems(Arrays.asList(model.newsPics));
            adapter.notifyDataSetChanged();
            if(model.newsPics.length>1){
                indicatorLayout.setVisibility(View.VISIBLE);
                updateIndicators(model.newsPics.length);
                indicatorLayout.getChildAt(0).setSelected(true);
            }else{
                indicatorLayout.setVisibility(View.GONE);
            }
        } else {
            adapter.setItems(null);
            adapter.notifyDataSetChanged();
            indicatorLayout.setVisibility(View.GONE);
        }
        // Called on every bind, even when the pager is left empty.
        pager.startAutoScroll();
    }

    /**
     * Grows or shrinks the dot row to size by inflating dots or removing them from the end. For
     * example, five dots and size 3 removes the last two. A size of 0 or 1 clears all dots.
     */
    public void updateIndicators(int size){
        if(size <= 1){
            indicatorLayout.removeAllViews();
            return ;
        }
        // An equal count returns at once and keeps the existing dots and their selected states.
        if(indicatorLayout == null || indicatorLayout.getChildCount()==size ){
            return ;
        }
        if(indicatorLayout.getChildCount()>size){
            while(indicatorLayout.getChildCount()>size){
                indicatorLayout.removeViewAt(indicatorLayout.getChildCount()-1);
            }
        }else if(indicatorLayout.getChildCount() < size){
            while (indicatorLayout.getChildCount() < size) {
                ImageView subView = (ImageView) LayoutInflater.from(itemView.getContext())
                        .inflate(R.layout.yf_dot_red_gray, indicatorLayout, false);
                indicatorLayout.addView(subView);
            }
        }
    }

    /**
     * Inflates a fresh page for each position and loads its picture into it.
     */
    private static class ImagePagerAdapter extends CirclePageAdapter<String> {

        private Context context;

        public ImagePagerAdapter(Context context){
            super(context);
            this.context =  context;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View rootView = LayoutInflater.from(context).inflate(R.layout.yf_item_series_image_pager,container,false);
            String picUrl = getItem(position);
            ImageView imageView = ButterKnife.findById(rootView, R.id.image);
            ImageLoader.with(context).load(picUrl).into(imageView);
            container.addView(rootView);
            return rootView;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager treat every page as changed, so notifyDataSetChanged
            // rebuilds all pages after a new bind.
            return POSITION_NONE;
        }
    }

    @Override
    public void onAttach() {
        super.onAttach();
        Log.d(TAG,"onViewAttached");
        // Resumes scrolling when the row comes back on screen; onDetach stops it so no scrolling
        // runs while the row is off screen.
        pager.startAutoScroll();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG,"onViewDetached");
        pager.stopAutoScroll();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        Log.d(TAG,"onPageSelected");
        // Wraps pager positions past the picture count onto a dot; with 3 pictures, position 7
        // maps to dot 1.
        if(null != data && null != ((SeriesItemModel)data).newsPics && ((SeriesItemModel)data).newsPics.length > 0
                && position >= ((SeriesItemModel)data).newsPics.length){
            position = position % ((SeriesItemModel)data).newsPics.length;
        }
        for(int i=0;i<indicatorLayout.getChildCount();i++){
            // Exactly one dot ends up selected when the position fits the dot row; otherwise every
            // dot is cleared.
            if(position == i && position < indicatorLayout.getChildCount()){
                indicatorLayout.getChildAt(position).setSelected(true);
            }else{
                indicatorLayout.getChildAt(i).setSelected(false);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
