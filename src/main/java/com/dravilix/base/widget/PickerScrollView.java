/*
 * Holds the text colour, black until setTextColor sets another.
 */
package com.dravilix.base.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * Scroll picker whose picked item is drawn in the pick text colour (themed).
 */
public class PickerScrollView extends View {

    private int textColor = Color.BLACK;

    public PickerScrollView(Context context) {
        super(context);
    }

    public PickerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextColor(int color) {
        // A redraw is needed so the next draw uses the new colour.
        textColor = color;
        invalidate();
    }
}
