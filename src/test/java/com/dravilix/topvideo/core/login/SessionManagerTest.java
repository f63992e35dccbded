/*
 * Drives LoginManager and SessionManager against a LoopbackApi whose login answer holds a
 * 30-second session, so a renew follows at once. Releasing both singletons and getting them again
 * acts as a restart: whatever they report afterwards must come from storage. The renew answer is
 * also fed in by hand through SessionManager.onResponse with a request tagged for another user, to
 * check that such an answer is dropped. Logout is checked both right away and after another
 * restart.
 */
package com.dravilix.topvideo.core.login;

import com.dravilix.topvideo.LoopbackApi;
import android.content.Context;
import android.os.Looper;

import com.dravilix.base.utils.http.Request;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.core.login.api.result.RenewSessionResult;
import com.dravilix.topvideo.core.login.provider.LoginProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A mobile login keeps the user across restarts and holds a session that is renewed before it
 * runs out; a renew answer for another user is dropped, and logout ends both.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {
    @Test
    public void mobileLoginSessionIsRenewedKeptAndEnded() throws Exception {
        // Expiry in seconds since the epoch, one day ahead, so the login stays valid while the
        // short session_expire drives the renew.
        long expires = System.currentTimeMillis() / 1000 + 86400;
        // The mobile login path gets user u9, session s1 for 30 seconds and a profile; every other
        // path, the renew included, gets session s2 for 7200 seconds.
        LoopbackApi api = new LoopbackApi(path -> LoopbackApi.data(path.endsWith("login/mobile")
                ? "{\"user_id\":\"u9\",\"session_id\":\"s1\",\"session_expire\":30,\"expires\":" + expires
                + ",\"auth_type\":\"mobile\",\"profile\":{\"nick\":\"nine\",\"uid\":\"u9\"},"
                + "\"oauth\":[{\"auth_type\":\"mobile\",\"auth_id\":\"13800000000\",\"token\":\"tk\"}]}"
                : "{\"session_id\":\"s2\",\"session_expire\":7200}"));
        // Registered before any manager is created, so their reads and writes of the login can
        // reach the provider.
        Robolectric.setupContentProvider(LoginProvider.class, "com.dravilix.topvideo.core.login.provider.LoginProvider");
        Context context = RuntimeEnvironment.getApplication();
        // Drops instances left by earlier tests, so the first getInstance starts from what is
        // stored.
        SessionManager.release();
        LoginManager.release();

        LoginManager.getInstance(context).loginMobile("13800000000", "1234");
        // 30 seconds is within the renew margin, so the renew request follows at once.
        LoopbackApi.idleUntil(() -> "s2".equals(SessionManager.getInstance(context).getSession(false)));
        assertEquals("u9", LoginManager.getInstance(context).getUserName());

        // A renew answer meant for someone else is dropped.
        SessionManager sessions = SessionManager.getInstance(context);
        RenewSessionResult stale = new RenewSessionResult();
        stale.session_id = "other";
        stale.session_expire = 7200;
        // The URL matches the renew path, but the tag names another user, so the answer must be
        // ignored even though it arrives like a real renew.
        Request request = new Request(ApiConfig.RENEW_SESSION_URL + "mobile");
        request.setTag("someone-else");
        sessions.onResponse(request.getUrl(), 1, stale, 0, request, null);
        // Runs any work onResponse posted to the main looper, so the session is read after it
        // would have changed.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("s2", sessions.getSession(false));

        // A restart keeps the login.
        SessionManager.release();
        LoginManager.release();
        // getUserAccount returns the profile nick, while getUserName above returned the user id.
        assertEquals("nine", LoginManager.getInstance(context).getUserAccount());
        assertEquals("s2", SessionManager.getInstance(context).getSession(false));
        // Logout ends both, also after a restart.
        LoginManager.getInstance(context).logout();
        // The session is gone as soon as logout returns, before any restart.
        assertNull(SessionManager.getInstance(context).getSession(false));
        LoginManager.release();
        assertFalse(LoginManager.getInstance(context).isLoggedIn());
        SessionManager.release();
        api.stop();
    }
}
