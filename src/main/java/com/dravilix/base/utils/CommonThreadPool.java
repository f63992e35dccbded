/*
 * Static facade over the ThreadPoolManager instance for the common pool type. Each method fetches
 * that shared instance through getInstance, which creates it on first use, and forwards the call
 * unchanged. init has to run before execute, because a submission needs the main-thread handler
 * that init builds.
 */
package com.dravilix.base.utils;

import android.content.Context;

import com.dravilix.base.utils.executor.TaskExecutor;

/**
 * <code>CommonThreadPool.java</code> 通用线程池
 */
public class CommonThreadPool {

	/**
	 * Creates the handler on the context's main looper only on the first call; later calls keep
	 * the existing handler.
	 */
	public static void init(Context context) {
		ThreadPoolManager.getInstance(ThreadPoolManager.TYPE_COMMON).initHandler(
				context);
	}

	/**
	 * 添加多线程任务
	 * 
	 * @param task
	 *            Runnable
	 */
	public static void execute(Runnable task) {
		// If init was never called, the submission fails inside the manager, which catches and
		// prints the exception, so the task is dropped and no error reaches the caller.
		ThreadPoolManager.getInstance(ThreadPoolManager.TYPE_COMMON).execute(task);
	}

	/**
	 * 取消所有的任务
	 */
	public static void cancelAll() {
		ThreadPoolManager.getInstance(ThreadPoolManager.TYPE_COMMON).cancelAll();
	}

	/**
	 * 获取任务执行器
	 * 
	 * @return TaskExecutor
	 */
	public static TaskExecutor getExecutor() {
		return ThreadPoolManager.getInstance(ThreadPoolManager.TYPE_COMMON)
				.getExecutor();
	}

	/**
	 * 获取当前活动线程数
	 * 
	 * @return int
	 */
	public static int getActiveCount() {
		return ThreadPoolManager.getInstance(ThreadPoolManager.TYPE_COMMON)
				.getActiveCount();
	}

	/**
	 * 获取累计任务数
	 * 
	 * @return long
	 */
	public static long getTaskCount() {
		return ThreadPoolManager.getInstance(ThreadPoolManager.TYPE_COMMON)
				.getTaskCount();
	}

	/**
	 * 获取当前线程数
	 * 
	 * @return int
	 */
	public static int getPoolSize() {
		return ThreadPoolManager.getInstance(ThreadPoolManager.TYPE_COMMON)
				.getPoolSize();
	}

	/**
	 * 获取已完成的任务数
	 * 
	 * @return long
	 */
	public static long getCompletedTaskCount() {
		return ThreadPoolManager.getInstance(ThreadPoolManager.TYPE_COMMON)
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
		return ThreadPoolManager.getInstance(ThreadPoolManager.TYPE_COMMON)
				.removeTasks(name);
	}
}
