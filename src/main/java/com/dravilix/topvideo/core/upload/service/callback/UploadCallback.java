/*
 * Declares one hook that receives a context, a string parameter map and an upload bean before an
 * upload is prepared.
 */
package com.dravilix.topvideo.core.upload.service.callback;

import android.content.Context;

import com.dravilix.topvideo.core.upload.data.UploadBean;

import java.util.Map;

public interface UploadCallback {
	/**
	 * 准备上传前调用
	 */
	public void prepare(Context context, Map<String, String> parmas,
			UploadBean bean);
}
