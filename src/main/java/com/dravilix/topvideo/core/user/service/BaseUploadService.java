/*
 * A bound Android service base that lets other processes control upload tasks through an
 * IUploadService binder and sends results back to registered IUploadCallback clients. Binder calls
 * are forwarded to abstract methods that subclasses implement, except cancelTask, which removes
 * the task from the shared UploadManager. onCreate prepares upload storage and the JSON and HTTP
 * helpers before it starts listening for connectivity changes. After that, the receiver resumes
 * all tasks when Wi-Fi is back and stops them when it is lost. Subclasses report changes with the
 * notify methods, which all go out through one synchronized broadcast loop.
 */
package com.dravilix.topvideo.core.user.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.dravilix.base.utils.NetworkUtils;
import com.dravilix.base.utils.upload.UploadManager;
import com.dravilix.base.utils.http.HttpConnectManager;
import com.dravilix.base.utils.json.JacksonUtils;
import com.dravilix.topvideo.core.upload.service.IUploadCallback;
import com.dravilix.topvideo.core.upload.service.IUploadService;
import com.dravilix.topvideo.core.user.data.UploadBurstInfo;
import com.dravilix.topvideo.core.user.storage.UploadStorage;
import com.dravilix.topvideo.core.user.storage.UploadStorageFactory;

import java.util.List;

public abstract class  BaseUploadService extends Service {

	protected static final String TAG = BaseUploadService.class.getSimpleName();
	
	protected UploadStorage uploadStorage;
	
	protected HttpConnectManager httpConnectManager = null;
	
	protected boolean wifiConnected = false;
	
