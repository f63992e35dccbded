/*
 * Runs the whole recorder-to-news path in a single test. Permissions, free space and a Wi-Fi
 * connection are set up, a local StubServer is started, and ApiConfig is pointed at it. The
 * workshop is then opened with record_caller -120 and record type 2. After about 1.5 s of
 * recording and a press on OK, the started intent is resolved to NewsMakerActivity, which is built
 * by hand because Robolectric only records started activities. Templates, the title limit, the
 * transform and the share upload are checked in that order, each behind idleUntil because the work
 * completes asynchronously.
 */
package com.dravilix.topvideo.ui.record.activity;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dravilix.base.utils.Md5Util;
import com.dravilix.base.utils.upload.UploadManager;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.core.social.SharePrepareInfo;
import com.dravilix.topvideo.core.strategy.StrategyStorage;
import com.dravilix.topvideo.core.videoeditor.news.NewsOverlayMaker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import stubserver.StubServer;

import static com.dravilix.topvideo.LoopbackApi.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The "make big news" job: the recorder opened as a browser page's plugin opens it (record_caller -120)
 * records a clip and hands it to the news maker, which lists the templates of the assets and applies the
 * tapped one over the preview; the title is cut to the template's length, Next transforms the clip through
 * the codec stand-in, the result is previewed, and share uploads it to the stand-in server's upload/news,
 * whose answer the share panel gets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class NewsMakerFlowTest {
    /**
     * Shared with tearDown so the UploadManager it destroys belongs to the same application the
     * test used.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A new process starts without the upload manager the news maker made. */
    @After
    public void tearDown() {
        UploadManager.getInstance(app).destroy();
    }

    @Test
    public void aRecordedClipBecomesNewsAndIsUploaded() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Registers 100000 blocks as total, free and available on external storage, so free-space
        // checks pass.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // Makes a connected Wi-Fi network the active one, so connectivity checks on the upload
        // path see a connection.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Its requests list is read after share to prove the upload reached this server.
        StubServer server = StubServer.startIfAbsent();
        // Points ApiConfig at the server's base URL before any screen is built.
        ApiConfig.init(StubServer.baseUrl());
        StrategyStorage.setRecordType(app, 2);
        MediaWorkShopActivity shop = Robolectric.buildActivity(MediaWorkShopActivity.class,
                new Intent("com.dravilix.topvideo.MEDIA_RECORDER").putExtra("record_caller", -120)).setup().get();
        View record = shop.findViewById(R.id.record_control);
        // Clicks only once the control reports enabled.
        idleUntil(record::isEnabled);
        record.performClick();
        // Records for about 1.5 s of wall time. Each round sleeps 40 ms and advances the main
        // looper by the same 40 ms, so real time and looper time move together while work on other
        // threads proceeds.
        for (long until = System.currentTimeMillis() + 1500; System.currentTimeMillis() < until; Thread.sleep(40)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        }
        // A second click on the same control stops the segment.
        record.performClick();
        View ok = shop.findViewById(R.id.record_ok);
        idleUntil(() -> ok.isShown() && ok.isEnabled());
        ok.performClick();
        // peek leaves the intent queued, so the following get still returns it.
        idleUntil(() -> shadowOf(shop).peekNextStartedActivity() != null);
        Intent next = shadowOf(shop).getNextStartedActivity();
        // The intent is resolved through the package manager to find which activity handles it.
        assertEquals(NewsMakerActivity.class.getName(), app.getPackageManager().resolveActivity(next, 0).activityInfo.name);
        NewsMakerActivity news = Robolectric.buildActivity(NewsMakerActivity.class, next).setup().get();

        // the templates of the assets are listed, the first applied: its picture over the preview, the title at its place
        RecyclerView templates = (RecyclerView) news.findViewById(R.id.yf_news_maker_recycler_view);
        ImageView background = (ImageView) news.findViewById(R.id.background);
        EditText title = (EditText) news.findViewById(R.id.title);
        // Waits for both rows, the first template's picture on the background, and row 1's
        // thumbnail. Until then, tapping row 1 could hit a row that is not ready.
        idleUntil(() -> templates.getChildCount() == 2 && background.getDrawable() != null && thumbnail(templates, 1) != null);
        Drawable first = background.getDrawable();
        // The first template's title margin is kept so the next check can show the second template
        // moved the title up.
        int firstTop = ((FrameLayout.LayoutParams) title.getLayoutParams()).topMargin;
        templates.getChildAt(1).performClick();
        idleUntil(() -> background.getDrawable() != null && background.getDrawable() != first);
        // A smaller top margin means the tapped template places the title higher.
        assertTrue(((FrameLayout.LayoutParams) title.getLayoutParams()).topMargin < firstTop);
        // the template takes 15 wide characters or 30 narrow ones: a longer title is cut
        title.setText("Flood on Main Street closes the bridge");
        // The 38-character text is all narrow characters, so it is cut to its first 30.
        assertEquals("Flood on Main Street closes th", title.getText().toString());
        // 20 characters fit within the limit; this is the title that share later reports as
        // subTitle.
        title.setText("Flood on Main Street");

        news.findViewById(R.id.yf_news_maker_next).performClick();
        View share = news.findViewById(R.id.yf_news_maker_share);
        // Share only becomes visible once the transform has finished.
        idleUntil(share::isShown);
        // the transform took the applied template's picture with the title drawn in
        assertTrue(new File(NewsOverlayMaker.getOverlayPath("2")).exists());
        share.performClick();
        idleUntil(() -> shadowOf(news).peekNextStartedActivity() != null);
        SharePrepareInfo shared = shadowOf(news).getNextStartedActivity().getParcelableExtra("KEY_SHARE_CONTENT");
        assertEquals("Flood on Main Street", shared.subTitle);
        // The trailing space requires the request path to end exactly at /upload/news/.
        assertTrue(server.requests.stream().anyMatch(request -> request.startsWith("/upload/news/ ")));
        // the stand-in keeps the upload: it serves back the bytes of the file whose md5 the app sent
        String md5 = shared.url.substring(shared.url.indexOf("?news=") + "?news=".length());
        try (InputStream kept = new URL(StubServer.baseUrl() + "upload/news/" + md5 + ".mp4").openStream()) {
            // Hashing the downloaded bytes and matching the sent md5 proves the server stored the
            // whole file.
            assertEquals(md5, Md5Util.hashBytes(kept.readAllBytes()));
        }
    }

    /**
     * Returns the thumbnail drawable of the given row, which is null until that row's picture has
     * loaded.
     */
    private static Drawable thumbnail(RecyclerView templates, int row) {
        return ((ImageView) templates.getChildAt(row).findViewById(R.id.yf_news_template_display_img)).getDrawable();
    }
}
