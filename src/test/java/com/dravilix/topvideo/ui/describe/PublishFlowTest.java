/*
 * Runs two publishing flows through real activities against StubServer. Each next screen is taken
 * from the intent the previous one started and launched with start(), which resolves it in the
 * manifest and builds that activity. setUp logs in through a short-lived LoopbackApi, points
 * ApiConfig at StubServer, grants the recording and storage permissions, fakes free storage and
 * writes one test MP4 into DCIM. tearDown releases the upload task manager, the login and the
 * session, and clears the databases so the next test starts fresh. Every wait goes through
 * idleUntil, because transcoding, uploads, list loading and image loading finish asynchronously.
 */
package com.dravilix.topvideo.ui.describe;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravilix.base.utils.db.DBUtilFactory;
import com.dravilix.topvideo.LoopbackApi;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.TestMp4;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.init.InitManager;
import com.dravilix.topvideo.core.login.LoginDupeManager;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.login.SessionManager;
import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.core.topic.model.TopicModel;
import com.dravilix.topvideo.core.upload.data.TranscodeInfo;
import com.dravilix.topvideo.core.user.notice.UploadReportsTaskMng;
import com.dravilix.topvideo.ui.record.activity.MediaWorkShopActivity;
import com.dravilix.topvideo.ui.topic.activity.TopicGroupActivity;
import com.dravilix.topvideo.ui.video.activity.TopVideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.List;

import stubserver.Json;
import stubserver.StubServer;

