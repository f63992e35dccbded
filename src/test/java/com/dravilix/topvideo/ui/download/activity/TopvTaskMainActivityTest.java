/*
 * Tests the download screen end to end. A JDK HttpServer on loopback serves a 48 KiB byte pattern
 * at /clip.mp4, but holds its reply on a latch until the test has seen the task on the process
 * page, so that state cannot be skipped. Wi-Fi is faked, the download service is built by
 * Robolectric and bound through the shadow application, and then DownloadTasks.addTask queues the
 * clip. TopvTaskMainActivity is opened from its manifest action. The test waits for the finished
 * page's single row and compares the saved file byte for byte.
 */
package com.dravilix.topvideo.ui.download.activity;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.download.client.DownloadTasks;
import com.dravilix.topvideo.core.download.client.TaskInfoModel;
import com.dravilix.topvideo.core.download.client.TaskServiceProxy;
import com.dravilix.topvideo.core.download.service.TaskDownloadService;
import com.dravilix.topvideo.core.init.InitManager;
import com.dravilix.topvideo.ui.download.fragment.TopvFinishTaskFragment;
import com.dravilix.topvideo.ui.download.fragment.TopvProcessTaskFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.dravilix.topvideo.LoopbackApi.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A video added from the player's download button shows on the download screen's process page
 * while its address is parsed by the parse script and fetched from a loopback server, then moves to
 * the finished page with the file on disk.
 */
@RunWith(RobolectricTestRunner.class)
public class TopvTaskMainActivityTest {
    /**
     * 48 * 1024 = 49152 bytes, filled with a pattern at the start of the test.
     */
    private static final byte[] CLIP = new byte[48 * 1024];
    /**
     * Kept in a field so tearDown can stop it.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        // Releasing the proxy lets the next test bind anew.
        TaskServiceProxy.release();
        server.stop(0);
    }

    /**
     * Returns the list of the first fragment of the given class that has a view, or null before
     * that fragment is created.
     */
    private static ListView list(TopvTaskMainActivity activity, Class<? extends Fragment> page) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment) && fragment.getView() != null) {
                return (ListView) fragment.getView().findViewById(R.id.listview);
            }
        }
        return null;
    }

    /**
     * A row counts only when the adapter holds exactly one item; otherwise the result is null and
     * idleUntil keeps waiting.
     */
    private static TaskInfoModel row(ListView list) {
        return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 1
                ? (TaskInfoModel) list.getAdapter().getItem(0) : null;
    }

    @Test
    public void addedDownloadMovesFromTheProcessPageToTheFinishedPage() throws Exception {
        for (int i = 0; i < CLIP.length; i++) {
            // The byte cast wraps: i = 9 gives 279, stored as 23. A shifted or truncated file
            // cannot match this pattern.
            CLIP[i] = (byte) (i * 31);
        }
        // the file is held back until the process page has shown the task
        CountDownLatch shown = new CountDownLatch(1);
        // Port 0 lets the system pick a free port; backlog 0 takes the default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/clip.mp4", exchange -> {
            try {
                // Waits at most 10 s. If the latch is never released, the file is sent anyway
                // after the timeout.
                shown.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that the caught exception cleared.
                Thread.currentThread().interrupt();
            }
            // The declared length equals CLIP.length, so the response carries a fixed
            // Content-Length.
            exchange.sendResponseHeaders(200, CLIP.length);
            exchange.getResponseBody().write(CLIP);
            exchange.close();
        });
        server.start();
        // The address is built from the port actually bound.
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        Application app = RuntimeEnvironment.getApplication();
        // downloads run on Wi-Fi only by default
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        InitManager.initBeforeFirstActivityCreate();
        // Released just before the service is built, so the proxy binds to this service instance.
        TaskServiceProxy.release();
        TaskDownloadService service = Robolectric.buildService(TaskDownloadService.class).create().get();
        // Any bindService call for this component now receives this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TaskDownloadService.class),
                service.onBind(new Intent(app, TaskDownloadService.class)));

        // the app binds the download service when the main screen shows; the player's button adds the task
        idleUntil(() -> TaskServiceProxy.getInstance(app).isNetworkEnabled());
        // the parse script answers a media file's address with itself
        String page = base + "/clip.mp4";
        // The page address doubles as the file address, which the done row's refUrl is later
        // compared with.
        DownloadTasks.addTask(app, page, "md-1", "t-1", "A clip", 12, null, 0);

        Intent open = new Intent("com.dravilix.topvideo.DOWNLOAD_TASK");
        // Checks that the DOWNLOAD_TASK action resolves to this activity in the manifest.
        assertEquals(TopvTaskMainActivity.class.getName(),
                app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        TopvTaskMainActivity activity = Robolectric.buildActivity(TopvTaskMainActivity.class, open).setup().get();
        idleUntil(() -> row(list(activity, TopvProcessTaskFragment.class)) != null);
        assertEquals("A clip", row(list(activity, TopvProcessTaskFragment.class)).name);
        ListView downloading = list(activity, TopvProcessTaskFragment.class);
        // The row view built from the adapter must show the task name as its title.
        assertEquals("A clip", ((TextView) downloading.getAdapter().getView(0, null, downloading).findViewById(R.id.title)).getText().toString());
        // Releases the server's reply only now that the process page has shown the task.
        shown.countDown();

        idleUntil(() -> row(list(activity, TopvFinishTaskFragment.class)) != null);
        TaskInfoModel done = row(list(activity, TopvFinishTaskFragment.class));
        assertEquals(page, done.refUrl);
        // The saved file must equal CLIP byte for byte.
        assertArrayEquals(CLIP, Files.readAllBytes(new File(done.localPath).toPath()));
        // The finished task has left the process page.
        assertEquals(0, list(activity, TopvProcessTaskFragment.class).getAdapter().getCount());
    }
}
