/*
 * Builds the dialog's content in code as a horizontal row of a ProgressBar and a TextView, and
 * marks both views with tags. updateProgress later finds them by those tags in the dialog's decor
 * view, so callers only need to keep the Dialog. show calls updateProgress itself to set the first
 * message, then shows the dialog.
 */
package com.dravilix.topvideo.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravilix.topvideo.R;

/**
 * The app's waiting dialog: a spinner and a message, shown at once; the message and the spinner
 * can be changed while it shows ({@link #updateProgress}).
 */
public class ProgressDialog {

    /**
     * These tags let updateProgress find the two views again; they must match the tags set in
     * show.
     */
    private static final String TAG_PROGRESS = "progress_dialog_bar";
    private static final String TAG_MESSAGE = "progress_dialog_message";

    public static Dialog show(Context context, CharSequence message) {
        return show(context, null, message);
    }

    /**
     * @param title not shown; kept for the callers that name one
     */
    public static Dialog show(Context context, CharSequence title, CharSequence message) {
        Dialog dialog = new Dialog(context, R.style.TopvDialogTheme);
        // 16 dp, converted to pixels for the current screen, pads the row and separates the text
        // from the spinner.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        ProgressBar bar = new ProgressBar(context);
        bar.setTag(TAG_PROGRESS);
        layout.addView(bar);
        TextView text = new TextView(context);
        text.setTag(TAG_MESSAGE);
        text.setPadding(padding, 0, 0, 0);
        layout.addView(text);
        dialog.setContentView(layout);
        // The spinner starts visible; an empty or null message hides the text view from the start.
        updateProgress(dialog, View.VISIBLE, message);
        dialog.show();
        return dialog;
    }

    /**
     * @param progressVisibility visibility of the spinner (View.VISIBLE, View.GONE ...)
     */
    public static void updateProgress(Dialog dialog, int progressVisibility, CharSequence message) {
        // A null dialog, or one without a window, is ignored. A dialog not built by show has no
        // tagged views, so nothing in it changes.
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        View root = dialog.getWindow().getDecorView();
        View bar = root.findViewWithTag(TAG_PROGRESS);
        if (bar != null) {
            bar.setVisibility(progressVisibility);
        }
        TextView text = (TextView) root.findViewWithTag(TAG_MESSAGE);
        if (text != null) {
            text.setText(message);
            // Example: updateProgress(dialog, View.GONE, "Done") hides the spinner and shows only
            // the text; a null message would hide the text view as well.
            text.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        }
    }
}
