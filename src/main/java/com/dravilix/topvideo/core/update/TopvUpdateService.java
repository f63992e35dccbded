/*
 * Runs an app update as an Android service. onStartCommand takes the download URL and the expected
 * MD5 from the intent. startUpdate then either reuses an APK already downloaded whose MD5 matches,
 * or starts a download task into the update folder. Download events arrive on downloadListener,
 * which posts them to UpdateHandler; there the file is verified, the notifier is told each stage,
 * and every registered IUpdateCallBack gets the final result. The updating flag stops a second
 * start from launching another download while one runs, and the service stops itself after a
 * successful result.
 */
package com.dravilix.topvideo.core.update;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import com.dravilix.base.utils.FileUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.utils.downloadmanager.listener.DownloadState;
import com.dravilix.base.utils.downloadmanager.listener.DownloadStateListener;
import com.dravilix.base.utils.network.NetworkUtils;
import com.dravilix.topvideo.config.AppPaths;

import java.io.File;

public class TopvUpdateService extends Service
{
    private static final String TAG = "TopvUpdateService";
    private static final String APK_NAME = "TopVideo.apk";
    /**
     * Fixed target path: both the ready check before downloading and the MD5 check after
     * downloading read the APK at this path.
     */
    public static final String APK_PATH = AppPaths.UPDATE_DIR + File.separator + APK_NAME;
    /**
     * Created in onCreate, which runs before any client can bind, so the binder's register and
     * unregister find it set. RemoteCallbackList also drops callbacks whose client process has
     * died.
     */
    private RemoteCallbackList<IUpdateCallBack> callbacks = null;
    /**
     * A Handler built without a Looper binds to the Looper of the thread that constructs the
     * service, so handleMessage runs there and not on the thread that reports download state.
     */
    private Handler handler = new UpdateHandler();
    /**
     * Set when a start gets past the network and busy checks. It is cleared once a success or
     * failure result has been handled, or at once when the file was already ready.
     */
    private boolean updating = false;
    private String updateUrl;
    private String updateMd5;
    private UpdateEventListener notifier;

