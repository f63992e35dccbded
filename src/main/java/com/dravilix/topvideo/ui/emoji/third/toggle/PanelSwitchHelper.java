/*
 * Static helpers that link an emoji-style panel, a toggle button and an input view. Tapping the
 * toggle flips between panel and keyboard, and lifting a finger on the input hides the panel.
 * bindToggleWithCallback installs both listeners. A toggle click runs togglePanel, which reads the
 * panel's current visibility, calls showPanel or switchToKeyboard, and reports the new state to
 * the optional listener. Keyboard state comes from isKeyboardShowing, which combines three
 * Base64Util checks through shouldHidePanel.
 */
package com.dravilix.topvideo.ui.emoji.third.toggle;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

/**
 * 该类用于绑定表情等面板和键盘切换，以及输入框点击显示键盘时隐藏面板等功能.
 */

public class PanelSwitchHelper {
	
    /* ---------------- 静态方法 ----------------*/

    /**
     * 将面板和切换按钮绑定
     *
     * @param panel   表情等面板
     * @param toggle  切换按钮
     * @param editTxt 编辑输入框
     */
    public static void bindToggle(final View panel, View toggle, final View
            editTxt) {
        // Passing null means no callback runs after a toggle.
        bindToggleWithCallback(panel, toggle, editTxt, null);
    }

    /**
     * 将面板和切换按钮绑定
     *
     * @param panel    表情等面板
     * @param toggle   切换按钮
     * @param editTxt  编辑输入框
     * @param listener 切换回调
     */
    public static void bindToggleWithCallback(final View panel, View toggle, final
    View editTxt, final OnSwitchPanelListener listener) {
        // The toggle may be null, which leaves only the input's touch handling; editTxt is
        // dereferenced below and must not be null.
        final Activity activity = (Activity) panel.getContext();

        //对切换按钮设置监听
        if (toggle != null) {
            toggle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // hasShown is true when this click made the panel visible.
                    boolean hasShown = PanelSwitchHelper.togglePanel(panel, editTxt);
                    if (listener != null) {
                        listener.onToggled(hasShown);
                    }
                }
            });
        }

        // 输入框触摸事件
            editTxt.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Only the finger-up event hides the panel, and INVISIBLE keeps its space in
                    // the layout.
                    if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        panel.setVisibility(View.INVISIBLE);
                    }
                    // Returning false leaves the event unconsumed, so the input still handles the
                    // touch itself, such as focusing and placing the cursor.
                    return false;
                }
            });
    }

    /**
     * 显示表情等面板
     *
     * @param panel 面板
     */
    public static void showPanel(View panel) {
        final Activity activity = (Activity) panel.getContext();

        // 面板显示
        panel.setVisibility(View.VISIBLE);
        // Keyboard hiding is skipped when no view holds focus.
        View view = activity.getCurrentFocus();
        if(view != null) {
            //强制隐藏键盘
            KeyboardUtil.hideKeyboard(activity.getCurrentFocus());
        }
    }

    /**
     * 切换到键盘
     *
     * @param panel   面板
     * @param editTxt 编辑框
     */
    public static void switchToKeyboard(View panel, View editTxt) {
        Activity activity = (Activity) panel.getContext();

        KeyboardUtil.showKeyboard(editTxt);

        // The panel is hidden only if isKeyboardShowing already reports true right after the
        // keyboard request; otherwise it stays visible.
        if (PanelSwitchHelper.isKeyboardShowing(activity)) {
            // 面板隐藏
            panel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 切换表情等面板显示/隐藏状态
     *
     * @param panel   表情等面板
     * @param editTxt 编辑框
     * @return true若面板显示，false若面板隐藏
     */
    public static boolean togglePanel(View panel, View editTxt) {
        // Example: GONE or INVISIBLE gives true and showPanel runs; VISIBLE gives false and the
        // keyboard is requested instead.
        boolean hasShown = panel.getVisibility() != View.VISIBLE;

        if (!hasShown) {
            switchToKeyboard(panel, editTxt);
        } else {
            PanelSwitchHelper.showPanel(panel);
        }
        return hasShown;
    }

    /**
     * 隐藏面板
     * @param panel 表情等面板
     */
    public static void hidePanel(View panel) {
		// Hides the keyboard from the focused view, then sets GONE, which frees the panel's layout
		// space, unlike the INVISIBLE used by the other paths.
		final Activity activity = (Activity) panel.getContext();
		View focusView = activity.getCurrentFocus();
		if(focusView != null) {
			 // 隐藏键盘，焦点消失
			KeyboardUtil.hideKeyboard(activity.getCurrentFocus());
			// Focus is cleared only after the keyboard has been dismissed from that view.
			focusView.clearFocus();
		}
        // 面板隐藏
        panel.setVisibility(View.GONE);
    }

    /**
     * 是否应隐藏表情面板
     *
     * @param keyboardShowing         键盘是否展示
     * @param layoutHeightChanged     布局高度是否改变
     * @param ignoreRecommendedHeight 是否忽略该建议高度值
     * @return true表示应隐藏表情等面板
     */
    public static boolean shouldHidePanel(boolean keyboardShowing, boolean layoutHeightChanged, boolean
            ignoreRecommendedHeight) {
        // Example: keyboard false, height changed true, ignore false gives true; with ignore true,
        // the same inputs give false.
        return keyboardShowing || (layoutHeightChanged && !ignoreRecommendedHeight);
    }

    /**
     * 键盘是否展示
     *
     * @param activity Activity
     * @return true表示键盘展示
     */
    static boolean isKeyboardShowing(final Activity activity) {
        boolean layoutHeightChanged = Base64Util.isHeightChanged(activity);
        boolean hasFocusedEdit = Base64Util.hasFocusedInput(activity);
        boolean ignoreRecommendedHeight = Base64Util.isFullscreen(activity);

        // The three checks fill the parameters in order, so the result is true if the height check
        // holds, or if the focused-input check holds and the fullscreen check does not.
        return PanelSwitchHelper.shouldHidePanel(layoutHeightChanged, hasFocusedEdit, ignoreRecommendedHeight);
    }

    /**
     * Callback that receives togglePanel's result after each toggle click.
     */
    public interface OnSwitchPanelListener {
        void onToggled(boolean shown);
    }
}
