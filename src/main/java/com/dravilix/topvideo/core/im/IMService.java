/*
 * Foreground service that keeps an IM RPC connection open and logged in. A login runs in three
 * steps: startLogin fetches the server address over HTTP, ConnectInfoCallback connects and
 * attaches a ConnectionCallback, and that callback's onConnected calls loginIfNeeded, which then
 * sends loginVerify. loginResponseListener records the result. The flags isLogining and
 * loginSuccess and the counter loginTime are shared by all these paths and changed under LOCK.
 * Network and login-status broadcasts, rejected logins and dropped connections all lead to
 * disconnect and then a fresh loginIfNeeded.
 */
package com.dravilix.topvideo.core.im;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.http.HttpCallback;
import com.dravilix.base.utils.http.HttpConnectManager;
import com.dravilix.base.utils.http.Request;
import com.dravilix.base.utils.json.JsonParser;
import com.dravilix.base.utils.network.NetworkUtils;
import com.dravilix.probuf.Message;
import com.dravilix.rpc.api.ConnectionListener;
import com.dravilix.rpc.api.MessageReceiver;
import com.dravilix.rpc.api.ResponseCallback;
import com.dravilix.rpc.model.RpcControllerState;
import com.dravilix.rpc.service.RpcService;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.im.dispatch.PushMessageHandler;
import com.dravilix.topvideo.core.im.data.RpcConnectInfo;
import com.dravilix.topvideo.core.im.service.MessageSender;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.login.model.UserInfo2;
import com.dravilix.topvideo.utils.DeviceUtils;
import com.dravilix.topvideo.utils.ThreadUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * IM连接管理服务。
 * 
 **/
public class IMService extends RpcService {
	private static final String TAG = "RpcService";
	
	/**
	 * 前台通知ID
	 **/
	private static final int NOTIFICATION_ID = 10017066;
	private static final int LOGIN_RETRY_DELAY_MS = 3000;

	/**
	 * Guards the login flags, the connection field and each ConnectionCallback's state change; the
	 * connectivity receiver synchronizes on the service instance instead.
	 */
	private static final Object LOCK = new Object();
	
	/**
	 * Set by startLogin when it sends its request. Cleared on a failed address request, a good
	 * verify response or disconnect. While this or loginSuccess is true, startLogin returns at
	 * once.
	 */
	private volatile boolean isLogining = false;
	private volatile boolean loginSuccess = false;
	/**
	 * Generation number of the latest login attempt; callbacks carry the value they were created
	 * with. Example: from 0, startLogin stores 1 and the callbacks later call loginIfNeeded(1),
	 * which matches. A late callback still holding 0 while loginTime is 2 computes 1, which is not
	 * above 2, so it is dropped.
	 */
	private volatile long loginTime = 0l;
	
	private ConnectionCallback connection;
	
