/*
 * Shared kinds, also stored by ordinal in parcels.
 */
package com.dravilix.topvideo.core.social;

/**
 * What is shared. Parcels carry it by ordinal ({@link #valueOf(int)}) or by name, so the order and
 * the names of the constants are fixed.
 */
public enum ShareType {
    VIDEO, WEBPAGE, APP, TOPIC, HOMEPAGE, SERIES, SERIES_SPECIAL, DELAY_TASK;

    /**
     * @return the type of the ordinal, null when there is none
     */
    public static ShareType valueOf(int ordinal) {
        ShareType[] values = values();
        // Out-of-range ordinals, negative ones included, give null rather than an exception: 8 and
        // -1 give null, while 7 gives DELAY_TASK.
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : null;
    }
}
