package com.dravilix.recorder.util;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * Periodic timer with a first time tick & last pause flag.
 */
public abstract class PeriodicTimer {

    private static final int MSG_TICK = 1;

    private final long millisInFuture;
    private final long interval;
    private long elapsed;
    private long startTime;
    private long lastTickTime;
    private boolean paused = false;

    /**
     * Created without a Looper argument, so ticks and callbacks run on the thread that constructs
     * the timer.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            synchronized (PeriodicTimer.this) {
                final long tickTime = SystemClock.elapsedRealtime();
                // The gap since the previous message is always consumed here, so a gap seen while
                // paused is never added to elapsed.
                long currentElapsed = tickTime - lastTickTime;
                lastTickTime = tickTime;
                
                // When paused, no next message is posted, so the tick chain stops here until
                // resume().
                if (!paused) {
                    elapsed += currentElapsed;
                    //计算下一次tick时间(还剩多少未运行的间隔)
                    long remainingInterval = millisInFuture - elapsed;
                    
                    if (elapsed >= millisInFuture) {
                        onFinish();
                    } else if (remainingInterval < interval) {
                    	// The last partial interval gets no onTick and the next message reaches
                    	// onFinish. E.g. limit 10000, interval 1000, elapsed 9500: wait 500, then
                    	// finish.
                    	sendMessageDelayed(obtainMessage(MSG_TICK), remainingInterval);
                    } else {
                        long lastTickStart = SystemClock.elapsedRealtime();
                        onTick(elapsed);
                        
                        // take into account user's onTick taking time to execute
                        long delay = lastTickStart + interval - SystemClock.elapsedRealtime();
                        
                        // special case: user's onTick took more than interval to complete, skip to the next interval
                        while (delay < 0) {
                            // Skips whole missed intervals: with interval 1000 and an onTick
                            // taking 2300 ms, delay goes -1300, -300, then 700.
                            delay += interval;
                        }
                        
                        sendMessageDelayed(obtainMessage(MSG_TICK), delay);
                    }
                }
            }
        }
    };

    /**
     * @param millisInFuture    The number of millis of running time
     *                          until the timer is done
     *                          and {@link #onFinish()} is called.
     * @param interval          The interval along the way to receive
     *                          {@link #onTick(long)} callbacks.
     */
    public PeriodicTimer(long millisInFuture, long interval) {
        this.millisInFuture = millisInFuture;
        this.interval = interval;
        // Nothing resets elapsed, so it carries across pause, cancel and resume.
        this.elapsed = 0;
    }

    /**
     * Cancel the countdown.
     */
    public final void cancel() {
        // Drops the pending tick only. The paused flag and elapsed are untouched, and a later
        // resume() continues from the stored elapsed.
        handler.removeMessages(MSG_TICK);
    }

    /**
     * Pause the timer so it will not continue to tick.
     */
    public final synchronized void pause() {
        if (handler.hasMessages(MSG_TICK)) {
            final long now = SystemClock.elapsedRealtime();
            elapsed += now - lastTickTime;
            lastTickTime = now;
            handler.removeMessages(MSG_TICK);
        }
        paused = true;
    }

    /**
     * Resume the timer so it continues to tick.
     */
    public final synchronized void resume() {
        // resume() also starts the timer. A non-positive limit calls onFinish at once, on the
        // calling thread, with no tick.
        paused = false;
        if (millisInFuture <= 0) {
            onFinish();
        } else {
            startTime = SystemClock.elapsedRealtime();
            // Resetting the tick base keeps the paused span out of elapsed. The message sent next
            // runs at once, so the first tick reports about 0.
            lastTickTime = startTime;
            //立即计算第一次tick
            handler.sendMessage(handler.obtainMessage(MSG_TICK));
        }
    }

    /**
     * Callback fired on regular interval.
     * @param elapsed The running time accumulated so far.
     */
    public abstract void onTick(long elapsed);

    /**
     * Callback fired when the time is up.
     */
    public abstract void onFinish();
}
