/*
 * Runs work on one of the shared pools instead of on its own thread: start() hands the stored
 * Runnable to the ThreadPoolManager instance for poolType, which is the network pool unless
 * setPoolType changes it.
 */
package com.dravilix.base.utils;

/**
 * <code>BackgroundTask.java</code> 后台任务执行程序
 */
public class BackgroundTask extends Thread {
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

	private int poolType = TYPE_NETWORK;

	private Runnable task;

	/**
	 * With no argument the object is its own task, so a subclass supplies the work by overriding
	 * run().
	 */
	public BackgroundTask() {
		setTask(this);
	}

	public BackgroundTask(Runnable task) {
		setTask(task);
	}

	private void setTask(Runnable task) {
		this.task = task;
	}

	@Override
	public void start() {
		if (task == null) {
			throw new RuntimeException("Thread 中 Runnble 为空");
		}
		ThreadPoolManager.getInstance(poolType).execute(task);
	}

	public int getPoolType() {
		return poolType;
	}

	public void setPoolType(int poolType) {
		this.poolType = poolType;
	}

}
