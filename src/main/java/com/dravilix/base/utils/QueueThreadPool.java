/*
 * Wrapper for the queue pool, the TYPE_QUEUE manager with five core threads. Its methods keep no
 * state of their own and pass straight through to that shared instance. As with the other pools,
 * init must be called before execute, or the submission is rejected.
 */
package com.dravilix.base.utils;

import android.content.Context;

import com.dravilix.base.utils.executor.TaskExecutor;

/**
 * <code>QueueThreadPool.java</code> 队列线程池
 */
public class QueueThreadPool {

	public static void init(Context context) {
		ThreadPoolManager.getInstance(ThreadPoolManager.TYPE_QUEUE).initHandler(
				context);
	}

	/**
	 * 添加多线程任务
	 * 
	 * @param task
	 *            Runnable
	 */
	public static void execute(Runnable task) {
		ThreadPoolManager.getInstance(ThreadPoolManager.TYPE_QUEUE).execute(task);
	}

	/**
	 * 取消所有的任务
	 */
	public static void cancelAll() {
		// Clears only the waiting queue; tasks that are already running keep going.
		ThreadPoolManager.getInstance(ThreadPoolManager.TYPE_QUEUE).cancelAll();
	}

	/**
	 * 获取任务执行器
	 * 
	 * @return TaskExecutor
	 */
	public static TaskExecutor getExecutor() {
		// Returns the manager's submitter. When init has not run, its execute throws a
		// RuntimeException directly to the caller, whereas execute here catches that exception.
		return ThreadPoolManager.getInstance(ThreadPoolManager.TYPE_QUEUE)
				.getExecutor();
	}

	/**
	 * 获取当前活动线程数
	 * 
	 * @return int
	 */
	public static int getActiveCount() {
		return ThreadPoolManager.getInstance(ThreadPoolManager.TYPE_QUEUE)
				.getActiveCount();
	}

	/**
	 * 获取累计任务数
	 * 
	 * @return long
	 */
	public static long getTaskCount() {
		return ThreadPoolManager.getInstance(ThreadPoolManager.TYPE_QUEUE)
				.getTaskCount();
	}

	/**
	 * 获取当前线程数
	 * 
	 * @return int
	 */
	public static int getPoolSize() {
		return ThreadPoolManager.getInstance(ThreadPoolManager.TYPE_QUEUE)
				.getPoolSize();
	}

	/**
	 * 获取已完成的任务数
	 * 
	 * @return long
	 */
	public static long getCompletedTaskCount() {
		return ThreadPoolManager.getInstance(ThreadPoolManager.TYPE_QUEUE)
				.getCompletedTaskCount();
	}

	/**
	 * 删除名称相匹配的等待中的任务
	 * 
	 * @param name
	 *            String
	 * @return boolean
	 */
	public static boolean removeTasks(String name) {
		return ThreadPoolManager.getInstance(ThreadPoolManager.TYPE_QUEUE)
				.removeTasks(name);
	}
}
