/*
 * Submits user feedback and turns the HTTP reply into a single yes/no callback. submitFeedback
 * adds the device uuid and passes a fresh FeedbackResultListener to FeedBackApi.addComment. That
 * listener calls FeedbackListener.onFeedbackResult directly, with no thread switch of its own. Set
 * the listener before the reply arrives, because it is read only when onResponse runs.
 */
package com.dravilix.topvideo.core.setting;

import android.content.Context;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.http.HttpResponseListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.base.utils.json.BaseResult;
import com.dravilix.topvideo.core.setting.api.FeedBackApi;
import com.dravilix.topvideo.utils.DeviceUtils;

import java.util.Map;

public class FeedbackPresenter {

    private static final String TAG = "FeedBackController";

    private Context context;
    private FeedbackListener listener;

    public FeedbackPresenter(Context context) {
        this.context = context;
    }

    public void setListener(FeedbackListener listener) {
        this.listener = listener;
    }

    public void submitFeedback(String userid, String phone, String feedback){
        String deviceId = DeviceUtils.getUuid(context);
        FeedBackApi.addComment(context, deviceId, userid, phone, feedback, new FeedbackResultListener());
    }

    private class FeedbackResultListener implements HttpResponseListener {

        @Override
        public void onResponse(String key, int state, Object result, int code, Request request, Map<String, String> orgMap) {
            // Success needs state 1 and a non-null result, which is cast to BaseResult so its ok
            // and reason go straight to the listener. Any other state, or a null result, is
            // reported as a network failure.
            if (state == 1 && result != null) {
                BaseResult baseResult = (BaseResult) result;
                Log.d(TAG, "FeedBackRequestListener ok=" + baseResult.ok + " reason=" + baseResult.reason);
                if (listener != null) {
                    listener.onFeedbackResult(baseResult.ok, baseResult.reason);
                }
            } else {
                if (listener != null) {
                    String reason = context.getString(R.string.yf_feed_back_fail_net);
                    // When CryptConfig.DEBUG_ENABLED is set, the raw state is appended; for
                    // example, state 0 gives the localized message followed by " state=0".
                    if (CryptConfig.DEBUG_ENABLED) {
                        reason += " state=" + state;
                    }
                    listener.onFeedbackResult(false, reason);
                }
            }
        }
    }

    public interface FeedbackListener {

        public void onFeedbackResult(boolean isFeedbackOk, String reason);

    }

}
