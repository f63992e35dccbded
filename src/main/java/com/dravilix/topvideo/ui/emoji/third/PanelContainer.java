/*
 * Implemented by panel layouts that take a height and re-layout on request.
 */
package com.dravilix.topvideo.ui.emoji.third;

/**
 * 面板布局的高度设置：面板高度跟随键盘高度，除非忽略推荐高度；
 */
public interface PanelContainer {
    void refreshPanel();

    void setIgnoreRecommendHeight(boolean ignore);

    void setPanelHeight(int height);
}
