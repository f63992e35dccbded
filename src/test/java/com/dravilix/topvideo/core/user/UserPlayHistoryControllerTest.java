package com.dravilix.topvideo.core.user;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.dravilix.base.utils.EncryptUtils;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.data.LoadInfo;
import com.dravilix.topvideo.core.user.model.PlayHistoryModel;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays and deletions made offline stay in the local table as pending and are sent once the
 * network is back; what the server confirmed is not sent again.
 */
@RunWith(RobolectricTestRunner.class)
public class UserPlayHistoryControllerTest {
    private static final String KEY = "0123456789abcdef";

    private HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<String>();
    private final List<Object[]> results = new CopyOnWriteArrayList<Object[]>();
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                body.write(buf, 0, n);
            }
            requests.add(path.substring(path.lastIndexOf('/') + 1) + " " + EncryptUtils.decrypt(body.toString("UTF-8"), KEY));
            String answer = path.endsWith("history/get")
                    ? "{\"ok\":true,\"data\":\"" + EncryptUtils.encrypt("{\"page_count\":1,\"list\":[{\"md\":\"m1\","
                    + "\"title\":\"one\",\"url\":\"http://v/1\",\"view_time\":100}]}", KEY) + "\"}"
                    : "{\"ok\":true}";
            byte[] bytes = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        server.start();
        ApiConfig.init("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        CryptConfig.secretKey1002 = KEY;
        context = RuntimeEnvironment.getApplication();
        UserPlayHistoryController.release();
    }

    @After
    public void tearDown() {
        UserPlayHistoryController.release();
        server.stop(0);
    }

    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private static PlayHistoryModel play(String md, int time) {
        PlayHistoryModel model = new PlayHistoryModel();
        model.md = md;
        model.name = "video " + md;
        model.url = "http://v/" + md;
        model.playtime = time;
        return model;
    }

    private void waitFor(int count) {
        long end = System.currentTimeMillis() + 10000;
        while (results.size() < count) {
            if (System.currentTimeMillis() > end) {
                fail("no result");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }

    @SuppressWarnings("unchecked")
    private List<String> mds(int index) {
        List<String> mds = new ArrayList<String>();
        List<PlayHistoryModel> items = (List<PlayHistoryModel>) results.get(index)[0];
        if (items != null) {
            for (PlayHistoryModel item : items) {
                mds.add(item.md);
            }
        }
        return mds;
    }

    private List<String> requestNames() {
        List<String> names = new ArrayList<String>();
        for (String r : requests) {
            names.add(r.substring(0, r.indexOf(' ')));
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void offlineChangesAreSyncedOnce() throws Exception {
        setOnline(false);
        UserPlayHistoryController controller = UserPlayHistoryController.getInstance(context);
        controller.setListener((items, info) -> results.add(new Object[]{items, info}));

        controller.addHistory(play("m1", 100));
        controller.addHistory(play("m2", 200));
        controller.refreshData();
        waitFor(1);
        assertEquals(3, ((LoadInfo) results.get(0)[1]).resultCode);
        assertEquals(2, mds(0).size());

        controller.deleteHistory(Collections.singletonList("m2"));
        waitFor(2);
        assertEquals(Collections.singletonList("m1"), mds(1));
        assertTrue(requests.isEmpty());

        setOnline(true);
        controller.checkSync();
        // The confirmed delete reloads the list from the server.
        waitFor(3);
        assertEquals(1, ((LoadInfo) results.get(2)[1]).resultCode);
        assertEquals(Collections.singletonList("m1"), mds(2));
        List<String> names = requestNames();
        assertEquals(3, names.size());
        assertEquals("batch_add", names.get(0));
        assertEquals("delete", names.get(1));
        assertEquals("get", names.get(2));
        for (String r : requests) {
            if (r.startsWith("batch_add")) {
                assertTrue(r, r.contains("m1"));
                assertFalse(r, r.contains("m2"));
            }
        }

        // Nothing is pending any more.
        controller.checkSync();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, requests.size());
    }
}
