/*
 * Fetches category ads from the server, merges them into the local ad table and hands the merged
 * list to a callback on the main thread. loadAds and loadBurstAds read their last refresh time
 * from SettingHelper and call requestAds, which may skip the request. A response goes through
 * AdRequestListener into syncAds, which adds, updates and deletes rows by cid, stores the refresh
 * time chosen by the response type, then posts the list to the listener.
 */
package com.dravilix.topvideo.core.category;

import android.content.Context;
import android.os.Handler;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.http.OnRequestListener;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.category.api.CategoryApi;
import com.dravilix.topvideo.core.category.db.CategoryAdDao;
import com.dravilix.topvideo.core.category.model.CategoryAd;
import com.dravilix.topvideo.core.setting.SettingHelper;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdPresenter {
    public static final String TAG = "CategoryAdPresenter";
    /**
     * Three minutes, or 180000 ms. Once this instance has requested, a request within this long of
     * the stored refresh time is skipped.
     */
    private static final long AD_INTERVAL_MS = 3 * 60 * 1000;
    private Context context;
    private CategoryAdDao categoryAdDao;
    private Handler handler;
    private AdsLoadedCallback listener;
    /**
     * Set when a request is sent, not when it succeeds, so the first call on a new instance always
     * reaches the server.
     */
    private boolean requested = false;

    public CategoryAdPresenter(Context context) {
        this.context = context;
        categoryAdDao = new CategoryAdDao(context);
        // Bound to the main looper, so onAdsLoaded runs on the main thread whatever thread the
        // response arrives on.
        handler = new Handler(context.getMainLooper());
    }

    public void clearListener() {
        listener = null;
    }

    public void setListener(AdsLoadedCallback listener) {
        this.listener = listener;
    }

    public void resetClosedAds() {
        categoryAdDao.resetCategoryAdClose();
    }

    public void loadAds(int[] cids) {
        long updateTime = SettingHelper.getCategoryAdRefresh(context);
        requestAds(cids, true, updateTime);
    }

    public void loadBurstAds() {
        long updateTime = SettingHelper.getBurstAdRefresh(context);
        // Uses the refresh API instead of getCategoryAds, with the single cid 10002 and the burst
        // refresh time.
        requestAds(new int[]{10002}, false, updateTime);
    }

    public void requestAds(int[] cids, boolean requestAd, long lastTime) {
        long now = System.currentTimeMillis();
        long intervalTime = now - lastTime;
        // The request is skipped only when all three conditions hold. Example: requested is true
        // and lastTime is now minus 100000 ms; 100000 <= 180000, so nothing is sent. At now minus
        // 200000 ms, or with a negative lastTime, the request goes out.
        if (requested && lastTime >= 0 && intervalTime <= AD_INTERVAL_MS) {
            Log.d(TAG, "getAds intervalTime is " + intervalTime);
        } else {
            if (requestAd) {
                Log.d(TAG, "getCategoryAds cids=" + cids);
                CategoryApi.getCategoryAds(context, cids, new AdRequestListener());
            } else {
                Log.d(TAG, "getBurstAds cids=" + cids);
                CategoryApi.refreshCategoryAds(context, cids, new AdRequestListener());
            }
            requested = true;
        }
    }

    /**
     * type selects which refresh time is stored. netAds is the list handed to the listener, with
     * closed flags carried over from matching local rows.
     */
    private void syncAds(final List<CategoryAd> netAds, int type) {
        List<CategoryAd> localAds = categoryAdDao.getAllCategoryAd();
        logAdList("local", localAds);
        logAdList("net", netAds);
        // Starts as a copy of every local ad, and each match with a server ad removes one entry,
        // so whatever remains has no server counterpart. Example: local cids are 1 and 2, server
        // cids are 2 and 3; 2 is matched, 3 is added and 1 is deleted.
        List<CategoryAd> deleteList = new ArrayList<>();
        deleteList.addAll(localAds);
        for (CategoryAd netAd : netAds) {
            int index = -1;
            int localSize = deleteList.size();
            for (int i = 0; i < localSize; i++) {
                if (netAd.getCid() == deleteList.get(i).getCid()) {
                    index = i;
                    break;
                }
            }

            // a local ad that is still on the server is taken out of the delete list
            CategoryAd localAd = null;
            if (index != -1) {
                localAd = deleteList.remove(index);
            }

            if (localAd != null) {
                boolean sameInfo = localAd.getInfo().equals(netAd.getInfo());
                if (sameInfo) { // this cId and ad already exists, keep its close flag
                    // The row itself is not rewritten here; only the object handed to the listener
                    // gets the local flag.
                    netAd.setClosed(localAd.isClosed());
                } else { // just update it
                    netAd.setClosed(false); // always reset close flag to false
                    categoryAdDao.updateCategoryAd(netAd);
                }
            } else {
                // this ad doesn't exist in local, we need add it
                categoryAdDao.addCategoryAd(netAd);
            }
        }

        // delete those ads which have been removed from server
        logAdList("local delete", deleteList);
        for (CategoryAd ad : deleteList) {
            categoryAdDao.deleteCategoryAd(ad.getCid());
        }

        logAdList("final", netAds);
        if (context != null) {
            // Type 1001 stores the category refresh time and 1002 the burst refresh time; any
            // other type leaves both stored times unchanged.
            if (type == 1001) {
                SettingHelper.setCategoryAdRefresh(context, System.currentTimeMillis());
            } else if (type == 1002) {
                SettingHelper.setBurstAdRefresh(context, System.currentTimeMillis());
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the post runs, so calling clearListener before then drops this
                // result.
                if (listener != null) {
                    listener.onAdsLoaded(netAds);
                }
            }
        });
    }

    private void logAdList(String prefix, List<CategoryAd> list) {
        if (CryptConfig.DEBUG_ENABLED) {
            Log.d(TAG, "debugAdList " + prefix + " start");
            for (CategoryAd ad : list) {
                Log.d(TAG, "debugAdList " + prefix + "ad=" + ad.toString());
            }
            Log.d(TAG, "debugAdList " + prefix + " end");
        }
    }

    private class AdRequestListener implements OnRequestListener {
        @Override
        public void onResponse(String tag, int status, Object object, int type) {
            Log.d(TAG, "CategoryAdRequestListener state=" + status);
            // Only status 1 with a payload is synced; any other response is dropped without
            // calling the listener.
            if (status == 1 && object != null) {
                try {
                    // Because of erasure the cast checks only for a List. A wrong element type
                    // fails inside syncAds, the exception is caught below and the listener is not
                    // called.
                    syncAds((List<CategoryAd>) object, type);
                } catch (ClassCastException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Receives the merged ad list on the main thread.
     */
    public interface AdsLoadedCallback {
        void onAdsLoaded(List<CategoryAd> adsList);
    }
}
