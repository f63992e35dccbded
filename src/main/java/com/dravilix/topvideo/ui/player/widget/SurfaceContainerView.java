/*
 * Sizes and centers one SurfaceView inside a RelativeLayout according to the video size and a
 * ratio mode: fit inside, crop to cover, or fill. The size is computed from the container's
 * laid-out size, so the real result only appears in onLayout, which recomputes the layout params
 * and then places the surface at the bounds from computeSurfaceOffsets. setVideoSize and the
 * attach methods store the inputs, and setVideoSize also requests a new layout to apply them.
 */
package com.dravilix.topvideo.ui.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.dravilix.base.utils.Log;

/**
 * SurfaceView容器，负责调整SurfaceView的显示尺寸
 */
public class SurfaceContainerView extends RelativeLayout {

    /**
     * Mode values for setRatioMode; any other value falls back to a 4:3 box.
     */
    public static final int RATIO_MODE_FIT = 100;
    public static final int RATIO_MODE_CROP = 200;
    public static final int RATIO_MODE_FILL = 300;
    /** 播放器界面显示方式 */
    private int ratioMode = RATIO_MODE_FIT;
    private SurfaceView surfaceView;
    /**
     * Surface bounds within this container, written by computeSurfaceOffsets and used in onLayout;
     * they keep their last values while the container size is zero.
     */
    private int surfaceLeft = 0;
    private int surfaceTop = 0;
    private int surfaceRight = 0;
    private int surfaceBottom = 0;
    private int videoWidth = 0;
    private int videoHeight = 0;
    private static final String TAG = "SurfaceContainerView";

    public SurfaceContainerView(Context context) {
        this(context, null);
    }

    public SurfaceContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public SurfaceContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** 设置SurfaceView显示模式，有三种{@link #RATIO_MODE_FIT},{@link #RATIO_MODE_CROP},{@link #RATIO_MODE_FILL} */
    public void setRatioMode(int mode) {
        // Only stores the mode; it takes effect on the next layout pass, since nothing here
        // requests one.
        ratioMode = mode;
    }
    
    public int getRatioMode() {
    	return ratioMode;
    }
    
    /** 设置播放视频的尺寸 */
    public void setVideoSize (int width, int height) {
        videoWidth = width;
        videoHeight = height;
        refreshLayout();
    }
    
    /** 添加{@link SurfaceView} */
    public void attachSurface(SurfaceView surfaceView) {
    	attachSurfaceWithParams(surfaceView, ratioMode, videoWidth, videoHeight);
    }
    
    /** 添加{@link SurfaceView}，并设置显示方式及尺寸 */
    public void attachSurfaceWithParams(SurfaceView surfaceView, int mode, int videoWidth, int videoHeight) {
        // A null surface is ignored. Params are computed before addView, so a container already
        // laid out sizes the surface at once; with a zero container the video size is used, or the
        // surface keeps whatever params it had when that is zero too.
        if(surfaceView != null) {
            this.surfaceView = surfaceView;
            this.ratioMode = mode;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            updateSurfaceLayoutParams(this.surfaceView, this.ratioMode, this.videoWidth, this.videoHeight);
            addView(this.surfaceView);
        }
    }
    
    public void detachSurface() {
    	// Removes the view but keeps the reference, so getSurfaceView still returns it.
    	if(surfaceView != null) {
    		removeView(surfaceView);
    	}
    }

    /** 获取添加的SurfaceView */
	public SurfaceView getSurfaceView() {
		return surfaceView;
	}
    
    public void refreshLayout() {
        super.requestLayout();
    }
    
    @Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		Log.i(TAG, "onLayout>>>" + getWidth() + "x" + getHeight() + " changed: " + changed);
			// The surface is placed by hand after super.onLayout, overriding where RelativeLayout
			// put it, using bounds just computed from the current container size.
			if(surfaceView != null) {
				Log.i(TAG, "onLayout rest params");
				updateSurfaceLayoutParams(surfaceView, ratioMode, videoWidth, videoHeight);
				surfaceView.layout(surfaceLeft,surfaceTop, surfaceRight,surfaceBottom);
			}
	}
    