    private final IUpdateRemoteService.Stub binder = new IUpdateRemoteService.Stub()
    {
        @Override
        public void register(IUpdateCallBack callback) throws RemoteException
        {
            callbacks.register(callback);
        }

        @Override
        public void unregister(IUpdateCallBack callback) throws RemoteException
        {
            callbacks.unregister(callback);
        }

    };

    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        Log.d(TAG, "onCreate");
        callbacks = new RemoteCallbackList<IUpdateCallBack>();
        notifier = new UpdateNotification(this);
    }

    private void startUpdate()
    {
        // Checks run in this order, so with no network a repeated start reports onNoNetwork even
        // while a download is in progress.
        if (!NetworkUtils.isNetworkAvailable(this))
        {
            notifier.onNoNetwork();
            Log.d(TAG, "无网络，没法更新");
        }
        else if (updating)
        {
            Log.e(TAG, "正在更新中");
        }
        else
        {
            updating = true;
            // A matching file left by an earlier run counts as success at once: it is broadcast,
            // reported ready and the service stops without downloading.
            if (isPackageReady())
            {
                broadcastResult(true);
                Log.d(TAG, "downloadUpdate 不用下载，上次下载过了");
                notifier.onReady();
                updating = false;
                stopSelf();
            }
            else if (!StringUtils.isEmpty(updateUrl))
            {
                Log.d(TAG, "开始下载新版本的APK");
                TopvUpdateTask.Builder builder = new TopvUpdateTask.Builder(this);
                builder.setUrl(updateUrl);
                // The URL doubles as the download id, so the downloader keys its task records by
                // URL.
                builder.setDownloadId(updateUrl);
                builder.setFileNameAndFolder(APK_NAME, AppPaths.UPDATE_DIR);
                builder.setDownloadTask(downloadListener);
                TopvUpdateTask task = builder.build();
                int ret = task.start();
                Log.d(TAG, "DownloadUpdate ret=" + ret);
            }
        }
    }

    private void broadcastResult(boolean isSuccess)
    {
        // beginBroadcast and finishBroadcast must be paired. Each callback's RemoteException is
        // caught, so one failing client does not stop delivery to the rest.
        int N = callbacks.beginBroadcast();
        for (int i=0 ; i<N ; ++i)
        {
            try
            {
                callbacks.getBroadcastItem(i).onUpdateFinished(isSuccess);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
        callbacks.finishBroadcast();
    }

    private boolean isPackageReady()
    {
        return FileUtils.exists(APK_PATH)
                && FileUtils.checkMd5(updateMd5, APK_PATH);
    }

    private class UpdateHandler extends Handler
    {
        public static final int MSG_STATE = 1;
        public static final int MSG_PROGRESS = 2;

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case MSG_STATE:
                    // 0：下载完成，-1：下载失败
                    if (msg.arg1 == 0
                            || msg.arg1 == -1)
                    {
                        // Trace for state 0: result starts true and the file is checked against
                        // updateMd5. A match gives onReady, a true broadcast and stopSelf. A
                        // mismatch gives onDownloadFailed with CODE_VERIFY_FAILED and a false
                        // broadcast, and the service keeps running. State -1 skips verification,
                        // reports CODE_DOWNLOAD_FAILED and returns early.
                        boolean result = (msg.arg1 == 0);
                        if (result)
                        {
                            if (notifier != null)
                            {
                                notifier.onVerifying();
                            }
                            result = FileUtils.checkMd5(updateMd5, APK_PATH);
                            if (notifier != null)
                            {
                                if (result)
                                {
                                    notifier.onReady();
                                }
                                else
                                {
                                    notifier.onDownloadFailed(UpdateEventListener.CODE_VERIFY_FAILED, updateUrl, updateMd5);
                                }
                            }
                        }
                        else
                        {
                            broadcastResult(false);
                            if (notifier != null)
                            {
                                notifier.onDownloadFailed(UpdateEventListener.CODE_DOWNLOAD_FAILED, updateUrl, updateMd5);
                            }
                            updating = false;
                            return;
                        }
                        if (result)
                        {
                            broadcastResult(true);
                            stopSelf();
                        }
                        else
                        {
                            broadcastResult(false);
                        }
                        updating = false;
                    }
                    else if (msg.arg1 == 2
                            || msg.arg1 == 4)
                    {
                        // States 2 and 4 are shown as waiting; any other code that is neither 0
                        // nor -1 is ignored.
                        notifier.onWaiting();
                    }
                    break;
                case MSG_PROGRESS:
                    notifier.onProgress(msg.arg1);
                    break;
            }
        }
    };

    private DownloadStateListener downloadListener = new DownloadStateListener()
    {
        @Override
        public void onDownloadStateChanged(DownloadState state)
        {
            if (state != null)
            {
                Log.d(TAG, "onDownloadStateChanged   state=" + state.getState());
                // 状态3为下载中，转发进度
                if (state.getState() != 3)
                {
                    // Every state except 3, including 0 and -1, goes to the handler as MSG_STATE
                    // with the state code in arg1; state 3 goes as MSG_PROGRESS with the progress
                    // value in arg1.
                    Message msg = handler.obtainMessage(UpdateHandler.MSG_STATE);
                    msg.arg1 = state.getState();
                    msg.sendToTarget();
                }
                else
                {
                    Message msg = handler.obtainMessage(UpdateHandler.MSG_PROGRESS);
                    msg.arg1 = state.getProgress();
                    msg.sendToTarget();
                }
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.d(TAG, "onStartCommand");
        if (intent != null)
        {
            // With a null intent these fields keep the URL and MD5 from the previous start, and
            // those values are checked and used below.
            updateUrl = intent.getStringExtra("update_url");
            updateMd5 = intent.getStringExtra("update_md5");
        }
        if (TextUtils.isEmpty(updateUrl)
                || TextUtils.isEmpty(updateMd5))
        {
            Log.e(TAG, "onStartCommand args is error!");
        }
        else
        {
            startUpdate();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy()
    {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        notifier.onRelease();
    }

    @Override
    public void onLowMemory()
    {
        Log.d(TAG, "onLowMemory");
        super.onLowMemory();
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        Log.d(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent)
    {
        Log.d(TAG, "onRebind");
        super.onRebind(intent);
    }
}
