/*
 * Calls the upload list and delete endpoints for a user. Each call fills a param object with the
 * device UUID from DeviceUtils and the uid, turns it into a POST body with
 * ApiRequestHelper.toPostData, and sends nothing when that returns null. getMyReportList posts and
 * parses on the calling thread and returns the result, while getUploadBurstInfo and deleteUploads
 * hand a Request to HttpConnectManager and report through the listener.
 */
package com.dravilix.topvideo.core.upload.api;

import android.content.Context;
import android.text.TextUtils;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.http.HttpConnectManager;
import com.dravilix.base.utils.http.HttpResponseListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.base.utils.http.WebUtils;
import com.dravilix.base.utils.json.JacksonUtils;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.api.ApiRequestHelper;
import com.dravilix.base.utils.json.BaseResult;
import com.dravilix.topvideo.core.api.json.BaseResultParser;
import com.dravilix.topvideo.core.api.json.encrypt.EncryptJsonParser;
import com.dravilix.topvideo.core.api.json.encrypt.EncryptKeyProvider;
import com.dravilix.topvideo.core.upload.UploadConstants;
import com.dravilix.topvideo.core.upload.api.param.DeleteUploadParam;
import com.dravilix.topvideo.core.upload.api.param.GetUploadParam;
import com.dravilix.topvideo.core.upload.api.result.UploadListResult;
import com.dravilix.topvideo.utils.DeviceUtils;

import java.util.ArrayList;

public class UserMyReportApi {
	public static final String TAG = "UserMyReportApi";
	
	//请求类型
	public static final int REQUEST_TYPE_DELETE = 1;
	/**
	 * Request types set on the two async requests, so a listener used for both can tell a burst
	 * reply from a delete reply.
	 */
	public static final int REQUEST_TYPE_BURST = 2;
	
	/** 
	 * 获取“我的上传”列表
	 * 
	 * @param context
	 * @throws Exception
	 */
	public static UploadListResult getMyReportList(Context context, int page, int pageSize, String uid) throws Exception {
		// Returns null when context is null, when the POST body cannot be built, or when the reply
		// is empty; otherwise the decrypted UploadListResult.
		Log.i(TAG, "get MyReportList request....");
		if (context == null) {
			Log.i(TAG, "context is null !!!");
			return null;
		}
		
		UploadListResult results  = null;
		GetUploadParam param = new GetUploadParam();
		param.hwid = DeviceUtils.getUuid(context);
		param.uid = uid;
		param.p = page;
		param.page_size = pageSize;

		byte[] cryptData = ApiRequestHelper.toPostData(param);
		if (cryptData != null) {
			String uri = ApiConfig.UPLOAD_LIST_URL;
	        
	        // Returns only after the reply arrives, so call this off the Android main thread; it
	        // uses getUriParam(context, false, true), unlike the single-argument form in the async
	        // calls.
	        String return_data = WebUtils.doPost(uri, cryptData, ApiRequestHelper.getUriParam(context, false, true), null);
			
	        if (!TextUtils.isEmpty(return_data)) {
		        // Same key and IGNORE_ANNOTATIONS mode as the burst request, so both paths map the
		        // reply to UploadListResult the same way.
		        results = (UploadListResult)(new EncryptJsonParser<UploadListResult>(UploadListResult.class,
		        		EncryptJsonParser.TargetType.OBJECT, false,
		        		new EncryptKeyProvider(CryptConfig.secretKey1002),
		        		JacksonUtils.FeatureType.IGNORE_ANNOTATIONS)).parseData(return_data);
	        }
		}

		return results;
	}
	
	public static void getUploadBurstInfo(Context context, String uid, String md, HttpResponseListener listener) {
		// With no listener there is nowhere to report, so the call returns without any callback.
		if (context == null || listener == null) {
			Log.i(TAG, "context or listener is null !!!");
			return;
		}
		
		GetUploadParam param = new GetUploadParam();
		param.hwid = DeviceUtils.getUuid(context);
		param.uid = uid;
		param.md = md;
		//for burst vd
		param.p = 1; 
		param.page_size = UploadConstants.PAGE_SIZE;
		
		byte[] cryptData = ApiRequestHelper.toPostData(param);
		if (cryptData != null) {
			Request request = new Request(ApiConfig.UPLOAD_LIST_URL);

			request.setRequestType(REQUEST_TYPE_BURST);
			request.setParser(new EncryptJsonParser<UploadListResult>(UploadListResult.class,
	        		EncryptJsonParser.TargetType.OBJECT, false,
	        		new EncryptKeyProvider(CryptConfig.secretKey1002),
	        		JacksonUtils.FeatureType.IGNORE_ANNOTATIONS));
			request.setOnRequestMoreListener(listener);
			request.setUriParam(ApiRequestHelper.getUriParam(context));
			
			Log.i(TAG, "getUploadBurstInfo");
			
			HttpConnectManager.getInstance(context).doPost(request, cryptData);
		}
	}
	
	public static void deleteUploads(Context context, ArrayList<String> vids, ArrayList<String> params, String uid, HttpResponseListener listener) {
		if (context == null || listener == null) {
			Log.i(TAG, "context or listener is null !!!");
			return;
		}
		
		DeleteUploadParam param = new DeleteUploadParam();
		param.hwid = DeviceUtils.getUuid(context);
		param.uid = uid;
		// Only the vid list goes into the body; params is attached below as the request tag
		// instead of being sent.
		param.vd = vids;
		
		byte[] cryptData = ApiRequestHelper.toPostData(param);
		if (cryptData != null) {
			Request request = new Request(ApiConfig.DELETE_UPLOAD_URL);

			request.setRequestType(REQUEST_TYPE_DELETE);
			request.setTag(params);
			// Delete replies are parsed as a plain BaseResult, not with the encrypted parser the
			// list requests use.
			request.setParser(new BaseResultParser(BaseResult.class));
			request.setOnRequestMoreListener(listener);
			request.setUriParam(ApiRequestHelper.getUriParam(context));
			
			HttpConnectManager.getInstance(context).doPost(request, cryptData);
		}
	}
}
