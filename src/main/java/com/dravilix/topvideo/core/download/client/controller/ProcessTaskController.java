/*
 * Supplies in-progress tasks to one TaskControllerListener and polls while anything runs. Task
 * actions run on a lazily created HandlerThread, and each is followed by a query of downloading
 * tasks. Results arrive in onTaskUpdate, which moves to the main thread, sorts them oldest-created
 * first and delivers them. It then either schedules another query three seconds later, when some
 * task has status RUN, or tears the worker thread down. Completion and error events re-query only
 * while that thread still exists, and stopUpdate tears it down and unregisters from the
 * TaskServiceProxy singleton.
 */
package com.dravilix.topvideo.core.download.client.controller;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.dravilix.base.utils.Log;
import com.dravilix.download.core.task.TaskSchedulerStatus;
import com.dravilix.topvideo.core.download.client.TaskInfoModel;
import com.dravilix.topvideo.core.download.client.TaskServiceProxy;
import com.dravilix.topvideo.core.download.client.TaskStateCallback;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ProcessTaskController implements TaskStateCallback, TaskController, DownloadListener, TaskControllerListener {

	private static final String TAG = "ProcessTaskController";

	/**
	 * Delay before each poll while any task runs.
	 */
	private static final long QUERY_INTERVAL_MS = 3000;

	private TaskControllerListener listener;

	/**
	 * The thread and its handler are created together by ensureWorkerThread and cleared together
	 * by destroyWorkerThread. isWorkerThreadAlive tests both.
	 */
	private HandlerThread workerThread;
	private Handler workerHandler;

	/**
	 * The only message WorkerHandler acts on. At most one is kept pending, because onTaskUpdate
	 * checks hasMessages before sending.
	 */
	private static final int MSG_QUERY = 1;

	private Context context;

	public ProcessTaskController(Context context) {
		this.context = context;
	}

	@Override
	public void setControllerListener(TaskControllerListener listener) {
		this.listener = listener;
	}

	@Override
	public void setDataListener(TaskDataListener listener) {}

	@Override
	public void deleteTasks(final List<String> urls) {
		// The action and its follow-up query run in order on the worker thread, off the caller's
		// thread. The other action methods below follow the same pattern.
		if (urls != null) {
			//添加异步查询
			ensureWorkerThread();
			workerHandler.post(new Runnable() {
				@Override
				public void run() {
					TaskServiceProxy.getInstance(context).deleteTasks(urls);
					performQuery();
				}
			});
		}
	}

	@Override
	public void changeTaskStatus(final String url) {
		if (url != null) {
			ensureWorkerThread();
			workerHandler.post(new Runnable() {
				@Override
				public void run() {
					TaskServiceProxy.getInstance(context).changeTaskStatus(url);
					performQuery();
				}
			});
		}
	}

	@Override
	public void reDownloadTask(final String url) {
		if (url != null) {
			ensureWorkerThread();
			workerHandler.post(new Runnable() {
				@Override
				public void run() {
					TaskServiceProxy.getInstance(context).reDownloadTask(url);
					performQuery();
				}
			});
		}
	}

	@Override
	public void resumeTasks(final List<String> urls) {
		if (urls != null) {
			ensureWorkerThread();
			workerHandler.post(new Runnable() {
				@Override
				public void run() {
					TaskServiceProxy.getInstance(context).resumeTasks(urls);
					performQuery();
				}
			});
		}
	}

	@Override
	public void pauseTasks(final List<String> urls) {
		if (urls != null) {
			ensureWorkerThread();
			workerHandler.post(new Runnable() {
				@Override
				public void run() {
					TaskServiceProxy.getInstance(context).pauseTasks(urls);
					performQuery();
				}
			});
		}
	}

	private void performQuery() {
		// The result returns through onTaskUpdate. If the service is unbound no result arrives,
		// and the worker thread stays until stopUpdate.
		TaskServiceProxy.getInstance(context).queryDownloadingTasks(this);
	}

	@Override
	public void startUpdate() {
		Log.d(TAG, "startUpdate");
		//初始化一次
		//注册监听器
		TaskServiceProxy.getInstance(context).addDownloadListener(this);
		TaskServiceProxy.getInstance(context).addServiceListener(this);

		// Listeners are registered first, then the first query is posted to the worker thread.
		ensureWorkerThread();
		//操作放到子线程
		workerHandler.post(new Runnable() {
			@Override
			public void run() {
				performQuery();
			}
		});

	}

	@Override
	public void stopUpdate() {
		Log.d(TAG, "stopUpdate");
		//销毁线程
		destroyWorkerThread();

		TaskServiceProxy.getInstance(context).removeDownloadListener(this);
		TaskServiceProxy.getInstance(context).removeServiceListener(this);
	}

	@Override
	public void destroy() {}

	private boolean hasRunningTask(List<TaskInfoModel> tasks) {
		// Returns true at the first task with status RUN. A null or empty list gives false, which
		// ends polling. Example: statuses [PAUSE, RUN] return true on the second task.
		if (tasks != null && tasks.size() > 0) {
			for (TaskInfoModel task : tasks) {
				if (task.status == TaskSchedulerStatus.RUN) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean isWorkerThreadAlive() {
		return workerHandler != null && workerThread != null;
	}

	private void ensureWorkerThread() {
		boolean isAlive = isWorkerThreadAlive();
		Log.d(TAG, "checkWorkerThread alive: " + isAlive);
		if (!isAlive) {
			//创建HandleThread
			workerThread = new HandlerThread(TAG);
			workerThread.start();
			workerHandler = new WorkerHandler(workerThread.getLooper());
		}
	}

	private void destroyWorkerThread() {
		Log.d(TAG, "destroyWorkerThread");
		//移除所有查询消息
		//退出looper
		if (workerHandler != null) {
			// Drops every queued runnable and any pending MSG_QUERY. Nulling the fields makes
			// isWorkerThreadAlive false so later callbacks stop posting here, and quit discards
			// anything still queued.
			workerHandler.removeCallbacksAndMessages(null);
			workerHandler = null;
		}

		if (workerThread != null) {
			workerThread.quit();
			workerThread = null;
		}
	}

	private void handleTaskFinish() {
		//将查询操作放到队列里面
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				boolean isAlive = isWorkerThreadAlive();
				Log.d(TAG,"handleTaskFinish isAlive: " + isAlive);
				if (isAlive) {
					//打开队列执行查询
					workerHandler.post(new Runnable() {
						@Override
						public void run() {
							performQuery();
						}
					});
				}
			}
		});
	}

	@Override
	public void onDownloadComplete(String refUrl) {
		Log.d(TAG, "onDownloadComplete refUrl: " + refUrl);
		handleTaskFinish();
	}

	@Override
	public void onDownloadError(String refUrl, int errorCode, String errorDescribe) {
		Log.d(TAG, "onDownloadError refUrl: " + refUrl + " errorCode: " + errorCode + " errorDescribe: " + errorDescribe);
		handleTaskFinish();
	}

	@Override
	public void onServiceConnected() {
		Log.d(TAG, "onServiceConnected");
	}

	@Override
	public void onServiceDisconnected() {
		Log.d(TAG, "onServiceDisconnected");
	}

	private void sortByCreateTime(List<TaskInfoModel> taskList) {
		// Orders by createTime ascending: a task created at 100 comes before one created at 200.
		// Lists with fewer than two items are left alone.
		if (taskList != null && taskList.size() > 1) {
			Collections.sort(taskList, new Comparator<TaskInfoModel>() {

				@Override
				public int compare(TaskInfoModel lhs, TaskInfoModel rhs) {
					if (lhs.createTime < rhs.createTime) {
						return -1;
					} else if (lhs == rhs) {
						return 0;
					} else {
						return 1;
					}
				}
			});
		}
	}

	@Override
	public void onTaskUpdate(final List<TaskInfoModel> tasks) {
		// Delivery and the polling decision both run on the main thread. The list is sorted in
		// place before it reaches the listener.
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					sortByCreateTime(tasks);
					listener.onTaskUpdate(tasks);
				}

				//判断是否需要继续查询
				boolean isAlive = isWorkerThreadAlive();
				Log.d(TAG, "onTaskUpdate worker thread alive: " + isAlive);
				if (isAlive) {
					boolean continueQuery = hasRunningTask(tasks);
					boolean hasQueryMsg = workerHandler.hasMessages(MSG_QUERY);

					Log.d(TAG, "performQuery continueQuery: " + continueQuery + " hasQueryMsg: " + hasQueryMsg);

					// Example: one task with status RUN and no MSG_QUERY pending means a query is
					// sent 3000 ms later. WorkerHandler runs performQuery and this method runs
					// again. Once no task is RUN, the worker thread is destroyed.
					if (continueQuery) {
						if (!hasQueryMsg) {
							workerHandler.sendEmptyMessageDelayed(MSG_QUERY, QUERY_INTERVAL_MS);
						}
					} else {
						//不需要继续查询 释放资源
						destroyWorkerThread();
					}
				}
			}
		});
	}

	@Override
	public void onNetworkEnable(final boolean enabled) {
		Log.d(TAG, "onNetworkEnable enable: " + enabled);
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The listener is read when the posted step runs, not when the event arrives.
				if (listener != null) {
					listener.onNetworkEnable(enabled);
				}
			}
		});
	}

	@Override
	public boolean isNetworkEnabled() {
		// Returns the proxy's cached state rather than asking the service.
		return TaskServiceProxy.getInstance(context).isNetworkEnabled();
	}

	private class WorkerHandler extends Handler {

		public WorkerHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Runs on the worker looper. MSG_QUERY starts the next poll, and any other code is
			// ignored.
			switch (msg.what) {
			case MSG_QUERY:
				performQuery();
				break;
			}
		}
	}

}
