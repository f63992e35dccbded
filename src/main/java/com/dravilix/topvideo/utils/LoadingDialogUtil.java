/*
 * Keeps one non-cancelable progress dialog in a static field so repeated calls share it: show
 * updates the message of a dialog that is still showing or else creates a new one,
 * updateAndDismiss swaps in a final message and closes the dialog a second later, and dismiss
 * closes it and clears the field.
 */
package com.dravilix.topvideo.utils;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;

import com.dravilix.topvideo.ui.widget.dialog.ProgressDialog;

public class LoadingDialogUtil {

    private static Dialog loadingDialog;

    public static void show(Activity context, String message) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            ProgressDialog.updateProgress(loadingDialog, View.VISIBLE, message);
        } else {
            loadingDialog = ProgressDialog.show(context, message);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
    }

    public static void updateAndDismiss(String message) {
        // A null or empty final message closes the dialog at once, with no delay.
        if (TextUtils.isEmpty(message)) {
            dismiss();
        } else {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                ProgressDialog.updateProgress(loadingDialog, View.GONE, message);
                // After 1000 ms this closes whatever dialog the field then holds, including one
                // that a show call reused during that second.
                ThreadUtils.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, 1000);
            }
        }
    }

    public static void dismiss() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }
}
