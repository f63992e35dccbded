/*
 * Exercises the two share panels against a LoopbackApi. The first test builds an offline player
 * for a temp file, taps its share button and builds ShareSidePanelActivity from the exact intent
 * the player started, so the panel sees the SharePrepareInfo the player packed; tapping Weibo must
 * send a /share report naming the video and channel and end with the success toast. The second
 * test opens SharePanelActivity through ShareHelper.share with a server that fails every request,
 * and still expects the success toast after picking the sixth entry in the platform row.
 */
package com.dravilix.topvideo.ui.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dravilix.mediaplayer.core.bean.MediaItem;
import com.dravilix.topvideo.LoopbackApi;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.init.InitManager;
import com.dravilix.topvideo.core.player.PlayHelper;
import com.dravilix.topvideo.core.social.ShareHelper;
import com.dravilix.topvideo.core.social.SharePrepareInfo;
import com.dravilix.topvideo.core.social.ShareType;
import com.dravilix.topvideo.core.social.SocialSdkProxy;
import com.dravilix.topvideo.ui.player.activity.LandscapePlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.dravilix.topvideo.LoopbackApi.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Share from the player: the share button opens the side panel with the video's share info, and
 * picking Weibo reports the share to the server and hands it to the platform, whose answer closes
 * the panel with the success toast.
 */
@RunWith(RobolectricTestRunner.class)
public class SharePanelTest {

    @Test
    public void playerShareOpensThePanelAndPlatformShares() throws Exception {
        // Only paths ending in /share get a data answer; every other request gets a failure body.
        LoopbackApi api = new LoopbackApi(path -> path.endsWith("/share")
                ? LoopbackApi.data("{\"title\":\"server text\",\"url\":\"http://share.example/1\"}")
                : "{\"ok\":false,\"reason\":\"unknown\"}");
        // Sets the app's key to the one LoopbackApi uses, so both sides work with the same key.
        CryptConfig.secretKey1004 = LoopbackApi.KEY;
        InitManager.initBeforeFirstActivityCreate();
        // The social SDK proxy is set up here because no launch activity does it in this test.
        SocialSdkProxy.init(RuntimeEnvironment.getApplication());
        try {
            // The media item's cached file is a new empty temp .mp4, so the player is opened in
            // offline mode.
            MediaItem item = PlayHelper.getMediaItemForCache("clip", "md1", "http://video.example/1", null, 0,
                    File.createTempFile("offline", ".mp4").getPath());
            Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
            PlayHelper.gotoOfflineFullScreenPlayer(caller, item);
            // The player is built from the intent the caller started, which carries the media
            // item.
            LandscapePlayerActivity player = Robolectric.buildActivity(LandscapePlayerActivity.class,
                    shadowOf(caller).getNextStartedActivity()).setup().get();

            player.findViewById(R.id.yf_tv_btn_share).performClick();
            Intent intent = shadowOf(player).getNextStartedActivity();
            assertEquals(ShareSidePanelActivity.class.getName(), intent.getComponent().getClassName());
            // KEY_SHARE_CONTENT carries what the panel shares; its md must match the item's md1.
            SharePrepareInfo info = intent.getParcelableExtra("KEY_SHARE_CONTENT");
            assertEquals("md1", info.md);
            assertEquals(ShareType.VIDEO, info.shareType);

            final ShareSidePanelActivity panel = Robolectric.buildActivity(ShareSidePanelActivity.class, intent)
                    .setup().get();
            panel.findViewById(R.id.yf_ss_btn_sina).performClick();
            // The panel finishing is awaited first, then the toast on its own, since each can
            // appear on a later looper turn.
            idleUntil(() -> panel.isFinishing());
            idleUntil(() -> ShadowToast.getLatestToast() != null);
            // findFirst().get() throws if no /share report was sent, failing the test there.
            String report = api.requests.stream().filter(r -> r.startsWith("/share ")).findFirst().get();
            assertTrue(report, report.contains("\"md\":\"md1\"") && report.contains("\"channel\":\"weibo\""));
            TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.yf_toast_content);
            assertEquals(panel.getString(R.string.yf_tv_share_result_success), toast.getText().toString());
        } finally {
            api.stop();
        }
    }

    /** The bottom panel ShareHelper.share opens lists the platforms in a row; picking Weibo shares. */
    @Test
    public void bottomPanelListsPlatformsAndShares() throws Exception {
        // Every request fails here, so the success toast cannot depend on any server answer.
        LoopbackApi api = new LoopbackApi(path -> "{\"ok\":false,\"reason\":\"unknown\"}");
        InitManager.initBeforeFirstActivityCreate();
        SocialSdkProxy.init(RuntimeEnvironment.getApplication());
        try {
            Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
            ShareHelper.share(caller, ShareHelper.createWebPageShareInfo(caller, "News", "sub",
                    "http://share.example/2", null));
            final SharePanelActivity panel = Robolectric.buildActivity(SharePanelActivity.class,
                    shadowOf(caller).getNextStartedActivity()).setup().get();
            RecyclerView row = (RecyclerView) panel.findViewById(R.id.yf_recycler_view_share_list);
            // Scrolling first brings position 5 into the row; findViewHolderForAdapterPosition
            // returns null for a position with no laid-out view.
            row.scrollToPosition(5);
            idleUntil(() -> row.findViewHolderForAdapterPosition(5) != null);
            row.findViewHolderForAdapterPosition(5).itemView.performClick();
            idleUntil(() -> panel.isFinishing());
            idleUntil(() -> ShadowToast.getLatestToast() != null);
            TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.yf_toast_content);
            assertEquals(panel.getString(R.string.yf_tv_share_result_success), toast.getText().toString());
        } finally {
            // Stops the server even when an assertion above failed.
            api.stop();
        }
    }
}
