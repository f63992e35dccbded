package com.dravilix.base.utils;

import android.os.Handler;
import android.os.Looper;

import rx.Subscription;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

/**
 * Small RxJava helpers.
 */
public class RxUtils {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Runs the action on the main thread after the delay; unsubscribing first cancels it.
     */
    public static Subscription runDelayed(final Action0 action, long delayMillis) {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                action.call();
            }
        };
        MAIN_HANDLER.postDelayed(runnable, delayMillis);
        return Subscriptions.create(new Action0() {
            @Override
            public void call() {
                MAIN_HANDLER.removeCallbacks(runnable);
            }
        });
    }
}
