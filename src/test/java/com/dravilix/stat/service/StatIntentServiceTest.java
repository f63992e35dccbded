/*
 * Calls StatIntentService.onHandleIntent directly with two intents. It then reads back, in order
 * and through the application's shadow, the service intents started for StatService. The first
 * intent carries config and one event, and must produce an app-event intent with the built record
 * followed by an app-end intent. The second asks for sending by type and must produce a single
 * report intent.
 */
package com.dravilix.stat.service;

import android.app.Application;
import android.content.Intent;

import com.dravilix.stat.SendType;
import com.dravilix.stat.StatEvent;
import com.dravilix.stat.StatManager;
import com.dravilix.stat.StatRecord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older stat service takes its config and the carried events from the intent and hands them,
 * with the requested action, to StatService through StatManager's record storage.
 */
@RunWith(RobolectricTestRunner.class)
public class StatIntentServiceTest {

    @After
    public void tearDown() {
        // StatManager is a singleton holding this test's application, so it is reset after the
        // test.
        StatManager.destroyInstance();
    }

    @Test
    public void carriedEventsAndTheActionReachStatService() {
        Application app = RuntimeEnvironment.getApplication();
        // Drops service starts from earlier setup, so getNextStartedService returns only what this
        // test causes.
        shadowOf(app).clearStartedServices();
        StatIntentService service = Robolectric.buildService(StatIntentService.class).create().get();

        // Events are keyed by id and travel in the intent as a serializable map.
        HashMap<String, StatEvent> events = new HashMap<String, StatEvent>();
        StatEvent event = StatEvent.createEvent("play", "md", "m1");
        event.setSendType(SendType.Immediately);
        events.put("play", event);
        Intent intent = new Intent(StatIntentService.ACTION_SEND_ALL_STAT);
        intent.putExtra(StatIntentService.KEY_CHANNEL_ID, "ch1");
        intent.putExtra(StatIntentService.KEY_UID, "device-1");
        intent.putExtra(StatIntentService.KEY_VERSION, "2.0");
        intent.putExtra(StatIntentService.KEY_ENCRYPT_KEY, "key-1");
        intent.putExtra(StatIntentService.KEY_STATEVENTS, events);
        service.onHandleIntent(intent);

        Intent save = shadowOf(app).getNextStartedService();
        assertEquals(StatService.ACTION_APP_EVENT, save.getAction());
        assertEquals("key-1", save.getStringExtra(StatService.KEY_AES_KEY));
        StatRecord record = save.getParcelableExtra(StatService.EXTRA_STAT_RECORD);
        assertEquals("play", record.getEventId());
        // Although the event was set to send immediately, the record handed on is expected to be
        // When_Quit.
        assertEquals(SendType.When_Quit, record.getSendType());
        // The channel id, version and uid reappear as the record's channel type, version and user
        // id.
        assertEquals("ch1", record.getChannelType());
        assertEquals("2.0", record.getVersion());
        assertEquals("device-1", record.getUserId());
        assertEquals(StatService.ACTION_APP_END, shadowOf(app).getNextStartedService().getAction());

        Intent byType = new Intent(StatIntentService.ACTION_SEND_STAT_BY_TYPE);
        byType.putExtra(StatIntentService.KEY_SEND_TYPE, SendType.When_Start);
        service.onHandleIntent(byType);
        Intent report = shadowOf(app).getNextStartedService();
        assertEquals(StatService.ACTION_REPORT_STAT_DATA, report.getAction());
        // The send type travels as its int value. The -1 default would show if the extra were
        // missing.
        assertEquals(SendType.When_Start.getValue(), report.getIntExtra(StatService.KEY_SEND_TYPE, -1));
        // There is no third start, so each intent led to exactly the starts checked above.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
