/*
 * Builds a manual download task, hands it to TaskServiceProxy and tells the user the outcome. The
 * task is queued whether or not the network is usable; only the feedback differs. With the network
 * on, a toast confirms and true is returned. With it off, a dialog offers the settings screen and
 * false is returned. A null activity, refUrl or md skips the task and shows an error toast
 * instead.
 */
package com.dravilix.topvideo.core.download.client;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.dravilix.base.utils.Log;
import com.dravilix.download.core.task.TaskBuilder;
import com.dravilix.download.core.task.TaskType;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.ui.widget.dialog.DialogHelper;
import com.dravilix.topvideo.utils.ToastUtil;

/**
 * Description: 创建下载任务的工具类，会自动弹出是否网络连接提示框
 */
public class TaskCreator {
	private static final String LOG_TAG = "TaskCreator";

	public static boolean createTask(Activity activity, String refUrl, String md, String name, int duration, String imageUrl) {
		boolean result = false;
		if (activity != null && refUrl != null && md != null) {
			TaskBuilder builder = new TaskBuilder();
			builder.duration = duration;
			builder.imageUrl = imageUrl;
			builder.md = md;
			builder.name = name;
			builder.refUrl = refUrl;
			builder.taskType = TaskType.MANUAL;
			// Network state is read before the task is added, so the message matches the state at
			// creation time.
			boolean networkEnabled = TaskServiceProxy.getInstance(activity).isNetworkEnabled();
			Log.d(LOG_TAG, "createTask " + " networkEnable: " + networkEnabled);
			// Added in both branches; the network dialog only informs and never cancels the task.
			TaskServiceProxy.getInstance(activity).addTask(builder);
			if (networkEnabled) {
				ToastUtil.createToast(activity, R.string.yf_topv_download_tip, Toast.LENGTH_SHORT);
				result = true;
			} else {
				showNetworkDialog(activity);
			}
		} else {
			ToastUtil.createToast(activity, R.string.yf_topv_download_error_tip, Toast.LENGTH_SHORT);
		}
		return result;
	}

	private static void showNetworkDialog(final Activity activity) {
		DialogHelper.DialogParams params = new DialogHelper.DialogParams();
		params.setMessage(activity.getString(R.string.yf_topv_download_network_dialog_msg))
				.setNegativeText(activity.getString(R.string.cancel))
				.setPositiveText(activity.getString(R.string.yf_topv_download_network_dialog_btn_settting))
				.setPositiveListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Buttons are told apart by comparing which with the dialog's button view
						// ids.
						switch (which) {
							case R.id.btn_positive:
								// Opens settings through an implicit intent action string.
								activity.startActivity(new Intent("com.dravilix.topv.SETTING"));
								break;
							case R.id.btn_negative:
								ToastUtil.createToast(activity, R.string.yf_topv_download_tip_continue_by_wifi,
										Toast.LENGTH_SHORT);
								break;
						}
					}
				}).setDismissOnClick(true);
		DialogHelper.create(activity, params);
	}

}
