/*
 * A text view that styles itself as centered white 13 sp text with 8 dp padding, and starts
 * hidden. show sets the text, makes the view visible and posts hideRunnable for SHOW_DURATION_MS
 * later. Detaching from the window drops any pending hide.
 */
package com.dravilix.topvideo.ui.widget.refresh;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * The short prompt a refresh layout shows over its top edge (for example how many new items a
 * refresh brought); it hides itself after {@link #SHOW_DURATION_MS}.
 */
public class PromptView extends TextView {

    public static final long SHOW_DURATION_MS = 2000;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(View.GONE);
        }
    };

    public PromptView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        setTextColor(Color.WHITE);
        setBackgroundColor(0xCC3D8BFF);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                context.getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        setVisibility(View.GONE);
    }

    public void show(CharSequence text) {
        setText(text);
        setVisibility(View.VISIBLE);
        // Removing the pending hide first restarts the timer: a prompt shown at 0 and again at
        // 1500 ms hides at 3500 ms, not at 2000.
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, SHOW_DURATION_MS);
    }

    public void show(int textRes) {
        show(getContext().getText(textRes));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the pending hide so it does not run on a view that has left the window.
        removeCallbacks(hideRunnable);
    }
}
