/*
 * Compares the root layout's height with the one from the previous call and, when it shrinks,
 * finds the first PanelController in the view tree by a depth-first search. The amount of
 * shrinkage becomes the panel height, and a visible panel is switched to INVISIBLE.
 */
package com.dravilix.topvideo.ui.emoji.third.delegate;

import android.view.View;
import android.view.ViewGroup;

import com.dravilix.topvideo.ui.emoji.third.PanelContainer;
import com.dravilix.topvideo.ui.emoji.third.PanelController;

/**
 * 根布局测量器：根布局高度变小(键盘弹出)时，正在显示的面板改为 INVISIBLE 为键盘让位，面板高度
 * 设为减少的高度；
 */
public class RootMeasurer {
    private final View rootLayout;
    private int oldHeight = -1;

    public RootMeasurer(View rootLayout) {
        this.rootLayout = rootLayout;
    }

    public void measure(int width, int height) {
        // The first call only records a baseline, and an unchanged height does nothing.
        if (oldHeight < 0 || height == oldHeight) {
            oldHeight = height;
            return;
        }
        // E.g. going from 1800 to 1000 gives an offset of 800; growth gives a negative offset and
        // only updates the baseline.
        int offset = oldHeight - height;
        oldHeight = height;
        View panel = findPanel(rootLayout);
        if (panel == null || offset <= 0) {
            return;
        }
        // 高度变小：键盘弹出
        if (panel instanceof PanelContainer) {
            ((PanelContainer) panel).setPanelHeight(offset);
        }
        // The cast holds because findPanel returns only PanelController views.
        if (((PanelController) panel).isPanelShowing()) {
            panel.setVisibility(View.INVISIBLE);
        }
    }

    private static View findPanel(View view) {
        if (view instanceof PanelController) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View panel = findPanel(group.getChildAt(i));
                if (panel != null) {
                    return panel;
                }
            }
        }
        return null;
    }
}
