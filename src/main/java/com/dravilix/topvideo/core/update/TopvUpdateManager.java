/*
 * Checks the server for a newer app version, shows the matching dialog and hands the chosen
 * download to TopvUpdateService. The constructor binds to that service and, once connected,
 * registers a binder callback whose result is relayed to the UpdateFinishListener.
 * requestUpdateInfo sends the version code, channel, device id and user name. It then routes the
 * answer to the latest-version, update or check-failed dialog, each posted to the main looper
 * through the shared handler. The update dialog's click listeners call startDownload, which starts
 * the service with the URL and MD5 as extras. release() unbinds and clears the handler, after
 * which no further dialogs are posted.
 */
package com.dravilix.topvideo.core.update;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.Gravity;

import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.http.OnRequestListener;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.login.UserManager;
import com.dravilix.topvideo.core.setting.SettingHelper;
import com.dravilix.topvideo.core.update.api.UpdateNetApi;
import com.dravilix.topvideo.core.update.model.TopvUpdateData;
import com.dravilix.topvideo.ui.widget.dialog.DialogHelper;
import com.dravilix.topvideo.ui.widget.dialog.DialogHelper.DialogParams;
import com.dravilix.topvideo.ui.widget.dialog.ProgressDialog;
import com.dravilix.topvideo.utils.ChannelUtils;
import com.dravilix.topvideo.utils.DeviceUtils;

public class TopvUpdateManager {
	private static final String LOG_TAG = "TopvUpdateManager";
	private static final int UPDATE_REQUEST_CODE = 0x41;
	private static final int UPDATE_RESULT_CODE = 0x42;


	/**
	 * Last update offered by showUpdateDialog; the dialog click listeners read it later when
	 * starting the download.
	 */
	private TopvUpdateData updateData;
	private Context context;
	/**
	 * Main-looper handler through which every dialog is posted, so the dialogs are built on the
	 * main thread whatever thread calls in; null after release(), which turns the dialog methods
	 * into no-ops.
	 */
	private Handler handler;
	/**
	 * Null until onServiceConnected runs and again after onServiceDisconnected.
	 */
	private IUpdateRemoteService updateService;
	private UpdateFinishListener updateFinishListener = null;
	private boolean showResultDialog = true;

	/**
	 * Registered with the service on connect; forwards the finish result to updateFinishListener
	 * if one is set, without going through the handler.
	 */
	private IUpdateCallBack updateCallBack = new IUpdateCallBack.Stub() {

		@Override
		public void onUpdateFinished(boolean success) throws RemoteException {
			Log.d(LOG_TAG, "onUpdateFinish " + success);
			if (updateFinishListener != null) {
				updateFinishListener.onUpdateFinish(success);
			}
		}
	};

