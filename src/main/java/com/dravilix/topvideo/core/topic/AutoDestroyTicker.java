/*
 * Ticks repeatedly on the creating thread's Handler until a wall-clock end time passes, then
 * reports expiry and stops rescheduling. start schedules the first check at the next whole second
 * of uptime, each later check lands on the next whole minute of uptime, and stop cancels any
 * pending check.
 */
package com.dravilix.topvideo.core.topic;

import android.os.Handler;
import android.os.SystemClock;

import com.dravilix.base.utils.Log;

public class AutoDestroyTicker {
	private static final String TAG = "AutoDestroyTicker";

	private long endTimeMillis;
	private int intervalMillis = 60 * 1000;
	private boolean ticking = false;

	private Handler handler;
	private TickListener listener;

	public interface TickListener {
		public void onTick();

		public void onExpired();
	}

	/**
	 * new Handler() binds to the current thread's Looper, so the ticker must be built on a thread
	 * that has one, such as the main thread.
	 */
	public AutoDestroyTicker(long endTimeMillis) {
		super();
		this.endTimeMillis = endTimeMillis;

		handler = new Handler();
	}

	public void setListener(TickListener listener) {
		this.listener = listener;
	}

	private Runnable tickTask = new Runnable() {

		@Override
		public void run() {
			long now = System.currentTimeMillis();
			if (endTimeMillis <= now) {
				if (handler != null) {
					handler.removeCallbacks(tickTask);
				}
				ticking = false;
				if (listener != null) {
					listener.onExpired();
				}
			} else if (ticking) {
				if (listener != null) {
					listener.onTick();
				}
				long uptime = SystemClock.uptimeMillis();
				// Aligns to the next minute boundary of uptime: at 126000 ms, 126000 % 60000 is
				// 6000, so the next tick is posted for 180000.
				long nextTickTime = uptime + (intervalMillis - (uptime % intervalMillis));
				handler.postAtTime(tickTask, nextTickTime);
			}
		}
	};

	public void start() {
		Log.d(TAG, "startTicker " + System.currentTimeMillis() + "   " + SystemClock.uptimeMillis());
		if (!ticking) {
			long uptime = SystemClock.uptimeMillis();
			long nextTickTime = uptime + (1000 - (uptime % 1000));
			handler.postAtTime(tickTask, nextTickTime);
			ticking = true;
		}
	}

	public void stop() {
		ticking = false;
		handler.removeCallbacks(tickTask);
	}

}
