/*
 * Shows and hides the soft keyboard through InputMethodManager, and tracks it on each global
 * layout of the decor view by comparing the root height with the bottom of the visible window
 * frame. While that gap exceeds the threshold, it is pushed into a PanelContainer panel as its
 * height. The listener hears only changes between shown and hidden.
 */
package com.dravilix.topvideo.ui.emoji.third.toggle;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import com.dravilix.topvideo.ui.emoji.third.PanelContainer;

/**
 * 键盘显示/隐藏与状态监听；
 */
public class KeyboardUtil {
    /**
     * 可见区域缩小超过该高度(px)才算键盘弹出，状态栏等变化不计
     */
    private static final int MIN_KEYBOARD_HEIGHT = 200;

    public interface OnKeyboardStateListener {
        void onKeyboardStateChanged(boolean shown);
    }

    public static void showKeyboard(View view) {
        // The view takes focus first, because the input method shows only for the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 监听窗口可见区域的变化：键盘弹出/收起时回调 listener，并把键盘高度设为面板高度；
     */
    public static ViewTreeObserver.OnGlobalLayoutListener attach(final Activity activity, final View panel,
                                                                  final OnKeyboardStateListener listener) {
        final View content = activity.getWindow().getDecorView();
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts false, so a first layout with no keyboard reports nothing.
            private boolean lastShowing = false;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                content.getWindowVisibleDisplayFrame(visible);
                int keyboardHeight = content.getRootView().getHeight() - visible.bottom;
                boolean showing = keyboardHeight > MIN_KEYBOARD_HEIGHT;
                // The height is taken only while the keyboard shows, so the panel keeps the last
                // keyboard height after the keyboard hides.
                if (showing && panel instanceof PanelContainer) {
                    ((PanelContainer) panel).setPanelHeight(keyboardHeight);
                }
                if (showing != lastShowing) {
                    lastShowing = showing;
                    if (listener != null) {
                        listener.onKeyboardStateChanged(showing);
                    }
                }
            }
        };
        // The listener stays on the decor view's tree observer until someone removes it with the
        // returned object.
        content.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        return layoutListener;
    }
}
