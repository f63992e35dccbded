/*
 * RecordingService implements the download service's AIDL stub and records each call as a string;
 * connect registers it with Robolectric's bind-service shadow under TaskDownloadService's
 * component, so the TaskServiceProxy singleton binds to it once the main looper idles. The tests
 * then call the proxy or AutoTaskController and compare the recorded calls, and check the refUrl
 * cache the proxy keeps through containsRefUrl. The proxy is process-wide, so connect releases any
 * earlier one and tearDown releases it again.
 */
package com.dravilix.topvideo.core.download.client;

import android.content.ComponentName;
import android.os.Looper;

import com.dravilix.download.core.task.TaskBuilder;
import com.dravilix.download.core.task.TaskInfo;
import com.dravilix.topvideo.core.download.client.auto.AutoTaskController;
import com.dravilix.topvideo.core.download.service.IAutoTaskCallback;
import com.dravilix.topvideo.core.download.service.ITaskDownloadCallback;
import com.dravilix.topvideo.core.download.service.ITaskDownloadService;
import com.dravilix.topvideo.core.download.service.ITaskQueryCallback;
import com.dravilix.topvideo.core.download.service.TaskDownloadService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The client proxy over the download service's binder: which service call each client action
 * makes (TaskDownloadService maps those to the manager), and the refUrl cache it keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskServiceProxyTest {

    /**
     * Used in-process as the bound binder, so its methods run directly on the caller's thread; the
     * getters return fixed values the proxy passes on.
     */
    static class RecordingService extends ITaskDownloadService.Stub {
        final List<String> calls = new ArrayList<String>();
        /**
         * Keeps the callback from queryTasks so a test can answer it later as if the service sent
         * its task list.
         */
        ITaskQueryCallback syncCallback;

        void add(String call) {
            calls.add(call);
        }

        @Override public void queryDownloadingTasks(ITaskQueryCallback c) { add("queryDownloadingTasks"); }
        @Override public void queryCompletedTasks(ITaskQueryCallback c) { add("queryCompletedTasks"); }
        /**
         * Only queryTasks keeps its callback; the other queries are recorded and never answered.
         */
        @Override public void queryTasks(ITaskQueryCallback c) { add("queryTasks"); syncCallback = c; }
        @Override public void queryAutoTasks() { add("queryAutoTasks"); }
        @Override public void registerAutoTaskCallback(IAutoTaskCallback c) { add("registerAutoTaskCallback"); }
        @Override public void deleteTasks(List<String> urls) { add("deleteTasks" + urls); }
        @Override public void createTask(TaskBuilder b) { add("createTask " + b.refUrl); }
        @Override public void changeTaskStatus(String url) { add("changeTaskStatus " + url); }
        @Override public void reDownloadTask(String url) { add("reDownloadTask " + url); }
        @Override public void resumeTasks(List<String> urls) { add("resumeTasks" + urls); }
        @Override public void pauseTasks(List<String> urls) { add("pauseTasks" + urls); }
        @Override public void registerDownloadCallback(ITaskDownloadCallback c) { add("registerDownloadCallback"); }
        @Override public void setAutoStart(boolean auto) { add("setAutoStart " + auto); }
        @Override public boolean isAutoDownloadEnabled() { return false; }
        @Override public void setNetworkCondition(int condition) { add("setNetworkCondition " + condition); }
        @Override public int getNetworkCondition() { return 0; }
        @Override public String getVersion() { return "core-1"; }
        /**
         * Fixed true, which proxy.isNetworkEnabled() is checked against after connecting.
         */
        @Override public boolean isNetworkEnabled() { return true; }
        @Override public void startPlayAutoTask(String url) { add("startPlayAutoTask " + url); }
        @Override public void deleteAutoTask(String url) { add("deleteAutoTask " + url); }
        @Override public void retainAutoTask(String url) { add("retainAutoTask " + url); }
    }

    private TaskServiceProxy connect(RecordingService service) {
        // a proxy left by an earlier test is bound to that test's service
        TaskServiceProxy.release();
        // The component must match the one the proxy binds to, or the shadow has no service to
        // hand over.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), TaskDownloadService.class), service);
        TaskServiceProxy proxy = TaskServiceProxy.getInstance(RuntimeEnvironment.getApplication());
        // Idling runs the connection callback, in which the proxy registers its callbacks and asks
        // for the task list before connect returns.
        shadowOf(Looper.getMainLooper()).idle();
        return proxy;
    }

    @After
    public void tearDown() {
        TaskServiceProxy.release();
    }

    @Test
    public void connectingRegistersCallbacksAndSyncsTheRefUrlCache() throws Exception {
        RecordingService service = new RecordingService();
        TaskServiceProxy proxy = connect(service);

        assertTrue(service.calls.contains("registerDownloadCallback"));
        assertTrue(service.calls.contains("registerAutoTaskCallback"));
        assertTrue(proxy.isNetworkEnabled());
        assertEquals("core-1", proxy.getCoreVersion());

        TaskInfo task = new TaskInfo();
        task.refUrl = "http://v/1";
        // syncCallback is set only if connecting called queryTasks; answering it with one task
        // fills the cache with that task's refUrl once the looper runs.
        service.syncCallback.onTasksUpdated(Arrays.asList(task));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(proxy.containsRefUrl("http://v/1"));
    }

    @Test
    public void taskActionsReachTheirServiceCallsAndKeepTheCache() {
        RecordingService service = new RecordingService();
        TaskServiceProxy proxy = connect(service);
        // Drops the calls made while connecting, so the list below holds only the actions of this
        // test.
        service.calls.clear();

        TaskBuilder builder = new TaskBuilder();
        builder.refUrl = "http://v/2";
        builder.md = "md2";
        proxy.addTask(builder);
        // The refUrl is cached at once by addTask, with no idle and no answer from the service.
        assertTrue(proxy.containsRefUrl("http://v/2"));

        List<String> urls = Arrays.asList("http://v/2");
        proxy.resumeTasks(urls);
        proxy.pauseTasks(urls);
        proxy.changeTaskStatus("http://v/2");
        proxy.reDownloadTask("http://v/2");
        proxy.deleteTasks(new ArrayList<String>(urls));
        // Deleting the task also takes its refUrl out of the cache.
        assertFalse(proxy.containsRefUrl("http://v/2"));

        // resume = resumeTasks, pause = pauseTasks, delete = deleteTasks,
        // toggle = changeTaskStatus, re-download = reDownloadTask.
        assertEquals(Arrays.asList("createTask http://v/2", "resumeTasks[http://v/2]", "pauseTasks[http://v/2]",
                "changeTaskStatus http://v/2", "reDownloadTask http://v/2", "deleteTasks[http://v/2]"), service.calls);
    }

    @Test
    public void autoTaskActionsReachTheAutoTaskCalls() {
        RecordingService service = new RecordingService();
        connect(service);
        service.calls.clear();
        // The controller talks to the same singleton proxy that connect bound to this
        // RecordingService.
        AutoTaskController controller = new AutoTaskController(RuntimeEnvironment.getApplication());

        controller.queryAutoTasks();
        controller.deleteAutoTask("http://a/1");
        controller.retainAutoTask("http://a/2");
        // The user switch maps to the service's setAutoStart.
        controller.setUserEnabled(true);

        assertEquals(Arrays.asList("queryAutoTasks", "deleteAutoTask http://a/1", "retainAutoTask http://a/2", "setAutoStart true"),
                service.calls);
        // Retaining an auto task adds its refUrl to the proxy's cache.
        assertTrue(TaskServiceProxy.getInstance(RuntimeEnvironment.getApplication()).containsRefUrl("http://a/2"));
        controller.release();
    }
}
