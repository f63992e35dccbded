/*
 * Queues parse tasks and hands them to the subclass's startParse once the parser reports
 * ParserStatus.Ok; tasks submitted earlier wait in the synchronized list and are started in list
 * order when that status arrives. Subclasses report progress through dispatchTaskStart and
 * dispatchTaskFinish, which find tasks by taskId, retry failures while the task's options allow,
 * send statistics and post callbacks to the main thread. A cleaner thread checks every five
 * seconds for timed-out tasks, reports them as TimeOut and drops them, and stops itself once the
 * list is empty.
 */
package com.dravilix.topvideo.core.videoparse;

import android.content.Context;
import android.os.Handler;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.core.setting.SettingHelper;
import com.dravilix.topvideo.core.stat.StatEventFactory;
import com.dravilix.topvideo.core.videoparse.ParserTask.TaskState;
import com.dravilix.topvideo.core.videoparse.parser.ParseState;
import com.dravilix.topvideo.core.videoparse.parser.ParserStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 视频地址解析器，
 *
 */
public abstract class VideoParser {

	private final static String TAG = "VideoParser";

	// 待解析的任务
	protected List<ParserTask> tasks = Collections
			.synchronizedList(new ArrayList<ParserTask>());
	
	private Context context;

	/**
	 * Subclasses move this through setParserStatus; only Ok lets tasks start.
	 */
	protected ParserStatus status = ParserStatus.UnInit;

	/**
	 * Null whenever no cleaner runs, because stopCleaner clears it.
	 */
	private CleanerThread cleaner;

	/**
	 * Bound to the main looper, so every callback runs on the UI thread whatever thread reported
	 * the result.
	 */
	private Handler handler;

	/**
	 * Both versions are used only in the finish statistic and log line.
	 */
	private String localJsVersion;// 内存版本号
	private String serverJsVersion;// 服务器版本号


	public VideoParser(Context context) {
		this.context = context;
		serverJsVersion = SettingHelper.getServerJsVer(this.context);
		localJsVersion = SettingHelper.getClientJsVer(this.context);
		handler = new Handler(this.context.getMainLooper());
		
	}

	/**
	 * 设置服务器js版本号
	 */
	public void setServerJsVersion(String ver) {
		this.serverJsVersion = ver;
	}

	/**
	 * 设置本地内存js版本号
	 */
	public void setLocalJsVersion(String ver) {
		this.localJsVersion = ver;

	}

	public void setParserStatus(ParserStatus status) {

		Log.d(TAG, "setParserStatus status=" + status);

		this.status = status;
		// Reaching Ok starts the cleaner if none is running and then starts every task queued so
		// far.
		if (status == ParserStatus.Ok) {
			if (cleaner == null) {
				cleaner = new CleanerThread();
				cleaner.start();
			}
			dispatchPendingTasks();
		}
	}


	public ParserStatus getParserStatus() {
		return status;
	}

	/**
	 * Queued and running tasks are dropped without any callback, and later submissions wait until
	 * the status is Ok again.
	 */
	public void reset() {
		this.tasks.clear();
		if (cleaner != null) {
			cleaner.stopCleaner();
		}
		status = ParserStatus.UnInit;
	}

	/**
	 * 提交解析任务，若解析器已经准备好，将待处理的任务派发给解析器进行处理。 否则将任务缓存。
	 */
	public String parseVideo(ParserTask task) {
		// The task is queued before the status check, so a submission made before Ok is kept and
		// started later by dispatchPendingTasks.
		tasks.add(task);

		if (status == ParserStatus.Ok) {
			// The cleaner starts when the parser becomes Ok or on a submit while Ok. When the list
			// empties, it stops and clears itself, and the next submit starts a new one.
			if (cleaner == null) {
				cleaner = new CleanerThread();
				cleaner.start();
			}
			this.startParse(task);

		} else {

			Log.i(TAG, "parseVideo videoUrl = " + task.getVideoUrl()
					+ "  can't start,current video parser status = " + status);
		}

		// The id is returned whether or not parsing started, and is the key for cancelTask and the
		// dispatch methods.
		return task.getTaskId();
	}
	
	public abstract void release();

	/**
	 * 根据任务id取消解析的任务
	 */
	public boolean cancelTask(String taskId) {
		// Cancel only marks the task; it stays in the list until the cleaner drops it on timeout
		// or reset clears it, and it gets no completion callback.
		boolean success = false;
		ParserTask task = findTask(taskId);
		if (task != null) {
			task.setState(TaskState.Canceled);
			success = true;
		}
		return success;
	}

	/**
	 * 查找 ParserTask 的位置。
	 */
	private int indexOfTask(String taskId) {
		int index = -1;
		// Linear scan returning the first task whose id equals taskId, or -1.
		for (int i = 0; (tasks != null && i < tasks.size()); i++) {
			if (tasks.get(i).getTaskId().equals(taskId)) {
				index = i;
				break;
			}
		}
		return index;
	}

	protected ParserTask findTask(String taskId) {
		int i = indexOfTask(taskId);
		if (i > -1) {
			return tasks.get(i);
		} else {
			return null;
		}
	}

