package com.dravilix.topvideo.core.push;

import android.content.Context;
import android.os.Looper;

import com.dravilix.base.utils.EncryptUtils;
import com.dravilix.base.utils.json.JacksonUtils;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.push.tag.PushTagParam;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The push registration is uploaded when it differs from the last one the server accepted: a
 * rejected upload is tried again, an accepted one is not repeated.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTagUploadTest {
    private static final String KEY = "0123456789abcdef";

    private HttpServer server;
    private volatile String answer;
    private final List<String> uploads = new CopyOnWriteArrayList<String>();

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
            uploads.add(exchange.getRequestURI().getPath() + " " + new String(body.toByteArray(), "UTF-8"));
            byte[] bytes = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        server.start();
        ApiConfig.init("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        CryptConfig.secretKey1002 = KEY;
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void checkAndWait(Context context, int expectedUploads) throws Exception {
        PushInstance.checkUploadPushTags(context);
        long end = System.currentTimeMillis() + 10000;
        while (uploads.size() < expectedUploads) {
            if (System.currentTimeMillis() > end) {
                fail("no upload");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // let the answer reach the listener, which releases the upload flag
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @Test
    public void registrationIsUploadedUntilTheServerAcceptsIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PushInstance.init(context);

        answer = "{\"ok\":false,\"reason\":\"busy\"}";
        checkAndWait(context, 1);
        String first = uploads.get(0);
        assertEquals("/push/tag", first.substring(0, first.indexOf(' ')));
        PushTagParam sent = JacksonUtils.shareJacksonUtils().parseJson2Obj(
                EncryptUtils.decrypt(first.substring(first.indexOf(' ') + 1), KEY), PushTagParam.class);
        assertNotNull(sent.reg_id);

        answer = "{\"ok\":true,\"reason\":\"\"}";
        checkAndWait(context, 2);
        checkAndWait(context, 2);
        assertEquals(2, uploads.size());
    }
}
