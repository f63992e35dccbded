/*
 * Hosts one SurfaceView inside a RelativeLayout and sizes and centres it according to a ratio mode
 * and the video content size. Callers set the mode and content size, then hand over the surface
 * with addSurfaceView, which sets its params and adds it. setSurfaceSize stores a new size and
 * only asks for a layout pass. Each onLayout recomputes the target size from the container's
 * current size. It then places the surface at the centred bounds in the four surface* fields,
 * which computeSurfaceBounds fills as a side effect of building the layout params.
 */
package com.dravilix.mediaplayer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.dravilix.mediaplayer.util.Logger;

public class SurfaceContainerView extends RelativeLayout {
    private static final String TAG = "SurfaceContainerView";

    /**
     * Mode values read by createSurfaceLayoutParams; any other value falls to its default case, a
     * 4:3 box fitted inside the container.
     */
    public static final int RATIO_FIT = 100;
    public static final int RATIO_CROP = 200;
    public static final int RATIO_STRETCH = 300;

    /**
     * Set only by addSurfaceView; onLayout sizes and positions it whenever it is non-null.
     */
    private SurfaceView surfaceView;
    private int ratioMode = RATIO_FIT;
    /**
     * Centred bounds from the last computeSurfaceBounds call, in container coordinates; under
     * RATIO_CROP left or top can be negative, so the surface overflows the container evenly on
     * both sides.
     */
    private int surfaceLeft = 0;
    private int surfaceTop = 0;
    private int surfaceRight = 0;
    private int surfaceBottom = 0;
    /**
     * Video content size; zero or negative values make FIT and CROP fall back to the 4:3 box.
     */
    private int surfaceWidth = 0;
    private int surfaceHeight = 0;

    public SurfaceContainerView(Context context) {
        this(context, null);
    }

    public SurfaceContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SurfaceContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRatioMode(int ratio) {
        ratioMode = ratio;
    }

    public int getRatioMode() {
        return ratioMode;
    }

    /**
     * The new size is applied in onLayout, so only a layout pass is requested here.
     */
    public void setSurfaceSize(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        refreshLayout();
    }
    
    public void addSurfaceView(SurfaceView sv) {
        addSurfaceView(sv, ratioMode, surfaceWidth, surfaceHeight);
    }

    /**
     * Params are computed before addView; if the container has not been laid out yet, its size is
     * zero, so the content size is used as is, or no params are set when that is zero too. The
     * next onLayout replaces them.
     */
    public void addSurfaceView(SurfaceView sv, int ratio, int width, int height) {
        if (sv != null) {
            surfaceView = sv;
            ratioMode = ratio;
            surfaceWidth = width;
            surfaceHeight = height;
            updateSurfaceLayoutParams(surfaceView, ratioMode, surfaceWidth, surfaceHeight);

            addView(surfaceView);
        }
    }

    public void removeSurfaceView() {
        if (surfaceView != null) {
            removeView(surfaceView);
        }
    }
    
    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public void refreshLayout() {
        super.requestLayout();
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Logger.debug(TAG, "onLayout>>>" + getWidth() + "x" + getHeight() + " changed: " + changed);

        // Params are refreshed and the surface is then laid out directly at the stored bounds, so
        // its position always matches the bounds computed from the current container size.
        if (surfaceView != null) {
            Logger.debug(TAG, "onLayout rest params");
            updateSurfaceLayoutParams(surfaceView, ratioMode, surfaceWidth, surfaceHeight);
            surfaceView.layout(surfaceLeft, surfaceTop, surfaceRight, surfaceBottom);
        }
    }

    private void updateSurfaceLayoutParams(SurfaceView sv, int ratio, int surfacewidth, int surfaceheight) {
        RelativeLayout.LayoutParams params =  createSurfaceLayoutParams(ratio, surfacewidth, surfaceheight);
        if (params != null) {
            sv.setLayoutParams(params);
        } else {
            Logger.warn(TAG, "updateSurfaceViewLayoutParam>>>params is null.");
        }
    }

