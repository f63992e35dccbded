/*
 * Builds a horizontal pair of text views and keeps exactly one of them selected through
 * setSelected, so state lists on the views can show which one it is. A click on the view that is
 * not selected, while the switcher is enabled, moves the selection and reports the new index.
 * Clicks on the selected view, or while disabled, change nothing. No method sets the selection
 * from code, and the listener is not told of the initial title selection.
 */
package com.dravilix.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Two-way switch of an action bar: a title and a subtitle side by side, one of them selected; a
 * click selects the other one and tells the listener.
 */
public class Switcher extends LinearLayout implements View.OnClickListener {

    public static final int INDEX_TITLE = 0;

    public static final int INDEX_SUBTITLE = 1;

    private final TextView titleView;

    private final TextView subtitleView;

    private int selectedIndex = INDEX_TITLE;

    private OnSwitcherChangedListener switcherChangedListener;

    public Switcher(Context context) {
        this(context, null);
    }

    public Switcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        titleView = new TextView(context);
        subtitleView = new TextView(context);
        titleView.setOnClickListener(this);
        subtitleView.setOnClickListener(this);
        addView(titleView);
        addView(subtitleView);
        // Marks the title selected before any click, matching the initial selectedIndex.
        updateSelection();
    }

    public void setOnSwitcherChangedListener(OnSwitcherChangedListener listener) {
        switcherChangedListener = listener;
    }

    public void setTitles(String title, String subtitle) {
        titleView.setText(title);
        subtitleView.setText(subtitle);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The child views take the enabled state too, so their own disabled states show.
        titleView.setEnabled(enabled);
        subtitleView.setEnabled(enabled);
    }

    @Override
    public void onClick(View v) {
        // Any view other than the title counts as the subtitle.
        int index = v == titleView ? INDEX_TITLE : INDEX_SUBTITLE;
        if (isEnabled() && index != selectedIndex) {
            selectedIndex = index;
            updateSelection();
            if (switcherChangedListener != null) {
                switcherChangedListener.onSwitcherChanged(this, index);
            }
        }
    }

    private void updateSelection() {
        titleView.setSelected(selectedIndex == INDEX_TITLE);
        subtitleView.setSelected(selectedIndex == INDEX_SUBTITLE);
    }

    public interface OnSwitcherChangedListener {
        void onSwitcherChanged(Switcher switcher, int selectedIndex);
    }
}
