/*
 * Drives TaskScheduler over DownloadCore, whose callback resolves each reference URL to itself,
 * against a loopback server that serves /slow and /fast and records every Range header. /slow
 * stops after a quarter of its body until stallReleased is counted down. The first task therefore
 * sits running at a known downloaded size while the second waits. The test pauses the first task
 * and expects the second to run and finish. It then resumes the first and expects it to finish
 * through a ranged request starting at the stalled offset. Tasks live in an in-memory repository,
 * and finished tasks are collected by reference URL.
 */
package com.dravilix.download.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravilix.base.utils.network.NetworkType;
import com.dravilix.download.core.callback.CompletionListener;
import com.dravilix.download.core.callback.DownloadCallback;
import com.dravilix.download.core.network.KeyValue;
import com.dravilix.download.core.network.NetworkCondition;
import com.dravilix.download.core.network.NetworkFilter;
import com.dravilix.download.core.task.TaskBuilder;
import com.dravilix.download.core.task.TaskFilter;
import com.dravilix.download.core.task.TaskInfo;
import com.dravilix.download.core.task.TaskSchedulerStatus;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * TaskScheduler over DownloadCore and the native download engine, fetching from a loopback HTTP
 * server. The first file stalls half way until the test lets it go on.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskSchedulerTest {

    /**
     * The bodies are 64 KiB and 8 KiB with different seeds, so the two downloaded files cannot be
     * mistaken for each other.
     */
    private static final byte[] SLOW = body(64 * 1024, 3);
    private static final byte[] FAST = body(8 * 1024, 7);

    private HttpServer server;
    /**
     * Nothing in the test counts this down before tearDown; the resumed /slow request asks from a
     * nonzero offset and so never waits on it.
     */
    private final CountDownLatch stallReleased = new CountDownLatch(1);
    private final List<String> ranges = new CopyOnWriteArrayList<String>();
    private final Map<String, TaskInfo> completed = new ConcurrentHashMap<String, TaskInfo>();
    private DownloadCore core;
    private TaskScheduler scheduler;
    private String base;

    private static byte[] body(int size, int seed) {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            data[i] = (byte) (i * seed);
        }
        return data;
    }

    private void serve(final String path, final byte[] data, final boolean stall) {
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String range = exchange.getRequestHeaders().getFirst("Range");
                ranges.add(path + " " + range);
                // The offset is taken by deleting every non-digit, so bytes=16384- gives 16384;
                // this expects the open-ended form bytes=N-, since an end value would merge both
                // numbers.
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                if (from > 0) {
                    exchange.getResponseHeaders().add("Content-Range",
                            "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
                    // A resumed request gets 206 with the remaining length, for /slow 65536 -
                    // 16384 = 49152 bytes.
                    exchange.sendResponseHeaders(206, data.length - from);
                } else {
                    exchange.sendResponseHeaders(200, data.length);
                }
                OutputStream out = exchange.getResponseBody();
                try {
                    // Only a request from offset 0 stalls.
                    if (stall && from == 0) {
                        // The quarter is flushed so the client really holds 65536 / 4 = 16384
                        // bytes, the size the test waits for before pausing.
                        out.write(data, 0, data.length / 4);
                        out.flush();
                        stallReleased.await(20, TimeUnit.SECONDS);
                    }
                    // The second write continues where the first stopped, or from the requested
                    // offset, so each response carries exactly the length announced in its
                    // headers.
                    out.write(data, stall && from == 0 ? data.length / 4 : from,
                            data.length - (stall && from == 0 ? data.length / 4 : from));
                } catch (Exception e) {
                    // the client went away
                } finally {
                    exchange.close();
                }
            }
        });
    }

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A cached thread pool lets /fast be served while a /slow handler is blocked on the latch;
        // without an executor, HttpServer runs handlers on its single dispatcher thread.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        serve("/slow", SLOW, true);
        serve("/fast", FAST, false);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();

        // stands in for the page parser: the play URL is the reference URL itself
        core = new DownloadCore(new DownloadCallback() {
            private CompletionListener listener;

            @Override
            public void setListener(CompletionListener listener) {
                this.listener = listener;
            }

            @Override
            public void release() {
            }

            @Override
            public void parse(String refUrl, String md) {
                // parse answers synchronously with md, the reference URL and true to the listener
                // given to setListener, so setListener must be called before any parse.
                listener.onComplete(md, refUrl, true);
            }
        });
        KeyValue config = new KeyValue();
        // Each run uses a new temporary directory, passed to DownloadCore in config.key.
        config.key = Files.createTempDirectory("tasks").toString();
        core.init(config);

        // The filter admits only NETWORK_WIFI, the same type given to the condition.
        scheduler = new TaskScheduler(core, new MemoryRepository(), new NetworkCondition(1, NetworkType.NETWORK_WIFI,
                new NetworkFilter() {
                    @Override
                    public boolean matches(NetworkType type) {
                        return type == NetworkType.NETWORK_WIFI;
                    }
                }));
        // The scheduler hears about the core's progress and completion only after this call; tasks
        // are created only later, inside the test.
        core.setListener(scheduler);
        scheduler.addTaskListener(new TaskListener() {
            @Override
            public void onTaskComplete(TaskInfo taskInfo) {
                // Keyed by refUrl, which the test also uses to find a task's localPath.
                completed.put(taskInfo.refUrl, taskInfo);
            }

            @Override
            public void onTaskError(TaskInfo taskInfo, int errorCode, String errorDetail) {
            }
        });
    }

    @After
    public void tearDown() {
        // Releasing the latch first lets a /slow handler still blocked on it return instead of
        // waiting out its 20 seconds.
        stallReleased.countDown();
        scheduler.stop();
        core.release();
        server.stop(0);
    }

    private void create(String refUrl) {
        TaskBuilder builder = new TaskBuilder();
        builder.refUrl = refUrl;
        // md is the last path segment, slow or fast, which parse hands back unchanged.
        builder.md = refUrl.substring(refUrl.lastIndexOf('/') + 1);
        scheduler.createTask(builder);
    }

    private Map<String, TaskSchedulerStatus> statuses() throws InterruptedException {
        final Map<String, TaskSchedulerStatus> result = new HashMap<String, TaskSchedulerStatus>();
        final CountDownLatch loaded = new CountDownLatch(1);
        // queryTasks answers through a callback, and the latch below waits up to 5 seconds for it.
        scheduler.queryTasks(new TaskFilter() {
            @Override
            public boolean accepts(TaskInfo info) {
                return true;
            }
        }, new DownloadManager.TaskListCallback() {
            @Override
            public void onTasksLoaded(List<TaskInfo> resultList) {
                for (TaskInfo info : resultList) {
                    result.put(info.refUrl, info.schedulerStatus);
                }
                loaded.countDown();
            }
        });
        assertTrue(loaded.await(5, TimeUnit.SECONDS));
        return result;
    }

    private void waitFor(String what, Condition condition) throws Exception {
        // Polls every 50 ms for up to 15 seconds and fails with the given description on timeout.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.holds()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    private interface Condition {
        boolean holds() throws Exception;
    }

    @Test
    public void oneSlotQueuesThePausedTaskGivesWayAndResumesWhereItStopped() throws Exception {
        final String slow = base + "/slow";
        final String fast = base + "/fast";
        create(slow);
        create(fast);

        waitFor("the first task to stall half way", new Condition() {
            public boolean holds() {
                // hasTask is checked first so queryTask is asked only about a task the core knows;
                // a downloadSize of 16384 means the stall has been reached.
                return core.hasTask(slow) && core.queryTask(slow).downloadSize == SLOW.length / 4;
            }
        });
        Map<String, TaskSchedulerStatus> queued = statuses();
        assertEquals(TaskSchedulerStatus.RUN, queued.get(slow));
        // With the slot taken by slow, fast must wait.
        assertEquals(TaskSchedulerStatus.WAIT, queued.get(fast));

        // pausing the running task frees the slot for the waiting one
        scheduler.changeTaskStatus(slow);
        waitFor("the second task to complete", new Condition() {
            public boolean holds() {
                return completed.containsKey(fast);
            }
        });
        // Even after fast has finished and freed the slot, slow must stay paused.
        assertEquals(TaskSchedulerStatus.PAUSE, statuses().get(slow));
        assertArrayEquals(FAST, Files.readAllBytes(new File(completed.get(fast).localPath).toPath()));

        // Toggling the same task again resumes it.
        scheduler.changeTaskStatus(slow);
        waitFor("the first task to complete", new Condition() {
            public boolean holds() {
                return completed.containsKey(slow);
            }
        });
        assertEquals(TaskSchedulerStatus.COMPLETE, statuses().get(slow));
        assertArrayEquals(SLOW, Files.readAllBytes(new File(completed.get(slow).localPath).toPath()));
        // The last request seen is the resume of /slow from byte 16384, so the finished file is
        // the stalled prefix plus a ranged remainder, not a fresh download.
        assertEquals("/slow bytes=" + SLOW.length / 4 + "-", ranges.get(ranges.size() - 1));
    }

    /**
     * Keyed by refUrl, so adding a task with an existing refUrl replaces it; queryTasks returns a
     * new list holding the current values.
     */
    private static class MemoryRepository implements TaskRepository {
        private final Map<String, TaskInfo> tasks = new ConcurrentHashMap<String, TaskInfo>();

        public boolean addTask(TaskInfo taskInfo) {
            tasks.put(taskInfo.refUrl, taskInfo);
            return true;
        }

        public boolean updateTask(TaskInfo taskInfo) {
            tasks.put(taskInfo.refUrl, taskInfo);
            return true;
        }

        public List<TaskInfo> queryTasks() {
            return new ArrayList<TaskInfo>(tasks.values());
        }

        public boolean deleteTask(String refUrl) {
            // Returns false when no task had that refUrl.
            return tasks.remove(refUrl) != null;
        }

        public boolean deleteTasks(List<String> refUrlList) {
            for (String refUrl : refUrlList) {
                tasks.remove(refUrl);
            }
            // Returns true even when some of the URLs were absent.
            return true;
        }
    }
}
