package com.dravilix.topvideo.ui.audio.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dravilix.base.utils.EncryptUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.init.InitManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An album link opens the album page: its detail and the first page of its audios come from the
 * server, and the sort button asks for the list again in the other order.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumDetailActivityTest {
    private static final String KEY = "0123456789abcdef";

    private HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<String>();

    private static String envelope(String json) {
        return "{\"ok\":true,\"reason\":\"\",\"data\":\"" + EncryptUtils.encrypt(json, KEY) + "\"}";
    }

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            String path = exchange.getRequestURI().getPath();
            requests.add(path + " " + EncryptUtils.decrypt(body.toString("UTF-8"), KEY));
            String answer = path.endsWith("/detail")
                    ? envelope("{\"md\":\"alb1\",\"album_title\":\"Morning talks\",\"img\":\"\",\"playtimes\":12,"
                    + "\"pt\":1500000000,\"desc\":\"\",\"current_audio_id\":\"a2\",\"current_audio_title\":\"Second\","
                    + "\"current_audio_source\":\"http://127.0.0.1/a2.mp3\",\"ly\":\"Radio\"}")
                    : envelope("[{\"audio_id\":\"a1\",\"title\":\"First\",\"duration\":61},"
                    + "{\"audio_id\":\"a2\",\"title\":\"Second\",\"duration\":75}]");
            byte[] bytes = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        server.start();
        ApiConfig.init("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        CryptConfig.secretKey1002 = KEY;
        InitManager.initBeforeFirstActivityCreate();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void albumLinkShowsDetailAndAudioList() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("yftv://audio?album_md=alb1"));
        final AlbumDetailActivity activity = Robolectric.buildActivity(AlbumDetailActivity.class, intent).setup().get();
        final Toolbar toolbar = (Toolbar) activity.findViewById(R.id.yfToolBar);
        final ListView list = (ListView) activity.findViewById(R.id.yfListView);
        await(() -> "Morning talks".equals(toolbar.getTitle()) && list.getAdapter().getCount() > 2);

        assertEquals("Morning talks", toolbar.getTitle());
        assertEquals("Radio", ((TextView) activity.findViewById(R.id.yfAlbumLyView)).getText().toString());
        assertEquals(2, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
        assertTrue(requests.toString(), requests.toString().contains("\"album_md\":\"alb1\""));
        assertTrue(requests.toString(), requests.toString().contains("\"order\":\"desc\""));

        activity.findViewById(R.id.yfSortBtn).performClick();
        await(() -> requests.toString().contains("\"order\":\"asc\"")
                && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 2);
        assertTrue(requests.toString(), requests.toString().contains("\"order\":\"asc\""));
        assertEquals(2, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
    }
}