	private ServiceConnection serviceConnection = new ServiceConnection(){

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d(LOG_TAG, "onServiceConnected ComponentName=" + name);
			updateService = IUpdateRemoteService.Stub.asInterface(service);
			try {
				// Registration has to happen here rather than in the constructor, because the
				// binder only exists once the connection is made.
				updateService.register(updateCallBack);
			} catch (RemoteException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.d(LOG_TAG, "onServiceDisconnected ComponentName=" + name);
			try {
				updateService.unregister(updateCallBack);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			updateService = null;
		}
	};

	private TopvUpdateManager(){}
	/**
	 * Binding with BIND_AUTO_CREATE creates the service if it is not running; the connection
	 * completes asynchronously, so updateService stays null until onServiceConnected runs. Pair
	 * each instance with release() to unbind.
	 */
	public TopvUpdateManager(Context context) {
		this.context = context;
		this.handler = new Handler(context.getMainLooper());
		if(updateService == null){
			Intent intent = new Intent(this.context,TopvUpdateService.class);
			this.context.bindService(intent,serviceConnection,Context.BIND_AUTO_CREATE);
		}
	}

	public void setShowResultDialog(boolean showResultDialog){
		this.showResultDialog = showResultDialog;
	}

	/**
	 * The extras "update_url" and "update_md5" use the same keys that UpdateNotification puts on
	 * its retry intent, so both paths reach the service the same way.
	 */
	public void startDownload(TopvUpdateData update){
		Intent intent = new Intent(context,TopvUpdateService.class);
		intent.putExtra("update_url",update.update_url);
		intent.putExtra("update_md5",update.md5);
		context.startService(intent);
		Log.d(LOG_TAG, "updateApp " + update.update_url);
	}

	public void setUpdateFinishListener(UpdateFinishListener updateFinishListener) {
		this.updateFinishListener = updateFinishListener;
	}

	/**
	 * Unbinding a connection that is not bound throws, which is caught and logged here; once the
	 * handler is null the dialog methods post nothing.
	 */
	public void release(){
		if(serviceConnection != null){
			try{
				context.unbindService(serviceConnection);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		handler = null;
		updateCallBack = null;
	}

	/**
	 * A null argument only logs. With force == 1 the update is mandatory: the negative button
	 * quits the app and the dialog can't be dismissed. With force == 0 the dialog is optional and
	 * dismissible. Any other value, e.g. 2, gets the optional listener and the next-time text but
	 * is still not cancelable, because cancelability tests force == 0.
	 */
	public void showUpdateDialog(TopvUpdateData updateData) {
		if (updateData == null) {
			Log.d(LOG_TAG, "应用没有更新");
		} else {
			// Stored before posting so the click listener, which runs later, downloads this
			// update.
			this.updateData = updateData;
			if (handler != null) handler.post(new Runnable() {
				@Override
				public void run() {
					DialogParams builder = new DialogParams();
					builder.setTitle(updateData.title);
					builder.setMessage(updateData.update_info);
					builder.setGravity(Gravity.LEFT);
					builder.setRecommendText(context.getString(R.string.yf_dialog_update_update));
					builder.setNegativeText(updateData.force == 1 ? context.getString(R.string.yf_dialog_update_quit) : context.getString(R.string.yf_dialog_update_nexttime));
					builder.setPositiveListener(updateData.force == 1 ? new ForceUpdateClickListener() : new UpdateDialogClickListener());
					builder.setCanceledOnTouchOutside(updateData.force == 0 ? true : false);
					builder.setCancelable(updateData.force == 0 ? true : false);
					builder.setRoundCorners(false);
					builder.setHeaderRes(R.layout.yf_layout_header_update_dialog);
					builder.setHeaderRatio(0.573);
					DialogHelper.create(context, builder);
				}
			});
		}
	}

	public void checkUpdate() {
		requestUpdateInfo(false);
	}

	/**
	 * A progress dialog is shown at once and dismissed on every response, success or failure. A
	 * response counts as success only when state is 1 and result is non-null; update == 0 then
	 * means no newer version exists.
	 */
	public void requestUpdateInfo(final boolean showFailedDialog) {
		final Dialog dialog = ProgressDialog.show(context, null, context.getString(R.string.yf_app_version_checking));
		int versionCode = DisplayUtils.getVersionCode(context);
		String channel = ChannelUtils.getChannel(context);
		String userName = UserManager.getInstance(context).getUserName();
		String deviceId = DeviceUtils.getUuid(context);
		UpdateNetApi.checkUpdate(context, versionCode, channel, deviceId, userName, new OnRequestListener() {
			@Override
			public void onResponse(String url, int state, Object result, int code) {
				Log.d(LOG_TAG, "checkUpdate----url: " + url + " state:" + state + " result:" + result);
				dialog.dismiss();
				if (state == 1 && result != null) {
					TopvUpdateData updateData = (TopvUpdateData) result;
					if(updateData.update == 0){
						// Clears the flag that UpdateDialogClickListener sets when the user
						// postpones an update.
						SettingHelper.setHasNewVersion(context,false);
						showLatestDialog();
					}else {
						showUpdateDialog(updateData);
					}
				} else {
					Log.d(LOG_TAG, "checkUpdate failure!");
					// checkUpdate passes false, so a background check fails silently; the retry
					// button passes true.
					if(showFailedDialog)
						showCheckFailedDialog();
				}
			}
		});
	}

	/**
	 * Nothing is posted while showResultDialog is true or once release() has cleared the handler.
	 */
	public void showCheckFailedDialog() {
		if(!showResultDialog){
			if(handler != null){
				handler.post(new Runnable() {
					@Override
					public void run() {
						DialogParams builder = new DialogParams();
						builder.setNegativeText(context.getString(R.string.yf_dialog_cancel));
						builder.setPositiveText(context.getString(R.string.yf_dialog_retry));
						builder.setMessage(context.getString(R.string.yf_app_version_check_error));
						builder.setPositiveListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// which is matched against the dialog's button view ids; the
								// dialog is dismissed for any button.
								switch (which) {
									case R.id.btn_positive:
										// If the retry also fails, this failure dialog is shown
										// again.
										requestUpdateInfo(true);
										break;
									case R.id.btn_negative:
										break;
								}
								dialog.dismiss();
							}
						});
						builder.setCanceledOnTouchOutside(true);
						DialogHelper.create(context, builder);
					}
				});
			}
		}
	}

	private void showLatestDialog() {
		if(!showResultDialog){
			if(handler != null){
				handler.post(new Runnable() {
					@Override
					public void run() {
						DialogParams builder = new DialogParams();
						builder.setPositiveText(context.getString(R.string.yf_dialog_ok));
						builder.setMessage(context.getString(R.string.yf_app_version_is_latest));
						builder.setPositiveListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.setCanceledOnTouchOutside(true);
						DialogHelper.create(context, builder);
					}
				});
			}
		}
	}



	/**
	 * Recommend downloads the stored updateData; negative records through SettingHelper that a new
	 * version is pending; any other button only dismisses.
	 */
	public class UpdateDialogClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case R.id.btn_recommend:
				startDownload(updateData);
				break;
			case R.id.btn_negative:
				SettingHelper.setHasNewVersion(context,true);
				break;
			}
			dialog.dismiss();
		}
	}

	/**
	 * Declining a forced update kills the app process instead of returning to it.
	 */
	public class ForceUpdateClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case R.id.btn_recommend:
				startDownload(updateData);
				break;
			case R.id.btn_negative:
				android.os.Process.killProcess(android.os.Process.myPid());
				break;
			}
			dialog.dismiss();
		}
	}

	/**
	 * Receives the result the service reports through the registered binder callback.
	 */
	public interface UpdateFinishListener {
		void onUpdateFinish(boolean success);
	}
	
	
}
