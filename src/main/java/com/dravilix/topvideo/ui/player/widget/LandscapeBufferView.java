/*
 * Shows an animated buffering icon and a text made of a buffering label, the percent number and a
 * percent sign, inflated from a fixed layout. The icon animation is started or cleared as
 * visibility changes, but only while the view is actually shown on screen.
 */
package com.dravilix.topvideo.ui.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.R;

/**
 * 横屏模式下缓冲时显示动画
 */
public class LandscapeBufferView extends RelativeLayout{
	
	private static final String TAG = "LandscapeBufferView";
	private Animation loadingAnimation;
	private ImageView loadingIcon;
    private TextView percentText;
    private int percent = 0;
    private static final String PERCENT_SUFFIX = "%";

	public LandscapeBufferView(Context context) {
		super(context);
		initView();
	}

	public LandscapeBufferView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * The views must be looked up before setPercent(0), which writes to percentText.
	 */
	private void initView() {
		inflate(getContext(), R.layout.yf_tv_view_buffer_landscape, this);
		loadingIcon = (ImageView) findViewById(R.id.yf_tv_ic_load);
		percentText = (TextView) findViewById(R.id.yf_tv_percent_text);
		loadingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.yf_tv_buffer_loading);
		setPercent(0);
		updateAnimation(getVisibility() == View.VISIBLE);
	}

    public void setPercent (int percent) {
        setPercent(String.valueOf(percent));
    }
    
    /**
     * Parses with Integer.valueOf; a non-numeric or null string throws, which is caught, so both
     * the stored percent and the displayed text keep their previous values. Example: "42" shows
     * the buffering label followed by 42%.
     */
    public void setPercent(String percent) {
        try {
        	this.percent = Integer.valueOf(percent);
            String pertextString = getResources().getString(R.string.yf_play_landscape_buffering) + this.percent+PERCENT_SUFFIX;
            percentText.setText(pertextString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public int getPercent(){
    	return percent;
    }
    
    /**
	 * 改变显示状态时
	 */
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		// changedView may be this view or an ancestor, so the flag reflects that view's new
		// visibility.
		super.onVisibilityChanged(changedView, visibility);
		updateAnimation(visibility == View.VISIBLE);
	}
	
	/**
	 * 更新动画
	 * 
	 * @param isVisible
	 *            可见性
	 */
	private void updateAnimation(boolean isVisible) {
		// isShown requires this view and all its ancestors to be visible and attached to a window;
		// otherwise neither start nor clear runs.
		if (super.isShown()) {
			try {
				if (isVisible) {
					Log.i(TAG, "onVisibleChanged>>>startAnimation");
					loadingIcon.startAnimation(loadingAnimation);
				} else {
					Log.i(TAG, "onVisibleChanged>>>clearAnimation");
					loadingIcon.clearAnimation();
				}
			} catch (Exception e) {
				Log.e(TAG, "onVisibleChanged>>>isVisible=" + isVisible + ",e=" + e.toString());
				e.printStackTrace();
			}
		}
	}
}
