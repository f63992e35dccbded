/*
 * Fetches a video's detail for this device and the logged-in user and reports it through
 * DetailCallback on the main thread. loadVideoDetail sends the request through VideoDetailApi, and
 * VideoDetailListener posts either onDetailLoaded or onLoadFailed to a Handler on the main Looper.
 */
package com.dravilix.topvideo.core.comment;

import android.content.Context;
import android.os.Handler;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.http.OnRequestListener;
import com.dravilix.topvideo.core.comment.api.VideoDetailApi;
import com.dravilix.topvideo.core.comment.model.VideoDetailInfo;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.utils.DeviceUtils;

public class VideoDetailPresenter {
    public static final String TAG = "VideoDetailPresenter";
    private Context mContext;
    private Handler mHandler;
    private DetailCallback mCallback;
    public interface DetailCallback {
        public void onDetailLoaded(VideoDetailInfo result);
        public void onLoadFailed();
    }
    public VideoDetailPresenter(Context context) {
        mContext = context;
        // Bound to the main Looper so callbacks run there, whatever thread the HTTP layer answers
        // on.
        mHandler = new Handler(mContext.getMainLooper());
    }

    public void setCallback(DetailCallback callback) {
        mCallback = callback;
    }

    /**
     * md is passed through unchanged; VideoDetailApi sends an empty or null user id as an empty
     * string.
     */
    public void loadVideoDetail(String md) {
        String uid = DeviceUtils.getUuid(mContext);
        String user_id = LoginManager.getInstance(mContext.getApplicationContext()).getUserId();
        VideoDetailApi.getVideoDetail(mContext, md, user_id, uid, new VideoDetailListener());
    }
    
    private class VideoDetailListener implements OnRequestListener {

        @Override
        public void onResponse(String request, int state, final Object result, int requestType) {
            Log.d(TAG, "VideoDetailRequestListener onResponse state: " + state + " result: " + result);
            // Only state 1 with a non-null result counts as loaded; every other response becomes
            // onLoadFailed.
            if (state == 1 && result != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // mCallback is read when the Runnable runs, so a callback cleared with
                        // setCallback(null) before then receives nothing.
                        if (mCallback != null) {
                            mCallback.onDetailLoaded((VideoDetailInfo) result);
                        }
                    }
                });
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallback != null) {
                            mCallback.onLoadFailed();
                        }
                    }
                });
            }
        }

    }
}
