package com.dravilix.topvideo.core.user.notice;

import android.os.Looper;

import com.dravilix.base.utils.EncryptUtils;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.user.model.CollectionModel;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * A video counts as collected only once the server accepted it; a fresh first page replaces the
 * local collections.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionManagerTest {
    private static final String KEY = "0123456789abcdef";

    private HttpServer server;
    private final ConcurrentLinkedQueue<String> answers = new ConcurrentLinkedQueue<String>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String answer = answers.poll();
            byte[] bytes = (answer != null ? answer : "{\"ok\":false}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        server.start();
        ApiConfig.init("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        // Test key for the request and answer encryption; the real one is a setting of the run.
        CryptConfig.secretKey1002 = KEY;
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static CollectionModel video(String md) {
        CollectionModel model = new CollectionModel();
        model.md = md;
        model.title = "title " + md;
        model.time = System.currentTimeMillis();
        return model;
    }

    private static void waitFor(List<?> results, int size) {
        long end = System.currentTimeMillis() + 10000;
        while (results.size() < size) {
            if (System.currentTimeMillis() > end) {
                fail("no answer");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void collectionsFollowTheServer() {
        CollectionManager manager = CollectionManager.getInstance(RuntimeEnvironment.getApplication());
        final List<Boolean> results = new ArrayList<Boolean>();
        CollectionManager.CollectionOpListener listener = (mds, success) -> results.add(success);

        answers.add("{\"ok\":true}");
        manager.addCollection(video("m1"), listener);
        waitFor(results, 1);
        assertTrue(results.get(0));
        assertTrue(manager.isCollected("m1"));

        answers.add("{\"ok\":false,\"reason\":\"busy\"}");
        manager.addCollection(video("m2"), listener);
        waitFor(results, 2);
        assertFalse(results.get(1));
        assertFalse(manager.isCollected("m2"));

        final List<Object[]> pages = new ArrayList<Object[]>();
        manager.addLoadListener(new CollectionManager.CollectionLoadListener() {
            @Override
            public void onListLoaded(List<CollectionModel> list, int currentPage, int totalPage) {
                pages.add(new Object[]{list.size(), currentPage, totalPage});
            }

            @Override
            public void onPageLoaded(int code, int currentPage) {
                pages.add(new Object[]{code, currentPage});
            }
        });
        answers.add("{\"ok\":true,\"data\":\"" + EncryptUtils.encrypt(
                "{\"page_count\":2,\"list\":[{\"md\":\"m3\"},{\"md\":\"m4\"}]}", KEY) + "\"}");
        manager.loadPage(0);
        waitFor(pages, 1);
        assertEquals(2, pages.get(0)[0]);
        assertEquals(0, pages.get(0)[1]);
        assertEquals(2, pages.get(0)[2]);
        // The first page replaces what was collected before.
        assertFalse(manager.isCollected("m1"));
        assertTrue(manager.isCollected("m3"));

        answers.add("{\"ok\":true}");
        ArrayList<String> mds = new ArrayList<String>();
        mds.add("m3");
        manager.deleteCollections(mds, listener);
        waitFor(results, 3);
        assertTrue(results.get(2));
        assertFalse(manager.isCollected("m3"));
        assertTrue(manager.isCollected("m4"));

        manager.loadPage(1);
        waitFor(pages, 2);
        assertEquals(CollectionManager.CODE_LOAD_FAILED, pages.get(1)[0]);
    }
}
