/*
 * Keeps one lazily created manager per pool type and lets each pool grow and shrink with load.
 * Tasks enter through PoolSubmitter, which requires the main-thread handler from initHandler,
 * cancels any pending shrink, restores the core size and wraps the task in a PoolTask. When a
 * PoolTask finishes and few tasks remain, it posts message 0 with a three-second delay.
 * MessageHandler then lowers the core size to idleCount, but only if no thread is active.
 */
package com.dravilix.base.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dravilix.base.utils.executor.NamedRunnable;
import com.dravilix.base.utils.executor.TaskExecutor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

/**
 * <code>ThreadPoolManager.java</code> 统一管理线程
 * 
 */
public class ThreadPoolManager {

	/**
	 * 网络池
	 */
	public static final int TYPE_NETWORK = 0;
	/**
	 * 队列池
	 */
	public static final int TYPE_QUEUE = 1;
	/**
	 * 通用池
	 */
	public static final int TYPE_COMMON = 2;

	private static final String TAG = "ThreadPoolManager";
	private ThreadFactory threadFactory;
	/**
	 * Capacity is Integer.MAX_VALUE, so ThreadPoolExecutor queues work once corePoolSize threads
	 * exist rather than adding threads toward MAX_POOL_THREADS.
	 */
	private LinkedBlockingQueue<Runnable> workQueue;
	private ThreadPoolExecutor executor;
	private final ReentrantLock queueLock = new ReentrantLock();
	private Handler handler;
	private int poolType;

	private static final int DEFAULT_INITIAL_SIZE = 0;

	private static final int DEFAULT_CORE_SIZE = 3;
	private static final int DEFAULT_IDLE_LIMIT = 1;
	private static final int DEFAULT_SIZE_LIMIT = 3;
	private static final int DEFAULT_COMMON_SIZE = 3;

	private static final int QUEUE_POOL_SIZE = 5;
	private static final int QUEUE_KEEP_ALIVE_SECONDS = 10;

	private static final int DEFAULT_IDLE_COUNT = 0;

	private static final int NETWORK_POOL_SIZE = 9;
	private static final int NETWORK_KEEP_ALIVE_SECONDS = 8;

	private static final int MAX_POOL_THREADS = 128;
	private static final int MAX_QUEUE_CAPACITY = Integer.MAX_VALUE;

	private static final int DEFAULT_FLAG = 0;

	public final PoolSubmitter submitter = new PoolSubmitter();

	private int corePoolSize;
	private long keepAliveMillis;
	private String threadNamePrefix;
	private int idleCount;
	long lastFinishTime;

	private ThreadPoolManager(int type) {
		this.poolType = type;
		// Each thread is named threadNamePrefix plus a counter starting at 1. The prefix is read
		// when each thread is created, so setThreadNamePrefix affects only later threads.
		threadFactory = new ThreadFactory() {
			private final AtomicInteger threadCounter = new AtomicInteger(1);

			@Override
			public Thread newThread(Runnable r) {
				return new Thread(r, threadNamePrefix
						+ threadCounter.getAndIncrement());
			}
		};
		workQueue = new LinkedBlockingQueue<Runnable>(MAX_QUEUE_CAPACITY);

		configure(type);
	}

