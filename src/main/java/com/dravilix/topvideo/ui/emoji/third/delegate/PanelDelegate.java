/*
 * Holds the measuring and visibility rules for a panel layout that forwards its calls here. A
 * height comes in through setPanelHeight, which re-lays out the panel only on a real change.
 * measure then forces that height onto the layout, or zero height while the layout is not VISIBLE.
 * onVisibilityChanged lets the layout refuse a repeated visibility or a show while the panel is
 * disabled.
 */
package com.dravilix.topvideo.ui.emoji.third.delegate;

import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 面板布局的代理：记录键盘状态和面板高度，过滤可见性设置，并在测量时使用键盘高度作为面板高度；
 */
public class PanelDelegate {
    private final View panelLayout;
    /**
     * 可见区域缩小超过该高度(px)才算键盘弹出
     */
    private static final int MIN_KEYBOARD_HEIGHT = 200;
    private boolean ignoreRecommendHeight = false;
    private boolean panelEnabled = true;
    private int panelHeight = 0;
    /**
     * Reused on every measure call, so the caller must read both values before measuring again.
     */
    private final int[] measureSpecs = new int[2];

    public PanelDelegate(View panelLayout, AttributeSet attrs) {
        this.panelLayout = panelLayout;
    }

    /**
     * @return true 表示拦截这次可见性设置：与当前相同，或面板不可用时的显示
     */
    public boolean onVisibilityChanged(int visibility) {
        if (visibility == panelLayout.getVisibility()) {
            return true;
        }
        if (visibility == View.VISIBLE && !panelEnabled) {
            return true;
        }
        return false;
    }

    public int[] measure(int widthMeasureSpec, int heightMeasureSpec) {
        if (panelLayout.getVisibility() != View.VISIBLE) {
            // 不可见时不占高度
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY);
        } else if (!ignoreRecommendHeight && panelHeight > 0) {
            // Only a positive stored height overrides the parent's spec; with 0 or
            // ignoreRecommendHeight set, the incoming spec passes through unchanged.
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(panelHeight, View.MeasureSpec.EXACTLY);
        }
        measureSpecs[0] = widthMeasureSpec;
        measureSpecs[1] = heightMeasureSpec;
        return measureSpecs;
    }

    /**
     * 窗口可见区域比根布局矮出键盘高度时，键盘正在显示
     */
    public boolean isKeyboardShowing() {
        View root = panelLayout.getRootView();
        Rect visible = new Rect();
        panelLayout.getWindowVisibleDisplayFrame(visible);
        // E.g. a root height of 1920 and a visible bottom of 1200 give 720 > 200, so the keyboard
        // counts as showing.
        return root.getHeight() - visible.bottom > MIN_KEYBOARD_HEIGHT;
    }

    public boolean isPanelShowing() {
        return panelLayout.getVisibility() == View.VISIBLE;
    }

    public void refreshPanel() {
        panelLayout.requestLayout();
    }

    public void setIgnoreRecommendHeight(boolean ignore) {
        this.ignoreRecommendHeight = ignore;
    }

    public void setPanelHeight(int height) {
        // Zero, negative and repeated heights are ignored, so a repeated report causes no extra
        // layout pass.
        if (height > 0 && height != panelHeight) {
            panelHeight = height;
            refreshPanel();
        }
    }

    public void setPanelEnabled(boolean enable) {
        this.panelEnabled = enable;
    }
}
