package com.dravilix.topvideo.ui.editframe.widget;

import android.graphics.drawable.Drawable;

/**
 * 底部菜单项
 */
public class BottomMenuItem {
    /**
     * 显示文字
     */
    public String text; // 文字
    public boolean visible; // 是否可见
    public boolean enabled; // 是否可点
    public Drawable background; // 背景selector
    /**
     * 仅在大于0时生效
     */
    public int textColor; // 文字色
}