	/**
	 * Fills in defaults only while corePoolSize is still 0, so values set through the setters
	 * survive a later call. For example, the network type gets 9 core threads, 8000 ms keep-alive
	 * and idleCount 0. An unknown type returns before any executor is built; otherwise a new
	 * ThreadPoolExecutor on the shared workQueue replaces the field.
	 */
	public void configure(int type) {
		int corePoolSize = this.corePoolSize;
		int idleCount = this.idleCount;
		long keepAliveMillis = this.keepAliveMillis;
		String threadNamePrefix = this.threadNamePrefix;

		long keepAlive;
		String prefix;
		if (corePoolSize == 0) {
			switch (type) {
			case TYPE_NETWORK:
				corePoolSize = NETWORK_POOL_SIZE;
				keepAlive = NETWORK_KEEP_ALIVE_SECONDS;
				idleCount = DEFAULT_IDLE_COUNT;
				prefix = "QvodPool_N #";
				break;
			case TYPE_QUEUE:
				corePoolSize = QUEUE_POOL_SIZE;
				keepAlive = QUEUE_KEEP_ALIVE_SECONDS;
				idleCount = 3;
				prefix = "QvodPool_Q #";
				break;
			case TYPE_COMMON:
				corePoolSize = DEFAULT_COMMON_SIZE;
				keepAlive = 3;
				idleCount = DEFAULT_IDLE_COUNT;
				prefix = "QvodPool_C #";
				break;
			default:
				return;
			}

			this.threadNamePrefix = prefix;
			this.corePoolSize = corePoolSize;
			this.idleCount = idleCount;
			this.keepAliveMillis = keepAlive * 1000;
		}

		executor = new ThreadPoolExecutor(this.corePoolSize,
				MAX_POOL_THREADS, 1, TimeUnit.SECONDS, workQueue,
				threadFactory);
	}

	/**
	 * Runs on the main looper, so the delayed shrink messages are handled on the main thread.
	 */
	public void initHandler(Context context) {
		if (handler == null) {
			handler = new MessageHandler(context.getMainLooper());
		}
	}

	/**
	 * 初始化共同线程池
	 * 
	 * @param context
	 *            context
	 */
	public static void initAll(Context context) {
		ThreadPoolManager.getInstance(ThreadPoolManager.TYPE_NETWORK)
				.initHandler(context);
		ThreadPoolManager.getInstance(ThreadPoolManager.TYPE_QUEUE).initHandler(
				context);
		ThreadPoolManager.getInstance(ThreadPoolManager.TYPE_COMMON)
				.initHandler(context);

	}

	/**
	 * Exceptions from submission are printed and swallowed here, including the RuntimeException
	 * for a missing handler, so such a task is lost silently.
	 */
	public void execute(Runnable task) {
		try {
			submitter.execute(task);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void cancelAll() {
		executor.getQueue().clear();
	}

	public TaskExecutor getExecutor() {
		return submitter;
	}

	private static HashMap<Integer, ThreadPoolManager> INSTANCES;

	/**
	 * Synchronized so that concurrent first calls for one type still share a single instance.
	 */
	public static synchronized ThreadPoolManager getInstance(int type) {
		if (INSTANCES == null) {
			INSTANCES = new HashMap<Integer, ThreadPoolManager>();
		}

		ThreadPoolManager t = INSTANCES.get(type);
		if (t == null) {
			t = new ThreadPoolManager(type);
			INSTANCES.put(type, t);
		}

		return t;
	}

	/**
	 * Changes the core size only when it differs from the current pool size and no thread is
	 * running a task.
	 */
	private void resizePool(int poolSize) {
		if (getPoolSize() != poolSize && getActiveCount() == DEFAULT_FLAG) {
			if (executor != null) {
				executor.setCorePoolSize(poolSize);
			}
		}
	}

	class MessageHandler extends Handler {

		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			// Delayed shrink posted by PoolTask: lowers the core size to idleCount, which is 0 for
			// the network pool and 3 for the queue pool.
			case 0:
				resizePool(idleCount);
				break;
			}
		}
	}

	class PoolTask extends NamedRunnable {

		Runnable task;

		PoolTask(Runnable r) {
			task = r;
		}

		@Override
		public void run() {
			// A starting task cancels any pending shrink, so the pool is not reduced while it is
			// in use.
			handler.removeMessages(0);
			try {
				if (task != null) {
					task.run();
				}
			} finally {
				lastFinishTime = System.currentTimeMillis();
				handler.removeMessages(0);
				// 任务剩余少于线程池时，则启动定时器，定时收缩线程池

				long taskRemain = getTaskCount() - getCompletedTaskCount();
				// This task still counts as remaining, since the executor adds it to the completed
				// count only after run returns. For example, 12 submitted and 4 completed gives 8,
				// which schedules a shrink when corePoolSize is 9.
				if (taskRemain <= corePoolSize) {
					handler.sendEmptyMessageDelayed(0, 3 * 1000);
				}
			}
		}

