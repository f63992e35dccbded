/*
 * Fixes the tag once so call sites pass only the message; offers the debug and info levels only.
 */
package com.dravilix.base.utils.log;

import com.dravilix.base.utils.Log;

/**
 * Writes through {@link Log} under one tag.
 */
public class Logger {

    private final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    public void debug(String msg) {
        Log.d(tag, msg);
    }

    public void info(String msg) {
        Log.i(tag, msg);
    }
}
