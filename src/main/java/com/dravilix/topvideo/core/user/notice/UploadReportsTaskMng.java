/*
 * Queues requests to a bound upload service and passes the service's callbacks on to UI listeners.
 * Each public operation wraps its service call in an UploadTask, records it in pendingTasks and
 * submits it to a single-thread executor. A CheckThread waits on the resulting futures and, on a
 * timeout or failure, shuts the pool and rebinds. When the connection returns, onServiceConnected
 * registers the callback stub again and resubmits the tasks still pending. Draft reads and writes
 * go straight to a lazily built storage object and do not pass through the service.
 */
package com.dravilix.topvideo.core.user.notice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.Md5Util;
import com.dravilix.topvideo.core.upload.data.State;
import com.dravilix.topvideo.core.upload.data.TranscodeInfo;
import com.dravilix.topvideo.core.upload.data.UploadBurstInfo;
import com.dravilix.topvideo.core.upload.data.UploadMediaInfo;
import com.dravilix.topvideo.core.upload.service.IQueryInfoCallback;
import com.dravilix.topvideo.core.upload.service.IQuerySizeCallback;
import com.dravilix.topvideo.core.upload.service.IUploadCallback;
import com.dravilix.topvideo.core.upload.service.IUploadService;
import com.dravilix.topvideo.core.upload.service.UploadBurstService;
import com.dravilix.topvideo.core.upload.storage.UploadStorage;
import com.dravilix.topvideo.core.upload.storage.UploadTaskDaoStorage;
import com.dravilix.topvideo.utils.ThreadUtils;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class UploadReportsTaskMng {

	private static final String TAG = "UploadReportsTaskMng";

	public interface SubjectListener {

		void onUploadChanged(UploadBurstInfo info);

		void onUploadDeleted(UploadBurstInfo info, boolean success);
	}

	public interface ProgressListener {

		public void onSizeResult(int upload, int finish);
	}

	public interface SaveCallback {

		void onSaved(UploadBurstInfo info);
	}

	public interface QueryCallback {

		void onQueryResult(List<UploadBurstInfo> result);
	}

	private static UploadReportsTaskMng instance;

	private Context appContext;

	/**
	 * Holds one listener per subject id, chosen by the subject_id of the UPLOAD_MEDIA_INFO
	 * attached to each burst the service reports.
	 */
	Map<Integer, SubjectListener> subjectCallbacks = Collections.synchronizedMap(new HashMap<Integer, SubjectListener>());

	/**
	 * Copy-on-write sets let a listener add or remove itself during dispatch without disturbing
	 * the loop in progress.
	 */
	Set<UploadCallback> callbacks = new CopyOnWriteArraySet<UploadReportsTaskMng.UploadCallback>();

	Set<SubjectListener> changeCallbacks = new CopyOnWriteArraySet<UploadReportsTaskMng.SubjectListener>();

	private Intent serviceIntent;

	/**
	 * Tasks not yet started. It is guarded by the manager's monitor, which execute, submitTask and
	 * resumePendingTasks all take.
	 */
	private LinkedList<UploadTask> pendingTasks = new LinkedList<UploadReportsTaskMng.UploadTask>();

	/**
	 * Futures waiting to be checked by CheckThread. Entries are removed once checked, and all are
	 * dropped after the first failure.
	 */
	private List<Future<Boolean>> futures = new CopyOnWriteArrayList<Future<Boolean>>();

	private SoftReference<ExecutorService> executorRef;

	/**
	 * Starts true, so any task that runs before the first onServiceConnected only triggers a
	 * rebind and stays pending.
	 */
	private volatile boolean serviceDisconnected = true;

	private volatile boolean serviceConnected = false;

	/**
	 * Holds weak references, so a size listener gets results only while its owner keeps a strong
	 * reference to it elsewhere.
	 */
	private List<WeakReference<ProgressListener>> sizeListeners = new ArrayList<WeakReference<ProgressListener>>();

	private CheckThread checkThread;

	/**
	 * The first call creates the manager, which binds the service at once. Only the application
	 * context is kept, so the singleton never holds on to an Activity.
	 */
	public static UploadReportsTaskMng getInstance(Context context) {
		if (instance == null) {
			synchronized (UploadReportsTaskMng.class) {
				if (instance == null) {
					instance = new UploadReportsTaskMng(context);
				}
			}
		}
		return instance;
	}

	/**
	 * The service reads this through isShowNotification on the registered callback stub.
	 */
	volatile boolean showNotification = true;

	protected SoftReference<UploadStorage> storageRef;

	private UploadReportsTaskMng(Context context) {
		this.appContext = context.getApplicationContext();
		bindService();
	}

	/**
	 * Work against the bound upload service; while the service is not connected
	 * it triggers a rebind and stays queued until the connection is back.
	 */
	abstract class UploadTask implements Callable<Boolean> {

		@Override
		public Boolean call() throws Exception {
			return execute();
		}

		/**
		 * Returning true while disconnected keeps CheckThread from counting the task as failed.
		 * The task stays in pendingTasks, and resumePendingTasks submits it again after the
		 * rebind.
		 */
		public Boolean execute() throws Exception {
			boolean result;
			try {
				if (serviceDisconnected) {
					onServiceDead();
					result = true;
				} else {
					// A task removes itself before doWork, so a started task is never resubmitted
					// on a later reconnect, even when doWork then throws.
					synchronized (UploadReportsTaskMng.this) {
						pendingTasks.remove(this);
					}
					Log.i(TAG, "Start work.");
					doWork();
					Log.i(TAG, "End work.");
					result = true;
				}
			} catch (Throwable e) {
				e.printStackTrace();
				result = false;
			}
			return result;
		}

		abstract void doWork() throws Exception;
	}

	private IUploadCallback.Stub uploadCallback = new IUploadCallback.Stub() {

		@Override
		public boolean isShowNotification() throws RemoteException {
			return showNotification;
		}

		@Override
		public void onBurstList(int page, boolean hasNext, List<UploadBurstInfo> burstList) throws RemoteException {
			Log.i(TAG, "onLoad, callbackSet size = " + callbacks.size());
			for (UploadCallback callback : callbacks) {
				callback.onListLoaded(page, hasNext, burstList);
			}
			if (subjectCallbacks.isEmpty()) {
			}
		}

		@Override
		public void onStateChanged(UploadBurstInfo value) throws RemoteException {
			if (value != null) {
				for (UploadCallback callback : callbacks) {
					callback.onUploadChanged(value);
				}
				for (SubjectListener changeCallback : changeCallbacks) {
					changeCallback.onUploadChanged(value);
				}
				// Subject routing needs an UPLOAD_MEDIA_INFO entry whose subject_id has a listener
				// registered through putSubjectCallback.
				final UploadMediaInfo mediaInfo = (UploadMediaInfo) value.getUploadData("UPLOAD_MEDIA_INFO");
				if (mediaInfo != null && subjectCallbacks.containsKey(mediaInfo.subject_id)) {
					SubjectListener listener = subjectCallbacks.get(mediaInfo.subject_id);
					listener.onUploadChanged(value);
				}
			}
		}

		@Override
		public void onBurstFlag(UploadBurstInfo value, boolean success) throws RemoteException {
			if (value != null) {
				for (UploadCallback callback : callbacks) {
					callback.onUploadDeleted(value, success);
				}
				for (SubjectListener changeCallback : changeCallbacks) {
					changeCallback.onUploadDeleted(value, success);
				}
				final UploadMediaInfo mediaInfo = (UploadMediaInfo) value.getUploadData("UPLOAD_MEDIA_INFO");
				if (mediaInfo != null && subjectCallbacks.containsKey(mediaInfo.subject_id)) {
					SubjectListener listener = subjectCallbacks.get(mediaInfo.subject_id);
					listener.onUploadDeleted(value, success);
				}
			}
		}

		@Override
		public void onProgress(int totalSize, int size) throws RemoteException {
			Log.i(TAG, "onLoad, callbackSet size = " + callbacks.size());
			for (UploadCallback callback : callbacks) {
				callback.onSizeQueried(totalSize, size);
			}
		}
	};

	IQuerySizeCallback querySizeCallback = new IQuerySizeCallback.Stub() {

		@Override
		public void onSizeResult(int total, int finish) throws RemoteException {

			// References that are null or whose listener has been collected are pruned while
			// results are delivered.
			Iterator<WeakReference<ProgressListener>> iterator = sizeListeners.iterator();
			while (iterator.hasNext()) {
				WeakReference<ProgressListener> reference = iterator.next();
				if (reference == null) {
					iterator.remove();
					continue;
				}

				ProgressListener listener = reference.get();
				if (listener == null) {
					iterator.remove();
					continue;
				}

				listener.onSizeResult(total, finish);
			}
		}
	};

	IUploadService uploadService;

	private void bindService() {
		Log.i(TAG, "bindService. ");
		synchronized (this) {
			serviceIntent = new Intent(appContext, UploadBurstService.class);
			try {
				// Unbinding first keeps a rebind from stacking a second binding on the same
				// connection. The exception thrown when nothing is bound yet is ignored.
				appContext.unbindService(serviceConnection);
			} catch (Exception e) {
			}
			try {
				// Starting the service as well as binding keeps it running after unbind, until
				// unbindService calls stopService.
				appContext.startService(serviceIntent);
				appContext.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void unbindService() {
		try {
			appContext.unbindService(serviceConnection);
		} catch (Exception e) {
			e.printStackTrace();
		}
		appContext.stopService(serviceIntent);
	}

	public void restartTask(final String taskId, final String netMode) {
		submitTask(new UploadTask() {

			@Override
			void doWork() throws Exception {
				uploadService.restartTask(taskId, netMode);
			}
		});
	}
	
	public void queryUploads(final int subjectId,final QueryCallback callback) throws RemoteException {
		if (callback != null) {
			submitTask(new UploadTask() {

				@Override
				void doWork() throws Exception {
					// The callback receives the list through this stub rather than through the
					// task's return value.
					uploadService.queryInfo(subjectId, new IQueryInfoCallback.Stub() {
						
						@Override
						public void onInfosReady(List<UploadBurstInfo> infos) throws RemoteException {
							callback.onQueryResult(infos);
						}
					});
				}
			});
		}
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				Log.i(TAG, "onServiceConnected.");
				// The callback and a load of page 1, 20 per page, are sent before the flags flip,
				// so queued tasks only run against a service that is already configured.
				uploadService = IUploadService.Stub.asInterface(service);
				uploadService.registerCallback(uploadCallback);
				uploadService.loadBurstList(1, 20);
				synchronized (UploadReportsTaskMng.this) {
					serviceDisconnected = false;
					serviceConnected = true;
				}
				resumePendingTasks();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			try {
				Log.i(TAG, "onServiceDisconnected.");
				// A null service means there is nothing to unregister. The finally block still
				// marks the connection as down.
				if (uploadService == null) {
					return;
				}
				uploadService.unregisterCallback(uploadCallback);
				uploadService = null;
				serviceConnected = false;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				synchronized (UploadReportsTaskMng.this) {
					serviceDisconnected = true;
					serviceConnected = false;
				}
			}
		}
	};

	/**
	 * An empty digest submits nothing.
	 */
	public void queryByMd(final String md) {
		if (!TextUtils.isEmpty(md)) {
			submitTask(new UploadTask() {

				@Override
				void doWork() throws Exception {
					uploadService.queryByMd(md);
				}
			});
		}
	}

	public void loadBurstList(final int page, final int pageSize) {
		submitTask(new UploadTask() {

			@Override
			void doWork() throws Exception {
				uploadService.loadBurstList(page, pageSize);
			}
		});
	}

	public void addUploadTask(final UploadBurstInfo info, final SaveCallback callback) {
		submitTask(new UploadTask() {

			@Override
			void doWork() throws Exception {
				Log.i(TAG, "addUploadTask : " + info);
				prepareTaskId(info);
				// Stored in seconds: for example, 12,345,678 ms becomes 12,345.
				info.createTime = System.currentTimeMillis() / 1000;
				info.state = State.UploadState.NONE;
				// onSaved is posted before addBurst is sent, so it reports the local preparation
				// only, not that the service accepted the burst.
				if (callback != null) {
					ThreadUtils.post(new Runnable() {

						@Override
						public void run() {
							callback.onSaved(info);
						}
					});
				}
				uploadService.addBurst(info);
			}
		});
	}

	public void addSizeListener(ProgressListener listener) {
		if (listener == null) {
			return;
		}
		boolean exists = false;
		// Duplicates are detected with equals. A cleared reference yields null and never matches.
		for (WeakReference<ProgressListener> reference : sizeListeners) {
			ProgressListener progressListener = reference.get();
			if (listener.equals(progressListener)) {
				exists = true;
			}
		}
		if (!exists) {
			sizeListeners.add(new WeakReference<ProgressListener>(listener));
		}
	}

	public void removeSizeListener(ProgressListener listener) {
		if (listener == null) {
			return;
		}
		WeakReference<ProgressListener> weak = null;
		// If more than one reference matches, only the last one found is removed.
		for (WeakReference<ProgressListener> reference : sizeListeners) {
			ProgressListener progressListener = reference.get();
			if (listener.equals(progressListener)) {
				weak = reference;
			}
		}
		if (weak != null) {
			sizeListeners.remove(weak);
		}
	}

	public void querySize() {
		submitTask(new UploadTask() {

			@Override
			void doWork() throws Exception {
				uploadService.querySize(querySizeCallback);
			}
		});
	}

	public void removeFinishCache() {
		submitTask(new UploadTask() {

			@Override
			void doWork() throws Exception {
				uploadService.removeFinishCache();
			}
		});
	}

	public void resumeAll() throws RemoteException {
		submitTask(new UploadTask() {

			@Override
			void doWork() throws Exception {
				uploadService.start();
			}
		});
	}

	public void pauseAll() throws RemoteException {
		submitTask(new UploadTask() {

			@Override
			void doWork() throws Exception {
				uploadService.pause();
			}
		});
	}

	public void cancelUpload(final UploadBurstInfo info) throws RemoteException {
		submitTask(new UploadTask() {

			@Override
			void doWork() throws Exception {
				uploadService.removeBurst(info);
			}
		});
	}

	public void deleteUpload(final UploadBurstInfo info) throws Exception {
		submitTask(new UploadTask() {

			@Override
			void doWork() throws Exception {
				uploadService.deleteBurst(info);
			}
		});
	}

	private synchronized void resumePendingTasks() {
		// Every pending task gets a new Future. The contains check in submitTask keeps the list
		// itself from gaining duplicates.
		for (UploadTask runnable : pendingTasks) {
			submitTask(runnable);
		}
	}

	private void submitTask(UploadTask runnable) {
		synchronized (this) {
			// Anonymous tasks compare by identity, so a new task is always added and a resubmitted
			// one is not.
			if (!pendingTasks.contains(runnable)) {
				pendingTasks.add(runnable);
			}
		}
		// If CheckThread or release has shut the pool down, getExecutor supplies a new one here.
		Future<Boolean> future = getExecutor().submit(runnable);
		futures.add(future);
		// At most one CheckThread runs at a time. A future added while it runs falls outside its
		// snapshot and is waited on by a CheckThread started later.
		if (checkThread != null && checkThread.isAlive()) {
			Log.i(TAG, "checkThread is running.");
		} else {
			checkThread = new CheckThread();
			checkThread.start();
		}
	}

	/**
	 * Waits on submitted work; a timeout or failure shuts the pool down and
	 * treats the service as dead so it gets bound again.
	 */
	private class CheckThread extends Thread {

		@Override
		public void run() {
			Log.i(TAG, "CheckThread start.");
			for (Future<Boolean> future : futures) {
				boolean result = false;
				try {
					// Each future gets up to 5 seconds, counted from when this thread starts
					// waiting on it. The wait is not counted from submission, so with two queued
					// tasks the second can run close to 10 seconds in total.
					result = future.get(5, TimeUnit.SECONDS);
					Log.i(TAG, "result:" + result);
				} catch (Exception e) {
					e.printStackTrace();
					// shutdownNow interrupts the running task. The next submitTask then gets a
					// fresh pool.
					future.cancel(true);
					synchronized (this) {
						if (executorRef != null && executorRef.get() != null) {
							executorRef.get().shutdownNow();
						}
					}
				} finally {
					futures.remove(future);
				}
				// The first failure or timeout drops every remaining future and rebinds. Tasks not
				// yet started stay in pendingTasks and, as a timed-out pool drops its queue, run
				// once, after the reconnect.
				if (!result) {
					futures.clear();
					onServiceDead();
					break;
				}
			}
			Log.i(TAG, "CheckThread end.");
		}
	}

	private void prepareTaskId(UploadBurstInfo info) {
		synchronized (info) {
			// An id that is already set is kept, so repeat calls on the same info leave it
			// unchanged.
			if (!TextUtils.isEmpty(info.taskId)) {
				return;
			}
			TranscodeInfo transcodeInfo = (TranscodeInfo) info.getUploadData("TRANSCODE_INFO");
			if (transcodeInfo != null) {
				// The two paths are synced in whichever direction has a value. For example, an
				// empty srcPath with filePath /a.mp4 sets srcPath to /a.mp4, and a set srcPath
				// overwrites filePath.
				if (TextUtils.isEmpty(transcodeInfo.srcPath)) {
					transcodeInfo.srcPath = info.filePath;
				} else {
					info.filePath = transcodeInfo.srcPath;
				}
				// Adding the current time gives the same source file a new id on every call. The
				// id is also added as a key, so queryByTaskIdOrKey can find it.
				String content = Md5Util.getFileMD5(transcodeInfo.srcPath) + "&" + System.currentTimeMillis();
				String md5 = Md5Util.hashString(content);
				info.addKey(md5);
				info.taskId = md5;
			} else if (TextUtils.isEmpty(info.taskId)) {
				// Without transcoding, the id is the file's MD5. Saving the same file again
				// therefore finds the existing record, and saveDraft updates it.
				info.taskId = Md5Util.getFileMD5(info.filePath);
			}
		}
	}

	public ExecutorService getExecutor() {
		// A pool that was collected through the soft reference or shut down is replaced by a
		// single-thread executor. Tasks therefore run one at a time, in submission order.
		ExecutorService executor = (executorRef == null ? null : executorRef.get());
		synchronized (this) {
			if (executor == null || executor.isShutdown()) {
				Log.i(TAG, "new pool.");
				executor = Executors.newSingleThreadExecutor();
				executorRef = new SoftReference<ExecutorService>(executor);
			}
		}
		return executor;
	}

	private void onServiceDead() {
		Log.i(TAG, "when service dead.");
		synchronized (this) {
			// The flag is set before rebinding so that tasks running in the meantime do not call
			// the service.
			serviceDisconnected = true;
		}
		bindService();
	}

	public interface UploadCallback {

		public void onListLoaded(int page, boolean hasNext, List<UploadBurstInfo> result);

		public void onSizeQueried(int total, int size);

		public void onUploadChanged(UploadBurstInfo value);

		public void onUploadDeleted(UploadBurstInfo value, boolean success);
	}

	public void addCallback(UploadCallback callback) {
		if (callback != null) {
			callbacks.add(callback);
			Log.i(TAG, "add callback, callbackSet size = " + callbacks.size());
		}
	}

	public void addChangeCallback(SubjectListener callback) {
		if (callback != null) {
			changeCallbacks.add(callback);
			Log.i(TAG, "add callback, changeCallbackSet size = " + changeCallbacks.size());
		}
	}

	public void setShowNotification(boolean show) {
		Log.i(TAG, "showNotification:" + show);
		showNotification = show;
	}

	public void removeCallback(UploadCallback callback) {
		if (callback != null) {
			try {
				callbacks.remove(callback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void removeChangeCallback(SubjectListener callback) {
		if (callback != null) {
			try {
				callbacks.remove(callback);
				// Removes every subject entry that maps to this listener, along with any null
				// values, then drops the listener from the change set.
				if (subjectCallbacks.containsValue(callback)) {
					Iterator<Map.Entry<Integer, SubjectListener>> iterator = subjectCallbacks.entrySet().iterator();
					while (iterator.hasNext()) {
						Map.Entry<Integer, SubjectListener> next = iterator.next();
						SubjectListener listener = next.getValue();
						if (listener == null) {
							iterator.remove();
						} else {
							if (listener.equals(callback) || listener == callback) {
								iterator.remove();
							}
						}
					}
				}
				changeCallbacks.remove(callback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void putSubjectCallback(int subjectId, SubjectListener callback) {
		// Only positive subject ids are accepted. Each subject keeps one listener, and a later put
		// replaces the earlier one.
		if (callback != null && subjectId > 0) {
			subjectCallbacks.put(subjectId, callback);
		}
	}

	public List<UploadBurstInfo> getAllUploads() {
		return getStorage().queryDrafts();
	}

	public int getUploadCount() {
		return getStorage().getDraftCount();
	}

	public void saveDraft(final UploadBurstInfo info, final SaveCallback callback) {
		// Uses its own thread instead of the executor, so saving a draft does not depend on the
		// service connection.
		new Thread() {

			public void run() {
				prepareTaskId(info);
				info.state = com.dravilix.topvideo.core.upload.data.State.UploadState.DRAFTS;
				info.createTime = System.currentTimeMillis() / 1000;
				Log.i(TAG, "save draft : " + info);
				UploadStorage storage = getStorage();
				// Inserts the draft, or updates it when a record already matches the id as a task
				// id or as a key.
				UploadBurstInfo exists = storage.queryByTaskIdOrKey(info.taskId);
				if (exists == null) {
					storage.save(info);
				} else {
					storage.update(info);
				}
				if (callback != null) {
					ThreadUtils.post(new Runnable() {

						@Override
						public void run() {
							callback.onSaved(info);
						}
					});
				}
			};
		}.start();
	}

	public UploadBurstInfo getUpload(String id) {
		if (TextUtils.isEmpty(id))
			return null;
		// An empty id returns null without touching storage.
		return getStorage().queryByTaskIdOrKey(id);
	}

	public boolean deleteUploadById(String id) {
		if (TextUtils.isEmpty(id))
			return false;
		// An empty id returns false without touching storage.
		return getStorage().deleteByTaskId(id);
	}

	private UploadStorage getStorage() {
		UploadStorage storage = null;
		// The storage is built again whenever the soft reference has been cleared.
		if (storageRef != null) {
			storage = storageRef.get();
		}
		if (storage == null) {
			storage = new UploadTaskDaoStorage(appContext);
			storageRef = new SoftReference<UploadStorage>(storage);
		}
		return storage;
	}

	public void release() {
		callbacks.clear();
		subjectCallbacks.clear();
		unbindService();
		if (executorRef != null && executorRef.get() != null) {
			// shutdown lets already queued tasks finish but accepts no new ones. A later
			// getExecutor would create a new pool.
			executorRef.get().shutdown();
		}
		// Clearing the singleton makes the next getInstance build a new manager and bind again.
		instance = null;
	}

}
