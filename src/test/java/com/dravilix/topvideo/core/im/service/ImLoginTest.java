/*
 * Logs a user in against the shared StubServer, gets the running ImServer and launches
 * TopVideoActivity, then waits until the IM server's log has a login-verify for that user id. It
 * also checks that a terminate-login for the device uuid was logged and that the HTTP server got
 * an /im/connect request. from records the IM log's size before the activity starts, so only
 * entries written during this test count. After the test the chat manager, the login and the
 * session are released.
 */
package com.dravilix.topvideo.core.im.service;

import android.content.Context;

import com.dravilix.topvideo.LoopbackApi;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.core.im.UserChatManager2;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.login.SessionManager;
import com.dravilix.topvideo.core.login.provider.LoginProvider;
import com.dravilix.topvideo.ui.video.activity.TopVideoActivity;
import com.dravilix.topvideo.utils.DeviceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.ImServer;
import stubserver.StubServer;

import static com.dravilix.topvideo.LoopbackApi.idleUntil;
import static org.junit.Assert.assertTrue;

/**
 * The main screen's start brings the app's IM link up on the IM stand-in: the connect info from the
 * HTTP stand-in, then the device's login (terminate-login) and the logged-in user's (login-verify).
 */
@RunWith(RobolectricTestRunner.class)
public class ImLoginTest {
    private static final String MOBILE = "13900000200";
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void logOut() {
        UserChatManager2.getInstance(context).release();
        // The chat manager is released first, then the login is ended and the session singleton
        // dropped.
        LoginManager.getInstance(context).logout();
        SessionManager.release();
    }

    @Test
    public void theMainScreenLogsTheImLinkIn() throws Exception {
        // logged in with the code the stand-in sent
        StubServer server = StubServer.startIfAbsent();
        // Points the app's API at the stub server before anything sends a request.
        ApiConfig.init(StubServer.baseUrl());
        // Registers LoginProvider under its authority, so the login state stored through it works
        // during the test.
        Robolectric.setupContentProvider(LoginProvider.class, "com.dravilix.topvideo.core.login.provider.LoginProvider");
        // Both singletons are dropped before logging in, so the ones used from here on start
        // fresh.
        SessionManager.release();
        LoginManager.release();
        String me = LoopbackApi.logIn(server, MOBILE);
        ImServer im = ImServer.running();
        int from = im.log.size();
        // a manager left by an earlier test belongs to that test's application
        ReflectionHelpers.setStaticField(UserChatManager2.class, "instance", null);

        Robolectric.buildActivity(TopVideoActivity.class).setup();
        // Any matching entry at or after from counts; older entries from earlier tests are
        // ignored.
        idleUntil(() -> im.log.lastIndexOf("login-verify userid=" + me) >= from);
        assertTrue(im.log.toString(), im.log.lastIndexOf("terminate-login uid=" + DeviceUtils.getUuid(context)) >= from);
        assertTrue(server.requests.toString(), server.requests.toString().contains("/im/connect "));
    }
}
