/*
 * Asks the server for an upload task's file status and writes the answer into the UploadBurstInfo
 * before telling the listener. execute reads the transform parameters and the optional user id,
 * refreshes the file size, and sends a signed GET request with a 6-second timeout through
 * HttpConnectManager. The response callback passes the body to parseUploadStatus, which sets the
 * server file id and the vd key. It then picks one of three states: not started, partly uploaded
 * with resumed progress, or already uploaded.
 */
package com.dravilix.topvideo.core.upload.step;

import android.content.Context;
import android.text.TextUtils;

import com.dravilix.base.utils.FileUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.http.HttpConnectManager;
import com.dravilix.base.utils.http.OnRequestListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.base.utils.json.JacksonUtils;
import com.dravilix.base.utils.upload.UploadZoneUtils;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.core.upload.data.State.UploadState;
import com.dravilix.topvideo.core.upload.data.TransformParam;
import com.dravilix.topvideo.core.upload.data.UploadBurstInfo;
import com.dravilix.topvideo.core.upload.data.UploadMediaInfo;
import com.dravilix.topvideo.core.upload.step.callback.UploadStepListener;
import com.dravilix.topvideo.utils.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 通过创建文件任务，获取单次上传时的上传状态
 */
public class GetStatusStep extends AbsUploadStep<String> {
	private final static String logTag = "GetStatusStep";
	
	public GetStatusStep(Context context) {
		super(context);
	}

	/**
	 * Asks the server for this task's file status. The listener gets onStateChanged when the status
	 * parsed and onError, with faileMessage set, otherwise. A null uploadInfo or a missing transform
	 * param returns without calling the listener.
	 */
	@Override
	public synchronized void execute(final UploadBurstInfo uploadInfo, final UploadStepListener listener, String... params) {
		if(uploadInfo == null){
			new NullPointerException("UploadBurstInfo can't been null.");
			return;
		}
		
		TransformParam transformParam = (TransformParam) uploadInfo.getUploadData("UPLOAD_TRANSFORM_PARAM");
		if(transformParam == null){
			new NullPointerException("UploadBurstInfo transformParam can't been null.");
			return;
		}
		
		// userId stays null when no params are passed, and the null is then put into the map under
		// user_id.
		String userId = null;
		if(params != null && params.length > 0){
			userId = params[0];
		}
		
		// The size is re-read because it is sent as the size parameter and is later the divisor
		// for resumed progress.
		uploadInfo.fileSize = FileUtils.getFileSize(uploadInfo.filePath);
		
		Map<String, String> uriParam = new HashMap<String, String>();
		uriParam.put("md", uploadInfo.taskId);
		uriParam.put("size", String.valueOf(uploadInfo.fileSize));
		uriParam.put("rotate", String.valueOf(transformParam.rotationAngle));
		uriParam.put("frames", String.valueOf(transformParam.coverTime));
		uriParam.put("frame_rate", String.valueOf(transformParam.frameRate));
		uriParam.put("water_mark", String.valueOf(transformParam.serverTranscode));
		uriParam.put("uid", DeviceUtils.getUuid(appContext));
		uriParam.put("user_id", userId);
		uriParam.put("sign", buildCheckKey(uploadInfo.taskId));

		Request request = new Request();
		request.setUriParam(uriParam);
		
		request.setTimeout(6000);
		request.setUrl(ApiConfig.GET_UPLOAD_STATUS_URL);
		request.setOnRequestListener(new OnRequestListener() {
			@Override
			public void onResponse(String url, int responseCode,Object response, int responseId) {
				Log.i(logTag, "url: " + url + ", state: " + responseCode+ ", result:\u3000" + response + ", type:\u3000"+ responseId);
				boolean success = false;
				// A response code of 1 is the only one whose body is parsed; any other code stores
				// the code and body text as the failure message and leads to onError.
				if (1 == responseCode) {
					success = parseUploadStatus((String) response, uploadInfo);
				} else {
					uploadInfo.faileMessage = String.format(
							"Get status error : %d , %s", responseCode,
							response != null ? response.toString()
									: "result is null");
				}

				if (success) {
					if (listener != null) {
						listener.onStateChanged(uploadInfo);
					}
				} else {
					if (listener != null) {
						listener.onError(uploadInfo);
					}
				}
			}
		});
		HttpConnectManager.getInstance(appContext).doGet(request);
	}

	/**
	 * 处理接口返回结果
	 */
	private boolean parseUploadStatus(String result, UploadBurstInfo uploadInfo) {
		Log.i(logTag, "start parseUploadFileInfoItem.");
		// An empty body counts as a failure even when the transport reported success.
		if (TextUtils.isEmpty(result)) {
			uploadInfo.faileMessage = String.format("Get status error : %s",
					"Only server callback result is null");
			return false;
		}
		UploadResult uploadResult = JacksonUtils.shareJacksonUtils()
				.parseJson2Obj(result, UploadResult.class);
		// An unparsable body, a nonzero code or missing data all fail, and the message includes
		// the parsed object's toString.
		if (uploadResult == null || uploadResult.code != 0
				|| uploadResult.data == null) {
			uploadInfo.faileMessage = String.format("Get status error : %s",
					"server callback result error:" + uploadResult);
			return false;
		}
		// Any exception in this block, such as a missing UPLOAD_MEDIA_INFO entry, makes the parse
		// return false, so execute calls onError.
		try {
			UploadMediaInfo mediaInfo = (UploadMediaInfo) uploadInfo.getUploadData("UPLOAD_MEDIA_INFO");
			UploadData uploadData = uploadResult.data;
			
			uploadInfo.fileId = uploadData.file_id;
			mediaInfo.vd = uploadData.file_vd;
			// With no vd from the server, one is built from a fixed prefix and the lowercased task
			// id, so a task id of "ABC" gives "t01abc".
			if(TextUtils.isEmpty(mediaInfo.vd)){
				mediaInfo.vd = "t01" + uploadInfo.taskId.toLowerCase();
			}
			// The vd joins the task's key set; TranscodeStep searches these keys when it looks up
			// or stops a transformer.
			uploadInfo.addKey(mediaInfo.vd);
			
			// file_status 0 means not yet complete: with uploaded blocks the task resumes in
			// UPLOADING, and with none it starts from NONE at 0; any other status marks it as
			// already uploaded.
			if (uploadData.file_status == 0) {
				if (uploadData.uploaded_blocks != null
						&& uploadData.uploaded_blocks.length != 0) {
					uploadInfo.state = UploadState.UPLOADING;
					long completeSize = UploadZoneUtils.doneBytesOfFile(
							uploadInfo.filePath, uploadData.uploaded_blocks);
					// For example, 25,000,000 bytes covered by the uploaded blocks out of
					// 100,000,000 gives a progress of 25.
					uploadInfo.progress = (int) ((double) completeSize
							/ uploadInfo.fileSize * 100);
					uploadInfo.uploadedBlocks = uploadData.uploaded_blocks;
				} else {
					uploadInfo.state = UploadState.NONE;
					uploadInfo.progress = 0;
				}
			} else {
				uploadInfo.state = UploadState.UPLOAD_SUCESS;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		Log.i(logTag, "end parseUploadFileInfoItem.");
		return true;
	}
}