    /**
     * 根据显示模式更新SurfaceView的Layout参数
     */
    private void updateSurfaceLayoutParams(final SurfaceView surfaceView, int mode, int videoWidth, int videoHeight) {
        LayoutParams params = createSurfaceLayoutParams(mode, videoWidth, videoHeight);
        if (params != null ) {
            surfaceView.setLayoutParams(params);
        } else {
        	Log.w(TAG, "updateSurfaceViewLayoutParam>>>params is null.");
        }
    }
    
    private LayoutParams createSurfaceLayoutParams(int mode, int videoWidth, int videoHeight) {
        int width = getWidth();
        int height = getHeight();
        LayoutParams params;
        int targetWidth, targetHeight;
		// A zero container size means the view is not yet laid out; then the video size itself is
		// used, or null is returned when that is also zero.
		if(width != 0 && height != 0) {
			float containerRatio = (float)width / height;
			// Computed before the mode check; with a zero video side it is infinite or NaN, which
			// is why FIT and CROP only use it when both sides are positive.
			float videoRatio = (float)videoWidth / (float)videoHeight;
			switch (mode) {
			case RATIO_MODE_FIT:
				if(videoHeight > 0 && videoWidth > 0) {
					// FIT matches the limiting side. Example: container 1080x1920 (ratio 0.5625)
					// and video 1920x1080 (ratio about 1.78): the container is narrower, so width
					// 1080 and height 1080/1.78 = 607.
					if(containerRatio > videoRatio) {
						targetHeight = height;
						targetWidth = (int)((height * videoRatio));
					} else {
						targetWidth = width;
						targetHeight = (int)(width / videoRatio);
					}
				} else {
					// 默认宽高比(4:3)
					targetWidth = Math.min((height * 4) / 3, width);
					targetHeight = Math.min((width * 3) / 4, height);
				}
				break;
			case RATIO_MODE_CROP:
				if(videoHeight > 0 && videoWidth > 0) {
					// CROP covers the container and overflows the other side. Same example: height
					// 1920 and width 1920*1.78 = 3413, so the surface extends past both sides.
					if(containerRatio > videoRatio) {
						targetWidth = width;
						targetHeight = (int)(width / videoRatio);
					} else {
						targetHeight = height;
						targetWidth = (int)((height * videoRatio));
					}
				} else {
					// 默认宽高比(4:3)
					targetWidth = Math.min((height * 4) / 3, width);
					targetHeight = Math.min((width * 3) / 4, height);
				}
				break;
			case RATIO_MODE_FILL:
				targetWidth = width;
				targetHeight = height;
				break;
			default:
				// 默认宽高比(4:3)
				targetWidth = Math.min((height * 4) / 3, width);
				targetHeight = Math.min((width * 3) / 4, height);
				break;
			}
			Log.i(TAG, "getSurfaceviewLayoutParams>>>" + "container size:" + width + "x" + height
					+ ",surface size:" + videoWidth + "x" + videoHeight + ",target size:" + targetWidth + "x"
					+ targetHeight);
			// The offsets center the target box and go negative when CROP overflows. Example: FIT
			// target 1080x607 in 1080x1920 gives left 0, top 656, right 1080, bottom 1263.
			computeSurfaceOffsets(width, height, targetWidth, targetHeight);
			params = new LayoutParams(targetWidth, targetHeight);
			// -1 is RelativeLayout's TRUE value for the rule.
			params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		} else {
			Log.w(TAG, "getSurfaceviewLayoutParams>>>" + "container size is zero.");
			if (videoWidth != 0 && videoHeight != 0) {
				params = new LayoutParams(videoWidth, videoHeight);
				params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			} else {
				Log.w(TAG, "getSurfaceviewLayoutParams>>>" + "surface content size is zero.");
				params = null;
			}
		}
        return params;
    }

	private void computeSurfaceOffsets(int containerWidth, int containerHeight, int surfaceWidth, int surfaceHeight) {
		surfaceLeft = (containerWidth - surfaceWidth) / 2;
		surfaceTop = (containerHeight - surfaceHeight) / 2;
		surfaceRight = surfaceLeft + surfaceWidth;
		surfaceBottom = surfaceTop + surfaceHeight;
	}
}
