/*
 * Fetches a live's detail through LiveApi and hands it to up to three receivers: the screen
 * listener, the detail page and the input bar, all of them LiveDetailListener. Receivers are set
 * through the setters before loadLiveDetail is called. Each load first resets every receiver that
 * is set. The network answer is then moved onto the UI thread, where a success reaches all three
 * receivers but a failure reaches only the screen listener.
 */
package com.dravilix.topvideo.core.live;

import android.content.Context;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.http.HttpResponseListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.topvideo.core.live.api.LiveApi;
import com.dravilix.topvideo.core.live.api.param.LiveDetailParam;
import com.dravilix.topvideo.core.live.model.LiveDetailModel;
import com.dravilix.topvideo.ui.live.fragment.LiveDetailFragment;
import com.dravilix.topvideo.ui.live.fragment.LiveInputFragment;
import com.dravilix.topvideo.utils.ThreadUtils;

import java.util.Map;

/**
 * Loads the detail of a live and hands it to the screen, the detail page and the input bar.
 */
public class LiveDetailPresenter {
    private static final String TAG = "LiveDetailPresenter";

    /**
     * Used both to build the request parameters and to send the request.
     */
    private Context context;
    private LiveDetailListener listener;
    private LiveInputFragment inputFragment;
    private LiveDetailFragment detailFragment;

    public LiveDetailPresenter(Context context) {
        this.context = context;
    }

    public void setListener(LiveDetailListener listener) {
        this.listener = listener;
    }

    public void setInputFragment(LiveInputFragment inputFragment) {
        this.inputFragment = inputFragment;
    }

    public void setDetailFragment(LiveDetailFragment detailFragment) {
        this.detailFragment = detailFragment;
    }

    public void loadLiveDetail(String liveId) {
        Log.d(TAG, "loadLiveDetail liveId: " + liveId);
        // The array is built on every call, so receivers set or replaced since the last load are
        // used. Nulls are skipped, so any receiver may be left unset.
        for (LiveDetailListener l : new LiveDetailListener[]{listener, detailFragment, inputFragment}) {
            if (l != null) {
                l.onReset();
            }
        }
        // The response arrives later through the listener, so several loads in a row can overlap,
        // and each answer is delivered when it comes.
        LiveApi.fetchLiveDetail(context, new LiveDetailParam(context, liveId), new HttpResponseListener() {
            @Override
            public void onResponse(String url, final int state, final Object result, int type, Request request, Map<String, String> headers) {
                // The answer may come on a worker thread, while the listener and fragments touch
                // views, so delivery is posted to the UI thread.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only status 1 with a parsed detail counts as loaded.
                        if (state == 1 && result instanceof LiveDetailModel) {
                            showLiveDetail((LiveDetailModel) result);
                        } else if (listener != null) {
                            // Fragments get no error call and keep the state they reached in
                            // onReset; with no screen listener a failure is not reported at all.
                            listener.showError();
                        }
                    }
                });
            }
        });
    }

    /**
     * The fragments get the detail only once their views exist; the input bar comes from the
     * layout, the detail page may not have been created by the pager yet and then shows it when it
     * is.
     */
    private void showLiveDetail(LiveDetailModel model) {
        Log.d(TAG, "showLiveDetail " + model);
        if (listener != null) {
            listener.showLiveDetail(model);
        }
        // The view check keeps a fragment without views from being asked to draw.
        if (detailFragment != null && detailFragment.getView() != null) {
            detailFragment.showLiveDetail(model);
        } else if (detailFragment != null) {
            detailFragment.setPendingDetail(model);
        }
        // Unlike the detail page, nothing is kept for an input bar without a view, so it misses
        // this detail.
        if (inputFragment != null && inputFragment.getView() != null) {
            inputFragment.showLiveDetail(model);
        }
    }
}
