/*
 * create returns a new builder whose events use the event id "uni"; the private constructor keeps
 * callers from making a UniStatTracker directly.
 */
package com.dravilix.topvideo.core.stat;

/**
 * {@link StatTracker} events of the pop-up ("uni") layers.
 */
public class UniStatTracker extends StatTracker {

    public static final String EVENT_ID = "uni";

    private UniStatTracker() {
        super(EVENT_ID, null);
    }

    public static StatEventBuilder create() {
        return new StatEventBuilder(EVENT_ID);
    }
}