    /**
     * Returns params for the mode, or null when both the container and the content size are zero.
     * Example FIT with container 1920x1080 (ratio 1.78) and content 640x480 (1.33): the container
     * is wider, so width becomes 1080*1.33=1440 and height stays 1080, leaving 240 pixels on each
     * side.
     */
    private RelativeLayout.LayoutParams createSurfaceLayoutParams(int ratio, int surfacewidth, int surfaceheight) {

        RelativeLayout.LayoutParams lp = null;
        int containerwidth = getWidth();
        int containerheight = getHeight();
        float containerratio, surfaceratio;

        if (containerwidth != 0 && containerheight != 0) {
            containerratio = ((float) containerwidth) / containerheight;
            surfaceratio = ((float) surfacewidth) / surfaceheight;
            int targetWidth = containerwidth;
            int targetHeight = containerheight;

            switch (ratio) {
                case RATIO_CROP:
                    if (surfaceheight > 0 && surfacewidth > 0) {
                        // Example with the same sizes: the container is wider, so height grows to
                        // 1920/1.33=1440 while width stays 1920, and the surface overflows top and
                        // bottom by 180 each.
                        if (containerratio > surfaceratio) {
                            targetHeight = (int) (containerwidth / surfaceratio);
                        } else {
                            targetWidth = (int) (containerheight * surfaceratio);
                        }
                    } else {
                        // 4:3 box fitted inside the container: for 1920x1080, min(1440,1920)=1440
                        // and min(1440,1080)=1080, giving 1440x1080.
                        targetWidth = Math.min(containerheight * 4 / 3, containerwidth);
                        targetHeight = Math.min(containerwidth * 3 / 4, containerheight);
                    }
                    break;
                case RATIO_FIT:
                    if (surfaceheight > 0 && surfacewidth > 0) {
                        if (containerratio > surfaceratio) {
                            targetWidth = (int) (containerheight * surfaceratio);
                        } else {
                            targetHeight = (int) (containerwidth / surfaceratio);
                        }
                    } else {
                        targetWidth = Math.min(containerheight * 4 / 3, containerwidth);
                        targetHeight = Math.min(containerwidth * 3 / 4, containerheight);
                    }
                    break;
                // Stretch keeps the full container size whatever the content ratio.
                case RATIO_STRETCH:
                    break;
                default:
                    targetWidth = Math.min(containerheight * 4 / 3, containerwidth);
                    targetHeight = Math.min(containerwidth * 3 / 4, containerheight);
            }
            Logger.debug(TAG, "getSurfaceviewLayoutParams>>>container size:" + containerwidth + "x" + containerheight + ",surface size:"
                    + surfacewidth + "x" + surfaceheight + ",target size:" + targetWidth + "x" + targetHeight);
            // onLayout uses these bounds right after this call returns.
            computeSurfaceBounds(containerwidth, containerheight, targetWidth, targetHeight);
            lp = new RelativeLayout.LayoutParams(targetWidth, targetHeight);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        } else {
            Logger.warn(TAG, "getSurfaceviewLayoutParams>>>container size is zero.");
            if (surfacewidth != 0 && surfaceheight != 0) {
                lp = new LayoutParams(surfacewidth, surfaceheight);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            } else {
                Logger.warn(TAG, "getSurfaceviewLayoutParams>>>surface content size is zero.");
            }
        }
        return lp;
    }

    /**
     * Integer division rounds the offset toward zero, so an odd difference leaves one pixel more
     * on the right or bottom, whether the box is smaller or larger than the container.
     */
    private void computeSurfaceBounds(int containerwidth, int containerheight, int width, int height) {
        surfaceLeft = (containerwidth - width) / 2;
        surfaceTop = (containerheight - height) / 2;
        surfaceRight = surfaceLeft + width;
        surfaceBottom = surfaceTop + height;
    }
}
