/*
 * Runs the real launch activity against the local stub server and follows stat events from the
 * database queue to the server's /stat bodies. queued() looks up an event id in the stored
 * records, and posted() shows the bodies sent since a given count. A wait therefore ends only when
 * an event has both arrived at the server and left the queue. Singletons left by earlier tests are
 * reset first, because they hold that test's application.
 */
package com.dravilix.stat;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dravilix.base.utils.BatteryHelper;
import com.dravilix.stat.db.StatDao;
import com.dravilix.stat.service.StatService;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.ui.launch.activity.LaunchActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import stubserver.StubServer;

import static com.dravilix.topvideo.LoopbackApi.idleUntil;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher's screen reports the app start ("act", sent at once): StatService posts the batch to the
 * stand-in's /stat, where the start points the statistics address, and takes it out of its queue. An event
 * kept for the app's end waits in the queue until the last screen closes, then goes the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class StatUploadTest {

    @After
    public void tearDown() {
        StatManager.destroyInstance();
        // the launch's battery watch, registered with this test's application
        BatteryHelper.release();
    }

    private static boolean queued(Application app, String eventId) {
        // Reads every stored record on each call. Any record with the id counts, so the event
        // reads as queued until every copy is gone.
        for (StatRecord record : new StatDao(app).queryStatRecords()) {
            if (eventId.equals(record.getEventId())) {
                return true;
            }
        }
        return false;
    }

    private static String posted(StubServer server, int from) {
        // Slicing from the count taken before the launch ignores bodies an earlier test posted to
        // the same server.
        List<String> bodies = server.bodies("/stat");
        return bodies.subList(from, bodies.size()).toString();
    }

    private static void report(Application app, String eventId, SendType type) {
        // SEND_ALL lets the event go on any network type; only the send type varies between calls.
        StatEvent event = StatEvent.createEvent(eventId, "k", 1);
        event.setSendType(type);
        event.setSendNetworkType(NetworkSendRule.SEND_ALL);
        StatManager.getInstance(app).reportEvent(event);
    }

    @Test
    public void theStartBatchGoesAtOnceAndAQuitEventAtTheAppEnd() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the launch asks for these first
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The app sees a connected Wi-Fi network as its active network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        // the manager and the service's processor (one a process) of an earlier test belong to its application
        StatManager.destroyInstance();
        ReflectionHelpers.setStaticField(StatService.class, "statProcessor", null);
        StubServer server = StubServer.startIfAbsent();
        // The API base and the storage's stat address both point at the stub server, so the
        // uploads land in its /stat bodies.
        ApiConfig.init(StubServer.baseUrl());
        StatManager.getInstance(app).getRecordStorage().setStatUrl(StubServer.baseUrl() + "stat");
        // This is the body count before the launch; posted() reads only what comes after it.
        int from = server.bodies("/stat").size();

        // setup() creates, starts and resumes the launch activity, which reports the start event.
        ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        idleUntil(() -> posted(server, from).contains("\"ID\":\"act\"") && !queued(app, "act"));

        // the service takes them in turn: once the immediate one is out, the quit one is kept, not sent
        report(app, "evt_later", SendType.When_Quit);
        report(app, "evt_now", SendType.Immediately);
        idleUntil(() -> posted(server, from).contains("evt_now") && !queued(app, "evt_now"));
        // After the immediate event has gone out, the quit event must still be stored and unsent.
        assertTrue(queued(app, "evt_later"));
        assertFalse(posted(server, from).contains("evt_later"));
        // Pausing, stopping and destroying the only screen is the app end that the quit event
        // waits for.
        launch.pause().stop().destroy();
        idleUntil(() -> posted(server, from).contains("\"ID\":\"evt_later\"") && !queued(app, "evt_later"));
    }
}