	private RemoteCallbackList<IUploadCallback> callbacks = new RemoteCallbackList<IUploadCallback>();

    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        // the sticky broadcast delivered on registration is ignored
        private boolean firstBroadcast = true;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Locks on the receiver instance itself, so reads and writes of firstBroadcast
                // happen one delivery at a time.
                synchronized (this) {
                	Log.i(TAG, "receiver broadcast!!!");
                    // checkWifi is evaluated before firstBroadcast is tested, so even the ignored
                    // first delivery refreshes wifiConnected; it just neither resumes nor stops
                    // anything.
                    if (BaseUploadService.this.checkWifi() && !firstBroadcast) {
                        BaseUploadService.this.resumeAll();
                    } else {
                        if (!firstBroadcast) {
                        	Log.i(TAG, "network is un available or not wifi, stop task!");
                        	// Losing Wi-Fi stops every task in the shared UploadManager, not
                        	// just uploads started by this service.
                        	UploadManager.getInstance(BaseUploadService.this).stopAll();
                        }
                    }
                    // This is cleared after both branches, so only the single delivery right after
                    // registration is skipped.
                    firstBroadcast = false;
                }
            }
        }
    };

    /**
     * Each client call is forwarded unchanged to the service's method of the same name; binder
     * calls run on binder threads, not the main thread.
     */
    IUploadService.Stub binder = new IUploadService.Stub() {

		@Override
		public void registerCallback(IUploadCallback callback) throws RemoteException {
			// Null callbacks are dropped here rather than passed to RemoteCallbackList.
			if (callback != null) {
				BaseUploadService.this.callbacks.register(callback);
			}
		}

		@Override
		public void unregisterCallback(IUploadCallback callback) throws RemoteException {
			if (callback != null) {
				BaseUploadService.this.callbacks.unregister(callback);
			}
		}

		@Override
		public void setMaxTasks(int maxRunning, int maxWaiting) throws RemoteException {
			BaseUploadService.this.setMaxTasks(maxRunning, maxWaiting);
		}

		@Override
		public void startTask(UploadBurstInfo uploadBurstInfo) throws RemoteException {
			BaseUploadService.this.startTask(uploadBurstInfo);
		}

		@Override
		public void pauseTask(UploadBurstInfo uploadBurstInfo) throws RemoteException {
			BaseUploadService.this.pauseTask(uploadBurstInfo);
		}

		@Override
		public void resumeAll() throws RemoteException {
			BaseUploadService.this.resumeAll();
		}

		@Override
		public void pauseAll() throws RemoteException {
			BaseUploadService.this.pauseAll();
		}

		@Override
		public void cancelTask(UploadBurstInfo uploadBurstInfo) throws RemoteException {
			BaseUploadService.this.cancelTask(uploadBurstInfo);
		}

		@Override
		public List<UploadBurstInfo> loadTasks(int limit) throws RemoteException {
			return BaseUploadService.this.loadTasks(limit);
		}

		@Override
		public void deleteTask(String taskId) throws RemoteException {
			BaseUploadService.this.deleteTask(taskId);
		}

	};

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The fields are assigned before the receiver is registered, so any resumeAll or stop
        // triggered by a broadcast finds them already set.
        uploadStorage = UploadStorageFactory.create(this, 1);
        uploadStorage.init(this, null);
        JacksonUtils.shareJacksonUtils().init(this);
        httpConnectManager = HttpConnectManager.getInstance(this);
        registerConnectivityReceiver();
    }

    private void registerConnectivityReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, filter);
        Log.i(TAG, "registerReceiver ok !!!");
    }

    private void unregisterConnectivityReceiver() {
        if (connectivityReceiver != null) {
        	unregisterReceiver(connectivityReceiver);
            Log.i(TAG, "unregisterReceiver ok !!!");
        }
    }

    /**
     * As a side effect, the latest result is stored in wifiConnected, so subclasses can read it
     * without querying the network again.
     */
    protected boolean checkWifi() {
        wifiConnected = NetworkUtils.isWifiConnected(this);
        return wifiConnected;
    }

    @Override
    public void onDestroy() {
    	// This pairs with the registration in onCreate; without it, the receiver would stay
    	// registered with a destroyed context.
    	unregisterConnectivityReceiver();
        super.onDestroy();
    }
    
    protected void notifyStateChange(final UploadBurstInfo info) {
    	Log.i(TAG, "notify state change state = " + info.state + ", progress = " + info.progress);
    	broadcast(new UploadCallbackAction() {
			@Override
			public void dispatch(IUploadCallback callback)
					throws RemoteException {
				callback.onStateChanged(info);
			}
		});
    }
    
    protected void notifyLoadList(final List<UploadBurstInfo> list) {
    	// A null list throws here, before any client is notified.
    	Log.i(TAG, "notify load list size = " + list.size());
    	broadcast(new UploadCallbackAction() {
			@Override
			public void dispatch(IUploadCallback callback)
					throws RemoteException {
				callback.onListLoaded(list);
			}
		});
    }
    
    protected void notifyTaskChanged(final UploadBurstInfo info, final boolean added) {
    	broadcast(new UploadCallbackAction() {
			@Override
			public void dispatch(IUploadCallback callback) throws RemoteException {
				callback.onTaskChanged(info, added);
			}
		});
    }
    
    /**
     * Synchronized on callbacks because RemoteCallbackList does not allow nested beginBroadcast
     * calls, and each begin must be matched by finishBroadcast. The per-client catch keeps one
     * failing client, such as a dead process, from stopping the rest. For example, with three
     * clients where the second throws, the first and third are still called and finishBroadcast is
     * still reached.
     */
    private void broadcast(UploadCallbackAction action) {
    	synchronized (callbacks) {
    		int N = callbacks.beginBroadcast();
            for (int i=0; i< N; i++) {
                try {
					action.dispatch(callbacks.getBroadcastItem(i));
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
            callbacks.finishBroadcast();
		}
    }
    
    /**
     * Subclasses start the upload and are expected to report its progress through
     * notifyStateChange or notifyTaskChanged.
     */
    public abstract void startTask(UploadBurstInfo info);
    
    public void cancelTask(final UploadBurstInfo info) {
    	// Tasks with no taskId were never handed to UploadManager, so there is nothing to
    	// cancel.
    	if (!TextUtils.isEmpty(info.taskId)) {
        	UploadManager.getInstance(this).removeTask(info.taskId, false);
        }
    }
    
    public abstract void pauseTask(UploadBurstInfo info);
    
    public abstract void resumeAll();
    
    public abstract void pauseAll();
    
    public abstract void setMaxTasks(int maxRunning, int maxWaiting);
    
    /**
     * Receives the binder's limit argument unchanged as page.
     */
    public abstract List<UploadBurstInfo> loadTasks(int page);
    
    public abstract void deleteTask(String taskId);
    
    /**
     * Wraps the one callback method to call for each client, so broadcast keeps the begin/finish
     * pairing and error handling in one place.
     */
    public static interface UploadCallbackAction {
    	public void dispatch(IUploadCallback callback) throws RemoteException;
    }
    
}
