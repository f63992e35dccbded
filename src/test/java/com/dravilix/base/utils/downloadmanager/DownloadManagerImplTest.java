/*
 * Runs DownloadManagerImpl against a loopback HTTP server that serves a 100000-byte body at
 * /app.apk and answers 404 for every other path. Listener states go into a blocking queue, and
 * awaitEnd drains it until the awaited task reaches an end state. The test expects a second add of
 * a pending id to be refused and the saved file to match the served bytes exactly. For a 404 it
 * expects an error state carrying that code, neither the final nor the .tmp file left behind, and
 * one entry in the failed list.
 */
package com.dravilix.base.utils.downloadmanager;

import com.dravilix.base.utils.FileUtils;
import com.dravilix.base.utils.downloadmanager.listener.DownloadState;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Downloads (the app update goes this way) land in their file only when complete; failures are
 * reported with the HTTP status and leave no file.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerImplTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    private String base;
    /**
     * setUp fills it with i cast to byte, a repeating 256-value pattern, so a shifted or truncated
     * write changes the comparison.
     */
    private final byte[] apk = new byte[100000];

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        // Port 0 lets the system pick a free port, which is read back into base once the server
        // has started.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/app.apk");
            // A length of -1 tells HttpServer there is no body, so the 404 answer ends after the
            // headers.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? apk.length : -1);
            OutputStream out = exchange.getResponseBody();
            if (found) {
                out.write(apk);
            }
            out.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private DownloadTaskParam param(String path, String name) {
        DownloadTaskParam param = new DownloadTaskParam();
        param.uri = base + path;
        param.saveFolder = folder.getRoot().getPath();
        param.fileName = name;
        return param;
    }

    private static DownloadState awaitEnd(BlockingQueue<DownloadState> states, String id) throws Exception {
        while (true) {
            // poll returns null after 10 seconds without a state, and the next line turns that
            // into a failure instead of an endless wait.
            DownloadState state = states.poll(10, TimeUnit.SECONDS);
            assertNotNull("no end state", state);
            // States at or below STATE_COMPLETE count as end states, which must cover STATE_ERROR
            // as well; states of other ids and progress updates are skipped.
            if (id.equals(state.getDownloadId()) && state.getState() <= DownloadTaskInfo.STATE_COMPLETE) {
                return state;
            }
        }
    }

    @Test
    public void downloadsIntoFileAndReportsFailures() throws Exception {
        DownloadManagerImpl manager = DownloadManagerImpl.getInstance(RuntimeEnvironment.getApplication(), "test_downloads");
        final BlockingQueue<DownloadState> states = new LinkedBlockingQueue<DownloadState>();
        manager.setStateListener(states::add);

        // 0 means the task was accepted; adding the same id again before it ends gives -2.
        assertEquals(0, manager.addTask("apk", 0, param("/app.apk", "app.apk"), true));
        assertEquals(-2, manager.addTask("apk", 0, param("/app.apk", "app.apk"), true));
        DownloadState done = awaitEnd(states, "apk");
        assertEquals(DownloadTaskInfo.STATE_COMPLETE, done.getState());
        assertEquals(100, done.getProgress());
        // The whole file is compared, so a partial or reordered write fails here.
        assertTrue(java.util.Arrays.equals(apk, FileUtils.readBytes(new File(folder.getRoot(), "app.apk"))));

        assertEquals(0, manager.addTask("missing", 0, param("/missing.apk", "missing.apk"), true));
        DownloadState failed = awaitEnd(states, "missing");
        assertEquals(DownloadTaskInfo.STATE_ERROR, failed.getState());
        assertEquals(404, failed.getErrorCode());
        assertFalse(new File(folder.getRoot(), "missing.apk").exists());
        // Neither the target name nor the name with .tmp may remain after a failed download.
        assertFalse(new File(folder.getRoot(), "missing.apk.tmp").exists());
        assertEquals(1, manager.getFailedTasks().size());
    }
}
