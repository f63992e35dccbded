package com.dravilix.base.widget;

import android.view.View;

/**
 * {@link DoubleClickDetector} of a toolbar whose listener also hears the single clicks.
 */
public class ToolbarDoubleClickHelper extends DoubleClickDetector {

    private ClickListener clickListener;

    public ToolbarDoubleClickHelper(View toolbar) {
        super(toolbar);
    }

    public void setClickListener(ClickListener listener) {
        clickListener = listener;
        setOnDoubleClickListener(listener);
    }

    @Override
    protected void onSingleClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    public interface ClickListener extends OnDoubleClickListener {
        void onClick(View view);
    }
}
