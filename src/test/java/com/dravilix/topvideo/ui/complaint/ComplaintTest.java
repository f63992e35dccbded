/*
 * Exercises the complaint path of VideoMoreOptHelper: report opens the reason dialog, clicks its
 * second row and waits for a new toast, whose text shows how the loopback server's answer was
 * handled. The single test reports the same video twice, changing answer in between. It passes
 * report the number of toasts already shown, so each wait is for a fresh toast rather than the
 * previous one.
 */
package com.dravilix.topvideo.ui.complaint;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dravilix.topvideo.LoopbackApi;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.social.VideoMoreOptHelper;
import com.dravilix.topvideo.core.video.api.result.TopVideoItem;
import com.dravilix.topvideo.ui.pub.model.VideoMoreOptData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.dravilix.topvideo.LoopbackApi.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Reporting a video from its more-options: the picked reason is posted with the video as a video
 * complaint, and the server's answer shows the thanks or the failure toast.
 */
@RunWith(RobolectricTestRunner.class)
public class ComplaintTest {
    /**
     * Volatile because the server thread reads it while the test thread replaces it between the
     * two reports.
     */
    private volatile String answer = "{\"ok\":true}";

    /**
     * A depth-first, pre-order walk that returns the first ListView found, or null when the tree
     * has none. The loop condition checks instanceof on each turn, so a plain View skips the loop.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** Reports the video, picks the second reason and returns the toast text shown for the result. */
    private String report(Activity activity, VideoMoreOptData data, int toastsBefore) {
        new VideoMoreOptHelper(activity, data).reportComplaint();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = findList(dialog.getWindow().getDecorView());
        // Position 1 is the second reason. Its row view is built from the adapter so that
        // performItemClick gets a real view, with id 1.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // Picking a reason dismisses the dialog straight away, before the server has answered.
        assertFalse(dialog.isShowing());
        // With toastsBefore 0 the first report waits for one toast; with 1 the second report waits
        // for a second one.
        idleUntil(() -> ShadowToast.shownToastCount() > toastsBefore);
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.yf_toast_content)).getText().toString();
    }

    @Test
    public void reasonIsPostedAndAnswerShown() throws Exception {
        LoopbackApi api = new LoopbackApi(path -> answer);
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            TopVideoItem item = new TopVideoItem();
            item.md = "md-7";
            item.title = "a video";
            VideoMoreOptData data = new VideoMoreOptData(item, "hotboard", "");

            assertEquals(activity.getString(R.string.frame_complaint_success), report(activity, data, 0));
            // Exactly one request follows the first report. Each recorded request is the path, a
            // space and then the body, which is what the startsWith check relies on.
            assertEquals(1, api.requests.size());
            String request = api.requests.get(0);
            assertTrue(request, request.startsWith("/complaint ") && request.contains("\"md\":\"md-7\"")
                    && request.contains("\"type\":0") && request.contains("\"reason\":\"Pornographic or vulgar\"")
                    && request.contains("\"content\":\"a video\""));

            // An answer with ok false and a reason must produce the failure toast.
            answer = "{\"ok\":false,\"reason\":\"refused\"}";
            assertEquals(activity.getString(R.string.frame_complaint_failed), report(activity, data, 1));
        } finally {
            api.stop();
        }
    }
}
