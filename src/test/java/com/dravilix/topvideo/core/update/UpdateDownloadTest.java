/*
 * Checks the update flow against a loopback HTTP server. The first test serves a generated APK and
 * starts the update service with its address and MD5. It registers a callback through the binder
 * that onBind returns, then pumps the main looper until a result arrives. It checks the file on
 * disk, a single success report, that the service stopped itself and that a package-archive
 * activity was started. The second test runs two update tasks side by side and checks that each
 * task's listener hears only its own download.
 */
package com.dravilix.topvideo.core.update;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.dravilix.base.utils.FileUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The update service downloads the APK from the given address, checks its MD5, tells the bound
 * clients once that the update is ready and opens the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateDownloadTest {
    /**
     * Created by each test and stopped in tearDown, so the port is freed between tests.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        // Null when a test fails before HttpServer.create.
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void apkIsDownloadedVerifiedAndReported() throws Exception {
        // The 20000 bytes follow the pattern i * 7 (for example byte 3 is 21), so the byte
        // comparison after the download checks content, not just length.
        final byte[] apk = new byte[20000];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i * 7);
        }
        // Port 0 lets the system pick a free port, which the test reads back through
        // server.getAddress().
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/app.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            OutputStream out = exchange.getResponseBody();
            out.write(apk);
            out.close();
        });
        server.start();
        // The digest is read as a positive BigInteger (signum 1), and %032x pads with zeros, so a
        // digest that begins with a zero byte still gives 32 hex digits.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk)));

        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is reported as a connected Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A file left over from an earlier run would make the byte comparison meaningless.
        FileUtils.deleteFile(TopvUpdateService.APK_PATH);
        // AppPaths is fixed by the first test of the run; the installer's file provider looks at
        // this test's external storage
        ShadowEnvironment.setExternalStorageDirectory(new File(TopvUpdateService.APK_PATH).getParentFile().toPath());

        Intent intent = new Intent(context, TopvUpdateService.class);
        intent.putExtra("update_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk");
        intent.putExtra("update_md5", md5);
        // Only create() runs here; startCommand comes after the callback is registered, so the
        // result cannot arrive before anyone listens.
        ServiceController<TopvUpdateService> controller = Robolectric.buildService(TopvUpdateService.class, intent).create();
        final List<Boolean> results = new CopyOnWriteArrayList<Boolean>();
        ((IUpdateRemoteService) controller.get().onBind(intent)).register(new IUpdateCallBack.Stub() {
            @Override
            public void onUpdateFinished(boolean isSuccess) {
                results.add(isSuccess);
            }
        });
        // Flags 0, start id 1.
        controller.startCommand(0, 1);

        // The download runs off the main thread; idling the main looper lets callbacks posted to
        // it run, and the 15 s deadline fails the test instead of hanging it.
        long end = System.currentTimeMillis() + 15000;
        while (results.isEmpty()) {
            if (System.currentTimeMillis() > end) {
                fail("no update result");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // About 200 ms more of pumping gives a duplicate report time to arrive, so the size check
        // below proves the result came only once.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, results.size());
        assertEquals(Boolean.TRUE, results.get(0));
        assertArrayEquals(apk, FileUtils.readBytes(TopvUpdateService.APK_PATH));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void eachUpdateTaskHearsOnlyItsOwnCompletion() throws Exception {
        // The root context answers every path, including /a.apk and /b.apk, with 100 zero bytes.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 100);
            exchange.getResponseBody().write(new byte[100]);
            exchange.close();
        });
        server.start();
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        final List<String> firstDone = new CopyOnWriteArrayList<String>();
        final List<String> secondDone = new CopyOnWriteArrayList<String>();
        // The listener keeps only state 0 and records the download id, which the assertions expect
        // to equal the task's URL.
        new TopvUpdateTask.Builder(context).setUrl(base + "/a.apk").setFileNameAndFolder("a.apk", context.getCacheDir().getPath())
                .setDownloadTask(state -> { if (state.getState() == 0) firstDone.add(state.getDownloadId()); }).build().start();
        new TopvUpdateTask.Builder(context).setUrl(base + "/b.apk").setFileNameAndFolder("b.apk", context.getCacheDir().getPath())
                .setDownloadTask(state -> { if (state.getState() == 0) secondDone.add(state.getDownloadId()); }).build().start();

        long end = System.currentTimeMillis() + 15000;
        // The loop also ends at the deadline; the assertions then report which list is still
        // empty.
        while ((firstDone.isEmpty() || secondDone.isEmpty()) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // the first task finishing is not the second task's completion, nor does it drop the second
        assertEquals(Arrays.asList(base + "/b.apk"), secondDone);
        assertEquals(Arrays.asList(base + "/a.apk"), firstDone);
    }
}
