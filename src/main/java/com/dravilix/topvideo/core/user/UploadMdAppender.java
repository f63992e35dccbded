/*
 * Upload callback whose prepare step copies the media info's md value into the request params and
 * posts them through UserPostApi; the response is only logged.
 */
package com.dravilix.topvideo.core.user;

import android.content.Context;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.http.HttpResponseListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.topvideo.core.upload.data.UploadBean;
import com.dravilix.topvideo.core.upload.data.UploadMediaInfo;
import com.dravilix.topvideo.core.upload.service.callback.UploadCallback;
import com.dravilix.topvideo.core.user.api.UserPostApi;

import java.util.Map;

public class UploadMdAppender implements UploadCallback {
    private static final String TAG = UploadMdAppender.class.getSimpleName();

    @Override
    public void prepare(Context context, Map<String, String> params, UploadBean bean) {
        // The caller's params map is changed in place. Nothing is sent when params is null or the
        // bean has no UPLOAD_MEDIA_INFO entry.
        if (params != null) {
            UploadMediaInfo info = (UploadMediaInfo) bean.getUploadData("UPLOAD_MEDIA_INFO");
            if (info != null) {
                params.put("md", info.md);
                UserPostApi.postUserRequest(context, params, requestCallback);
            }
        }
    }
    
    /**
     * One listener is shared by all prepare calls. It only logs the id and the request, so nothing
     * from the response reaches the caller of prepare, which has already returned.
     */
    private HttpResponseListener requestCallback = new HttpResponseListener() {
        
        @Override
        public void onResponse(String uri, int id, Object data, int resultCode, Request request, Map<String, String> otherParams) {
            Log.i(TAG, "state = " + id + ", result = " + request);
        }
    };

}
