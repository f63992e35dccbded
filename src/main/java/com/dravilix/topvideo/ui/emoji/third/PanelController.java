/*
 * Implemented by panel layouts; RootMeasurer finds its panel by searching for this type.
 */
package com.dravilix.topvideo.ui.emoji.third;

/**
 * 面板的显示控制：面板与键盘的显示状态，显示面板，是否允许切换面板；
 */
public interface PanelController {
    boolean isKeyboardShowing();

    boolean isPanelShowing();

    void showPanel();

    void setPanelEnabled(boolean enable);
}
