/*
 * Two-stage statistics event. StatEventBuilder collects fields into an insertion-ordered map,
 * build copies them into a StatTracker, and send turns that into a StatEvent with the current time
 * and passes it to StatEventFactory. Subclasses only supply a different event id through their own
 * builder factory, which calls the protected builder constructor.
 */
package com.dravilix.topvideo.core.stat;

import android.content.Context;

import com.dravilix.stat.SendType;
import com.dravilix.stat.StatEvent;

import java.util.LinkedHashMap;

/**
 * A statistics event made of named fields (page, page id, event, action, target ...), built with
 * {@link StatEventBuilder} and reported through {@link StatEventFactory#triggerStatEvent}. Fields
 * left out (null) are not sent.
 */
public class StatTracker {

    public static final String EVENT_ID = "track";

    private final String eventId;
    /**
     * Insertion ordered, so the fields keep the order in which they were put.
     */
    private final LinkedHashMap<String, Object> params;

    protected StatTracker(String eventId, LinkedHashMap<String, Object> params) {
        this.eventId = eventId;
        this.params = params;
    }

    public static StatEventBuilder create() {
        return new StatEventBuilder(EVENT_ID);
    }

    /**
     * Queues the event; it is sent with the next batch of the statistics library.
     */
    public void send(Context context) {
        // A null context drops the event without any report.
        if (context == null) {
            return;
        }
        StatEvent event = new StatEvent();
        event.setSendType(SendType.When_Quit);
        event.eventId = eventId;
        // Copied so that adding the time leaves this tracker's map unchanged; calling send twice
        // gives two events, each with its own time.
        LinkedHashMap<String, Object> detail = new LinkedHashMap<String, Object>(params);
        StatEvent.putNonNullValueIntoMap(detail, StatEventFactory.TIME, StatEventFactory.getCurrentTime());
        event.setParamList(detail);
        event.setStatEventKey(event.createStatEventKey());
        StatEventFactory.triggerStatEvent(context, event);
    }

    public static class StatEventBuilder {
        private final String eventId;
        private final LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();

        protected StatEventBuilder(String eventId) {
            this.eventId = eventId;
        }

        public StatEventBuilder put(String key, Object value) {
            if (value != null) {
                // Values are stored as text: put("pageid", 12) stores "12". A null value removes
                // an earlier value for the key instead of storing null, and a repeated key keeps
                // its first position but takes the new value.
                params.put(key, String.valueOf(value));
            } else {
                params.remove(key);
            }
            return this;
        }

        /**
         * The shorthands fix the wire names, and some of them differ from the method names:
         * targetId writes tid, contentType writes ctype and elementType writes etype.
         */
        public StatEventBuilder page(Object page) { return put("page", page); }
        public StatEventBuilder pageId(Object pageId) { return put("pageid", pageId); }
        public StatEventBuilder event(Object event) { return put("event", event); }
        public StatEventBuilder action(Object action) { return put("action", action); }
        public StatEventBuilder module(Object module) { return put("module", module); }
        public StatEventBuilder type(Object type) { return put("type", type); }
        public StatEventBuilder target(Object target) { return put("target", target); }
        public StatEventBuilder targetId(Object targetId) { return put("tid", targetId); }
        public StatEventBuilder object(Object object) { return put("object", object); }
        public StatEventBuilder value(Object value) { return put("value", value); }
        public StatEventBuilder area(Object area) { return put("area", area); }
        public StatEventBuilder location(Object location) { return put("location", location); }
        public StatEventBuilder button(Object button) { return put("button", button); }
        public StatEventBuilder audioId(Object audioId) { return put("audio_id", audioId); }
        public StatEventBuilder albumId(Object albumId) { return put("album_id", albumId); }
        public StatEventBuilder md(Object md) { return put("md", md); }
        public StatEventBuilder contentType(Object contentType) { return put("ctype", contentType); }
        public StatEventBuilder elementType(Object etype) { return put("etype", etype); }
        public StatEventBuilder source(Object source) { return put("source", source); }

        public StatTracker build() {
            // The builder's map is copied, so the builder can be changed and built again without
            // changing trackers built earlier.
            return new StatTracker(eventId, new LinkedHashMap<String, Object>(params));
        }
    }
}
