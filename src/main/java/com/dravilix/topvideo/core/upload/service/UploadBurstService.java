/*
 * Keeps the in-memory list of upload tasks for the current user, built from three sources: the
 * database through uploadStorage, the tasks UploadWholeStep is running, and pages fetched from the
 * server. It starts unfinished tasks on the step runner and reacts to its step callbacks by
 * persisting state, recording statistics and raising notifications. Deleting an uploaded task
 * removes it on the server before removing it locally. uploadingTaskIds and pendingDeleteTaskIds
 * hold back a deletion until step 3 reports. onCreate must set userId and stepRunner before
 * changeUser runs. startTasks clears the list and reloads it from the database and then from page
 * 1 on the server.
 */
package com.dravilix.topvideo.core.upload.service;

import android.app.Service;
import android.content.Intent;
import android.os.RemoteCallbackList;
import android.text.TextUtils;

import com.dravilix.base.utils.FileUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.http.HttpResponseListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.base.utils.network.NetworkType;
import com.dravilix.base.utils.network.NetworkUtils;
import com.dravilix.base.utils.upload.UploadZoneUtils;
import com.dravilix.topvideo.R;
import com.dravilix.base.utils.json.BaseResult;
import com.dravilix.topvideo.core.login.LoginDupeManager;
import com.dravilix.topvideo.core.login.model.SessionData;
import com.dravilix.topvideo.core.login.model.UserInfo2;
import com.dravilix.topvideo.core.setting.SettingHelper;
import com.dravilix.topvideo.core.stat.StatEventFactory;
import com.dravilix.topvideo.core.strategy.StrategyStorage;
import com.dravilix.topvideo.core.upload.api.UserMyReportApi;
import com.dravilix.topvideo.core.upload.api.result.UploadListResult;
import com.dravilix.topvideo.core.upload.data.AfterFinishExecuter;
import com.dravilix.topvideo.core.upload.data.State.ServerStatus;
import com.dravilix.topvideo.core.upload.data.State.UploadState;
import com.dravilix.topvideo.core.upload.data.UploadBurstInfo;
import com.dravilix.topvideo.core.upload.data.UploadMediaInfo;
import com.dravilix.topvideo.core.upload.data.UploadStatInfo;
import com.dravilix.topvideo.core.upload.service.callback.UploadCallback;
import com.dravilix.topvideo.core.upload.step.UploadWholeStep;
import com.dravilix.topvideo.utils.NotificationUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public class UploadBurstService extends BaseUploadService {
	/**
	 * Every notification this service raises uses this single id.
	 */
	private static final int NOTIFICATION_ID = 256;
	/**
	 * Static, so loads from every instance of this service run one at a time, each under this
	 * lock.
	 */
	private static final Object LOAD_LOCK = new Object();
	// 排序时使用快照
	private final CopyOnWriteArrayList<UploadBurstInfo> burstInfoList = new CopyOnWriteArrayList<UploadBurstInfo>();
	/**
	 * Database tasks whose server status is still in progress, collected when page 1 or below
	 * loads, so that server items can take over their task ids and local data.
	 */
	private final CopyOnWriteArraySet<UploadBurstInfo> serverHandleInfos = new CopyOnWriteArraySet<UploadBurstInfo>();

	/**
	 * Volatile because the loader thread reads it on every pass of loadFromNet while loadBurstList
	 * may change it.
	 */
	private volatile int page;
	private UploadWholeStep stepRunner;
	/**
	 * Ids of tasks past step 2 and not yet reported by step 3.
	 */
	private Set<String> uploadingTaskIds = new CopyOnWriteArraySet<String>();
	/**
	 * Ids of tasks the user deleted while they were in uploadingTaskIds; the step 3 callbacks
	 * finish those deletions.
	 */
	private Set<String> pendingDeleteTaskIds = new CopyOnWriteArraySet<String>();
	private String userId = null;
	private int pageSize = 20;
	/**
	 * Lets startTasks run once until stopTasks clears it again.
	 */
	private volatile boolean allStarted = false;
	/**
	 * Set and cleared by the loader thread under LOAD_LOCK, so a second request is dropped while a
	 * load runs.
	 */
	private volatile boolean loading = false;
	private LoginDupeManager.Listener sessionListener = new LoginDupeManager.Listener() {
		// The identity check first covers two nulls, and equals covers equal strings. A real
		// change has to stop the runner before changeUser clears finished entries, and startTasks
		// reloads only because stopTasks has just cleared allStarted.
		@Override
		public void onUserInfoChanged(UserInfo2 pUserInfo) {
			String pUserId = pUserInfo == null ? null
					: pUserInfo.getUserId();
			if (pUserId == userId || (pUserId != null && pUserId.equals(userId))) {
				Log.w("BaseUploadService", "userId same, pUserId = " + pUserId);
			} else {
				userId = pUserId;
				stopTasks();
				changeUser();
				startTasks();
			}
		}

		@Override
		public void onSessionChanged(SessionData arg0) {
		}
	};

	private HttpResponseListener queryMdCallback = new HttpResponseListener() {
		// Only resultType 2 with status 1 and an UploadListResult is handled. The first item on
		// the list is the server's answer for the queried md.
		@Override
		public void onResponse(String tag, int status,
				Object result, int resultType, Request req,
				Map<String, String> reqResultMap) {
			switch (resultType) {
			case 2:
				if (status == 1 && result != null
						&& result instanceof UploadListResult) {
					UploadListResult uploadResult = (UploadListResult) result;
					if (uploadResult.list != null && !uploadResult.list.isEmpty()) {
						UploadBurstInfo changeInfo = null;
						UploadMediaInfo mediaInfo = uploadResult.list.get(0);
						Log.i("BaseUploadService", "queryByMd callback mediaInfo:" + mediaInfo);
						if (mediaInfo != null) {
							// Every in-memory task with a matching md gets the same server object
							// with the local topic id copied in. Only the last match found is
							// passed to notifyStateChanged.
							for (UploadBurstInfo info : burstInfoList) {
								UploadMediaInfo ui = (UploadMediaInfo)info.getUploadData("UPLOAD_MEDIA_INFO");
								if (ui != null && !TextUtils.isEmpty(ui.md)
										&& ui.md.equals(mediaInfo.md)) {
									mediaInfo.topicMsgId = ui.topicMsgId;
									if (isServerHandling(mediaInfo.status)) {
										// a task made here has no local thumbnail: then the server's picture stays
										mediaInfo.img = TextUtils.isEmpty(ui.img) ? mediaInfo.img : ui.img;
										mediaInfo.length = ui.length;
									}
									info.putUploadData("UPLOAD_MEDIA_INFO", mediaInfo);
									changeInfo = info;
								}
							}
							if (changeInfo != null) {
								notifyStateChanged(changeInfo);
							}
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};

	private UploadWholeStep.UploadWholeStepListener stepListener = new UploadWholeStep.UploadWholeStepListener() {

		// At step 2 the existing stat object is reused when there is one, so the reupload flag set
		// by restartTask survives. startTime is stored in seconds.
		@Override
		public void onStepStart(int step, UploadBurstInfo info) {
			if (2 == step) {
				UploadStatInfo usi = (UploadStatInfo) info
						.getUploadData("UPLOAD_VIDEO_STAT");
				if (usi == null) {
					usi = new UploadStatInfo();
				}
				usi.startTime = System.currentTimeMillis() / 1000;
				NetworkType networkType = NetworkUtils
						.getNetworkType(getApplicationContext());
				// 网络类型统计值：1 wifi，2 2G，3 3G，4 4G，5 其他
				switch (networkType) {
				case NETWORK_2G:
					usi.net = 2;
					break;
				case NETWORK_3G:
					usi.net = 3;
					break;
				case NETWORK_4G:
					usi.net = 4;
					break;
				case NETWORK_WIFI:
					usi.net = 1;
					break;
				default:
					usi.net = 5;
				}
				// The zone value is derived from the file size by UploadZoneUtils and is reported
				// along with the other statistics.
				usi.zone = UploadZoneUtils.pieceCountOf(info.fileSize);
				info.putUploadData("UPLOAD_VIDEO_STAT", usi);
			}
		}

		// Transient states are only broadcast and not written to storage. NET_CONFLICT also raises
		// a notice that depends on the network.
		@Override
		public void onStateChanged(UploadBurstInfo info) {
			if (!UploadState.isTransientState(info.state)) {
				uploadStorage.update(info);
			}
			notifyStateChanged(info);
			if (UploadState.NET_CONFLICT == info.state) {
				notifyUploadFailure(info.netMode);
			}
		}

		@Override
		public void onStepError(int step, UploadBurstInfo info) {
			// In step 3, a task deleted by the user while uploading is finished off through
			// deleteBurst and gets no failure report. Otherwise it leaves the uploading set.
			if (3 == step) {
				String taskId = info.taskId;
				if (pendingDeleteTaskIds.contains(taskId)) {
					deleteBurst(info);
					return;
				} else {
					uploadingTaskIds.remove(taskId);
				}
			}
			// The state is saved before listeners hear of it. Step 0 shows the transcode failure
			// notice, and any other step shows a notice chosen by the network state.
			persistAndNotify(info);
			notifyByTranscodeResult(step, info.netMode);
			if (2 == step) {
				UploadStatInfo usi = (UploadStatInfo) info
						.getUploadData("UPLOAD_VIDEO_STAT");
				if (usi != null) {
					usi.resultTime = System.currentTimeMillis() / 1000;
					int failReason = info.errorCode;
					// Error codes 0, 100 and 101 are reported as result 1, and any other code is
					// reported as itself. For example, errorCode 100 gives result 1 and errorCode
					// 7 gives result 7.
					usi.result = (failReason == 0
							|| failReason == 100 || failReason == 101) ? 1
							: failReason;
					reportCompleteStat(info.taskId, usi);
				}
			}
		}

		// Unless a deferred deletion takes over, each successful step ends with the task logged,
		// saved and broadcast.
		@Override
		public void onStepSuccess(int step, UploadBurstInfo info) {
			if (step == 3) {
				String taskId = info.taskId;
				if (pendingDeleteTaskIds.contains(taskId)) {
					deleteBurst(info);
					return;
				}
				uploadingTaskIds.remove(taskId);
				// Only a task whose step 3 leaves it in FINISH runs its after-finish callback.
				if (UploadState.FINISH == info.state) {
					runAfterFinish(info);
				}
			} else if (step == 2) {
				// After step 2 succeeds the task counts as uploading. deleteBurst then defers
				// deletion through pendingDeleteTaskIds until step 3 reports.
				uploadingTaskIds.add(info.taskId);
				UploadStatInfo usi = (UploadStatInfo) info
						.getUploadData("UPLOAD_VIDEO_STAT");
				if (usi != null) {
					usi.resultTime = System.currentTimeMillis() / 1000;
					// A successful step 2 is reported as result 0, which sets it apart from the
					// failure codes above.
					usi.result = 0;
					reportCompleteStat(info.taskId, usi);
				}
			}
			Log.i("BaseUploadService", "Complete step " + step + ":" + info);
			uploadStorage.update(info);
			notifyStateChanged(info);
		}
	};

	/**
	 * stepRunner has to exist before changeUser, because changeUser calls setUserId and
	 * setListener on it. The session listener is added last, after the service has its first user.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		UserInfo2 userInfo = LoginDupeManager.getInstance(
				getApplicationContext()).getUserInfo();
		int retryTimes = StrategyStorage.getUploadRetryTimes(this);
		userId = userInfo == null ? null : userInfo.getUserId();
		stepRunner = new UploadWholeStep(this);
		// The stored retry count replaces the runner's setting only when it is above 3. A value of
		// 5 sets 5, and a value of 2 leaves the runner as it is.
		if (retryTimes > 3) {
			stepRunner.setMaxRetryTimes(retryTimes);
		}
		changeUser();
		LoginDupeManager.getInstance(getApplicationContext()).addListener(
				sessionListener);
		Log.i("BaseUploadService", "service create, userId:" + userId
				+ ", retryTimes:" + retryTimes);
	}

	/**
	 * Ignores the flags it receives and gives Service.START_REDELIVER_INTENT to the base class in
	 * their place, then returns whatever the base class returns.
	 */
	@Override
	public int onStartCommand(Intent intent, final int flags, final int startId) {
		return super.onStartCommand(intent, Service.START_REDELIVER_INTENT, startId);
	}

	/**
	 * With no user logged in, finished records are deleted from storage. Finished entries and
	 * serverHandleInfos are always dropped from memory, and the new id is saved as the last login.
	 */
	private void changeUser() {
		stepRunner.setUserId(userId);
		if (TextUtils.isEmpty(userId)) {
			this.uploadStorage.deleteByUploadState(new UploadState[] { UploadState.FINISH });
		}
		removeFinishCache();
		SettingHelper.setLastLoginUserId(getApplicationContext(), userId);
		stepRunner.setListener(stepListener);
		Log.i("BaseUploadService", "changeUser userId:" + userId);
	}

	/**
	 * A negative page becomes 0, and a page size of zero or less keeps the previous size.
	 * loadBurstList(-3, 0) therefore loads with page 0 and size 20, which skips the server because
	 * only pages above 0 are fetched.
	 */
	@Override
	public void loadBurstList(final int pPage, final int pPageSize) {
		try {
			Log.i("BaseUploadService", "loadBurstList. page = " + pPage + ", this.page = "
					+ page);
			this.page = pPage < 0 ? 0 : pPage;
			this.pageSize = pPageSize <= 0 ? this.pageSize : pPageSize;
			loadBurstListAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * loading is checked here and again on the new thread, so a request made while a load is
	 * running is dropped and not queued.
	 */
	private void loadBurstListAsync() {
		if (loading) {
			Log.i("BaseUploadService", "Is loading, don't do again.");
		} else {
			new Thread() {
				@Override
				public void run() {
					if (loading) {
						Log.i("BaseUploadService", "Is loading, don't do again.");
					} else {
						// When the list is empty it is filled from the database. Otherwise the
						// current list is sent again before any server page is fetched.
						synchronized (LOAD_LOCK) {
							loading = true;
							if (burstInfoList.isEmpty()) {
								loadFromDb();
							} else {
								notifyBurstList(0,
										true, burstInfoList);
							}
							if (page > 0) {
								loadFromNet();
							}
							loading = false;
						}
					}
				}
			}.start();
		}
	}

	/**
	 * 从数据库中加载数据，数据库作为服务重启时的缓存，而非内存列表的缓存。 1，从数据库加载所有任务 ，并去除掉已经存在内存中的缓存记录
	 * 2，根据文件是否存在判断是否去除数据库中的任务数据 3、用正在执行的任务替换列表中的同一任务 4、通知列表给界面
	 * 5、对数据库中不完整任务继续进行操作
	 */
	private void loadFromDb() {
		// Database rows already in memory are skipped, and unfinished rows whose file is gone are
		// deleted from storage.
		Log.i("BaseUploadService", "Start loadDB");
		List<UploadBurstInfo> uploadBurstInfos = uploadStorage.queryAll();
		if (uploadBurstInfos == null || uploadBurstInfos.isEmpty()) {
			notifyBurstList(0, true, burstInfoList);
		} else {
			if (!burstInfoList.isEmpty()) {
				Iterator<UploadBurstInfo> iterator = uploadBurstInfos
						.iterator();
				while (iterator.hasNext()) {
					UploadBurstInfo inDbInfo = iterator.next();
					for (UploadBurstInfo memInfo : burstInfoList) {
						if (memInfo.equals(inDbInfo)) {
							iterator.remove();
							break;
						}
					}
				}
			}
			Iterator<UploadBurstInfo> iterator = uploadBurstInfos.iterator();
			while (iterator.hasNext()) {
				UploadBurstInfo burstInfo = iterator.next();
				if (UploadState.FINISH != burstInfo.state
						&& !TextUtils.isEmpty(burstInfo.taskId)
						&& !FileUtils.exists(burstInfo.filePath)) {
					Log.i("BaseUploadService", "file not exists.");
					uploadStorage.deleteByTaskId(burstInfo.taskId);
					iterator.remove();
				}
			}
			// Rows that equal a task the runner is working on are replaced by the runner's object,
			// so later step callbacks update the same instance that the list holds.
			List<UploadBurstInfo> shortCuts = stepRunner.getRunningInfos();
			if (shortCuts != null && !shortCuts.isEmpty()) {
				for (UploadBurstInfo shortCut : shortCuts) {
					for (int i = 0; i < uploadBurstInfos.size(); i++) {
						UploadBurstInfo uploadInDbInfo = uploadBurstInfos
								.get(i);
						if (uploadInDbInfo.equals(shortCut)) {
							uploadBurstInfos.set(i, shortCut);
						}
					}
				}
			}
			// addAllAbsent skips rows equal to ones already held.
			burstInfoList.addAllAbsent(uploadBurstInfos);
			sortList();
			notifyBurstList(0, true, burstInfoList);
			if (!uploadBurstInfos.isEmpty()) {
				// Tasks start from the end of the merged rows backwards. startStep skips the
				// finished ones.
				for (int i = uploadBurstInfos.size() - 1; i >= 0; i--) {
					startStep(uploadBurstInfos.get(i));
				}
			}
		}
		Log.i("BaseUploadService", "loadDB tasks = " + burstInfoList);
	}

	/**
	 * Starts at the current page and repeats while the page number has moved up during the
	 * requests. If page is 1 and loadBurstList sets it to 3 during the first call, pages 2 and 3
	 * are fetched as well.
	 */
	private void loadFromNet() {
		int pIndex = page;
		do {
			try {
				Log.i("BaseUploadService", "start loadNet. page = " + pIndex
						+ ", pageSize = " + pageSize);
				UploadListResult uploadListResult = UserMyReportApi
						.getMyReportList(getApplicationContext(), pIndex, pageSize,
								userId);
				if (uploadListResult != null) {
					// With page_count 3, page 2 reports more pages and page 3 reports none.
					boolean hasNext = pIndex < uploadListResult.page_count;
					List<UploadMediaInfo> uploadMediaInfos = new ArrayList<UploadMediaInfo>();
					for (UploadMediaInfo mediaInfo : uploadListResult.list) {
						uploadMediaInfos.add(mediaInfo);
					}
					onNetListLoaded(pIndex, hasNext, uploadMediaInfos);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// An IOException is reported with reason 0 and any other exception with -1. When
				// page 1 or below fails, the finished rows from the database are shown so that the
				// list is not left empty.
				int failReason = (e instanceof IOException) ? 0 : -1;
				if (pIndex <= 1) {
					loadFinishedFromDb();
				}
				notifyLoadFailed(pIndex, failReason);
			}
		} while (++pIndex <= page);
	}

	/**
	 * Adds finished tasks from storage that are not already held, re-sorts, and always sends the
	 * list, even when nothing was added.
	 */
	private void loadFinishedFromDb() {
		List<UploadBurstInfo> dbList = uploadStorage.queryFinished();
		if (dbList != null && !dbList.isEmpty()) {
			burstInfoList.addAllAbsent(dbList);
			sortList();
		}
		notifyBurstList(0, true, burstInfoList);
	}

	/**
	 * Returns null for subject id 0. Otherwise the tasks come from the in-memory list when it has
	 * entries, or from storage when it is empty.
	 */
	@Override
	public List<UploadBurstInfo> queryInfos(int subjectId) {
		List<UploadBurstInfo> queryResult = null;
		if (subjectId != 0) {
			queryResult = new ArrayList<UploadBurstInfo>();
			if (burstInfoList.isEmpty()) {
				queryResult = uploadStorage.queryBySubjectId(subjectId);
			} else {
				for (UploadBurstInfo info : burstInfoList) {
					UploadMediaInfo ai =  (UploadMediaInfo)info.getUploadData("UPLOAD_MEDIA_INFO");
					if (ai != null
							&& ai.subject_id == subjectId) {
						queryResult.add(info);
					}
				}
			}
		}
		return queryResult;
	}

	/**
	 * Counts come from storage only while the in-memory list is empty. Otherwise unfinished and
	 * finished tasks are counted in memory. An exception thrown by the callback is caught and
	 * printed.
	 */
	@Override
	public void querySize(IQuerySizeCallback callback) {
		int upload = 0;
		int finish = 0;
		if (burstInfoList.isEmpty()) {
			List<UploadBurstInfo> uploadInfos = uploadStorage.queryAll();
			upload = uploadInfos == null ? 0 : uploadInfos.size();
			List<UploadBurstInfo> finishInfos = uploadStorage.queryFinished();
			finish = finishInfos == null ? 0 : finishInfos.size();
		} else {
			for (UploadBurstInfo info : burstInfoList) {
				if (UploadState.FINISH != info.state) {
					upload++;
				} else {
					finish++;
				}
			}
		}
		try {
			if (callback != null) {
				callback.onSizeResult(upload, finish);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An empty md is ignored. The answer arrives later through queryMdCallback.
	 */
	@Override
	public void queryByMd(final String md) {
		if (TextUtils.isEmpty(md)) {
			return;
		} else {
			Log.i("BaseUploadService", "queryByMd md:" + md);
			UserMyReportApi.getUploadBurstInfo(this, userId, md, queryMdCallback);
		}
	}

	/**
	 * Only finished entries and the server-handled set are cleared, so running tasks stay.
	 */
	@Override
	public void clearTasks() {
		removeFinishCache();
	}

	/**
	 * The deletion counts as successful only with status 1, a BaseResult and ok set. Any other
	 * outcome reports a failed flag with the current list size.
	 */
	private void onDeleteResponse(int status, Object result,
			final UploadBurstInfo info) {
		boolean success = status == 1 && result != null
				&& result instanceof BaseResult;
		if (success) {
			BaseResult baseResult = (BaseResult) result;
			Log.i("BaseUploadService", "baseResult=" + baseResult.toString() + ", ok="
					+ baseResult.ok);
			if (baseResult.ok) {
				removeTaskLocally(info);
			} else {
				notifyBurstFlag(info, false, burstInfoList.size());
				Log.d("BaseUploadService", "responseSynDeleteSubjectHistorys sys delete fail reason: "
						+ baseResult.reason);
			}
		} else {
			notifyBurstFlag(info, false, burstInfoList.size());
		}
		// The task's entry in one id set decides whether it is removed from the other set.
		if (!TextUtils.isEmpty(info.taskId)) {
			boolean pending = pendingDeleteTaskIds.contains(info.taskId);
			boolean unfinish = uploadingTaskIds.contains(info.taskId);
			if (unfinish) {
				pendingDeleteTaskIds.remove(info.taskId);
			}
			if (pending) {
				uploadingTaskIds.remove(info.taskId);
			}
		}
	}

	// 添加从服务器获取到的任务列表到缓存队列
	// 1、将网络加载的任务去重并赋值到缓存列表
	// 2、从数据库中获取待审核列表
	// 3、去除已经在缓存和待审核列表中的任务数据，存入数据库
	// 4、通知列表更新
	private void onNetListLoaded(final int page, boolean hasNext,
			final List<UploadMediaInfo> uploadMediaInfos) {
		// Holds the burstInfoList lock for the whole merge, so startBurst and sortList cannot
		// change the list halfway through.
		Log.i("BaseUploadService", "addNetList...");
		synchronized (burstInfoList) {
			// Page 1 or below starts a fresh cycle. Finished entries are dropped, storage rows
			// still handled by the server are collected for merging, and rows with a final server
			// status are deleted.
			if (page <= 1) {
				removeFinishCache();
				List<UploadBurstInfo> handingInfos = uploadStorage
						.queryByServerStatus(serverHandlingStatuses());
				Log.i("BaseUploadService", "handingInfos:" + handingInfos);
				if (handingInfos != null && !handingInfos.isEmpty()) {
					serverHandleInfos.addAll(handingInfos);
				}
				Log.i("BaseUploadService", "Add DB serverHandleInfos:" + serverHandleInfos);
				uploadStorage.deleteByServerStatus(ServerStatus.CHECK_PASS,
						ServerStatus.CHECK_NOT_PASS, ServerStatus.USER_DELETE,
						ServerStatus.SYSTEM_DELETE);
			}
			Log.i("BaseUploadService", "start addNet list:" + uploadMediaInfos);
			// Starts as a copy of the current list. Each server item then replaces its equal
			// entry, or is appended to the end.
			List<UploadBurstInfo> obsoleteList = new ArrayList<UploadBurstInfo>(
					burstInfoList);
			if (uploadMediaInfos != null && !uploadMediaInfos.isEmpty()) {
				for (UploadMediaInfo uInfo : uploadMediaInfos) {
					final UploadBurstInfo info = new UploadBurstInfo();
					info.putUploadData("UPLOAD_MEDIA_INFO", uInfo);
					info.state = UploadState.FINISH;
					info.addKey(uInfo.vd);
					info.addKey(uInfo.md);
					info.createTime = uInfo.time;
					info.removeUploadData("TRANSCODE_INFO");
					// mergeExisting changes info itself, giving it the local task id and keys, so
					// the equal entry is removed before info is appended.
					boolean currentExists = mergeExisting(info, burstInfoList);
					if (currentExists) {
						obsoleteList.remove(info);
					}
					boolean handledExists = mergeExisting(info,
							serverHandleInfos);
					obsoleteList.add(info);
					if (currentExists || handledExists) {
						uploadStorage.update(info);
						// A matched item is updated in storage. From page 2 on, the row stored
						// under its vd key is then deleted. An unmatched item is saved only on
						// page 1 or below.
						if (page > 1) {
							uploadStorage.deleteByKey(uInfo.vd);
						}
					} else {
						if (page <= 1) {
							Log.i("BaseUploadService", "Add net task : " + info);
							uploadStorage.save(info);
						}
					}
				}
			}
			// The list is rebuilt from the merged copy, and addAllAbsent drops any duplicates in
			// it.
			burstInfoList.clear();
			burstInfoList.addAllAbsent(obsoleteList);
			Log.i("BaseUploadService", "After load net uploadBurstInfos : " + burstInfoList);
		}
		sortList();
		notifyBurstList(page, hasNext, burstInfoList);
	}

	/**
	 * 用于更新任务信息的路线处理， 1、如果有相同的待处理或已完成任务，则将该信息更新。
	 */
	private boolean mergeExisting(UploadBurstInfo pInfo,
			Collection<UploadBurstInfo> origin) {
		// Stops at the first equal entry and returns true. An empty or null collection returns
		// false.
		if (origin != null && !origin.isEmpty()) {
			Log.i("BaseUploadService", "find from list : "
					+ origin);
			for (UploadBurstInfo innerInfo : origin) {
				if (pInfo.equals(innerInfo)) {
					Log.i("BaseUploadService", "equals" + pInfo.getKeyset());
					pInfo.taskId = innerInfo.taskId;
					pInfo.addKeys(innerInfo.getKeyset());
					UploadMediaInfo currentInfo = (UploadMediaInfo) pInfo
							.getUploadData("UPLOAD_MEDIA_INFO");
					UploadMediaInfo oldInfo = (UploadMediaInfo) innerInfo
							.getUploadData("UPLOAD_MEDIA_INFO");
					if (currentInfo != null && oldInfo != null) {
						currentInfo.topicMsgId = oldInfo.topicMsgId;
						// While the server is still handling the task, the local image (if not
						// empty), length and existing file are kept. Otherwise the local file is
						// deleted unless the setting asks to keep transcoded files.
						if (isServerHandling(currentInfo.status)) {
							currentInfo.img = TextUtils.isEmpty(oldInfo.img) ? currentInfo.img : oldInfo.img;
							currentInfo.length = oldInfo.length;
							if (FileUtils.exists(innerInfo.filePath)) {
								pInfo.filePath = innerInfo.filePath;
							}
						} else if (!SettingHelper.isSaveTranscodingVideoFile(this)) {
							FileUtils.deleteFile(innerInfo.filePath);
						}
					}
					Log.i("BaseUploadService", "Update net task : " + pInfo);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Removing while iterating is allowed, because the copy-on-write iterator walks a snapshot.
	 */
	private void removeFinishCache() {
		Log.i("BaseUploadService", "removeFinishCache");
		for (UploadBurstInfo ubi : burstInfoList) {
			if (UploadState.FINISH == ubi.state) {
				burstInfoList.remove(ubi);
			}
		}
		serverHandleInfos.clear();
		Log.i("BaseUploadService", "after remove uploadBurstInfos:"
				+ burstInfoList);
	}

	/**
	 * These four statuses must match serverHandlingStatuses, which sends the same set to storage
	 * queries.
	 */
	private boolean isServerHandling(ServerStatus serverStatus) {
		return ServerStatus.SYSTEM_HANDING == serverStatus
				|| ServerStatus.SYSTEM_HANDLE_ERROR == serverStatus
				|| ServerStatus.NORMAL == serverStatus
				|| ServerStatus.NEED_CHECK == serverStatus;
	}

	private ServerStatus[] serverHandlingStatuses() {
		ServerStatus[] status = { ServerStatus.SYSTEM_HANDING,
				ServerStatus.SYSTEM_HANDLE_ERROR, ServerStatus.NORMAL,
				ServerStatus.NEED_CHECK };
		return status;
	}

	/**
	 * Sorts a copy with the natural order of UploadBurstInfo and then refills the list, so the
	 * sort does not write to the copy-on-write list once for each swap.
	 */
	private void sortList() {
		if (!burstInfoList.isEmpty()) {
			Log.i("BaseUploadService", "Sort list.");
			synchronized (burstInfoList) {
				final List<UploadBurstInfo> snapshot = new ArrayList<UploadBurstInfo>(
						burstInfoList);
				Collections.sort(snapshot);
				burstInfoList.clear();
				burstInfoList.addAll(snapshot);
				snapshot.clear();
			}
		}
	}

	/**
	 * Stops the runner, clears the list and resets page before loading page 1. The empty list
	 * makes the load read the database first and then fetch page 1.
	 */
	@Override
	public void startTasks() {
		if (!allStarted) {
			Log.i("BaseUploadService", "start all task.");
			allStarted = true;
			stepRunner.stopUpload();
			page = 0;
			burstInfoList.clear();
			loadBurstList(1, pageSize);
		}
	}

	/**
	 * Without wifi, each unfinished task that has no TRANSCODE_INFO and either has no network or
	 * is limited to "just wifi" is marked NET_CONFLICT and announced. With wifi no task is marked.
	 */
	@Override
	public void stopTasks() {
		allStarted = false;
		stepRunner.stopUpload();
		boolean canUpload = NetworkUtils
				.isNetworkAvailable(this);
		boolean hasWifi = NetworkUtils.isWifi(UploadBurstService.this);
		if (!hasWifi) {
			for (UploadBurstInfo burstInfo : burstInfoList) {
				Log.i("BaseUploadService", "stopTask get state info :" + burstInfo);
				if (UploadState.FINISH != burstInfo.state
						&& burstInfo
								.getUploadData("TRANSCODE_INFO") == null
						&& (canUpload == false || "just wifi"
								.equals(burstInfo.netMode))) {
					Log.i("BaseUploadService", "Has not hasNetwork, so can't sart task. id :"
							+ burstInfo.taskId + ", netMode :"
							+ burstInfo.netMode);
					burstInfo.state = UploadState.NET_CONFLICT;
					notifyStateChanged(burstInfo);
					notifyUploadFailure(burstInfo.netMode);
				}
			}
		}
	}

	/**
	 * Only cancels the task in the runner. The list and storage keep it.
	 */
	@Override
	public void removeBurst(UploadBurstInfo info) {
		stepRunner.cancelUpload(info);
	}

	// 1,将任务添加到缓存列表
	// 2，存储到数据库
	// 3，通知列表
	// 4，开始任务
	@Override
	public void startBurst(final UploadBurstInfo info) {
		// An empty list triggers a page-0 load, which reads only the database and skips the
		// server.
		if (info != null) {
			if (burstInfoList.isEmpty()) {
				loadBurstList(0, pageSize);
			}
			Log.i("BaseUploadService", "add task : " + info);
			synchronized (burstInfoList) {
				// A task equal to one already held is ignored. A new task restarts from NONE, is
				// saved or updated depending on whether storage knows its id or key, and is put at
				// the head of the list.
				if (burstInfoList.contains(info)) {
					return;
				} else {
					info.state = UploadState.NONE;
					UploadBurstInfo dbInfo = uploadStorage
							.queryByTaskIdOrKey(info.taskId);
					Log.i("BaseUploadService", "add task, dbInfo : " + dbInfo);
					if (dbInfo != null) {
						uploadStorage.update(info);
					} else {
						boolean result = uploadStorage.save(info);
						Log.i("BaseUploadService", "save task result:" + result);
					}
					burstInfoList.add(0, info);
				}
			}
			notifyBurstList(0, true, burstInfoList);
			startStep(info);
		}
	}

	/**
	 * Finished and null tasks are never given to the runner.
	 */
	private void startStep(final UploadBurstInfo info) {
		if (null != info && UploadState.FINISH != info.state) {
			Log.i("BaseUploadService", "Start info " + info);
			stepRunner.startUpload(info);
		}
	}

	/**
	 * A task with a server vd is removed locally only after the server confirms the deletion in
	 * onDeleteResponse. A task without one is removed at once.
	 */
	@Override
	public void deleteBurst(final UploadBurstInfo info) {
		if (info != null) {
			try {
				stepRunner.cancelUpload(info);

				if(!TextUtils.isEmpty(info.taskId)){
					// A task already uploaded but still in step 3 is flagged, so the step
					// callbacks call deleteBurst again once the runner reports.
					if(uploadingTaskIds.contains(info.taskId)){
						pendingDeleteTaskIds.add(info.taskId);
					}
				}
				final UploadMediaInfo mediaInfo = (UploadMediaInfo) info
						.getUploadData("UPLOAD_MEDIA_INFO");
				if (mediaInfo != null && !TextUtils.isEmpty(mediaInfo.vd)) {
					Log.i("BaseUploadService", "delete vd = " + mediaInfo.vd);
					ArrayList<String> deleteVdList = new ArrayList<String>();
					deleteVdList.add(mediaInfo.vd);
					ArrayList<String> deleteMdList = new ArrayList<String>();
					deleteMdList.add(mediaInfo.md);
					UserMyReportApi.deleteUploads(this, deleteVdList, deleteMdList, userId,
							new HttpResponseListener() {

                                @Override
								public void onResponse(String tag, int status,
										Object result, int resultType,
										Request req,
										Map<String, String> reqResultMap) {
									if (resultType == 1) {
										onDeleteResponse(status, result, info);
									}
								}
							});
				} else {
					removeTaskLocally(info);
				}
			} catch (Exception e) {
				// Any exception thrown here, including one from cancelling or from building the
				// request, is reported as a failed deletion.
				e.printStackTrace();
				notifyBurstFlag(info, false, burstInfoList.size());
			}
		}
	}

	/**
	 * The database row is removed first, and listeners then get the success flag with the list
	 * size after the removal.
	 */
	private void removeTaskLocally(UploadBurstInfo info) {
		deleteDbRecord(info);
		burstInfoList.remove(info);
		notifyBurstFlag(info, true, burstInfoList.size());
	}

	/**
	 * The task id is used first and the vd key second. When neither is present, no row is deleted.
	 */
	private void deleteDbRecord(final UploadBurstInfo info) {
		UploadMediaInfo ui = (UploadMediaInfo)info.getUploadData("UPLOAD_MEDIA_INFO");
		if (!TextUtils.isEmpty(info.taskId)) {
			uploadStorage.deleteByTaskId(info.taskId);
		} else if (ui != null && !TextUtils.isEmpty(ui.vd)) {
			uploadStorage.deleteByKey(ui.vd);
		}
	}

	// =================回调机制==================
	private void runAfterFinish(UploadBurstInfo info) {
		// The class named in the executer is loaded and built through its no-argument constructor.
		// An instance that is not an UploadCallback is ignored, and any reflection failure is
		// printed and swallowed.
		AfterFinishExecuter executer = (AfterFinishExecuter) info
				.getUploadData("UPLOAD_AFTER_FINISH_EXECUTER");
		if (executer != null) {
			try {
				Class<?> otClass = Class.forName(executer.uploadedExcuteClass);
				if (otClass != null) {
					Object instance = otClass.newInstance();
					if (instance instanceof UploadCallback) {
						((UploadCallback) instance).prepare(this,
								executer.excuteParams, info);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void restartTask(final String taskId, final String netMode) {
		if (TextUtils.isEmpty(taskId)) {
			return;
		}
		Log.i("BaseUploadService", "restart task taskId = " + taskId);
		UploadBurstInfo uploadBurstInfo = null;
		// The loop resets the variable on each mismatch, so it is null after the loop only when no
		// task has the id.
		for (int i = 0; i < burstInfoList.size(); i++) {
			uploadBurstInfo = burstInfoList.get(i);
			if (taskId.equals(uploadBurstInfo.taskId)) {
				break;
			}
			uploadBurstInfo = null;
		}
		if (uploadBurstInfo == null) {
			Log.i("BaseUploadService", "restart task is null, taskId = " + taskId);
			return;
		} else {
			// The net mode is changed and saved only when a non-empty, different mode is given.
			if (!TextUtils.isEmpty(netMode)
					&& !netMode.equals(uploadBurstInfo.netMode)) {
				uploadBurstInfo.netMode = netMode;
				uploadStorage.update(uploadBurstInfo);
			}
			// A fresh stat object with reupload set to 1 replaces the old one, so step 2 reports
			// this run as a re-upload.
			UploadStatInfo usi = new UploadStatInfo();
			usi.reupload = 1;
			uploadBurstInfo.putUploadData("UPLOAD_VIDEO_STAT",
					usi);
			Log.i("BaseUploadService", "restart task taskId = " + taskId);
			// The task is cancelled before it restarts, which avoids a second run of the same task
			// in the runner.
			stepRunner.cancelUpload(uploadBurstInfo);
			startStep(uploadBurstInfo);
		}
	}

	private void persistAndNotify(UploadBurstInfo info) {
		if (info != null) {
			uploadStorage.update(info);
			notifyStateChanged(info);
		}
	}

	private void reportCompleteStat(String taskId, UploadStatInfo usi) {
		StatEventFactory.triggerUploadCompleteStatEvent(
				getApplicationContext(), taskId, usi.reupload, usi.startTime,
				usi.net, usi.zone, usi.result, usi.resultTime);
	}

	/**
	 * A failed page leaves the list as loaded so far, reported with no further pages.
	 */
	private void notifyLoadFailed(int page, int reason) {
		// The reason is only logged. The list goes out with no further pages.
		Log.i("BaseUploadService", "load page " + page + " failed, reason = " + reason);
		notifyBurstList(page, false, burstInfoList);
	}

	/**
	 * The checks run in order: no network, then no wifi for a "just wifi" task, then a general
	 * failure notice.
	 */
	private void notifyUploadFailure(String netMode) {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showNotification(getString(R.string.upload_no_network_notice));
		} else if ((!NetworkUtils.isWifi(this) && "just wifi"
				.equals(netMode))) {
			showNotification(getString(R.string.upload_no_wifi_notice));
		} else {
			showNotification(getString(R.string.upload_upload_failed_notice));
		}
	}

	private void notifyByTranscodeResult(int step, String netMode) {
		if (step == 0) {
			showNotification(getString(R.string.upload_transcode_failed_notice));
		} else {
			notifyUploadFailure(netMode);
		}
	}

	/**
	 * Does nothing visible when no registered callback asks for notifications.
	 */
	private void showNotification(String content) {
		RemoteCallbackList<IUploadCallback> callbacks = this.getCallbacks();
		synchronized (callbacks) {
			// Only the first callback that asks for notifications triggers the notification, and
			// only once. finishBroadcast must run after beginBroadcast even when a callback
			// throws, which the per-item catch ensures.
			final int N = callbacks.beginBroadcast();
			for (int i = 0; i < N; i++) {
				try {
					IUploadCallback callback = callbacks.getBroadcastItem(i);
					Log.i("BaseUploadService", "callback.onNotificationWhenError:"
							+ callback.isShowNotification());
					if (callback.isShowNotification()) {
						NotificationUtil.NotificationBuilder builder = new NotificationUtil.NotificationBuilder<>();
						builder.setIconResId(R.drawable.ic_launcher);
						builder.setNotificationId(NOTIFICATION_ID);
						builder.setContent(content);
						builder.setTitle(getString(R.string.app_name));
						builder.setActionType(0);
						Intent it = new Intent(
								"com.dravilix.topv.USER_UPLOAD_ACTIVITY");
						it.addCategory(Intent.CATEGORY_DEFAULT);
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						NotificationUtil.showNotification(this, it, builder);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			callbacks.finishBroadcast();
		}
	}

	/**
	 * The id sets are cleared and the runner stopped before the session listener is removed, and
	 * the base class is destroyed last.
	 */
	@Override
	public void onDestroy() {
		this.pendingDeleteTaskIds.clear();
		this.uploadingTaskIds.clear();
		stepRunner.stopUpload();
		LoginDupeManager.getInstance(getApplicationContext())
				.removeListener(sessionListener);
		LoginDupeManager.release();
		super.onDestroy();
	}
}
