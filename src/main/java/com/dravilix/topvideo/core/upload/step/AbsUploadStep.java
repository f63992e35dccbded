/*
 * Base for the upload steps: it holds the application context, derives a lowercase MD5 sign from a
 * task id, and defines the JSON shapes that the status and upload responses are parsed into.
 */
package com.dravilix.topvideo.core.upload.step;

import android.content.Context;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.Md5Util;
import com.dravilix.base.utils.json.BaseJsonData;
import com.dravilix.topvideo.core.upload.step.callback.UploadStep;

public abstract class AbsUploadStep<T> implements UploadStep<T> {
	protected Context appContext = null;
	
	public AbsUploadStep(Context context){
		// Keeping the application context rather than the given one avoids holding a shorter-lived
		// context such as an Activity.
		appContext = context.getApplicationContext();
	}

	/**
	 * Appends a fixed suffix to the task id, hashes it with Md5Util and lowercases the hex;
	 * GetStatusStep sends the result as the sign parameter.
	 */
	protected static String buildCheckKey(String taskId) {
		String checkKetStr = taskId + "UPLOAD_SIGN_KEY_PLACEHOLDER";
		checkKetStr = Md5Util.hashString(checkKetStr);
		Log.i("AbsUploadStep", "checkKetStr : " + checkKetStr);
		return checkKetStr.toLowerCase();
	}
	
	public static class UploadData implements BaseJsonData{
		/**
		 * 0:already incomplete upload ; 1:already upload completed
		 */
		public int file_status = 0;
		public long file_id;
		public String file_vd = null;
		public long uploaded_blocks[] = null;
	}
	
	public static class UploadResult implements BaseJsonData {
		public int code;
		public UploadData data = null;
	}
}
