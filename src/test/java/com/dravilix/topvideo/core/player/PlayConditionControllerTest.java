/*
 * Asks PlayConditionController whether a video may play, and where, under network states set on
 * the Robolectric ConnectivityManager shadow. Each check passes the same callback, which appends
 * its results to a list, so one call can report zero, one or two results. Zero results means the
 * check is waiting for the user. The controller is a singleton that keeps the waiting check, so it
 * is released around every test; the last test shows that a new check first ends the waiting one
 * with Disable.
 */
package com.dravilix.topvideo.core.player;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Whether and where a video may play: by network, by local or remote source and by play mode; a
 * new check ends the one still waiting.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayConditionControllerTest {

    private Activity activity;
    /**
     * Collects every result in order; check clears it first, while the last test clears it itself
     * so both callbacks of one call stay visible.
     */
    private final List<PlayConditionController.CheckResult> results = new ArrayList<>();
    private final PlayConditionController.CheckCallback callback = new PlayConditionController.CheckCallback() {
        @Override
        public void onCheckFinish(PlayConditionController.CheckResult result) {
            results.add(result);
        }
    };

    @Before
    public void setUp() {
        // Releasing before and after keeps a check left waiting by one test from being ended, or
        // answered, in another.
        PlayConditionController.release();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        PlayConditionController.release();
    }

    /**
     * With connected false the active network info is set to null, which is how having no network
     * is shown; type and subType are then ignored.
     */
    private void setNetwork(int type, int subType, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, subType, true, NetworkInfo.State.CONNECTED) : null;
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /**
     * md and refUrl make the bean a remote video; a non-null path names a local file, which may
     * play without any network.
     */
    private VideoPlayBean bean(String path) {
        VideoPlayBean bean = new VideoPlayBean();
        bean.md = "md";
        bean.refUrl = "http://site/v";
        bean.path = path;
        return bean;
    }

    private PlayConditionController.CheckResult check(VideoPlayBean bean, int playMode) {
        results.clear();
        PlayConditionController.getInstance(activity).checkPlayCondition(activity, callback,
                PlayConditionController.FLAG_CHECK_AUTO_MANUAL, bean, playMode);
        // Null means the callback has not been called yet, so the check is still waiting;
        // otherwise the newest result is returned.
        return results.isEmpty() ? null : results.get(results.size() - 1);
    }

    @Test
    public void wifiPlaysInTheAppOrInTheBrowserByPlayMode() {
        setNetwork(ConnectivityManager.TYPE_WIFI, 0, true);
        assertEquals(PlayConditionController.CheckResult.PlayByApp,
                check(bean(null), PlayConditionController.PLAY_MODE_APP));
        assertEquals(PlayConditionController.CheckResult.PlayByBrowser,
                check(bean(null), PlayConditionController.PLAY_MODE_BROWSER));
    }

    @Test
    public void withoutNetworkOnlyLocalFilesPlay() {
        setNetwork(0, 0, false);
        assertEquals(PlayConditionController.CheckResult.Disable,
                check(bean(null), PlayConditionController.PLAY_MODE_APP));
        assertEquals(PlayConditionController.CheckResult.PlayByApp,
                check(bean("/sdcard/video.mp4"), PlayConditionController.PLAY_MODE_APP));
        assertEquals(PlayConditionController.CheckResult.PlayByApp,
                check(bean("file:///sdcard/video.mp4"), PlayConditionController.PLAY_MODE_APP));
    }

    @Test
    public void mobileDataWaitsForTheUserAndANewCheckEndsTheWaitingOne() {
        setNetwork(ConnectivityManager.TYPE_MOBILE, android.telephony.TelephonyManager.NETWORK_TYPE_LTE, true);
        // On LTE mobile data a remote video waits for the user's confirmation, so the callback is
        // not called and check returns null.
        assertEquals(null, check(bean(null), PlayConditionController.PLAY_MODE_APP));

        // A local file needs no confirmation; the remote check still waiting is told Disable.
        results.clear();
        PlayConditionController.getInstance(activity).checkPlayCondition(activity, callback,
                PlayConditionController.FLAG_CHECK_AUTO_MANUAL, bean("/sdcard/a.mp4"), PlayConditionController.PLAY_MODE_APP);
        // Two results arrive in one call: Disable for the waiting remote check first, then
        // PlayByApp for the local file.
        assertEquals(2, results.size());
        assertEquals(PlayConditionController.CheckResult.Disable, results.get(0));
        assertEquals(PlayConditionController.CheckResult.PlayByApp, results.get(1));
    }
}
