package com.dravilix.base.widget;

import android.view.View;
import android.view.ViewConfiguration;

/**
 * Takes the clicks of a view and reports two clicks within the double tap timeout as a double
 * click.
 */
public class DoubleClickDetector implements View.OnClickListener {

    private long lastClickTime = 0;

    private OnDoubleClickListener doubleClickListener;

    public DoubleClickDetector(View view) {
        view.setOnClickListener(this);
    }

    public void setOnDoubleClickListener(OnDoubleClickListener listener) {
        doubleClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        if (lastClickTime > 0 && now - lastClickTime <= ViewConfiguration.getDoubleTapTimeout()) {
            lastClickTime = 0;
            if (doubleClickListener != null) {
                doubleClickListener.onDoubleClick(v);
            }
        } else {
            lastClickTime = now;
            onSingleClick(v);
        }
    }

    protected void onSingleClick(View v) {
    }

    public interface OnDoubleClickListener {
        void onDoubleClick(View v);
    }
}
