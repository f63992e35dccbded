/*
 * Builds SettingActivity directly under Robolectric and reads its play option checkboxes and
 * logout button. The play options test starts from stored values with auto play off and small
 * screen play on, flips both boxes and checks that PlayConditionController and PlayPreferences see
 * the new values at once. The logout test points the API at a StubServer, logs a user in, taps
 * logout and waits until the user is logged out and the button is hidden, then checks no dialog is
 * left showing.
 */
package com.dravilix.topvideo.ui.setting;

import android.content.Context;
import android.os.Looper;
import android.widget.CheckBox;

import com.dravilix.topvideo.LoopbackApi;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.core.init.InitManager;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.login.SessionManager;
import com.dravilix.topvideo.core.player.PlayConditionController;
import com.dravilix.topvideo.core.player.PlayPreferences;
import com.dravilix.topvideo.ui.setting.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static com.dravilix.topvideo.LoopbackApi.idleUntil;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen shows the stored play options and stores what the user switches; its logout
 * logs the user out and closes its wait dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingScreenTest {

    @Test
    public void playOptionsAreShownAndStored() {
        Context context = RuntimeEnvironment.getApplication();
        // Releases the controller's shared instance so getInstance below builds one from the
        // stored values and not one left by another test.
        PlayConditionController.release();
        // the launch screen, the first activity, has set up the themes
        InitManager.initBeforeFirstActivityCreate();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Runs the pending fragment transaction so the settings fragment's views exist before the
        // findViewById calls.
        activity.getSupportFragmentManager().executePendingTransactions();

        CheckBox autoPlay = (CheckBox) activity.findViewById(R.id.yf_frag_setting_auto_play_cb);
        CheckBox smallScreen = (CheckBox) activity.findViewById(R.id.yf_frag_setting_small_screen);
        // Expected stored values: auto play off, small screen play on.
        assertFalse(autoPlay.isChecked());
        assertTrue(smallScreen.isChecked());

        // Toggling the boxes alone must store the values; no save action is taken.
        autoPlay.setChecked(true);
        smallScreen.setChecked(false);
        assertTrue(PlayConditionController.getInstance(context).isAutoPlaySetting());
        assertTrue(PlayPreferences.isAutoPlay(context));
        assertFalse(PlayPreferences.isSmallScreenPlay(context));
    }

    @Test
    public void logoutEndsWithoutItsWaitDialog() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StubServer server = StubServer.startIfAbsent();
        // All API calls of the app are sent to the stub server's base URL from here on.
        ApiConfig.init(StubServer.baseUrl());
        InitManager.initBeforeFirstActivityCreate();
        // A user is logged in first so the logout has a session to end.
        LoopbackApi.logIn(server, "13900000320");
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.getSupportFragmentManager().executePendingTransactions();

        activity.findViewById(R.id.yf_setting_logout).performClick();
        // Waits for both the logged-out state and the hidden logout button, since the screen
        // updates after the logout call returns.
        idleUntil(() -> !LoginManager.getInstance(context).isLoggedIn() && !activity.findViewById(R.id.yf_setting_logout).isShown());
        // the "Logging out…" dialog the logout opened is closed again
        shadowOf(Looper.getMainLooper()).idle();
        // Passes when no dialog was ever created or the latest one is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Releases the session manager's shared state before the next test runs.
        SessionManager.release();
    }
}
