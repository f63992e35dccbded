/*
 * Keeps a pool of at most five automatic video downloads. It asks TopVideoApi for candidates,
 * records each one in the database and history store, and starts it as an AUTO download. Once
 * downloaded, it hands the completed list to an IAutoTaskCallback. Apart from the database load in
 * the constructor, state changes run on one HandlerThread: public methods, the battery receiver
 * and the download and HTTP callbacks all post onto it. New tasks are requested only on Wi‑Fi,
 * with battery above 20 or charging, and more than 100 MB free. A disabled condition wipes the
 * pool.
 */
package com.dravilix.topvideo.core.download.service.auto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;

import com.dravilix.base.image.ImageLoader;
import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StorageUtils;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.utils.http.HttpResponseListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.base.utils.network.NetworkType;
import com.dravilix.download.core.DownloadManager;
import com.dravilix.download.core.task.TaskInfo;
import com.dravilix.topvideo.core.active.ActiveController;
import com.dravilix.topvideo.core.download.service.IAutoTaskCallback;
import com.dravilix.topvideo.core.download.service.filter.AutoTaskFilter;
import com.dravilix.topvideo.core.download.service.storage.AutoTaskHistoryStore;
import com.dravilix.topvideo.core.download.service.storage.AutoTaskVideoDatabase;
import com.dravilix.topvideo.core.video.api.TopVideoApi;
import com.dravilix.topvideo.core.video.api.result.TopVideoData;
import com.dravilix.topvideo.core.video.api.result.TopVideoItem;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class AutoTaskManager implements HttpResponseListener, AutoTaskController{
    private static final String TAG = "AutoTaskManager";
    /**
     * Cap on tracked tasks, meaning autoTaskMap entries, whether or not they are downloaded. A
     * refill asks for the shortfall: with three tracked, it requests two.
     */
    private static final int MAX_AUTO_TASK_COUNT = 5;
    /**
     * 72 hours is 259,200,000 ms. This still fits in an int before it is widened to long.
     */
    private static final long MAX_UNPLAYED_AGE_MS = 1000 * 60 * 60 * 72;//72小时
    /**
     * 100 MiB is 104,857,600 bytes. Free space must be strictly larger than this before new tasks
     * are requested.
     */
    private static final long MIN_SDCARD_SIZE = 1024 * 1024 * 100; //100M,最低需要的100M的存储空间

    /**
     * Tasks that have a local file. These are the same objects held in autoTaskMap. The initial
     * load appends them oldest completion first, while live completions are inserted at the front.
     */
    private List<AutoTaskInfo> completedTasks = new LinkedList<>();
    private HashMap<String,AutoTaskInfo> autoTaskMap = new HashMap<>();     //refUrl 到 AutoTaskInfo 的映射

    /**
     * True while a candidate request is in flight. It is cleared in handleResponse, so at most one
     * request runs at a time.
     */
    private boolean requesting = false;
    private AutoTaskCondition condition;
    private AutoTaskVideoDatabase database;
    private AutoTaskHistoryStore historyStore;

    /**
     * Task errors since the last onAppLaunched. After MAX_AUTO_TASK_COUNT errors, further errors
     * stop triggering a refill, so repeatedly failing downloads do not keep requesting new ones.
     * It is reset from the caller's thread.
     */
    private volatile int errorCheckCount = 0;

    private AutoTaskDownloadService downloadService;
    private HandlerThread handlerThread;
    private Handler handler;
    private Context context;
    private IAutoTaskCallback callback;
    private BroadcastReceiver batteryReceiver;

    /**
     * The order matters: the worker thread must exist before loadLocalTasks and the battery
     * receiver, because both post to handler.
     */
    public AutoTaskManager(Context context,AutoTaskDownloadService downloadService,AutoTaskCondition condition) {
        this.context = context;
        this.downloadService = downloadService;
        this.condition = condition;
        this.database = new AutoTaskVideoDatabase(context);     //自动任务的数据库
        this.historyStore = new AutoTaskHistoryStore(context);     //已经创建过的任务记录

        initThread();
        loadLocalTasks();
        registerBatteryReceiver();
    }

    private void initThread() {
        handlerThread = new HandlerThread("AutoTaskManager");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Pending runnables are dropped before the looper quits. After this, handler is null, so any
     * later post would fail.
     */
    private void releaseThread() {
        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if(handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }
    }

    /**
     * Unregisters any earlier receiver first, so only one is ever registered. ACTION_BATTERY_OKAY
     * arrives when the battery recovers from low, which reruns the condition check on the worker
     * thread and may resume refilling.
     */
    private void registerBatteryReceiver() {
        unregisterBatteryReceiver();
        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "onReceive ACTION_BATTERY_OKAY 收到电量通知");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        checkAutoTaskCondition();
                    }
                });
            }
        };
        context.registerReceiver(batteryReceiver,new IntentFilter(Intent.ACTION_BATTERY_OKAY));
    }

    private void unregisterBatteryReceiver() {
        if(batteryReceiver != null && context != null) {
            context.unregisterReceiver(batteryReceiver);
        }
        batteryReceiver = null;
    }

    /**
     * Runs on the constructor's thread. Database rows fill the map keyed by refUrl; for a
     * duplicate refUrl, the last row wins. Which rows are actually downloaded is learned
     * afterwards from the download service's AUTO tasks, whose result is handled on the worker
     * thread.
     */
    private void loadLocalTasks() {
        List<AutoTaskInfo> list = database.queryAll();
        if(list != null && list.size() > 0) {
            for(AutoTaskInfo info : list) {
                autoTaskMap.put(info.refUrl, info);
            }
        }

        downloadService.queryTasks(new AutoTaskFilter(), new DownloadManager.TaskListCallback() {
            @Override
            public void onTasksLoaded(final List<TaskInfo> tasks) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleLoadedTasks(tasks);
                    }
                });
            }
        });
    }

    /**
     * Sorts ascending by completeTime. Lists of zero or one element are left as they are.
     */
    private void sortTasksByCompleteTime(List<TaskInfo> tasks) {
        if(tasks != null && tasks.size() > 1) {
            Collections.sort(tasks, new Comparator<TaskInfo>() {
                @Override
                public int compare(TaskInfo lhs, TaskInfo rhs) {
                    // Compares explicitly instead of subtracting, which avoids long overflow when
                    // the difference is cast to int.
                    if (lhs.completeTime < rhs.completeTime) {
                        return -1;
                    } else if (lhs.completeTime == rhs.completeTime) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
        }
    }

    /**
     * Joins download-service tasks to tracked entries by refUrl; tasks missing from the map are
     * ignored. For example, an entry with a null localPath matched to a task at "/v.mp4" takes the
     * path, is written to the database and joins completedTasks.
     */
    private void handleLoadedTasks(List<TaskInfo> tasks) {
        Log.d(TAG, "handleQueryAutoTasks tasks: " + tasks);
        if(tasks != null) {
            sortTasksByCompleteTime(tasks);  //按照完成的时间排序
            for (TaskInfo task : tasks) {
                AutoTaskInfo autoTask = autoTaskMap.get(task.refUrl);
                if (autoTask != null) {
                    Log.d(TAG, "handleQueryAutoTasks task.localPath: " + task.localPath + " autoTask.localPath: " + autoTask.localPath);

                    // The download task's createTime overrides the stored one; this is the value
                    // the 72-hour age check uses.
                    autoTask.createTime = task.createTime;
                    boolean needUpdateDb = false;
                    if(!StringUtils.isEmpty(task.localPath)) {
                        if(autoTask.localPath == null) {
                           needUpdateDb = true;
                        }
                        autoTask.localPath = task.localPath;
                    }
                    // An entry counts as completed if it ends with a non-empty path, even when
                    // that path came from the database rather than the download task.
                    if(!StringUtils.isEmpty(autoTask.localPath)) {
                        completedTasks.add(autoTask);
                    }

                    Log.d(TAG, "handleQueryAutoTasks needUpdateDb: " + needUpdateDb);

                    if(needUpdateDb) {
                        database.updateAutoTaskInfo(autoTask);
                    }
                }
            }
        }
        // a page that asked while the tasks were loading got none
        notifyCallback();
    }

    private int getTaskCount() {
        return autoTaskMap.size();
    }

    /**
     * Posting makes the snapshot reflect every change already queued on the worker thread.
     */
    @Override
    public void queryAutoTasks() {
        Log.d(TAG, "queryAutoTasks");

        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyCallback();
            }
        });
    }

    @Override
    public void setCallback(IAutoTaskCallback callback) {
        this.callback = callback;
    }

    /**
     * Each call sends the callback the whole completed list, not a diff.
     */
    private void notifyCallback() {
        Log.d(TAG, "notifyCallback");
        if(callback != null) {
            try {
                // a copy: the list goes on changing on this thread while the cards show it
                callback.onTasksUpdated(new LinkedList<>(completedTasks));
            } catch (RemoteException e1) {
                // onTasksUpdated can throw RemoteException; it is printed and the update is
                // dropped.
                e1.printStackTrace();
            }
        }
    }

    /**
     * A full delete: it notifies the callback and then tries to refill the pool.
     */
    private void deleteTask(String refUrl,boolean deleteByOperator) {
        removeTask(refUrl, deleteByOperator, true, true);
    }

    /**
     * deleteByOperator also removes the download-service task. needNotify pushes a new list, and
     * needCheck runs a battery-gated refill. An unknown refUrl does nothing at all, not even a
     * notification.
     */
    private void removeTask(String refUrl,boolean deleteByOperator,boolean needNotify,boolean needCheck) {
        AutoTaskInfo autoTask = autoTaskMap.remove(refUrl); //先从内存中删除
        Log.d(TAG, "deleteTask autoTask: " + autoTask + " deleteByOperator: " + deleteByOperator + " needNotify: " + needNotify + " needCheck: " + needCheck);

        if(autoTask != null) {
            Log.d(TAG, "deleteTask removeByList: " + completedTasks.remove(autoTask));
            Log.d(TAG, "deleteTask deleteByDb: " + database.delete(refUrl));

            if(deleteByOperator) {
                downloadService.deleteTaskByUrl(refUrl); //只有操作才删除下载库里面的数据
            }

            if(needNotify) {
                notifyCallback();
            }

            if(needCheck) {
                checkAddAutoTasksWithBattery(); //检查是否需要补充新任务
            }
        }
    }

    /**
     * The new condition replaces the old one on the worker thread, so checks that are already
     * queued see the latest value.
     */
    @Override
    public void onConditionChange(final AutoTaskCondition condition) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "onConditionChange condition.currNetworkState: " + condition.networkType + " mCondition.currNetworkState: " + AutoTaskManager.this.condition.networkType);
                AutoTaskManager.this.condition = condition;
                checkAutoTaskCondition();
            }
        });
    }

    /**
     * Enabled means refill, then publish the list. Disabled clears the map, the completed list,
     * the database and every AUTO download.
     */
    private void checkAutoTaskCondition() {
        boolean enable = condition.enabled;
        Log.d(TAG, "checkAutoTaskCondition enable: " + enable);
        if(enable) {
            checkAddAutoTasksWithBattery();
            notifyCallback();
        } else {
            clearAutoTasks();
        }
    }

    private void checkAddAutoTasksWithBattery() {
        Log.d(TAG, "checkAddAutoTasksGetBattery");
        // Battery level and status are read fresh on every check; nothing is cached.
        int batteryLevel = DisplayUtils.getLevel(context.getApplicationContext());
        int batteryStatus = DisplayUtils.getStatus(context.getApplicationContext());
        checkAddAutoTasks(batteryLevel,batteryStatus);
    }

    /**
     * 当添加自动任务的时候，每次检测要删除旧的数据
     */
    private void removeOutdatedTask() {
        // Removes at most one task per call: the first unplayed completed task whose age has
        // reached 72 hours. It passes needCheck false so removal does not re-enter
        // checkAddAutoTasks; the caller recounts afterwards. Played tasks are never aged out here.
        if(completedTasks != null && completedTasks.size() > 0) {
            AutoTaskInfo outdatedTask = null;
            long currTime = System.currentTimeMillis();
            for (AutoTaskInfo local : completedTasks) {
                if (local.hasPlayed == false && (currTime - local.createTime) >= MAX_UNPLAYED_AGE_MS) {
                    outdatedTask = local;
                    break;
                }
            }
            Log.d(TAG, "checkOutDateVideo outdateTask: " + outdatedTask);
            if(outdatedTask != null) {
                Log.e(TAG, "checkOutDateVideo 发现超过72小时未播放的视频");
                removeTask(outdatedTask.refUrl, true, true, false); //删除任务，但是不检查自动添加任务
            }
        }
    }

    /**
     * Gate for refilling. At battery 15 and discharging, nothing happens. At battery 15 while
     * charging, or at 21 or above, it proceeds provided Wi‑Fi is on and free space exceeds 100
     * MiB.
     */
    private void checkAddAutoTasks(int batteryLevel,int batteryStatus) {
        boolean enable = condition.enabled;
        Log.d(TAG, "checkAddAutoTasks nable: " + enable);
        if(!enable) {
            clearAutoTasks();
        } else {
            NetworkType networkType = condition.networkType;

            String sdcardPath = StorageUtils.getSdcardPath();
            long totalSize = StorageUtils.getTotalSize(sdcardPath);
            long availableSize = StorageUtils.getAvailableSize(sdcardPath);
            Log.d(TAG, "checkAddAutoTasks network: " + networkType + " batteryLevel: " + batteryLevel + " batteryStatus: " + batteryStatus +
                        " sdcardPath: " + sdcardPath + " totalSize: " + totalSize + " availableSize: " + availableSize + " MIN_SDCARD_SIZE: " + MIN_SDCARD_SIZE);
            if(networkType == NetworkType.NETWORK_WIFI &&
                    (batteryLevel > 20 || batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING) &&
                    availableSize > MIN_SDCARD_SIZE) {
                removeOutdatedTask(); //删除过期的数据

                // Counted after the outdated removal: five tracked with one aged out gives four,
                // so one task is requested.
                int currTaskCount = getTaskCount();
                Log.d(TAG, "checkAddAutoTasks MAX_AUTO_TASK_COUNT: " + MAX_AUTO_TASK_COUNT + " currTaskCount: " + currTaskCount);
                if(currTaskCount < MAX_AUTO_TASK_COUNT) {
                    requestAutoTasks(MAX_AUTO_TASK_COUNT - currTaskCount);
                }
            }
        }
    }

    /**
     * If a request is already in flight, the call is dropped along with its count. Results come
     * back to onResponse because this object is the listener.
     */
    private void requestAutoTasks( int count) {
        Log.d(TAG, "request mRequesting：" + requesting + " count: " + count);
        if(!requesting) {
            requesting = true;
            TopVideoApi.requestAutoTask(context, this, count);
        }
    }

    /**
     * 清空所有自动加载任务
     */
    private void clearAutoTasks() {
        // Pending downloads are removed too, and the callback receives an empty list.
        Log.d(TAG, "clearAutoTasks");
        autoTaskMap.clear();
        completedTasks.clear();
        database.clear();
        // Deletes every auto download task in the download service.
        downloadService.deleteTasksByFilter(new AutoTaskFilter());    //清空任务
        notifyCallback();
    }

    /**
     * Saves md to history on the worker thread, so canAddTask later rejects the same video.
     */
    @Override
    public void onTaskCreate(final String refUrl, final String md) {
        Log.d(TAG, "onTaskCreate refUrl: " + refUrl + " md: " + md);

        handler.post(new Runnable() {
            @Override
            public void run() {
                historyStore.saveCreatedTask(md);
            }
        });
    }

    /**
     * Acts only on a tracked refUrl with a non-null path. The database is written before the image
     * fetch. The image download blocks the worker thread, so queued work waits until it finishes.
     */
    private void handleTaskComplete(TaskInfo task) {
        if(task != null) {
            AutoTaskInfo autoTask = autoTaskMap.get(task.refUrl);
            Log.d(TAG, "handleTaskComplete refUrl: " + task.refUrl + " localPath: " + task.localPath + " autoTask: " + autoTask);
            if(autoTask != null && task.localPath != null) {
                // 当任务完成的时候，是属于自动任务
                autoTask.localPath = task.localPath;

                // 应该加在最前面
                completedTasks.add(0, autoTask);

                //更新数据库的任务
                database.updateAutoTaskInfo(autoTask);

                //下载图片
                Log.d(TAG, "handleTaskComplete begin download image");
                File imageFile = downloadImage(task);
                Log.d(TAG, "handleTaskComplete finish download imageFile : " + imageFile);

                if(imageFile != null) {
                    String uri = Uri.fromFile(imageFile).toString();
                    Log.d(TAG, "handleTaskComplete uri : " + uri + " exists: " + imageFile.exists());
                    autoTask.picLocalUri = uri;
                }

                notifyCallback(); //通知回调
                // Re-evaluates the full condition: completing a download can free the way for a
                // refill, or clear the pool if auto downloads were turned off meanwhile.
                checkAutoTaskCondition(); //完成的时候检查是否需要新添加
            }
        }
    }

    /**
     * get() blocks until the image is cached. Any failure returns null, and the caller then keeps
     * the remote picUrl.
     */
    private File downloadImage(TaskInfo task) {
        File imageFile = null;
        try {
            imageFile = ImageLoader.with(context)
                    .load(task.imageUrl)
                    .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE)
                    .get();
            Log.d(TAG, "preLoadImage file: " + imageFile);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Log.e(TAG, "preLoadImage InterruptedException: " + e);
        } catch (ExecutionException e) {
            e.printStackTrace();
            Log.e(TAG, "preLoadImage ExecutionException: " + e);
        } catch (Throwable e){
            // 其他异常忽略，不使用本地图片
        }
        return imageFile;
    }

    @Override
    public void onTaskComplete(final TaskInfo task) {
        if(task != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    handleTaskComplete(task); //复用该函数
                }
            });
        }
    }

    @Override
    public void onTaskError(final TaskInfo task,int errCode,String msg) {
        if(task != null) {
            Log.d(TAG, "onTaskError task: " + task + " errorCode: " + errCode + " errorDescribe: " + msg);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    handleTaskError(task.refUrl);
                }
            });
        }
    }

    /**
     * Example: the sixth error since launch makes the count 6, which exceeds 5, so the task is
     * still deleted and the callback notified, but no refill follows.
     */
    private void handleTaskError(String refUrl) {
        errorCheckCount ++;
        boolean needCheck = errorCheckCount <= MAX_AUTO_TASK_COUNT;
        Log.d(TAG, "handleTaskError refUrl: " + refUrl + " mErrorCheckCount: " + errorCheckCount + " needCheck: " + needCheck);
        removeTask(refUrl, true, true, needCheck);
    }

    @Override
    public void onResponse(String api, int id, final Object object, int responseCode, Request request, Map<String, String> headersMap) {
        Log.d(TAG, "onResponse state: " + id + " result: " + object);
        TopVideoData topVideoData = null;
        if(object != null && object instanceof TopVideoData) {
            topVideoData = (TopVideoData)object;
        }
        final TopVideoData finalTopVideoData = topVideoData;
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleResponse(finalTopVideoData);
            }
        });
    }

    private void handleResponse(TopVideoData topVideoData) {
        Log.d(TAG, "handleResponse topVideoData: " + topVideoData);
        // Cleared first, so a failed or empty response still allows a later request.
        requesting = false; //拉取请求完毕

        if(topVideoData != null) {
            List<TopVideoItem> topVideos = topVideoData.list;
            if(topVideos != null && topVideos.size() > 0) {
                boolean enable = condition.enabled;
                Log.d(TAG, "handleResponse condition enable: " + enable);

                if(enable) {
                    Log.d(TAG, "handleResponse currTaskCount: " + getTaskCount());
                    for(TopVideoItem topVideoItem : topVideos) {
                        // The count is rechecked per item. For example, with three tracked and
                        // four items where the second's md is already in history, the first and
                        // third are added, the pool reaches five, and the fourth is skipped.
                        if(getTaskCount() < MAX_AUTO_TASK_COUNT && canAddTask(topVideoItem)) {
                            addTask(topVideoItem);
                        }
                    }
                }
            } else {
                Log.d(TAG, "handleResponse topVideos is empty");
            }
        }
    }

    /**
     * The download task is no longer auto, so only local tracking is dropped; the download-service
     * entry stays. A refill follows.
     */
    private void handleTaskTypeChange(String refUrl) {
        Log.d(TAG, "handleTaskTypeChange refUrl: " + refUrl);
        deleteTask(refUrl, false);
    }

    @Override
    public void onTaskTypeChanged(final String refUrl) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleTaskTypeChange(refUrl);
            }
        });
    }

    /**
     * Needs md and url, and a video never created before. History remembers md even after the task
     * is deleted, so a deleted video is not fetched again.
     */
    private boolean canAddTask(TopVideoItem topVideoItem) {
        return topVideoItem != null &&
                topVideoItem.md != null &&
                topVideoItem.url != null &&
                !historyStore.containsTask(topVideoItem.md);
    }

    /**
     * History is written first, then the map, the database and the download queue. createTime is
     * set to now, which starts the 72-hour clock.
     */
    private void addTask(TopVideoItem topVideoItem) {
        AutoTaskInfo autoTaskInfo = AutoTaskConverter.fromTopVideoItem(topVideoItem);
        autoTaskInfo.createTime = System.currentTimeMillis();

        historyStore.saveCreatedTask(autoTaskInfo.md);   //保存到历史记录

        autoTaskMap.put(autoTaskInfo.refUrl, autoTaskInfo);
        database.addAutoTaskInfo(autoTaskInfo);//加入任务到数据库
        downloadService.startTask(AutoTaskConverter.toTaskBuilder(autoTaskInfo)); //加到下载队列里
    }

    /**
     * Pending posts are discarded; the database and download tasks are left as they are.
     */
    @Override
    public void release() {
        unregisterBatteryReceiver();
        releaseThread();
    }


    @Override
    public void onAppLaunched() {
        Log.d(TAG, "onAppLaunched mErrorCheckCount: " + errorCheckCount);
        // Resets the error budget on each launch, so refills after errors are allowed again.
        ActiveController.cancelAutoTaskActiveTimer(context);
        errorCheckCount = 0;
    }

    @Override
    public void onAppExit() {
        int completeTaskCount = completedTasks != null ? completedTasks.size() : -1;
        int allTaskCount = autoTaskMap != null ? autoTaskMap.size() : -1;
        Log.d(TAG, "onAppExit completeTaskCount: " + completeTaskCount + " allTaskCount: " + allTaskCount);
        // The timer starts only when at least one completed video exists.
        if(completeTaskCount > 0) {
            ActiveController.startAutoTaskActiveTimer(context);
        }
    }

    @Override
    public boolean isTaskQuotaFull() {
        // Counts completed tasks rather than all tracked ones. It reads state from the caller's
        // thread.
        return condition.enabled == false || (completedTasks != null && completedTasks.size() >= MAX_AUTO_TASK_COUNT);
    }

    /**
     * 标记自动任务为已播放
     */
    @Override
    public void startPlayAutoTask(final String refUrl) {
        Log.d(TAG, "startPlayAutoTask refUrl: "+ refUrl);
        if (refUrl != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    handleFinishPlay(refUrl);
                }
            });
        }
    }

    /**
     * Marks the task played, which exempts it from the 72-hour removal. An unknown refUrl or an
     * already-played task writes nothing.
     */
    private void handleFinishPlay(String refUrl) {
        AutoTaskInfo autoTask = autoTaskMap.get(refUrl);
        Log.d(TAG, "handlerFinishPlayAutoTask autoTask: " + autoTask);
        if(autoTask != null) {
            if (autoTask.hasPlayed == false) {
                autoTask.hasPlayed = true;
                database.updateAutoTaskInfo(autoTask);
            }
        }
    }

    @Override
    public void deleteAutoTask(final String refUrl) {
        Log.d(TAG, "deleteAutoTask refUrl: " + refUrl);
        // A user deletion removes the download-service task too, then refills the pool.
        if (refUrl != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "deleteAutoTask refUrl: " + refUrl);
                    deleteTask(refUrl, true);
                }
            });
        }
    }

    @Override
    public void retainAutoTask(final String refUrl) {
        Log.d(TAG, "retainAutoTask refUrl: " + refUrl);
        if (refUrl != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    handleRetainAutoTask(refUrl);
                }
            });
        }
    }

    /**
     * The download service is told to retain the task before local tracking drops it. The file
     * stays, but the slot is freed and refilled.
     */
    private void handleRetainAutoTask(String refUrl) {
        Log.d(TAG, "handleRetainAutoTask refUrl: " + refUrl);
        downloadService.retainTask(refUrl);
        deleteTask(refUrl, false);
    }
}
