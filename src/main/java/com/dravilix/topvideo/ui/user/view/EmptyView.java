/*
 * Adapts the shared EmptyView to the user pages: tip text, image and button text pass straight to
 * the base view, while the button listener and a visibility flag are kept here so the listener can
 * be withheld and restored. Each constructor saves the background the base constructor set up, for
 * restoreBackground.
 */
package com.dravilix.topvideo.ui.user.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.dravilix.topvideo.R;

/**
 * Empty-state view of the user lists: the shared EmptyView, set up through a tip text, an image
 * and one button whose visibility the page decides.
 */
public class EmptyView extends com.dravilix.topvideo.ui.widget.EmptyView {

    private Drawable originalBackground;
    private View.OnClickListener buttonListener;
    /**
     * True by default, so a listener set before any setButtonVisible call reaches the base view at
     * once.
     */
    private boolean buttonVisible = true;

    public EmptyView(Context context) {
        super(context);
        // Read after super so it captures the background the base constructor and the XML
        // attributes produced.
        originalBackground = getBackground();
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        originalBackground = getBackground();
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        originalBackground = getBackground();
    }

    /**
     * The user pages' empty view names its button yf_empty_button; pages tell its clicks by that id.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViewById(R.id.empty_button).setId(R.id.yf_empty_button);
    }

    public void setTipText(String tip) {
        setEmptyText(tip);
    }

    public void setImageDrawable(Drawable drawable) {
        setEmptyImage(drawable);
    }

    public void setButtonText(String text) {
        setEmptyButtonText(text);
    }

    public void setButtonOnClickListener(View.OnClickListener listener) {
        buttonListener = listener;
        // While hidden the base view gets null but the listener is kept: setButtonVisible(false),
        // then setButtonOnClickListener(l), then setButtonVisible(true) ends with l installed.
        setEmptyButtonListener(buttonVisible ? listener : null);
    }

    /**
     * The button is only shown with a listener, so hiding it withholds the listener.
     */
    public void setButtonVisible(boolean visible) {
        buttonVisible = visible;
        setEmptyButtonListener(visible ? buttonListener : null);
    }

    /**
     * Puts back the background the view had when it was created.
     */
    public void restoreBackground() {
        setBackgroundDrawable(originalBackground);
    }
}
