/*
 * Each public report method logs and funnels into showReasons. showReasons lists the reasons from
 * frame_complaint_reasons in a choice dialog, and picking one dismisses the dialog and calls send.
 * send builds a new ComplaintController for each complaint and shows a toast for success or
 * failure. It calls complaintComment when a commentId is given and complaintVideo otherwise. All
 * methods are static and keep no state between calls.
 */
package com.dravilix.topvideo.ui.complaint;

import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.complaint.ComplaintController;
import com.dravilix.topvideo.ui.widget.choice.ChoiceListAdapter;
import com.dravilix.topvideo.ui.widget.dialog.DialogHelper;
import com.dravilix.topvideo.utils.ToastUtil;

/**
 * Opens the complaint ("report") choice for a video, a user's video or a comment: the user picks a
 * reason and the complaint is sent through {@link ComplaintController}; the result is shown as a
 * toast.
 */
public class ComplaintLauncher {
    private static final String TAG = "ComplaintLauncher";

    /**
     * Reports a video.
     */
    public static void reportVideo(Context context, String md, String title, String cover) {
        Log.d(TAG, "reportVideo md: " + md);
        // Sent as a video complaint, with the title as its content.
        showReasons(context, md, title, null);
    }

    /**
     * Reports a video of a user; the user's name goes with the complaint.
     */
    public static void reportUser(Context context, String md, String title, String cover, String userName) {
        Log.d(TAG, "reportUser md: " + md + " user: " + userName);
        // Also a video complaint of md; the user name takes the content slot.
        showReasons(context, md, userName, null);
    }

    /**
     * Reports a comment (or reply) of the content md.
     */
    public static void reportComment(Context context, String md, String commentId, String content, String userName) {
        Log.d(TAG, "reportComment md: " + md + " commentId: " + commentId);
        // The comment text is the content, and the non-null commentId selects the comment
        // complaint in send.
        showReasons(context, md, content, commentId);
    }

    private static void showReasons(final Context context, final String md, final String content,
                                    final String commentId) {
        // With a null context nothing is shown and nothing is sent.
        if (context == null) {
            return;
        }
        final CharSequence[] reasons = context.getResources().getTextArray(R.array.frame_complaint_reasons);
        DialogHelper.DialogParams params = new DialogHelper.DialogParams();
        params.setTitle(context.getString(R.string.frame_complaint_title));
        params.setItems(reasons, -1).setChoiceListener(new ChoiceListAdapter.OnSelectListener() {
            @Override
            public void onItemSelected(Dialog dialog, int position) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The reason text itself goes with the complaint, not its index. For example,
                // picking position 2 sends reasons[2] as a string.
                send(context, md, String.valueOf(reasons[position]), content, commentId);
            }
        });
        params.setCanceledOnTouchOutside(true);
        DialogHelper.create(context, params);
    }

    private static void send(final Context context, String md, String reason, String content, String commentId) {
        // A new controller for each complaint. Its toasts use the context the dialog was opened
        // with.
        ComplaintController controller = new ComplaintController(context);
        controller.setListener(new ComplaintController.ComplaintListener() {
            @Override
            public void onComplaintSuccess() {
                ToastUtil.createToast(context, R.string.frame_complaint_success, Toast.LENGTH_SHORT);
            }

            @Override
            public void onComplaintError(int errorCode) {
                ToastUtil.createToast(context, R.string.frame_complaint_failed, Toast.LENGTH_SHORT);
            }
        });
        // A null commentId takes the video path, which reportVideo and reportUser rely on.
        if (commentId == null) {
            controller.complaintVideo(md, reason, content);
        } else {
            controller.complaintComment(md, reason, content, commentId);
        }
    }
}
