/*
 * getInstance returns a new builder on every call, not a shared instance; its events carry the
 * event id "album", and the private constructor stops direct creation.
 */
package com.dravilix.topvideo.core.stat;

/**
 * {@link StatTracker} events of the audio album pages.
 */
public class AlbumStatTracker extends StatTracker {

    public static final String EVENT_ID = "album";

    private AlbumStatTracker() {
        super(EVENT_ID, null);
    }

    public static StatEventBuilder getInstance() {
        return new StatEventBuilder(EVENT_ID);
    }
}