		@Override
		public String getTaskName() {
			String tag;
			if (task instanceof NamedRunnable) {
				tag = ((NamedRunnable) task).getTaskName();
			} else {
				tag = task.toString();
			}
			return tag;
		}
	}

	private class PoolSubmitter implements TaskExecutor {

		@Override
		public synchronized void execute(Runnable task) {
			if (handler == null) {
				throw new RuntimeException("ThreadPoolManager未初始化 "
						+ poolType);
			}
			// 有新任务进来，将定时收缩线程池的schedule移除
			handler.removeMessages(0);

			// 保证线程额定数，避免先跑的Task后缩小线程池导致接下来的任务都进队列等待
			PoolTask poolTask = new PoolTask(task);

			// Restores the core size before submitting, so tasks arriving after a shrink get
			// threads instead of waiting in the queue; this happens only while no thread is
			// active.
			resizePool(corePoolSize);

			executor.execute(poolTask);
		}
	}

	public int getActiveCount() {
		return executor.getActiveCount();
	}

	public long getTaskCount() {
		return executor.getTaskCount();
	}

	public int getPoolSize() {
		return executor.getPoolSize();
	}

	public int getQueueSize() {
		return executor.getQueue().size();
	}

	public long getCompletedTaskCount() {
		return executor.getCompletedTaskCount();
	}

	/**
	 * 通过任务名称匹配，删除线程池中等待队列的任务
	 * 
	 * @param name
	 *            任务名称
	 * @return true删除成功 false 删除失败
	 */
	public boolean removeTasks(String name) {
		if (name == null) {
			return false;
		}

		boolean ret = false;

		queueLock.lock();
		try {
			BlockingQueue<Runnable> queue = executor.getQueue();
			// Matches are collected first and removed in a second pass, so the queue is not
			// modified during iteration. The result is true when any waiting task matched.
			BlockingQueue<Runnable> temp = new LinkedBlockingQueue<Runnable>();
			for (Runnable task : queue) {
				String n;
				if (task instanceof NamedRunnable) {
					n = ((NamedRunnable) task).getTaskName();
				} else {
					n = task.toString();
				}
				if (n != null && name.equals(n)) {
					temp.add(task);
				}
			}

			for (Runnable task : temp) {
				queue.remove(task);
			}

			ret = temp.size() > 0;
		} finally {
			queueLock.unlock();
		}
		return ret;
	}

	public synchronized void reset() {
		cancelAll();
		if (handler != null) {
			handler.removeMessages(0);
		}
	}

	/**
	 * Setting the core size to 0 lets idle threads end; the manager keeps its executor.
	 */
	public void release() {
		if (executor != null) {
			executor.setCorePoolSize(0);
		}
		reset();
	}

	public static synchronized void releaseAll() {
		if (INSTANCES != null) {
			// INSTANCES is cleared before the managers are released, so a later getInstance builds
			// fresh managers instead of returning released ones.
			HashMap<Integer, ThreadPoolManager> tmp = INSTANCES;

			INSTANCES = null;

			if (tmp != null) {
				Iterator<java.util.Map.Entry<Integer, ThreadPoolManager>> i = tmp
						.entrySet().iterator();
				while (i.hasNext()) {
					java.util.Map.Entry<Integer, ThreadPoolManager> e = i.next();
					e.getValue().release();
				}
			}
		}
	}

	public int getCorePoolSize() {
		return corePoolSize;
	}

	/**
	 * Only updates the field; the executor picks it up through resizePool on the next submission.
	 */
	public void setCorePoolSize(int corePoolSize) {
		this.corePoolSize = corePoolSize;
	}

	public int getIdleCount() {
		return idleCount;
	}

	public void setIdleCount(int idleCount) {
		this.idleCount = idleCount;
	}

	public long getKeepAlive() {
		return keepAliveMillis;
	}

	public void setKeepAlive(long keepAliveMillis) {
		this.keepAliveMillis = keepAliveMillis;
	}

	public String getThreadNamePrefix() {
		return threadNamePrefix;
	}

	public void setThreadNamePrefix(String threadNamePrefix) {
		this.threadNamePrefix = threadNamePrefix;
	}

}
