/*
 * Provides a base Android bound service that exposes upload operations to clients over a Binder
 * interface and reports upload events back to registered callbacks. Each call on the binder is
 * forwarded to an abstract method, so a subclass supplies the actual task handling. This class
 * owns the callback list, the storage and HTTP helpers, and the connectivity receiver. onCreate
 * builds the helpers and registers the receiver, which then starts or stops tasks as the network
 * comes and goes, and onDestroy unregisters it. Subclasses report results through the notify
 * methods, which fan each event out to every registered callback.
 */
package com.dravilix.topvideo.core.upload.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.http.HttpConnectManager;
import com.dravilix.base.utils.network.NetworkUtils;
import com.dravilix.topvideo.core.upload.data.UploadBurstInfo;
import com.dravilix.topvideo.core.upload.storage.UploadStorage;
import com.dravilix.topvideo.core.upload.storage.UploadTaskDaoStorage;

import java.util.List;

public abstract class BaseUploadService extends Service {
    protected static final String LOG_TAG = "BaseUploadService";
    /**
     * Assigned in onCreate, so it stays null until the service has been created and must not be
     * used from field initializers or the constructor.
     */
    protected UploadStorage uploadStorage;
    protected HttpConnectManager httpManager = null;
    
    /**
     * Holds the clients registered through the binder. RemoteCallbackList drops a callback whose
     * process dies, and broadcast walks this list while locked on this same object.
     */
    private RemoteCallbackList<IUploadCallback> callbacks = new RemoteCallbackList<IUploadCallback>();
    
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        // The broadcast delivered right after registration is only recorded, not acted on.
        private boolean firstBroadcast = true;
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                boolean hasNetwork = NetworkUtils.isNetworkAvailable(context);
                Log.i(LOG_TAG, "receiver broadcast hasNetwork : " + hasNetwork);
                // Example: onCreate registers the receiver and the first broadcast only clears
                // firstBroadcast. A later broadcast with a network calls startTasks, and one
                // without a network calls stopTasks.
                if (hasNetwork && !firstBroadcast) {
                    startTasks();
                } else if(!firstBroadcast) {
                    Log.i(LOG_TAG, "network is un available or not wifi, stop task!");
                    stopTasks();
                }
                firstBroadcast = false;
            }
        }
    };
    
    /**
     * For calls from another process these methods run on Binder threads rather than the main
     * thread, so the abstract hooks they forward to can be entered concurrently.
     */
    IUploadService.Stub binder = new IUploadService.Stub() {
        
        @Override
        public void unregisterCallback(IUploadCallback callback) throws RemoteException {
            // A null callback is ignored instead of being handed to RemoteCallbackList.
            if (callback != null) {
                callbacks.unregister(callback);
            }
        }
        
        @Override
        public void deleteBurst(UploadBurstInfo info) throws RemoteException {
            BaseUploadService.this.deleteBurst(info);            
        }
        
        @Override
        public void start() throws RemoteException {
            startTasks();
        }
        
        @Override
        public void restartTask(String taskId, String netMode) throws RemoteException {
            BaseUploadService.this.restartTask(taskId, netMode);
        }
        
        @Override
        public void loadBurstList(int page, int pageSize) throws RemoteException {
            BaseUploadService.this.loadBurstList(page, pageSize);
        }
        
        @Override
        public void removeFinishCache() throws RemoteException {
            // The client-facing names differ from the hooks they reach: removeFinishCache goes to
            // clearTasks and pause goes to stopTasks.
            clearTasks();
        }
        
        @Override
        public void removeBurst(UploadBurstInfo info) throws RemoteException {
            BaseUploadService.this.removeBurst(info);
        }
        
        @Override
        public void registerCallback(IUploadCallback callback) throws RemoteException {
            if (callback != null) {
                callbacks.register(callback);
            }
        }
        
        @Override
        public void queryInfo(int subjectId, IQueryInfoCallback callback) throws RemoteException {
            // The query runs synchronously on the calling thread, and the result goes back through
            // the callback rather than a return value. With a null callback, queryInfos is not
            // called at all.
            if(callback != null) {
                List<UploadBurstInfo> infos = queryInfos(subjectId);
                callback.onInfosReady(infos);
            }
        }
        
        @Override
        public void querySize(IQuerySizeCallback callback) throws RemoteException {
            BaseUploadService.this.querySize(callback);
        }
        
        @Override
        public void pause() throws RemoteException {
            stopTasks();
        }
        
        @Override
        public void queryByMd(String md) throws RemoteException {
            BaseUploadService.this.queryByMd(md);
        }
        
        @Override
        public void addBurst(UploadBurstInfo info) throws RemoteException {
            startBurst(info);
        }
    };
    
    
    @Override
    public IBinder onBind(Intent intent) {
        // Every client that binds receives this same binder instance.
        return binder;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        // These are created here rather than in field initializers because they take the service
        // as a Context, and a service's Context is only usable from onCreate on.
        uploadStorage = new UploadTaskDaoStorage(this);
        httpManager = HttpConnectManager.getInstance(this);
        
        registerNetworkReceiver();
    }
    
    private void registerNetworkReceiver() {
        IntentFilter netFilter = new IntentFilter();
        netFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, netFilter);
        Log.i(LOG_TAG, "registerReceiver ok !!!");
    }
    
    private void unregisterNetworkReceiver() {
        if(networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            Log.i(LOG_TAG, "unregisterReceiver ok !!!");
        }
    }
    
    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy keeps later connectivity broadcasts from calling
        // startTasks or stopTasks on a destroyed service.
        unregisterNetworkReceiver();
        super.onDestroy();
    }
    
    protected void notifyStateChanged(final UploadBurstInfo info) {
        // info must be non-null, because its state and progress are read for this log line before
        // anything is broadcast.
        Log.i(LOG_TAG, "notify state change state = " + info.state + ", progress = " + info.progress);
       broadcast(new CallbackAction() {
            
            @Override
            public void perform(IUploadCallback callback) throws RemoteException {
               callback.onStateChanged(info);
                
            }
        });
    }
    
    protected void notifyBurstList(final int page, final boolean hasNext, final List<UploadBurstInfo> infos) {
        broadcast(new CallbackAction() {
            
            @Override
            public void perform(IUploadCallback callback) throws RemoteException {
                callback.onBurstList(page, hasNext, infos);
            }
        });
    }
    
    protected void notifyProgress(final int state, final int progress) {
        broadcast(new CallbackAction() {
            
            @Override
            public void perform(IUploadCallback callback) throws RemoteException {
                callback.onProgress(state, progress);
            }
        });
    }
    
    /**
     * Clients receive only the burst and the success flag. The list size is not transmitted.
     */
    protected void notifyBurstFlag(final UploadBurstInfo uploadBurst, final boolean success, final int listSize) {
        broadcast(new CallbackAction() {
            
            @Override
            public void perform(IUploadCallback callback) throws RemoteException {
                callback.onBurstFlag(uploadBurst, success);
            }
        });
    }
    
    /**
     * beginBroadcast and finishBroadcast must be paired, and RemoteCallbackList allows only one
     * broadcast at a time, so the lock keeps concurrent notify calls from overlapping. An
     * exception from one client, such as a dead process, is printed and the loop continues, so the
     * remaining clients still receive the event.
     */
    private void broadcast(CallbackAction action) {
        synchronized (callbacks) {
            final int N = callbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    action.perform(callbacks.getBroadcastItem(i));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            callbacks.finishBroadcast();
        }
    }
    
    /**
     * Wraps one callback invocation so that broadcast can apply it to each registered client in
     * turn.
     */
    public interface CallbackAction {
        void perform(IUploadCallback callback) throws RemoteException;
    }
    
    /**
     * Returns the live list, so any code that iterates it must also pair beginBroadcast with
     * finishBroadcast and lock on it as broadcast does.
     */
    public RemoteCallbackList<IUploadCallback> getCallbacks() {
        return callbacks;
    }
    
    /**
     * These are the hooks a subclass implements. The binder stub forwards client calls to them,
     * and startTasks and stopTasks are also driven by the network receiver.
     */
    public abstract List<UploadBurstInfo> queryInfos(int subjectId);
    public abstract void querySize(IQuerySizeCallback callback);
    public abstract void deleteBurst(UploadBurstInfo info);
    public abstract void stopTasks();
    public abstract void startTasks();
    public abstract void clearTasks();
    public abstract void loadBurstList(int page, int pageSize);
    public abstract void removeBurst(UploadBurstInfo info);
    public abstract void startBurst(UploadBurstInfo info);
    public abstract void restartTask(String taskId, String netMode);
    public abstract void queryByMd(String md);
    
}
