/*
 * Opens UserUploadActivity through its intent action and waits until the list has the two reports
 * served by a LoopbackApi. It checks each title and its review state text, and checks that the
 * first page was requested. It then deletes the first report through the long-press menu and the
 * confirmation dialog, and checks that one /upload/delete body names its vd. setUp builds the api
 * and runs init before every test; tearDown releases the upload manager before stopping the api.
 */
package com.dravilix.topvideo.ui.user.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dravilix.topvideo.LoopbackApi;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.init.InitManager;
import com.dravilix.topvideo.core.user.notice.UploadReportsTaskMng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.dravilix.topvideo.LoopbackApi.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * My uploads (opened by the upload notification's action): the upload service asks the server for
 * the user's reports and the screen lists them with their review state; a long press offers
 * delete, and after the confirmation the service asks the server to delete the report's vd and
 * the row goes.
 */
@RunWith(RobolectricTestRunner.class)
public class UserUploadActivityTest {
    /**
     * Created in setUp and stopped in tearDown; the test reads the recorded bodies from it.
     */
    private LoopbackApi api;

    @Before
    public void setUp() throws Exception {
        // Only the exact path /upload/list gets the two reports: m1 with status 1, shown as
        // approved, and m2 with status 3, shown as unapproved. Everything else, including
        // /upload/delete, gets {"ok":true}.
        api = new LoopbackApi(path -> path.equals("/upload/list") ? LoopbackApi.data("{\"total_rows\":2,\"page_count\":1,\"list\":["
                + "{\"md\":\"m1\",\"vd\":\"v1\",\"title\":\"Storm over the bay\",\"url\":\"http://v/m1\",\"time\":1500000200,\"status\":1},"
                + "{\"md\":\"m2\",\"vd\":\"v2\",\"title\":\"Night market\",\"url\":\"http://v/m2\",\"time\":1500000100,\"status\":3}]}")
                : "{\"ok\":true}");
        InitManager.initBeforeFirstActivityCreate();
    }

    @After
    public void tearDown() {
        // Releases the upload manager's singleton while the api is still running.
        UploadReportsTaskMng.getInstance(RuntimeEnvironment.getApplication()).release();
        api.stop();
    }

    /** The rows the list shows once laid out on a phone screen. */
    private static int rows(RecyclerView list) {
        // A RecyclerView under Robolectric creates child rows only when measured and laid out.
        // Exact 1080 by 1920 sizes leave room for both rows, and calling this inside idleUntil
        // lays the list out again on each poll, so changes to the adapter show up as a changed
        // count.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildCount();
    }

    @Test
    public void myUploadsListsTheReportsAndDeletesOne() {
        // The intent is resolved by action alone, the same action the notification uses.
        UserUploadActivity activity = Robolectric.buildActivity(UserUploadActivity.class,
                new Intent("com.dravilix.topv.USER_UPLOAD_ACTIVITY")).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.data_list);
        idleUntil(() -> rows(list) == 2);
        assertEquals("Storm over the bay", ((TextView) list.getChildAt(0).findViewById(R.id.my_report_title)).getText().toString());
        assertEquals("Night market", ((TextView) list.getChildAt(1).findViewById(R.id.my_report_title)).getText().toString());
        // the review state of each report shows on its row
        assertEquals(activity.getString(R.string.yf_user_report_approved),
                ((TextView) list.getChildAt(0).findViewById(R.id.yf_my_report_status)).getText().toString());
        assertEquals(activity.getString(R.string.yf_user_report_unapproved),
                ((TextView) list.getChildAt(1).findViewById(R.id.yf_my_report_status)).getText().toString());
        // The list request asks for page 1 ("p":1).
        assertTrue(api.bodies("/upload/list").get(0), api.bodies("/upload/list").get(0).contains("\"p\":1"));

        // The long press opens a menu dialog; its delete item opens a second dialog, fetched as
        // the latest, and the test confirms the delete with btn_negative.
        list.getChildAt(0).findViewById(R.id.item_layout).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_negative).performClick();
        idleUntil(() -> rows(list) == 1);

        assertEquals("Night market", ((TextView) list.getChildAt(0).findViewById(R.id.my_report_title)).getText().toString());
        List<String> deleted = api.bodies("/upload/delete");
        assertEquals(1, deleted.size());
        // The delete body carries v1, the vd of the first report, not its md.
        assertTrue(deleted.get(0), deleted.get(0).contains("\"v1\""));
    }
}