	private BroadcastReceiver connectivityReceiver = new BroadcastReceiver(){
		// The first delivery after registration never starts a login, since onCreate has already
		// done that; a lost network still disconnects and stops the service even on that first
		// delivery.
		private boolean firstReceive = true;
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
				synchronized (IMService.this) {
					Log.i(TAG, "receiver broadcast!!!");
					boolean connected = NetworkUtils.isNetworkUsable(IMService.this);
					if (connected && !firstReceive) {
						loginIfNeeded(loginTime);
					} else if (!connected) {
						// 当网络状态发生变化，但是处于不可用或者非wifi的状态，断开连接
						Log.i(TAG, "network is un available or not wifi, close connection!");
						disconnect(true);
					}
					firstReceive = false;
				}
			}
		}
    };
	
    private BroadcastReceiver loginStatusReceiver = new BroadcastReceiver(){
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		// A missing extra reads as 3 and is ignored; states 1 and 4 tear the session down and
    		// log in again under the current loginTime.
    		int state = intent.getIntExtra("login_state", 3);
    		if (1 == state || 4 == state) {
    			disconnect(true);
    			loginIfNeeded(loginTime);
    		}
    	}
	};
	
	private ResponseCallback<Message.LoginVerifyResponse> loginResponseListener = new ResponseCallback<Message.LoginVerifyResponse>(){
		@Override
		public void deliver(int requestId,
				RpcControllerState callbackContext,
				Message.LoginVerifyResponse data) {
			// A failed RPC or a success value of zero or below counts as a rejected login and is
			// handled like a dropped connection.
			if (callbackContext.isFailed()
					|| data.getSuccess() <= 0) {
				Log.i(TAG, "rpc failed, [seq="+ callbackContext.getSeq() +", error_code="+callbackContext.getErrorCode()+", "+callbackContext.getErrorText()+"]");
				disconnect(true);
				loginIfNeeded(loginTime);
			} else {
				synchronized (LOCK) {
					isLogining = false;
					loginSuccess = true;
				}
			}
			Log.i(TAG, "isLogining:"+isLogining+", loginSuccess:"+loginSuccess);
		}
	};
	
	private MessageReceiver<Message.PushMessageRequest> pushListener = new MessageReceiver<Message.PushMessageRequest>() {
		@Override
		public void receive(int requestId, RpcControllerState callbackContext,
				Message.PushMessageRequest data) {
			new PushMessageHandler(IMService.this.getApplicationContext()).onResponse(requestId, callbackContext, data);
		}
	};
	
	@Override
    public void onCreate() {
        // Goes foreground before the first login attempt; the broadcast receivers are registered
        // after it and the push listener is added under 103.
        super.onCreate();
        startForegroundNotification();
        loginIfNeeded(loginTime);
        registerReceivers();
        this.addReceiver(103, pushListener);
    }
	
	@Override
    public void onDestroy(){
    	stopForeground(true);
    	unregisterReceiver(connectivityReceiver);
    	unregisterReceiver(loginStatusReceiver);
    	removeReceiver(pushListener);
        super.onDestroy();
    }
	
	/**
	 * Below API 18 a bare Notification is posted; from 18 on, the built notification is used and
	 * InnerService is started.
	 */
	private void startForegroundNotification() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			startForeground(NOTIFICATION_ID, new Notification());
		} else {
			startForeground(NOTIFICATION_ID, buildNotification(this));
			// InnerService以同一通知ID启动前台后立即停止自身
			startService(new Intent(this, InnerService.class));
		}
	}
	
	private static  Notification buildNotification(Context context) {
		Notification _notification = new Notification();
		_notification.icon = R.drawable.abc_ab_share_pack_mtrl_alpha;
		_notification.contentView = new RemoteViews(context.getPackageName(), R.layout.layout_tab_text);
		return _notification;
	}
	
	/**
	 * Cannot be bound, since onBind returns null. Its onDestroy calls stopForeground(true), which
	 * removes its notification.
	 */
	public static class InnerService extends Service {
		public IBinder onBind(Intent intent) {
			return null;
		}
		
		@Override
		public void onCreate() {
			super.onCreate();
			startForeground(NOTIFICATION_ID, buildNotification(this));
			stopSelf();
		}
		
		@Override
		public void onDestroy() {
			stopForeground(true);
			super.onDestroy();
		}
	}
	
	/**
	 * Resets both flags and detaches the current ConnectionCallback under LOCK, then calls the
	 * inherited onDisconnected outside the lock; with stopself true the service also asks to stop.
	 */
	public void disconnect(boolean stopself) {
		synchronized (LOCK) {
			isLogining = false;
			loginSuccess = false;
			removeConnectionListener(connection);
			connection = null;
		}
		onDisconnected();
		if (stopself) {
			stopSelf();
		}
	}
	
	/**
	 * 根据时间戳判读是否需要执行Login操作
	 */
	private void startLogin(long timeStamp){
		// The address request is built and sent outside LOCK, after the flags and loginTime are
		// set. Long.MAX_VALUE forces a login: the stamp becomes 1 and the comparison with
		// loginTime is skipped.
		long newLoginTime;
		synchronized (LOCK) {
			if (loginSuccess || isLogining){
				Log.w(TAG, "Is doing login, return.");
				return;
			}
			boolean force = false;
			if (timeStamp == Long.MAX_VALUE) {
				force = true;
				timeStamp = 0;
			}
			newLoginTime = 1 + timeStamp;
			Log.w(TAG, "loginTime : " + newLoginTime);
			if (newLoginTime <= loginTime && !force) {
				Log.w(TAG, "loginTime is current login time.");
				return;
			}
			loginTime = newLoginTime;
			isLogining = true;
		}
		Log.i(TAG, "Load http, get ip port info.");
		Request req = new Request("http://imessage.example:20001/login");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", DeviceUtils.getUuid(this));
		req.setParser(new JsonParser(RpcConnectInfo.class));
		req.setOnRequestMoreListener(new ConnectInfoCallback(newLoginTime));
		req.setUriParam(params);
		HttpConnectManager.getInstance(this.getApplicationContext()).doGet(req);
	}
	
	private void loginIfNeeded(long timeStamp){
		// onConnected here is the inherited check on the RPC connection, not ConnectionCallback's
		// method. With a connection open, verify is sent only when not yet logged in and timeStamp
		// equals loginTime.
		boolean isConnected = false;
		synchronized (LOCK) {
			isConnected = onConnected();
		}
		if (!isConnected) {
			// 没有连接，连接
			startLogin(timeStamp);
		} else {
			synchronized (LOCK) {
				if (loginSuccess) {
					Log.w(TAG, "Has logined, return.");
					return;
				}
				if (timeStamp != loginTime) {
					Log.w(TAG, "loginTime is error.");
					return;
				}
			}
			// 已经有连接了，则直接login
			UserInfo2 userInfo = LoginManager.getInstance(getApplicationContext()).getUserInfo();
			Log.i(TAG, "login userInfo:"+userInfo);
			int userId = 0;
			if (userInfo != null) {
				// A missing user or a non-numeric id leaves userId at 0, and 0 sends verify
				// without a user id.
				try {
					userId = Integer.parseInt(userInfo.getUserId());
				} catch (Exception e) {}
			}
			Log.i(TAG, "login userId:"+userId);
			if (userId == 0) {
				new MessageSender(this).loginVerify(DeviceUtils.getUuid(getApplicationContext()),
						null, null, loginResponseListener);
			} else {
				new MessageSender(this).loginVerify(DeviceUtils.getUuid(getApplicationContext()), String.valueOf(userId),
						null, loginResponseListener);
			}
		}
	}
	
	private void registerReceivers() {
		// Each registration has its own try, so a failure of the first does not block the second.
		try {
			IntentFilter filter = new IntentFilter();  
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(connectivityReceiver, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			IntentFilter loginFilter = new IntentFilter("com.dravilix.topvideo.ACTION_LOGIN_STATUS_CHAGED");
            registerReceiver(loginStatusReceiver, loginFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i(TAG, "registerReceiver ok !!!");
	}
	
	private class ConnectInfoCallback implements HttpCallback{
		private long loginTime = 0l;
		
		public ConnectInfoCallback(long loginTime) {
			this.loginTime = loginTime;
		}

		@Override
		public void onRequestFinished(String url, int state, Object result, int errCode,
				Request request, Map<String, String> respHeaders) {
			Log.i(TAG, "url:"+url+", state:"+state+", result:"+result);
			// Only state 1 with an RpcConnectInfo result connects; the new ConnectionCallback
			// keeps this request's stamp.
			if(state == 1 && result!=null&&result instanceof RpcConnectInfo){
				RpcConnectInfo info = (RpcConnectInfo)result;
				Log.i(TAG, "Connect socket ip:"+info.ip+", port:"+info.port);
				IMService.this.connection = new ConnectionCallback(loginTime);
				IMService.this.addConnectionListener(connection);
				IMService.this.connect(info.ip, info.port);
			} else {
				// The retry reuses this request's stamp, so startLogin moves loginTime on by one:
				// stamp 2 with loginTime 2 gives 3 and a new request. Without a usable network no
				// retry is made.
				synchronized (LOCK) {
					isLogining = false;
				}
				if (NetworkUtils.isNetworkUsable(IMService.this)) {
					// 网络缺失时不自动进行重连
					try {
						ThreadUtils.sleep(LOGIN_RETRY_DELAY_MS);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 没有连接，连接
					loginIfNeeded(loginTime);
				}
			}
		}
	}
	
	private class ConnectionCallback implements ConnectionListener{
		/**
		 * 0 means new, 1 means connected, 2 means closed. The guards below make repeated
		 * onConnected or onDisconnected calls do nothing.
		 */
		private volatile int connectedState = 0;
		private long loginTime = 0l;
		
		public ConnectionCallback(long loginTime) {
			this.loginTime = loginTime;
		}

		@Override
		public void onConnected() {
			Log.i(TAG, "Connected.");
			synchronized (LOCK) {
				if (connectedState == 1) return;
				connectedState = 1;
			}
			// If a newer login has already changed loginTime, loginIfNeeded ignores this call.
			loginIfNeeded(loginTime);
		}

		@Override
		public void onDisconnected() {
			synchronized (LOCK) {
				if (connectedState == 2) return;
				connectedState = 2;
			}
			// The service is disconnected and asked to stop first; the relogin after it goes
			// through startLogin and proceeds only if no newer login has started.
			disconnect(true);
			if (NetworkUtils.isNetworkUsable(IMService.this)) {
				// 网络缺失时不自动进行重连
				// 没有连接，连接
				loginIfNeeded(loginTime);
			}
			Log.i(TAG, "Connection closed.");
		}
	}
}