import static com.dravilix.topvideo.LoopbackApi.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Publishing from the main screen: the record tab's import picks a gallery video, the editor's Next
 * opens the description screen, which refuses a post without a title; with one, publish closes the
 * record screens, the clip is transcoded and goes through the stand-in server's upload paths, and
 * "my uploads" on the user tab lists it with its review state and picture; a tap on the row opens it.
 * A post to a topic (its group's record button) brings the group back with the post as the user's video message.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishFlowTest {
    /**
     * Robolectric's application, shared by setUp, tearDown, the tests and start().
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // "my uploads" belongs to an account: logged in as user 100 first, with the run's keys
        LoopbackApi login = new LoopbackApi(path -> StubServer.ok(Json.parse(LoopbackApi.loginData())));
        CryptConfig.loadCryptKeys(app);
        LoopbackApi.logIn();
        login.stop();
        LoginDupeManager.release();
        // Started only if absent and never stopped in tearDown, so both tests can share one
        // server. ApiConfig is pointed at its base URL next, so later requests go to it.
        server = StubServer.startIfAbsent();
        ApiConfig.init(StubServer.baseUrl());
        InitManager.initBeforeFirstActivityCreate();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // a device with free space (400 MB) and one 20 s video in its gallery
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        // The single gallery video that the import grid must list as its only item.
        TestMp4.write(new File(dcim, "beach.mp4"), 20000, 640, 480);
    }

    @After
    public void tearDown() {
        // Releases the upload reports task before logging out and releasing the session.
        UploadReportsTaskMng.getInstance(app).release();
        LoginManager.getInstance(app).logout();
        SessionManager.release();
        // the uploads database stays open in the app's cache: later tests, as a new install, start without these posts
        DBUtilFactory.clearAll();
    }

    @Test
    public void anImportedVideoIsPublishedAndListedInMyUploads() throws Exception {
        // The main screen is built from its MAIN_DATA action, as the launcher would start it.
        TopVideoActivity main = Robolectric.buildActivity(TopVideoActivity.class,
                new Intent("com.dravilix.topvideo.MAIN_DATA")).setup().get();
        main.findViewById(R.id.yf_main_tab_record).performClick();
        // Robolectric only records the started intent, so start() resolves it and builds the
        // record screen.
        MediaWorkShopActivity shop = (MediaWorkShopActivity) start(shadowOf(main).getNextStartedActivity());
        View recorder = shop.findViewById(R.id.record_import);
        recorder.performClick();
        // the grid lists the gallery's video and the recorder, faded out, has left the window (no longer drawn over it)
        idleUntil(() -> shop.findViewById(R.id.video_grid_view) != null
                && ((GridView) shop.findViewById(R.id.video_grid_view)).getAdapter().getCount() == 1 && !recorder.isAttachedToWindow());
        ((GridView) shop.findViewById(R.id.video_grid_view)).performItemClick(null, 0, 0);
        // The editor fragment must be attached before the Next menu item can be clicked.
        idleUntil(() -> shop.getSupportFragmentManager().findFragmentByTag(MediaWorkShopActivity.TAG_EDIT) != null);
        shadowOf(shop).clickMenuItem(R.id.yf_btn_next);
        Activity describe = start(shadowOf(shop).getNextStartedActivity());

        EditText title = (EditText) describe.findViewById(R.id.yf_describe_title);
        // With an empty title, publish sets an error on the field and leaves the screen open.
        describe.findViewById(R.id.yf_describe_publish).performClick();
        assertNotNull(title.getError());
        assertFalse(describe.isFinishing());

        title.setText("Beach day");
        describe.findViewById(R.id.yf_describe_publish).performClick();
        // Publishing finishes both the description screen and the record screen.
        idleUntil(() -> describe.isFinishing() && shop.isFinishing());
        // The describe upload can arrive after the screens close, so the test waits for its body
        // before reading it.
        idleUntil(() -> !server.bodies("/upload/describe").isEmpty());
        List<String> described = server.bodies("/upload/describe");
        assertTrue(described.get(0), described.get(0).contains("\"uid\":\"100\"") && described.get(0).contains("\"title\":\"Beach day\""));
        // Some request must have hit an /upload/file/ path, which carries the clip itself.
        assertTrue(server.requests.stream().anyMatch(request -> request.startsWith("/upload/file/")));

        main.findViewById(R.id.yf_main_tab_user).performClick();
        // The uploads entry appears only once the user tab has been built and shown.
        idleUntil(() -> main.findViewById(R.id.user_goto_upload) != null && main.findViewById(R.id.user_goto_upload).isShown());
        main.findViewById(R.id.user_goto_upload).performClick();
        Activity uploads = start(shadowOf(main).getNextStartedActivity());
        RecyclerView list = (RecyclerView) uploads.findViewById(R.id.data_list);
        // rows() lays the list out so that its children exist; the single row must show the
        // waiting-for-approval status text.
        idleUntil(() -> rows(list) == 1 && uploads.getString(R.string.yf_user_wait_approve).equals(
                ((TextView) list.getChildAt(0).findViewById(R.id.yf_my_report_status)).getText().toString()));
        assertEquals("Beach day", ((TextView) list.getChildAt(0).findViewById(R.id.my_report_title)).getText().toString());
        // the row shows the stand-in's picture, and a tap on it opens the post at its uploaded address
        ImageView picture = (ImageView) list.getChildAt(0).findViewById(R.id.my_report_img);
        // The picture loads asynchronously, so the test waits until the image view holds a
        // drawable.
        idleUntil(() -> picture.getDrawable() != null);
        list.getChildAt(0).findViewById(R.id.item_layout).performClick();
        VideoPlayBean post = shadowOf(uploads).getNextStartedActivity().getParcelableExtra("video_play_bean");
        // The expected address is the base URL, then "uploads/", then the vd field of the describe
        // body, then ".mp4": a vd of x gives base + "uploads/x.mp4".
        assertEquals(StubServer.baseUrl() + "uploads/" + Json.parseObject(described.get(0)).get("vd") + ".mp4", post.refUrl);
    }

    @Test
    public void aPostToATopicShowsInItsGroup() throws Exception {
        // The group screen is opened for topic 7.
        ActivityController<TopicGroupActivity> group = Robolectric.buildActivity(TopicGroupActivity.class,
                new Intent("com.dravilix.topvideo.TOPIC_GROUP").putExtra("topic_id", 7)).setup();
        // The record button is only usable once it is shown.
        idleUntil(() -> group.get().findViewById(R.id.yf_topic_group_fab).isShown());
        group.get().findViewById(R.id.yf_topic_group_fab).performClick();
        // the recorder hands the topic and the edited clip on to the description (the other test goes through its screens)
        Intent recorder = shadowOf(group.get()).getNextStartedActivity();
        TranscodeInfo clip = new TranscodeInfo();
        clip.srcPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "beach.mp4").getPath();
        // The edited output goes under the app's cache directory, while the source is the gallery
        // file written in setUp.
        clip.dstPath = new File(app.getCacheDir(), "beach_edited.mp4").getPath();
        Activity describe = start(new Intent("com.dravilix.topvideo.VIDEO_DESCRIPTION").putExtra("topic_model",
                recorder.<TopicModel>getParcelableExtra("topic_model")).putExtra("transcode_info", clip));
        ((EditText) describe.findViewById(R.id.yf_describe_title)).setText("Rain on the beach");
        describe.findViewById(R.id.yf_describe_publish).performClick();
        // Publishing closes the description screen.
        idleUntil(describe::isFinishing);

        // the group comes back to the front with the post as the user's own video message
        group.pause().newIntent(shadowOf(describe).getNextStartedActivity()).resume();
        // The list is looked up again after the group has come back with its new intent.
        RecyclerView list = (RecyclerView) group.get().findViewById(R.id.yf_topic_group_recycler_view);
        // Scans the rows laid out now for the posted title and keeps polling until one matches.
        idleUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView title = (TextView) list.getChildAt(i).findViewById(R.id.video_title);
                if (title != null && "Rain on the beach".equals(title.getText().toString())) {
                    return true;
                }
            }
            return false;
        });
    }

    /** Starts the activity the manifest resolves for the intent. */
    @SuppressWarnings("unchecked")
    private Activity start(Intent intent) throws Exception {
        // Flags 0 resolve the implicit intent. The assertion message names the intent when nothing
        // handles it.
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("nothing takes " + intent, info);
        // Makes the intent explicit, so the built activity receives an intent that names its own
        // component.
        intent.setClassName(app, info.activityInfo.name);
        // The cast is unchecked because Class.forName returns a Class<?>.
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(info.activityInfo.name), intent).setup().get();
    }

    /** The rows the list shows once laid out on a phone screen. */
    private static int rows(RecyclerView list) {
        // Measures at exactly 1080 by 1920 and lays out at that size. getChildCount then counts
        // only the rows that fit on screen, not the adapter's items.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildCount();
    }
}
