package com.dravilix.topvideo.ui.web;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.dravilix.topvideo.R;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.core.init.InitManager;
import com.dravilix.topvideo.core.topic.model.TopicModel;
import com.dravilix.topvideo.core.video.model.TopModel;
import com.dravilix.topvideo.core.web.plugin.AppOpenPlugin;
import com.dravilix.topvideo.core.web.plugin.MediaRecordPlugin;
import com.dravilix.topvideo.ui.login.activity.MobileBindActivity;
import com.dravilix.topvideo.utils.SchemeHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A feed web row's link opens the in-app browser through its action on the stand-in's page, whose
 * script calls the app's plugins by their JavaScript names: its login check is answered to the page,
 * whose answer handler sets the bar's title through the title plugin; a record request opens the
 * recorder on its topic and closes the browser.
 */
@RunWith(RobolectricTestRunner.class)
public class TopvBrowserActivityTest {

    private static TopvBrowserActivity open(String url) {
        Application app = RuntimeEnvironment.getApplication();
        InitManager.initBeforeFirstActivityCreate();
        // the stand-in's pages are the app's own: the base address names the stand-in (earlier tests may have moved it)
        ApiConfig.init(StubServer.baseUrl());
        Intent intent = SchemeHandler.createIntent(app, url);
        intent.setClassName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(TopvBrowserActivity.class, intent).setup().get();
    }

    private static ShadowWebView page(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.browser_webview));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page of the stand-in feed's web row (its first category's), as the row opens it. */
    @SuppressWarnings("unchecked")
    private static String webRow() throws Exception {
        StubServer server = StubServer.startIfAbsent();
        Map<String, Object> feed = (Map<String, Object>) ((Map<String, Object>) server.data("videos.json")).get("feed");
        for (Object row : (List<Object>) feed.get("1")) {
            Map<String, Object> item = (Map<String, Object>) row;
            if (((Number) item.get("data_type")).intValue() == TopModel.DATA_TYPE_WEB) {
                return StubServer.absolute((String) ((Map<String, Object>) item.get("detail")).get("url"));
            }
        }
        throw new AssertionError("no web row");
    }

    @Test
    public void pageCallsReachThePluginsAndAreAnswered() throws Exception {
        String url = webRow();
        TopvBrowserActivity activity = open(url);
        idle();
        ShadowWebView page = page(activity);
        assertTrue(page.getLastLoadedUrl(), page.getLastLoadedUrl().startsWith(url));
        assertEquals("Stand-in page", ((WebView) activity.findViewById(R.id.browser_webview)).getTitle());
        assertEquals("javascript:checklogin('{\"user_id\":null}');", page.getLastEvaluatedJavascript());
        assertEquals("Stand-in page for guests", activity.getSupportActionBar().getTitle());

        ((MediaRecordPlugin) page.getJavascriptInterface("MediaRecordPlugin")).openClientRecord(
                "{\"caller\":3,\"web_url\":\"https%3A%2F%2Fh5.example%2Fact\",\"topic\":{\"id\":7,\"title\":\"Summer\"}}");
        idle();
        Intent record = startedRecorder(activity);
        assertEquals("com.dravilix.topvideo.MEDIA_RECORDER", record.getAction());
        assertEquals("https://h5.example/act", record.getStringExtra("topv_url"));
        TopicModel topic = record.getParcelableExtra("topic_model");
        assertEquals("Summer", topic.title);
        assertTrue(activity.isFinishing());
    }

    /** A link from the app's page to another site's page (here the same page under another host) gives it no plugins. */
    @Test
    public void pageOfAnotherSiteGetsNoPlugins() throws Exception {
        String url = webRow();
        TopvBrowserActivity activity = open(url);
        idle();
        ((WebView) activity.findViewById(R.id.browser_webview)).loadUrl(url.replace("127.0.0.1", "localhost"));
        idle();
        assertNull(page(activity).getJavascriptInterface("AppOpenPlugin"));
        assertEquals("Stand-in page", activity.getSupportActionBar().getTitle());
    }

    /** A record request for a topic alone (no page to come back to) opens the recorder on it. */
    @Test
    public void recordRequestWithoutAPageOpensTheRecorder() throws Exception {
        TopvBrowserActivity activity = open(webRow());
        idle();
        ((MediaRecordPlugin) page(activity).getJavascriptInterface("MediaRecordPlugin")).openClientRecord(
                "{\"topic\":{\"id\":7,\"title\":\"Summer\"}}");
        idle();
        Intent record = startedRecorder(activity);
        assertEquals("com.dravilix.topvideo.MEDIA_RECORDER", record.getAction());
        assertEquals("Summer", record.<TopicModel>getParcelableExtra("topic_model").title);
    }

    /** The browser was the only screen, so the launch screen may be opened again before the recorder. */
    private static Intent startedRecorder(TopvBrowserActivity activity) {
        Intent record = shadowOf(activity).getNextStartedActivity();
        if (record.getAction() == null) {
            record = shadowOf(activity).getNextStartedActivity();
        }
        return record;
    }

    /** The bind screen's answer comes back under the name the browser reads and reaches the page. */
    @Test
    public void boundMobileIsAnsweredToThePage() throws Exception {
        TopvBrowserActivity activity = open(webRow());
        idle();
        ShadowWebView page = page(activity);
        ((AppOpenPlugin) page.getJavascriptInterface("AppOpenPlugin")).bindMobile();
        idle();
        Intent bind = shadowOf(activity).getNextStartedActivity();
        MobileBindActivity bindScreen = Robolectric.buildActivity(MobileBindActivity.class, bind).setup().get();
        bindScreen.onBindResult(true, "");
        shadowOf(activity).receiveResult(bind, Activity.RESULT_OK, shadowOf(bindScreen).getResultIntent());
        idle();
        assertTrue(page.getLastEvaluatedJavascript(),
                page.getLastEvaluatedJavascript().startsWith("javascript:bindMobileResult('{\"ok\":true"));
    }

    /** A page where nothing answers ends in the browser's error title. */
    @Test
    public void unreachablePageShowsTheError() {
        TopvBrowserActivity activity = open("http://127.0.0.1:1/page.html");
        idle();
        assertEquals(activity.getString(R.string.yf_browse_error), activity.getSupportActionBar().getTitle());
    }
}
