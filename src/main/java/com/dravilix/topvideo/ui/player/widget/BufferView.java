/*
 * Buffering indicator that inflates a layout holding a loading icon and a percent label, keeps the
 * last accepted percent, and spins the icon only while visible. Every constructor runs init, which
 * sets the label to "0%" and starts or clears the animation for the current visibility. Later
 * visibility changes go through onVisibilityChanged to the same updateAnimation.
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

public class BufferView extends RelativeLayout {

    private static final String TAG = "BufferView";
    private static final String PERCENT_SUFFIX = "%";

    private ImageView loadingIcon;
    private TextView percentText;
    private Animation loadingAnimation;
    private int percent = 0;

    public BufferView(Context context) {
        super(context);
        init();
    }

    public BufferView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.yf_tv_view_buffer, this);
        loadingIcon = (ImageView) findViewById(R.id.yf_tv_ic_load);
        percentText = (TextView) findViewById(R.id.yf_tv_percent_text);
        loadingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.yf_tv_buffer_loading);
        setPercent(0);
        updateAnimation(getVisibility() == View.VISIBLE);
    }

    public void setLoadImageResource(int resid) {
        // Ids of zero or below are ignored, so the icon from the layout stays.
        if (resid > 0) {
            loadingIcon.setImageResource(resid);
        }
    }

    public void setPercent(int percent) {
        // Routes through the String overload so both forms share one parse-and-display path.
        setPercent(String.valueOf(percent));
    }

    public void setPercent(String percent) {
        try {
            // Example: "45" stores 45 and shows "45%"; "abc" or null throws NumberFormatException,
            // which is caught, so the stored value and label keep their previous state.
            this.percent = Integer.valueOf(percent);
            percentText.setText(this.percent + PERCENT_SUFFIX);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getPercent() {
        return percent;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The visibility argument belongs to changedView, which can be an ancestor rather than
        // this view.
        updateAnimation(visibility == View.VISIBLE);
    }

    private void updateAnimation(boolean isVisible) {
        // Nothing changes unless isShown() reports this view and every ancestor visible and
        // attached, which is usually false during init before the view is added to a window.
        if (isShown()) {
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
