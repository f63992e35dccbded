package com.dravilix.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.dravilix.stat.service.StatService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Events go from StatManager as intents to StatService, which queues them in its database and
 * posts them to a loopback stat server by send type.
 */
@RunWith(RobolectricTestRunner.class)
public class StatManagerTest {

    private HttpServer server;
    private final List<String> posted = new CopyOnWriteArrayList<String>();

    @After
    public void tearDown() {
        StatManager.destroyInstance();
        server.stop(0);
    }

    /** Hands every intent StatManager started on to the service. */
    private void deliverIntents(ServiceController<StatService> service) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            service.withIntent(intent).startCommand(0, 1);
        }
        // the service works on its own looper; wait until it has handled every intent
        shadowOf((android.os.Looper) org.robolectric.util.ReflectionHelpers.getField(service.get(), "mServiceLooper")).idle();
    }

    @Test
    public void immediateEventsGoOutAtOnceAndQuitEventsWaitForTheAppEnd() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/stat", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    body.write(buf, 0, n);
                }
                posted.add(body.toString("UTF-8"));
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        server.start();

        // the test hands the intents to its own service (none from the host); whatever the app start
        // queued before the stat server was set goes nowhere, and the processor (one a process) is made anew
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StatService.class), null);
        ReflectionHelpers.setStaticField(StatService.class, "statProcessor", null);
        while (shadowOf(app).getNextStartedService() != null) {
        }
        StatManager manager = StatManager.getInstance(RuntimeEnvironment.getApplication());
        manager.getRecordStorage().setStatUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/stat");
        ServiceController<StatService> service = Robolectric.buildService(StatService.class).create();

        StatEvent now = StatEvent.createEvent("evt_now", "k", 1);
        now.setSendType(SendType.Immediately);
        now.setSendNetworkType(NetworkSendRule.SEND_ALL);
        StatEvent later = StatEvent.createEvent("evt_later", "k", 2);
        later.setSendType(SendType.When_Quit);
        later.setSendNetworkType(NetworkSendRule.SEND_ALL);
        manager.reportEvent(now);
        manager.reportEvent(later);
        deliverIntents(service);

        assertEquals(1, posted.size());
        assertTrue(posted.get(0), posted.get(0).contains("evt_now"));
        assertTrue(posted.get(0), !posted.get(0).contains("evt_later"));

        manager.onAppEnd();
        deliverIntents(service);
        assertEquals(2, posted.size());
        assertTrue(posted.get(1), posted.get(1).contains("evt_later"));

        // sent records are gone from the queue: another app end posts nothing new
        manager.onAppEnd();
        deliverIntents(service);
        assertEquals(2, posted.size());
    }
}
