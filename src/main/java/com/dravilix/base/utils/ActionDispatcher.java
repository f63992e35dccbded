/*
 * Posts actions to one Handler on the main looper, which is created when the class loads.
 */
package com.dravilix.base.utils;

import android.os.Handler;
import android.os.Looper;

import rx.functions.Action0;

/**
 * Runs actions on the main thread.
 */
public class ActionDispatcher {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static void dispatch(final Action0 action) {
        if (action == null) {
            return;
        }
        // Always posted, even when called on the main thread, so the action runs after the current
        // message rather than right away.
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                action.call();
            }
        });
    }
}
