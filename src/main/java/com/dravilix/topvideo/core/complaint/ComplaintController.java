/*
 * Sends user complaints about a video, a comment or a reply, and reports the outcome to a single
 * listener. Each complaint method collects the device UUID and the logged-in user name, then hands
 * them to ComplaintApi together with the shared callback. That callback combines the transport
 * status with the BaseResult ok flag and turns them into either onComplaintSuccess or
 * onComplaintError.
 */
package com.dravilix.topvideo.core.complaint;

import android.content.Context;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.http.HttpResponseListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.base.utils.json.BaseResult;
import com.dravilix.topvideo.core.complaint.api.ComplaintApi;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.utils.DeviceUtils;

import java.util.Map;

public class ComplaintController {

    private static final String TAG =  "ComplaintController";
    private Context context;
    private ComplaintListener listener;
    /**
     * All three complaint methods share this callback, so it cannot tell which kind of complaint a
     * response belongs to; it reads listener when the response arrives, so the latest setListener
     * call receives it.
     */
    private HttpResponseListener callback = new HttpResponseListener() {
		
		@Override
		public void onResponse(String token, int status, Object object, int statusCode, Request request,
				Map<String, String> headers) {
			// If no listener is set, the response is dropped.
			if(listener != null){
				// Success needs status 1 and a non-null result whose ok is true; a false ok and a
				// status other than 1 both map to ERROR_FAILED.
				if(status == 1){
					if(object != null && ((BaseResult)object).ok){
						listener.onComplaintSuccess();
					}else{
						listener.onComplaintError(ComplaintListener.ERROR_FAILED);
					}
				}else{
					listener.onComplaintError(ComplaintListener.ERROR_FAILED);
				}
			}
		}
	};
    
    public ComplaintController(Context context) {
        this.context = context;
    }
    
    public void setListener(ComplaintListener listener){
        this.listener = listener;
    }
	
	/**
	 * User complains a video.
	 */
	public void complaintVideo(String mediaId, String reason, String content){
		String deviceId = DeviceUtils.getUuid(this.context);
		Log.d(TAG, "complaintVideo videoId=" + mediaId);
        // Uses the application context for LoginManager; the user name goes on as ComplaintApi's
        // userId.
        String uid = LoginManager.getInstance(context.getApplicationContext()).getUserName();
		ComplaintApi.reportVideo(context, reason, content, deviceId, uid, mediaId, callback);
	}
	
	/**
	 * User complaints one comment.
	 */
	public void complaintComment(String mediaId, String reason, String content, String commentId){
		String deviceId = DeviceUtils.getUuid(this.context);
		Log.d(TAG, "complaintVideo videoId=" + mediaId);
        String uid = LoginManager.getInstance(context.getApplicationContext()).getUserName();
		ComplaintApi.reportComment(context, reason, content, deviceId, uid, mediaId, commentId, callback);
	}

	public void complaintReply(String mediaId, String reason, String content, String replyId) {
		String deviceId = DeviceUtils.getUuid(this.context);
		Log.d(TAG, "complaintVideo videoId=" + mediaId);
        String uid = LoginManager.getInstance(context.getApplicationContext()).getUserName();
		// The reply id travels in the slot used for a comment id, so ComplaintApi stores it in
		// cmid.
		ComplaintApi.reportReply(context, reason, content, deviceId, uid, mediaId, replyId, callback);
	}
    
    public interface ComplaintListener{
    	/**
    	 * This is the only error code; every failure path reports it.
    	 */
    	public static final int ERROR_FAILED = 1;
    	
        public void onComplaintSuccess();
        public void onComplaintError(int errorCode);
    }
}
