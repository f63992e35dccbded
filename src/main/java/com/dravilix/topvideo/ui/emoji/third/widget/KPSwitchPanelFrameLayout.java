/*
 * Panel frame layout that hands visibility, measurement and panel state to a PanelDelegate. Each
 * constructor creates the delegate, passing this view and the XML attributes (null when built from
 * code). The delegate may veto calls to setVisibility, while showPanel goes straight to the base
 * class and so is never vetoed. onMeasure measures with whatever specs the delegate returns.
 */
package com.dravilix.topvideo.ui.emoji.third.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.dravilix.topvideo.ui.emoji.third.PanelContainer;
import com.dravilix.topvideo.ui.emoji.third.PanelController;
import com.dravilix.topvideo.ui.emoji.third.delegate.PanelDelegate;

/**
 * 面板内容布局；
 */

public class KPSwitchPanelFrameLayout extends FrameLayout implements PanelContainer, PanelController {

    /**
     * Created in every constructor; every override below dereferences it.
     */
    private PanelDelegate panel;

    public KPSwitchPanelFrameLayout(Context context) {
        super(context);
        initPanel(null);
    }

    public KPSwitchPanelFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPanel(attrs);
    }

    public KPSwitchPanelFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPanel(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public KPSwitchPanelFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPanel(attrs);
    }

    private void initPanel(AttributeSet attrs) {
        panel = new PanelDelegate(this, attrs);
    }

    /**
     * 重写可见性设置，由面板代理决定是否拦截本次设置；
     */
    @Override
    public void setVisibility(int visibility) {
        // When the delegate returns true, the visibility change is dropped and the view keeps its
        // current state.
        if (!panel.onVisibilityChanged(visibility)) {
            super.setVisibility(visibility);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The delegate returns a two-element array, width spec then height spec, which replaces
        // the incoming specs.
        int[] ret = panel.measure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(ret[0], ret[1]);
    }

    @Override
    public boolean isKeyboardShowing() {
        return panel.isKeyboardShowing();
    }

    @Override
    public boolean isPanelShowing() {
        return panel.isPanelShowing();
    }

    @Override
    public void showPanel() {
        // 绕过重写的setVisibility，直接显示面板布局
        super.setVisibility(View.VISIBLE);
    }

    @Override
    public void refreshPanel() {
        // Refresh work is left entirely to the delegate.
        panel.refreshPanel();
    }

    /**
     * 是否忽略推荐高度
     */
    @Override
    public void setIgnoreRecommendHeight(boolean ignore) {
        panel.setIgnoreRecommendHeight(ignore);
    }

    /**
     * 设置面板高度
     */
    @Override
    public void setPanelHeight(int height) {
        panel.setPanelHeight(height);
    }

    /**
     * 是否允许切换面板；
     */
    @Override
    public void setPanelEnabled(boolean enable) {
        panel.setPanelEnabled(enable);
    }

}
