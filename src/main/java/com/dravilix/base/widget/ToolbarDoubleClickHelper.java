/*
 * Adds only a setter under the ClickListener name, which passes the listener to
 * setOnDoubleClickListener of DoubleClickDetector; ClickListener declares nothing beyond
 * OnDoubleClickListener.
 */
package com.dravilix.base.widget;

import android.view.View;

/**
 * {@link DoubleClickDetector} of a toolbar whose listener also hears the single clicks.
 */
public class ToolbarDoubleClickHelper extends DoubleClickDetector {

    public ToolbarDoubleClickHelper(View toolbar) {
        super(toolbar);
    }

    public void setClickListener(ClickListener listener) {
        setOnDoubleClickListener(listener);
    }

    public interface ClickListener extends OnDoubleClickListener {
    }
}
