/*
 * Fetches a series for a caller-supplied SeriesParam and reports the outcome to an attached
 * SeriesView. requestSeries stamps the device uuid and the logged-in user id onto the param and
 * hands it to SeriesApi.fetchSeries. The response listener reposts its handling through
 * ThreadUtils.runOnUiThread before picking one of the view's three callbacks. The view sits in a
 * mutable field and is read only when the response is handled, so setView may be called before or
 * after the request goes out.
 */
package com.dravilix.topvideo.core.series;

import android.content.Context;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.http.HttpResponseListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.series.api.SeriesApi;
import com.dravilix.topvideo.core.series.model.SeriesModel;
import com.dravilix.topvideo.core.series.model.SeriesParam;
import com.dravilix.topvideo.utils.DeviceUtils;
import com.dravilix.topvideo.utils.ThreadUtils;

import java.util.Map;

public class SeriesPresenter {

    private static final String TAG = "SeriesPresenter";

    private Context context;
    private SeriesView view;

    public SeriesPresenter(Context context) {
        this.context = context;
    }

    public void setView(SeriesView view) {
        this.view = view;
    }

    /**
     * param must be non-null, because its fields are written before SeriesApi's own null check;
     * any uid or userId the caller set is overwritten.
     */
    public void requestSeries(SeriesParam param) {
        Log.d(TAG, "requestSeries");
        param.uid = DeviceUtils.getUuid(context);
        param.userId = LoginManager.getInstance(context).getUserId();

        SeriesApi.fetchSeries(context, param, new HttpResponseListener() {
            @Override
            public void onResponse(String s, int status, final Object result, int i1, Request request, Map<String, String> map) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Status 1 with a SeriesModel shows data. Status 1 with any other result,
                        // null included, reports invalid data. Every other status reports a
                        // request failure.
                        if (status == 1) {
                            if (result instanceof SeriesModel) {
                                if (view != null) {
                                    Log.e(TAG, "showSeries");
                                    view.showSeries((SeriesModel) result);
                                }
                            } else {
                                Log.e(TAG, "result is not a SeriesModel!");
                                if (view != null) {
                                    Log.e(TAG, "showError");
                                    view.onDataInvalid();
                                }
                            }
                        } else {
                            if (view != null) {
                                Log.e(TAG, "showError");
                                view.onRequestFailed();
                            }
                        }
                    }
                });
            }
        });
    }
}
