/*
 * Runs the login screen against a LoopbackApi that answers by request path. The first login/mobile
 * call fails with a verify error, and later calls return a session that expires a day ahead. The
 * test resets the SessionManager and LoginManager singletons and registers the login provider
 * before the screen is built. It then types a number, requests a code, submits a wrong code,
 * resubmits and waits for the screen to finish. The finally block releases the session and stops
 * the fake API, so later tests start from a clean state.
 */
package com.dravilix.topvideo.ui.login.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dravilix.topvideo.LoopbackApi;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.init.InitManager;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.login.SessionManager;
import com.dravilix.topvideo.core.login.provider.LoginProvider;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.dravilix.topvideo.LoopbackApi.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login screen, opened as its callers open it, asks for a verify code for the typed number,
 * counts down to a resend, lets a wrong code be corrected and closes with RESULT_OK once the
 * number and code log the user in; the closed screen stops its countdown as it goes.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void phoneAndCodeLogTheUserIn() throws Exception {
        // Counts login/mobile calls, so the first submit gets the failure and the second the
        // success. The count is asserted to be exactly 2.
        AtomicInteger logins = new AtomicInteger();
        // The branches are checked in order: login/verify and every path other than login/mobile
        // get empty data. Only login/mobile falls through to the counted branches, and its
        // "expires" is now in seconds plus 86400, one day ahead.
        LoopbackApi api = new LoopbackApi(path -> path.endsWith("login/verify") ? LoopbackApi.data("{}")
                : !path.endsWith("login/mobile") ? LoopbackApi.data("{}")
                : logins.incrementAndGet() == 1 ? "{\"ok\":false,\"reason\":\"ERR.VERIFY\"}"
                : LoopbackApi.data("{\"user_id\":\"u7\",\"session_id\":\"s1\",\"session_expire\":7200,\"expires\":"
                + (System.currentTimeMillis() / 1000 + 86400) + ",\"auth_type\":\"mobile\",\"profile\":{\"nick\":\"seven\",\"uid\":\"u7\"}}"));
        Robolectric.setupContentProvider(LoginProvider.class, "com.dravilix.topvideo.core.login.provider.LoginProvider");
        Context context = RuntimeEnvironment.getApplication();
        SessionManager.release();
        LoginManager.release();
        InitManager.initBeforeFirstActivityCreate();
        try {
            ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class,
                    new android.content.Intent(context, LoginActivity.class)).setup();
            LoginActivity activity = screen.get();
            TextView send = (TextView) activity.findViewById(R.id.yf_login_send_verify);
            TextView submit = (TextView) activity.findViewById(R.id.yf_complete_btn);
            // With no number typed yet, the send button starts disabled.
            assertFalse(send.isEnabled());
            ((EditText) activity.findViewById(R.id.yf_login_number_edit)).setText("13800000000");
            send.performClick();
            // A label containing "60" shows that the code request went out and the resend
            // countdown started.
            idleUntil(() -> send.getText().toString().contains("60"));
            assertTrue(api.requests.toString(), api.requests.toString().contains("/login/verify {")
                    && api.requests.toString().contains("\"mobile\":\"13800000000\",\"type\":1}"));
            // The send button stays disabled while the countdown runs.
            assertFalse(send.isEnabled());

            ((EditText) activity.findViewById(R.id.yf_login_vertify_edit)).setText("123450");
            submit.performClick();
            // The submit button is re-enabled when the failed login/mobile request completes, so
            // the test waits for that before reading the toast.
            idleUntil(submit::isEnabled);
            // The toast uses a custom view, so its text is read from yf_toast_content rather than
            // from the toast's own text.
            assertEquals("Wrong verification code", ((TextView) ShadowToast.getLatestToast().getView()
                    .findViewById(R.id.yf_toast_content)).getText().toString());
            assertFalse(activity.isFinishing());
            // The same code is submitted again, and this time the counter picks the success
            // answer.
            submit.performClick();
            idleUntil(activity::isFinishing);
            assertEquals(2, logins.get());
            assertTrue(api.requests.toString(), api.requests.toString().contains("/login/mobile {"));
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertEquals("seven", LoginManager.getInstance(context).getUserAccount());
            // the closed screen goes while its resend countdown still runs; the rest of the minute passes
            screen.pause().stop().destroy();
            // Sixty-one seconds of main-looper time outlast the 60-second countdown, so any ticks
            // left over from the destroyed screen run inside this test.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            LoginManager.getInstance(context).logout();
        } finally {
            SessionManager.release();
            api.stop();
        }
    }
}
