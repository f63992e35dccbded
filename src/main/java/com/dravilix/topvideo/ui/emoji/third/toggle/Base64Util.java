/*
 * Static checks on an activity's window: whether the space below the visible frame is taller than
 * the navigation bar, whether the focused view is an EditText, and whether the window carries the
 * fullscreen flag.
 */
package com.dravilix.topvideo.ui.emoji.third.toggle;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

/**
 * 窗口状态判断：内容区高度是否被键盘压缩、是否有获得焦点的输入框、是否全屏；
 */
class Base64Util {

    /**
     * 可见区域比内容根布局矮，说明键盘占去了一部分高度
     */
    static boolean isHeightChanged(Activity activity) {
        View content = activity.getWindow().getDecorView();
        Rect visible = new Rect();
        content.getWindowVisibleDisplayFrame(visible);
        int rootHeight = content.getRootView().getHeight();
        // A root height of zero, as before the first layout, counts as unchanged.
        return rootHeight > 0 && rootHeight - visible.bottom > navigationBarHeight(activity);
    }

    private static int navigationBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        // The system dimen is looked up by name; if it is not found, the threshold falls to 0.
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    static boolean hasFocusedInput(Activity activity) {
        return activity.getCurrentFocus() instanceof EditText;
    }

    static boolean isFullscreen(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }
}
