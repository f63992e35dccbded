/*
 * dismiss wraps Dialog.dismiss in a showing check and turns an IllegalArgumentException thrown by
 * dismiss into a logged warning.
 */
package com.dravilix.topvideo.utils;

import android.app.Dialog;

import com.dravilix.base.utils.Log;

/**
 * Small helpers for dialogs.
 */
public class DialogUtils {
    private static final String TAG = "DialogUtils";

    /**
     * Dismisses the dialog if it shows; a dialog whose window is already gone is left alone.
     */
    public static void dismiss(Dialog dialog) {
        // Null dialogs and dialogs that are already hidden are skipped.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "dismiss", e);
            }
        }
    }
}
