/*
 * Binds a second phone number to a user logged in on the shared stub server, using the bind
 * screen. The test logs in with one number and opens the screen, then enters another number and
 * requests a code. It reads the code the server recorded for that number and first submits a code
 * that differs from it. After that fails, it submits the recorded code. The @After logout and
 * session release keep the login from reaching later tests.
 */
package com.dravilix.topvideo.ui.login.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dravilix.topvideo.LoopbackApi;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.core.init.InitManager;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.login.SessionManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static com.dravilix.topvideo.LoopbackApi.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bind screen the browser's bind plugin opens binds a number to the logged-in user on the stand-in:
 * a wrong verify code is refused and leaves the screen open, the code the stand-in sent binds the number.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileBindActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void logOut() {
        LoginManager.getInstance(context).logout();
        SessionManager.release();
    }

    @Test
    public void theCodeTheStandInSentBindsTheNumber() throws Exception {
        StubServer server = StubServer.startIfAbsent();
        ApiConfig.init(StubServer.baseUrl());
        InitManager.initBeforeFirstActivityCreate();
        String login = "13900000300";
        // logIn returns the user's id, which is used at the end to read that user's account from
        // the server.
        String me = LoopbackApi.logIn(server, login);

        Activity bind = Robolectric.buildActivity(MobileBindActivity.class, new Intent(context, MobileBindActivity.class)).setup().get();
        // A number different from the login number, so the bind has a new number to attach.
        String mobile = "13900000301";
        ((EditText) bind.findViewById(R.id.yf_login_number_edit)).setText(mobile);
        bind.findViewById(R.id.yf_login_send_verify).performClick();
        // The server stores the code asynchronously once the request arrives, so the test polls
        // until it is there.
        idleUntil(() -> server.accounts.verifyCode(mobile) != null);
        String code = server.accounts.verifyCode(mobile);
        EditText codeEdit = (EditText) bind.findViewById(R.id.yf_login_vertify_edit);
        TextView submit = (TextView) bind.findViewById(R.id.yf_complete_btn);
        // The wrong code always differs from the real one: if the real code is "123456" it uses
        // "654321", otherwise "123456".
        codeEdit.setText(code.equals("123456") ? "654321" : "123456");
        submit.performClick();
        // Waits for exactly one bind request to reach the server and for submit to re-enable after
        // the refusal.
        idleUntil(() -> server.bodies("/login/mobile/bind").size() == 1 && submit.isEnabled());
        assertFalse(bind.isFinishing());

        codeEdit.setText(code);
        submit.performClick();
        idleUntil(bind::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        // The account's "mobile" field now holds the bound number, not the login number.
        assertEquals(mobile, server.accounts.user(me).get("mobile"));
    }
}
