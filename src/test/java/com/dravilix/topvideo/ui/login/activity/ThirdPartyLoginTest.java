/*
 * Tests third-party login on the login screen with a LoopbackApi that returns login data only for
 * login/third/weibo. The test resets the session and login singletons and registers the login
 * provider. It initialises the social SDK proxy and puts the Weibo account in a system property. A
 * QQ click, with no account set, must post nothing and leave the screen open. A Weibo click must
 * post the account and finish with RESULT_OK. The finally block clears the property, removes the
 * Weibo auth and stops the API, so no account leaks into later tests.
 */
package com.dravilix.topvideo.ui.login.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dravilix.topvideo.LoopbackApi;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.init.InitManager;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.login.SessionManager;
import com.dravilix.topvideo.core.login.provider.LoginProvider;
import com.dravilix.topvideo.core.social.SocialPlatform;
import com.dravilix.topvideo.core.social.SocialSdkProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static com.dravilix.topvideo.LoopbackApi.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Weibo login on the login screen: the platform hands out the run's account when asked for the user,
 * the app posts it to login/third/weibo and the user is logged in; QQ, with no account set, is refused
 * and nothing is posted.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {

    @Test
    public void weiboAccountLogsTheUserIn() throws Exception {
        // Every path other than login/third/weibo gets empty data, so any QQ post would be
        // recorded but could not log anyone in.
        LoopbackApi api = new LoopbackApi(path -> LoopbackApi.data(path.endsWith("login/third/weibo")
                ? LoopbackApi.loginData() : "{}"));
        Robolectric.setupContentProvider(LoginProvider.class, "com.dravilix.topvideo.core.login.provider.LoginProvider");
        Context context = RuntimeEnvironment.getApplication();
        SessionManager.release();
        LoginManager.release();
        InitManager.initBeforeFirstActivityCreate();
        SocialSdkProxy.init(context);
        // The account fields are separated by '|'. The assertions below show the first is sent as
        // auth_id and the second as token.
        System.setProperty("sharesdk.SinaWeibo.account", "w42|weibo-token|7200");
        try {
            LoginActivity activity = Robolectric.buildActivity(LoginActivity.class,
                    new Intent(context, LoginActivity.class)).setup().get();
            activity.findViewById(R.id.login_qq).performClick();
            // One second of main-looper time lets any queued QQ work run before the test checks
            // that nothing was posted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertFalse(activity.isFinishing());
            assertTrue(api.requests.toString(), api.bodies("login/third/qq").isEmpty());

            activity.findViewById(R.id.login_weibo).performClick();
            idleUntil(activity::isFinishing);
            // The first body posted to the Weibo path; get(0) fails if none was sent.
            String body = api.bodies("login/third/weibo").get(0);
            assertTrue(body, body.contains("\"auth_id\":\"w42\"") && body.contains("\"token\":\"weibo-token\""));
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertTrue(LoginManager.getInstance(context).isLoggedIn());
            LoginManager.getInstance(context).logout();
        } finally {
            System.clearProperty("sharesdk.SinaWeibo.account");
            SocialSdkProxy.removeAuth(SocialPlatform.Weibo, null);
            SessionManager.release();
            api.stop();
        }
    }
}