	/**
	 * 将任务标记为已开始，并在主线程通知回调。
	 */
	protected void dispatchTaskStart(String taskId,final int index) {
		ParserTask task = findTask(taskId);
		if (task != null) {
            // The index is stored even when the start is then ignored below.
            task.setIndex(index);	
            // Duplicate starts are ignored, so onTaskStart fires once per Started transition; a
            // retried task is in Restart and passes, firing onTaskStart again.
            if(task.getState() == TaskState.Started){
               Log.i(TAG, "dispatchTaskStart task already started!");
               return;
            }
            
          Log.d(TAG, "dispatchTaskStart task former state:"+task.getState());   
            
		  // A task canceled before this point keeps its Canceled state and is not started.
		  if(task.isCanceled()){
		      Log.d(TAG, "ParserTask is canceled!  videourl="
		              + task.getVideoUrl());
		      return;
		  }
		  
	      task.setState(TaskState.Started);// 更改任务状态
		     
			final ParseCallback callback = task.getCallback();
			if (callback != null) {
				final ParserTask fTask = task;
				// index is final so the posted runnable can read it later on the main thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onTaskStart(fTask.getSourceId(),index);
					}
				});
			}

		}

	}

	protected void dispatchTaskFinish(String taskId, final ParseState state,
			final String result) {
		ParserTask task = findTask(taskId);
		if (task != null) {
			// A canceled task gets no retry, statistic or callback and is not removed here.
			if(task.isCanceled()){
			    Log.d(TAG, "ParserTask is canceled!  videourl="
	                    + task.getVideoUrl());
                return; 
			}
			// With a limit of 1: a first failure at retryCount 0 retries; a second failure at
			// count 1 fails canRetry and the task finishes with that failure state.
			if(state!=ParseState.Success&&task.canRetry()){
			    //重新解析
				retryParse(task);
				return;
			}
			
			task.setState(TaskState.Finish);
			final ParseCallback callback = task.getCallback();
			
			
			// Measured from task construction, so it includes every retry; the statistic gets 0
			// for any state other than Success.
			long spentTime = System.currentTimeMillis() -task.getStartTime();
			
			//上报解析统计
			StatEventFactory.triggerAnalysisStatEvent(context,task.getSourceId(),task.getVideoUrl(),state == ParseState.Success,state.ordinal(), state==ParseState.Success? spentTime:0,task.getIndex(),localJsVersion, serverJsVersion);
			
			Log.d(TAG, "ParserTask is finish!  videourl=" + task.getVideoUrl()+" spentTime="+spentTime+" localJsVer:"+localJsVersion+" serverJsVer:"+serverJsVersion);
			
			
			// The callback is posted before the task is removed, so it runs after removal and
			// findTask no longer sees the task by then.
			if (callback != null) {
				final ParserTask fTask = task;
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onParseComplete(state, fTask, result);
					}
				});
			}
			// 完成了就将 task 从列表中删除
			tasks.remove(task);

		}
	}

	private void retryParse(ParserTask task) {
		Log.i(TAG, "retryParse task:" + task.getVideoUrl());
		// The count is raised before startParse so the next canRetry check sees this attempt.
		task.setState(TaskState.Restart);
		task.setRetryCount(task.getRetryCount() + 1);
		startParse(task);
	}

	/**
	 * Also true for ids no longer in the list, such as finished or timed-out tasks.
	 */
	protected boolean isTaskInactive(String taskId) {
		ParserTask task = findTask(taskId);
		// 任务可能已经被取消掉了
		return (task == null) || task.isCanceled();
	}

	protected abstract void startParse(ParserTask task);

	private void dispatchPendingTasks() {
		Log.d(TAG, "onVideoParserOk");

		// Canceled tasks are started here too; dispatchTaskStart later refuses them without
		// notifying.
		for (int i = 0; (tasks != null && i < tasks.size()); i++) {
			startParse(tasks.get(i));
		}
	}

	/**
	 * 清理超时的任务
	 */
	private void cleanTimedOutTasks() {
		Log.d(TAG, "cleanParseTasks!");
		if (tasks == null || tasks.size() < 1) {
			Log.d(TAG, "parse task list'size is zero,stop wathc thread!");
			if (cleaner != null) {
				cleaner.stopCleaner();
			}
			return;
		}

		Log.d(TAG, "parse task list'size is " + tasks.size());
		// A synchronizedList iterator needs the list lock held by hand; without it a concurrent
		// add or remove could throw ConcurrentModificationException.
		synchronized (tasks) {
		Iterator<ParserTask> iter = tasks.iterator();
		while (iter.hasNext()) {
			final ParserTask task = iter.next();
			if (task.isTimedOut()) {
				Log.d(TAG,
						"VideoParser onVideoParseCompleted timeout task md="
								+ task.getTaskId());

				// Canceled tasks are dropped silently; others get TimeOut with an empty result on
				// the main thread.
				if (!task.isCanceled()) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (task.getCallback() != null) {
								task.getCallback().onParseComplete(
										ParseState.TimeOut, task, "");
							}
						}
					});
				}
				// Removed whether or not a callback was posted.
				iter.remove();
			}
		}
		}

	}

	private class CleanerThread extends Thread {
		/**
		 * Cleared by stopCleaner; the loop exits only after its current sleep and check finish.
		 */
		private boolean running = true;

		public void stopCleaner() {
			Log.d(TAG, "CleanerThread stop");
			running = false;
			// Clearing the outer field lets setParserStatus or parseVideo start a fresh thread
			// later.
			cleaner = null;
		}

		@Override
		public void run() {
			super.run();
			while (running) {
				Log.d(TAG, "CleanerThread run");
				try {
					// The sleep comes before each check, so a timeout is noticed up to five
					// seconds late; an interrupt is only printed and the check still runs.
					Thread.sleep(1000 * 5);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				cleanTimedOutTasks();
			}
		}
	}

}
