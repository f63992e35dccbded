/*
 * Static entry points for the network pool. Each call fetches the TYPE_NETWORK manager from
 * ThreadPoolManager.getInstance and delegates to it, so all callers share one executor with nine
 * core threads. Call init with a Context before submitting work.
 */
package com.dravilix.base.utils;

import android.content.Context;

import com.dravilix.base.utils.executor.TaskExecutor;

/**
 * <code>NetworkThreadPool.java</code> 网络的线程池
 */
public class NetworkThreadPool {

	/**
	 * Safe to repeat: the handler is built on the main looper only while none exists.
	 */
	public static void init(Context context) {
		ThreadPoolManager.getInstance(ThreadPoolManager.TYPE_NETWORK).initHandler(
				context);
	}

	/**
	 * 添加多线程任务
	 * 
	 * @param task
	 *            Runnable
	 */
	public static void execute(Runnable task) {
		ThreadPoolManager.getInstance(ThreadPoolManager.TYPE_NETWORK)
				.execute(task);
	}

	/**
	 * 取消所有的任务
	 */
	public static void cancelAll() {
		ThreadPoolManager.getInstance(ThreadPoolManager.TYPE_NETWORK).cancelAll();
	}

	/**
	 * 获取任务执行器
	 * 
	 * @return TaskExecutor
	 */
	public static TaskExecutor getExecutor() {
		return ThreadPoolManager.getInstance(ThreadPoolManager.TYPE_NETWORK)
				.getExecutor();
	}

	/**
	 * 获取当前活动线程数
	 * 
	 * @return int
	 */
	public static int getActiveCount() {
		return ThreadPoolManager.getInstance(ThreadPoolManager.TYPE_NETWORK)
				.getActiveCount();
	}

	/**
	 * 获取累计任务数
	 * 
	 * @return long
	 */
	public static long getTaskCount() {
		return ThreadPoolManager.getInstance(ThreadPoolManager.TYPE_NETWORK)
				.getTaskCount();
	}

	/**
	 * 获取当前线程数
	 */
	public static int getPoolSize() {
		return ThreadPoolManager.getInstance(ThreadPoolManager.TYPE_NETWORK)
				.getPoolSize();
	}

	/**
	 * 获取已完成的任务数
	 * 
	 * @return long
	 */
	public static long getCompletedTaskCount() {
		return ThreadPoolManager.getInstance(ThreadPoolManager.TYPE_NETWORK)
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
		// Matches only tasks still waiting in the queue, by task name or else by toString().
		// Running tasks are not touched, and a null name returns false.
		return ThreadPoolManager.getInstance(ThreadPoolManager.TYPE_NETWORK)
				.removeTasks(name);
	}
}
