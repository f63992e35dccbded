/*
 * Mirrors the update download's state in one status-bar notification and launches the package
 * installer when the file is ready. Each UpdateEventListener callback rewrites the shared builder
 * and posts it under NOTIFICATION_ID, so every state replaces the previous one. The content
 * intents point back at TopvUpdateService. The failure intent carries the URL and MD5, so tapping
 * it starts the download again. onRelease clears the builder and manager, and a later callback
 * rebuilds them through initNotification.
 */
package com.dravilix.topvideo.core.update;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.R;

import java.io.File;
import java.util.UUID;

public class UpdateNotification implements UpdateEventListener{
	private final static String NOTIFICATION_TAG = "UpdateNotification";
	/**
	 * Single id shared by every state; onReady and onRelease cancel it.
	 */
	private static final int NOTIFICATION_ID = 0x91;
	private Context context;
	private NotificationManager notificationManager;
	private NotificationCompat.Builder builder;
	/**
	 * Alternates the two no-network texts on successive onNoNetwork calls; onWaiting resets it so
	 * the next outage starts with the first text.
	 */
	private boolean noNetFlip = false;

	public UpdateNotification(Context context){
		this.context = context;
		initNotification();
	}

	@Override
	public void onNoNetwork() {
		Log.d(NOTIFICATION_TAG, "noNet");
		if(builder == null){
			initNotification();
		}
		builder.setContentTitle(context.getString(R.string.yf_notification_update_title));
		builder.setContentText(noNetFlip ? context.getString(R.string.yf_notification_update_no_net_2) : context.getString(R.string.yf_notification_update_no_net_1));
		noNetFlip = !noNetFlip;
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setAutoCancel(false);
		Intent intent = new Intent(context,TopvUpdateService.class);
		// A zero maximum with indeterminate false removes any progress bar left from an earlier
		// state.
		builder.setProgress(0,0,false);
		// Tapping starts the service again with no extras.
		builder.setContentIntent(PendingIntent.getService(context,0,intent,0));
		notificationManager.notify(NOTIFICATION_ID,builder.build());
	}

	@Override
	public void onWaiting() {
		Log.d(NOTIFICATION_TAG, "onStartDownload");
		if(builder == null){
			initNotification();
		}
		noNetFlip = false;
		builder.setContentTitle(context.getString(R.string.yf_notification_update_title));
		builder.setContentText(context.getString(R.string.yf_notification_update_start_download));
		builder.setSmallIcon(R.drawable.ic_launcher);
		// Ongoing while waiting and downloading; onVerifying and onDownloadFailed clear it so the
		// notice can be swiped away.
		builder.setOngoing(true);
		builder.setProgress(0, 0, false);
		notificationManager.notify(NOTIFICATION_ID,builder.build());

	}

	private void initNotification() {
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		builder = new NotificationCompat.Builder(context);
		builder.setContentTitle(context.getString(R.string.yf_notification_update_title));
	}


	@Override
	public void onProgress(int progress) {
		Log.d(NOTIFICATION_TAG, "onDownloadProgress progress=" + progress);
		if(builder == null){
			initNotification();
		}
		// The maximum is 100, so progress is read as a percentage: 40 fills 40 of 100 steps and is
		// also formatted into the text.
		builder.setProgress(100,progress,false);
		builder.setContentText(context.getString(R.string.yf_notification_update_downloading,progress));
		builder.setOngoing(true);
		notificationManager.notify(NOTIFICATION_ID,builder.build());
	}

	@Override
	public void onVerifying() {
		Log.d(NOTIFICATION_TAG, "onDownloadSuc");
		if(builder == null){
			initNotification();
		}
		builder.setContentText(context.getString(R.string.yf_notification_update_check_md5));
		builder.setProgress(0,0,false);
		builder.setOngoing(false);
		notificationManager.notify(NOTIFICATION_ID,builder.build());
	}

	@Override
	public void onReady() {
		Log.d(NOTIFICATION_TAG, "onCheckMd5Suc");
		if(builder == null){
			initNotification();
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri data;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_GRANT_READ_URI_PERMISSION);
			data = FileProvider.getUriForFile(context,"com.dravilix.topvideo.fileprovider",new File(TopvUpdateService.APK_PATH));
		}else{
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			data = Uri.fromFile(new File(TopvUpdateService.APK_PATH));
		}
		intent.setDataAndType(data, "application/vnd.android.package-archive");
		context.startActivity(intent);
		// The notification is removed once the installer has been launched.
		notificationManager.cancel(NOTIFICATION_ID);
	}

	@Override
	public void onDownloadFailed(int errCode, String url, String md5) {
		if(builder == null){
			initNotification();
		}
		Log.d(NOTIFICATION_TAG, "onUpdateError errorCode=" + errCode + " url=" + url +" md5="+ md5);
		// Codes 1 and 2 each set their own text; any other code leaves the previous content text
		// in place.
		switch(errCode){
		case 1:
			builder.setContentText(context.getString(R.string.yf_topv_update_fail));
			break;
		case 2:
			builder.setContentText(context.getString(R.string.yf_notification_update_md5_err));
			break;
		}
		Intent intent = new Intent(context, TopvUpdateService.class);
		intent.putExtra("update_url", url);
		intent.putExtra("update_md5", md5);
		builder.setOngoing(false);
		builder.setAutoCancel(true);
		// A random request code makes a separate PendingIntent for each failure, and
		// FLAG_UPDATE_CURRENT keeps its extras current; autoCancel removes the notice when it is
		// tapped.
		builder.setContentIntent(PendingIntent.getService(context, UUID.randomUUID().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT));
		notificationManager.notify(NOTIFICATION_ID,builder.build());
	}

	@Override
	public void onRelease() {
		builder = null;
		notificationManager.cancel(NOTIFICATION_ID);
		notificationManager = null;
	}
	
	

}
