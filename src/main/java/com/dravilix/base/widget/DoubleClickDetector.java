/*
 * Installs itself as the view's click listener and tells clicks apart by the time since the last
 * remembered single click. The first click of a pair still reaches onClick at once, so a double
 * click reports onClick and then onDoubleClick.
 */
package com.dravilix.base.widget;

import android.view.View;
import android.view.ViewConfiguration;

/**
 * Takes the clicks of a view and reports two clicks within the double tap timeout as a double
 * click; every other click is reported as a single click.
 */
public class DoubleClickDetector implements View.OnClickListener {

    /**
     * Time of the last click counted as single, or 0 when none is pending. It is set back to 0
     * after a double click, so a third quick click starts a new pair instead of making another
     * double.
     */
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
            if (doubleClickListener != null) {
                doubleClickListener.onClick(v);
            }
        }
    }

    /**
     * Hears the double clicks and the single clicks of the view.
     */
    public interface OnDoubleClickListener {
        void onDoubleClick(View v);

        void onClick(View v);
    }
}
