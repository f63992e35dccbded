package com.dravilix.recorder.util;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * Schedule a countdown until a time in the future, with
 * regular notifications on intervals along the way.
 */
public abstract class CountdownTimer {

    private static final int MSG_TICK = 1;

    private final long millisInFuture;
    private final long interval;
    private long finishTime;
    private long startTime;

    /**
     * Bound to the constructing thread's looper, so all callbacks run on that thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            synchronized (CountdownTimer.this) {
                long millisLeft = finishTime - SystemClock.elapsedRealtime();
                // Measured from start(), so the first tick reports about 0.
                long millisPassed = SystemClock.elapsedRealtime() - startTime;

                if (millisLeft <= 0) {
                    onFinish();
                } else if (millisLeft < interval) {
                    // No tick for the last partial interval. E.g. 2500 ms with interval 1000 ticks
                    // at 0 and 1000, waits 500 at 2000, then finishes at 2500.
                    sendMessageDelayed(obtainMessage(MSG_TICK), millisLeft);
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisPassed);
                    
                    // take into account user's onTick taking time to execute
                    long delay = lastTickStart + interval - SystemClock.elapsedRealtime();
                    
                    // special case: user's onTick took more than interval to complete, skip to the next interval
                    while (delay < 0) {
                        // Drops missed intervals so ticks stay on lastTickStart plus whole
                        // intervals instead of piling up.
                        delay += interval;
                    }
                    
                    sendMessageDelayed(obtainMessage(MSG_TICK), delay);
                }
            }
        }
    };

    /**
     * @param millisInFuture
     *          The number of millis in the future from the call
     *          to {@link #start()} until the countdown is done
     *          and {@link #onFinish()} is called.
     * @param interval
     *          The interval along the way to receive
     *          {@link #onTick(long)} callbacks.
     */
    public CountdownTimer(long millisInFuture, long interval) {
        this.millisInFuture = millisInFuture;
        this.interval = interval;
    }

    /**
     * Cancel the countdown.
     */
    public final void cancel() {
        // Stops the chain without calling onFinish. start() can run again and takes fresh start
        // and finish times.
        handler.removeMessages(MSG_TICK);
    }

    /**
     * Start the countdown.
     */
    public synchronized final CountdownTimer start() {
        // A non-positive duration finishes synchronously, with no tick and no message.
        if (millisInFuture <= 0) {
            onFinish();
        } else {
            startTime = SystemClock.elapsedRealtime();
            finishTime = startTime + millisInFuture;
            handler.sendMessage(handler.obtainMessage(MSG_TICK));
        }
        return this;
    }


    /**
     * Callback fired on regular interval.
     * @param millisPassed The time passed since the countdown started.
     */
    public abstract void onTick(long millisPassed);

    /**
     * Callback fired when the time is up.
     */
    public abstract void onFinish();
}
