/*
 * Keeps a local table of burst sources filled from the server and hands it to callers, dropping
 * type "1" sources when no user is logged in. fetchIfEmpty sends a request only when the DAO
 * reports no rows. requestBurstSources posts the device uuid, user id and coordinates through
 * BurstApi.getSources, and requestListener casts the parsed list and overwrites the table on
 * CommonThreadPool. loadSources reads the table on that pool and reports through the callback kept
 * in listener, which clearListener can null so that a pending read delivers nothing.
 */
package com.dravilix.topvideo.core.burst;

import android.content.Context;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.CommonThreadPool;
import com.dravilix.base.utils.http.HttpResponseListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.topvideo.core.burst.api.BurstApi;
import com.dravilix.topvideo.core.burst.api.param.BurstSourceParam;
import com.dravilix.topvideo.core.burst.db.BurstSourceDao;
import com.dravilix.topvideo.core.burst.model.BurstSourceModel;
import com.dravilix.topvideo.core.location.LocationHelper;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.utils.DeviceUtils;

import java.util.List;
import java.util.Map;

/**
 * 爆料来源的管理类。
 * 控制从后台请求数据写入数据库/从本地读取数据库。
 */
public class BurstSourceController {

    private BurstSourceDao dao;

    /**
     * Called on the pool thread that read the database, not on the thread that called loadSources.
     */
    public interface BurstSourceCallback {
        void onSourcesLoaded(List<BurstSourceModel> list);
    }

    private static final String TAG = "BurstSourceController";


    public BurstSourceController(Context context) {
        this.dao = new BurstSourceDao(context);
    }

    /**
     * 数据库为空时进行数据请求
     */
    public void fetchIfEmpty(Context context) {
        if (dao == null) {
            return;

        }
        // Any stored row skips the network call, so forcing a refresh means calling
        // requestBurstSources directly.
        if (dao.hasDatas()) {
            return;
        }
        requestBurstSources(context);
    }

    public void requestBurstSources(Context context) {
        if (context == null) {
            return;
        }
        // The application context is what the parameter helpers and the request receive.
        context = context.getApplicationContext();
        BurstSourceParam param = new BurstSourceParam();
        param.uid = DeviceUtils.getUuid(context);
        param.user_id = LoginManager.getInstance(context).getUserId();
        // getLocation turns a missing location into an empty string, so lnglat is never null.
        param.lnglat = getLocation(context);
        BurstApi.getSources(context, param, requestListener);
    }

    private String getLocation(Context context) {
        String locationStr = LocationHelper.getCoordinatesString(context);
        if (locationStr == null)
            locationStr = "";
        return locationStr;
    }

    /**
     * One listener serves every request from this controller. It acts only when resultCode is 1
     * and the request type is TYPE_SOURCE, the type BurstApi.getSources sets.
     */
    private HttpResponseListener requestListener = new HttpResponseListener() {

        @Override
        public void onResponse(String url, int resultCode, Object result, int requestType, Request request,
                              Map<String, String> headers) {
            if (resultCode == 1 && requestType == BurstApi.TYPE_SOURCE) {
                // success
                List<BurstSourceModel> list = null;
                try {
                    // A result that is not a List throws ClassCastException, which is logged. A
                    // null result passes through, and saveSources ignores it.
                    list = (List<BurstSourceModel>) result;
                    saveSources(list);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                    Log.w(TAG, e);
                }
            } else {
                Log.w(TAG, "BurstSourceRequest fail");
            }
        }
    };

    private void saveSources(final List<BurstSourceModel> list) {
        // A null or empty list returns without touching the table, so the previous rows stay.
        if (list == null || list.isEmpty())
            return;
        if (dao != null) {
            CommonThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // The overwrite runs on the pool, off the thread that delivered the response.
                    dao.overWriteTable(list);
                }
            });
        }
    }

    /**
     * Only the latest callback is kept, so an earlier read that is still running delivers to the
     * newer callback.
     */
    private BurstSourceCallback listener;

    public void loadSources(Context context, BurstSourceCallback callback) {
        // The callback is stored before the null checks, so a call with a null context still
        // replaces the current callback.
        this.listener = callback;
        if (context == null || dao == null || listener == null)
            return;
        final Context appContext = context.getApplicationContext();
        CommonThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                List<BurstSourceModel> list = dao.getBurstSourceList();
                boolean isLogin = LoginManager.getInstance(appContext).isLoggedIn();
                // Removes entries in place from the DAO's list, stepping i back after each removal
                // so the element that shifted into slot i is checked. For types ["1","1","2"],
                // index 0 is removed twice and only "2" is kept.
                if (!isLogin && list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        BurstSourceModel source = list.get(i);
                        // 未登录时移除 type 为 "1" 的来源
                        if (source.type.equals("1")) {
                            list.remove(source);
                            i--;
                        }
                    }
                }
                // Checked again because clearListener may have nulled the callback while the read
                // ran.
                if (listener != null)
                    listener.onSourcesLoaded(list);
            }
        });
    }

    /**
     * After this, a pending loadSources read finishes without delivering its list.
     */
    public void clearListener() {
        listener = null;
    }
}
