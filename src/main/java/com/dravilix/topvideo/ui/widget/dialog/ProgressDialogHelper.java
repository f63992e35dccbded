/*
 * Passes straight through to ProgressDialog: create shows the dialog at once, and update changes
 * the spinner visibility and the message on it.
 */
package com.dravilix.topvideo.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * Progress dialogs of the long tasks (transcoding, encoding ...): shown at once with a message
 * that the task updates; the same dialog as {@link ProgressDialog}.
 */
public class ProgressDialogHelper {

    /**
     * The title is handed on, but ProgressDialog.show does not display it.
     */
    public static Dialog create(Context context, CharSequence title, CharSequence message) {
        return ProgressDialog.show(context, title, message);
    }

    /**
     * @param progressVisibility visibility of the spinner
     */
    public static void update(Dialog dialog, int progressVisibility, CharSequence message) {
        ProgressDialog.updateProgress(dialog, progressVisibility, message);
    }

}
