/*
 * Wraps its children in a RelativeLayout whose cover view stays drawn above every other child.
 * Each constructor inflates the cover and adds it to fill the layout. Each addView overload lets
 * the parent add the child and then calls bringToFront on the cover, so children added later,
 * whether inflated from XML or added in code, stay beneath it.
 */
package com.dravilix.topvideo.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dravilix.topvideo.R;

/**
 * 统一在这个布局的整体层面上进行夜间模式覆盖，覆盖层始终保持在最上层
 */
public class ThemeNightCoverLayout extends RelativeLayout {

    /**
     * The cover is null until initView assigns it, so every addView override checks for null
     * before bringing it forward.
     */
    private View coverView;

    public ThemeNightCoverLayout(Context context) {
        super(context);
        initView(context);
    }

    public ThemeNightCoverLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ThemeNightCoverLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        // The cover is inflated without a parent, so its root layout attributes are not applied;
        // the MATCH_PARENT params passed to addView are what make it fill this layout.
        coverView= LayoutInflater.from(context).inflate(R.layout.yf_video_night_cover,null);
        addView(coverView,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));

    }
    @Override
    public void addView(View child) {
        super.addView(child);
        // bringToFront moves the cover to the end of the child list, so it is drawn last. Without
        // this, the child just added would be drawn over the cover.
        if(coverView!=null){
            coverView.bringToFront();
        }
    }

    @Override
    public void addView(View child, int index) {
        super.addView(child, index);
        if(coverView!=null){
            coverView.bringToFront();
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if(coverView!=null){
            coverView.bringToFront();
        }
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        if(coverView!=null){
            coverView.bringToFront();
        }
    }

    @Override
    public void addView(View child, int width, int height) {
        super.addView(child, width, height);
        if(coverView!=null){
            coverView.bringToFront();
        }
    }
}
