package com.dravilix.topvideo.ui.web;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.init.InitManager;
import com.dravilix.topvideo.core.topic.model.TopicModel;
import com.dravilix.topvideo.core.web.plugin.AppOpenPlugin;
import com.dravilix.topvideo.core.web.plugin.BaseWebPlugin;
import com.dravilix.topvideo.core.web.plugin.MediaRecordPlugin;
import com.dravilix.topvideo.ui.login.activity.MobileBindActivity;
import com.dravilix.topvideo.utils.SchemeHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A link opens the in-app browser through its action and the page it loads calls the app's plugins
 * by their JavaScript names: the login check is answered to the page, the page's title reaches the
 * bar, and the page's record request opens the recorder on its topic and closes the browser.
 */
@RunWith(RobolectricTestRunner.class)
public class TopvBrowserActivityTest {

    private static TopvBrowserActivity open(String url) {
        Application app = RuntimeEnvironment.getApplication();
        InitManager.initBeforeFirstActivityCreate();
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

    @Test
    public void pageCallsReachThePluginsAndAreAnswered() {
        TopvBrowserActivity activity = open("https://h5.example/act/index.html");
        ShadowWebView page = page(activity);
        assertEquals("https://h5.example/act/index.html", page.getLastLoadedUrl());

        ((AppOpenPlugin) page.getJavascriptInterface("AppOpenPlugin")).isLogin();
        idle();
        assertEquals("javascript:checklogin('{\"user_id\":null}');", page.getLastEvaluatedJavascript());

        ((BaseWebPlugin) page.getJavascriptInterface("BaseWebPlugin")).setWebviewTitle("Summer%20event");
        idle();
        assertEquals("Summer event", activity.getSupportActionBar().getTitle());

        ((MediaRecordPlugin) page.getJavascriptInterface("MediaRecordPlugin")).openClientRecord(
                "{\"caller\":3,\"web_url\":\"https%3A%2F%2Fh5.example%2Fact\",\"topic\":{\"id\":7,\"title\":\"Summer\"}}");
        idle();
        // the browser was the only screen, so the launch screen is also opened again as it closes
        Intent record = shadowOf(activity).getNextStartedActivity();
        if (record.getAction() == null) {
            record = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals("com.dravilix.topvideo.MEDIA_RECORDER", record.getAction());
        assertEquals("https://h5.example/act", record.getStringExtra("topv_url"));
        TopicModel topic = record.getParcelableExtra("topic_model");
        assertEquals("Summer", topic.title);
        assertTrue(activity.isFinishing());
    }

    /** The bind screen's answer comes back under the name the browser reads and reaches the page. */
    @Test
    public void boundMobileIsAnsweredToThePage() {
        TopvBrowserActivity activity = open("https://h5.example/bind.html");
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
}
