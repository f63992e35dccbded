/*
 * Android service that exposes the client API. Every RpcClient call goes to one RpcManager made in
 * onCreate, and bound clients get the service itself through ServiceBinder. It asks to be
 * restarted as sticky, hands an intent for itself to the service monitor, and starts itself again
 * when destroyed.
 */
package com.dravilix.rpc.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.dravilix.base.utils.Log;
import com.dravilix.monitor.ServiceMonitor;
import com.dravilix.rpc.api.ConnectionListener;
import com.dravilix.rpc.api.MessageReceiver;
import com.dravilix.rpc.api.RpcClient;

public class RpcService extends Service implements RpcClient {
	
	private static final String TAG = "RpcService";

	public class ServiceBinder extends Binder {
		public RpcService getService() {
			return RpcService.this;
		}
	}
	
	private RpcManager manager;
	private ServiceBinder binder = new ServiceBinder();
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "onCreate.");
		manager = new RpcManager();
		this.startMonitor();
	}

	private void startMonitor() {
		Log.i(TAG, "Monitor service:" + String.valueOf(getClass()));
		Intent intent = new Intent(getApplicationContext(), getClass());
		ServiceMonitor.monitor(this, intent);
	}
	
	@Override
	public boolean onConnected() {
		return manager.isConnected();
	}

	@Override
	public void connect(String addr, int port) {
		manager.connect(addr, port);
	}

	@Override
	public void onDisconnected() {
		manager.disconnect();
	}
	
	@Override
	public void sendMessage(int cmd, com.google.protobuf.Message message, SendCallback callback) {
		manager.sendMessage(cmd, message, callback);
	}

	@Override
	public void addReceiver(int cmd, MessageReceiver receiver) {
		manager.addReceiver(cmd, receiver);
	}

	@Override
	public void removeReceiver(MessageReceiver receiver) {
		manager.removeReceiver(receiver);
	}
	
	@Override
	public void addConnectionListener(ConnectionListener listener) {
		manager.addConnectionListener(listener);
	}
	@Override
	public void removeConnectionListener(ConnectionListener listener) {
		manager.removeConnectionListener(listener);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "onStartCommand");
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// A restart makes a new instance with a new RpcManager, so receivers and listeners
		// registered on this one are not carried over and connect must be called again.
		onDisconnected();
		
		// restart the service after it has been destroyed
		Intent intent = new Intent(this, getClass()); 
		this.startService(intent);
	}
}
