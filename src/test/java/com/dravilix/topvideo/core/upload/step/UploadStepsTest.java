/*
 * Drives GetStatusStep and UploadFileStep against an in-process HTTP server that ApiConfig points
 * at. One handler answers status queries with a reply that each test sets. The other handler takes
 * file pieces named by their index in the path and can refuse a piece a set number of times with
 * 500. Handlers record the status queries and accepted pieces in thread-safe lists. Outcome pumps
 * the main looper until a step reports its first result. The tests then check the file id,
 * progress, uploaded blocks, which pieces were sent and retry counts.
 */
package com.dravilix.topvideo.core.upload.step;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dravilix.base.utils.upload.NetModeUtils;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.core.upload.data.State.UploadState;
import com.dravilix.topvideo.core.upload.data.TransformParam;
import com.dravilix.topvideo.core.upload.data.UploadBurstInfo;
import com.dravilix.topvideo.core.upload.data.UploadMediaInfo;
import com.dravilix.topvideo.core.upload.step.callback.UploadStepListener;
import com.sun.net.httpserver.HttpExchange;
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
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Status query and chunked file upload of a recorded video against a loopback server.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadStepsTest {

    /**
     * 2 MiB = 2,097,152 bytes, so a 5,000,000-byte file has pieces 0 and 1 of PIECE bytes and a
     * last piece 2 of 805,696 bytes.
     */
    private static final int PIECE = 2 * 1024 * 1024;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;
    /**
     * These are written by the test thread and read by the server's handler threads, hence
     * volatile.
     */
    private volatile String statusReply;
    private volatile int statusCode = 200;
    private volatile String pieceReply = "{\"code\":0}";
    /** piece index -> number of attempts the server refuses with 500 before accepting */
    private final Map<String, Integer> refusals = new ConcurrentHashMap<>();
    private final List<String> statusQueries = new CopyOnWriteArrayList<>();
    /** "index:bytes" of every accepted piece */
    private final List<String> pieces = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload/status", exchange -> {
            // The raw query is kept so tests can check the md and size parameters.
            statusQueries.add(exchange.getRequestURI().getRawQuery());
            reply(exchange, statusCode, statusReply);
        });
        server.createContext("/upload/file/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // For /upload/file/2 the index is "2", the key used in refusals and pieces.
            String index = path.substring(path.lastIndexOf('/') + 1);
            // The body is read in full before replying, so the byte count is what the step
            // actually sent.
            long bytes = drain(exchange.getRequestBody());
            Integer left = refusals.get(index);
            if (left != null && left > 0) {
                // Each refusal uses up one count, so after a refusal of 1 and one retry the entry
                // is 0.
                refusals.put(index, left - 1);
                reply(exchange, 500, "busy");
                return;
            }
            pieces.add(index + ":" + bytes);
            reply(exchange, 200, pieceReply);
        });
        server.start();
        // Points the app's API base URL at this server's random port.
        ApiConfig.init("http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static long drain(InputStream in) throws IOException {
        long total = 0;
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            total += n;
        }
        return total;
    }

    /**
     * The Content-Length sent is the UTF-8 byte length of the body.
     */
    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] data = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(code, data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    /**
     * setLength makes a file of the exact size without writing data. The info carries the fixed
     * task id, the size and empty TransformParam and UploadMediaInfo entries.
     */
    private UploadBurstInfo newInfo(String name, long size) throws IOException {
        File file = tmp.newFile(name);
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        raf.setLength(size);
        raf.close();
        UploadBurstInfo info = new UploadBurstInfo();
        info.taskId = "TASK42";
        info.filePath = file.getAbsolutePath();
        info.netMode = NetModeUtils.ALL_NET;
        info.fileSize = size;
        info.putUploadData(TransformParam.KEY, new TransformParam());
        info.putUploadData(UploadMediaInfo.KEY, new UploadMediaInfo());
        return info;
    }

    /**
     * Records whether the step ended in onStateChanged ("changed") or onError ("error"); the file
     * step also reports progress through onStateChanged, so there only the finished state counts.
     */
    private static class Outcome implements UploadStepListener {
        final AtomicReference<String> result = new AtomicReference<>();
        private final boolean finishedOnly;

        Outcome(boolean finishedOnly) {
            this.finishedOnly = finishedOnly;
        }

        @Override
        public void onStateChanged(UploadBurstInfo uploadData) {
            if (!finishedOnly || uploadData.state == UploadState.UPLOAD_SUCESS) {
                // compareAndSet keeps only the first result, so a later error cannot overwrite
                // "changed" or the reverse.
                result.compareAndSet(null, "changed");
            }
        }

        @Override
        public void onError(UploadBurstInfo uploadData) {
            result.compareAndSet(null, "error");
        }

        /**
         * Returns null once 20 s pass, which makes the caller's assertEquals fail rather than
         * hang.
         */
        String await() throws InterruptedException {
            long until = System.currentTimeMillis() + 20000;
            while (result.get() == null && System.currentTimeMillis() < until) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            return result.get();
        }
    }

    @Test
    public void statusQueryResumesFromTheUploadedBlocks() throws Exception {
        UploadBurstInfo info = newInfo("a.mp4", 5_000_000L);
        // file_status 0 with block 0 already uploaded should leave the task UPLOADING with file id
        // 77 and key v1.
        statusReply = "{\"code\":0,\"data\":{\"file_status\":0,\"file_id\":77,\"file_vd\":\"v1\",\"uploaded_blocks\":[0]}}";
        Outcome outcome = new Outcome(false);

        new GetStatusStep(context).execute(info, outcome, "u9");

        assertEquals("changed", outcome.await());
        assertTrue(statusQueries.get(0).contains("md=TASK42"));
        assertTrue(statusQueries.get(0).contains("size=5000000"));
        assertEquals(77, info.fileId);
        assertEquals(UploadState.UPLOADING, info.state);
        // One 2 MiB block of 5,000,000 bytes: 2,097,152 * 100.0 / 5,000,000 = 41.94, cut to 41.
        assertEquals((int) (PIECE * 100.0 / 5_000_000L), info.progress);
        assertArrayEquals(new long[]{0}, info.uploadedBlocks);
        assertTrue(info.getKeyset().contains("v1"));
    }

    @Test
    public void statusQueryErrorsEndTheStep() throws Exception {
        UploadBurstInfo info = newInfo("a.mp4", 1000L);
        // A reply with HTTP 200 but code 3 must still end in onError.
        statusReply = "{\"code\":3}";
        Outcome refused = new Outcome(false);
        new GetStatusStep(context).execute(info, refused);
        assertEquals("error", refused.await());

        // The same info is reused; here the HTTP status itself fails.
        statusCode = 500;
        statusReply = "down";
        Outcome failed = new Outcome(false);
        new GetStatusStep(context).execute(info, failed);
        assertEquals("error", failed.await());
        assertTrue(info.faileMessage, info.faileMessage.startsWith("Get status error : 0"));
    }

    @Test
    public void chunkedUploadSendsTheMissingPiecesAndRetriesARefusedOne() throws Exception {
        UploadBurstInfo info = newInfo("a.mp4", 5_000_000L);
        info.fileId = 77;
        info.uploadedBlocks = new long[]{0};
        // Piece 2 is refused once; the step must retry it and have it accepted.
        refusals.put("2", 1);
        Outcome outcome = new Outcome(true);

        new UploadFileStep(context).execute(info, outcome);

        assertEquals("changed", outcome.await());
        assertEquals(UploadState.UPLOAD_SUCESS, info.state);
        assertEquals(2, pieces.size());
        assertTrue(pieces.contains("1:" + PIECE));
        // Piece 0 is skipped because uploadedBlocks already holds it, and the last piece carries
        // 5,000,000 - 2 * 2,097,152 = 805,696 bytes.
        assertTrue(pieces.contains("2:" + (5_000_000L - 2 * PIECE)));
        assertEquals(0, (int) refusals.get("2"));
    }

    @Test
    public void resumeWithEveryPieceUploadedSendsTheLastAgainAndFinishes() throws Exception {
        UploadBurstInfo info = newInfo("a.mp4", 5_000_000L);
        info.fileId = 77;
        // All three pieces are marked done, yet the step is expected to resend only the last piece
        // before reporting success.
        info.uploadedBlocks = new long[]{0, 1, 2};
        Outcome outcome = new Outcome(true);

        new UploadFileStep(context).execute(info, outcome);

        assertEquals("changed", outcome.await());
        assertEquals(List.of("2:" + (5_000_000L - 2 * PIECE)), pieces);
    }

    @Test
    public void uploadFailsWhenTheServerRejectsOrKeepsRefusing() throws Exception {
        UploadBurstInfo rejected = newInfo("a.mp4", 1000L);
        rejected.fileId = 5;
        // The HTTP status is 200 but the body code is 1, and the test expects errorCode 200 with
        // the step ending in error.
        pieceReply = "{\"code\":1}";
        Outcome first = new Outcome(true);
        new UploadFileStep(context).execute(rejected, first);
        assertEquals("error", first.await());
        assertEquals(200, rejected.errorCode);

        UploadBurstInfo refused = newInfo("b.mp4", 1000L);
        refused.fileId = 6;
        pieceReply = "{\"code\":0}";
        // With 100 refusals queued, every attempt of this run gets a 500.
        refusals.put("0", 100);
        Outcome second = new Outcome(true);
        UploadFileStep step = new UploadFileStep(context);
        step.setRetryCount(1);
        step.execute(refused, second);
        assertEquals("error", second.await());
        assertEquals(100, refused.errorCode);
        // the default of 3 retries stays: four attempts in all
        assertEquals(96, (int) refusals.get("0"));
    }
}
