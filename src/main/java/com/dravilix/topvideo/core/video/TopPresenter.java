/*
 * Loads the TopModel feed for one category through TopApi. It supports three request kinds: a full
 * load, a head-inserting refresh and a next page. Each request carries its action code in a
 * TopParam, which comes back as the request tag, and onResponse uses that code to choose
 * handleAllData, handleRefreshData or handleMoreData. startTimestamp, loadedCount and the
 * first-item markers are shared across all requests. onDataChanged keeps track of one pinned item,
 * stickTopItem. It moves that item to the front of the list and schedules checkTopRunnable for the
 * item's stop time, and the runnable then reports a list without it through TopListener.onFilter.
 */
package com.dravilix.topvideo.core.video;

import android.content.Context;
import android.os.SystemClock;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.utils.storage.AbsStorageEncryptor;
import com.dravilix.base.utils.http.HttpResponseListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.topvideo.config.AppPaths;
import com.dravilix.topvideo.core.data.BaseDataController;
import com.dravilix.topvideo.core.data.DataLoadListener;
import com.dravilix.topvideo.core.data.IDataLoadPresenter;
import com.dravilix.topvideo.core.data.LoadInfo;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.setting.SettingHelper;
import com.dravilix.topvideo.core.stat.StatEventFactory;
import com.dravilix.topvideo.core.video.api.TopApi;
import com.dravilix.topvideo.core.video.api.param.TopParam;
import com.dravilix.topvideo.core.video.model.TopData;
import com.dravilix.topvideo.core.video.model.TopModel;
import com.dravilix.topvideo.core.video.model.TopVideoDetail;
import com.dravilix.topvideo.core.video.model.TopVideoModel;
import com.dravilix.topvideo.core.video.storage.TimestampStorage;
import com.dravilix.topvideo.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TopPresenter extends BaseDataController<TopModel> implements HttpResponseListener {

    private static final String LOG_TAG3 = "TopPresenter";
    /**
     * The action codes are sent as TopParam.act and read back from the request tag in onResponse
     * to route the response.
     */
    private static final int ACTION_REFRESH = 1;
    private static final int ACTION_LOAD_MORE = 2;
    private static final int ACTION_NEXT_PAGE = 3;

    private static final int PAGE_SIZE = 10;

    /**
     * The cache path is formatted with categoryId, so category 5 is cached as TOPS_DIR +
     * "/cate_5.data".
     */
    private final static String CACHE_PATH = AppPaths.TOPS_DIR + "/cate_%d.data";

    private TopListener topListener;
    private Context context;

    /**
     * Wall-clock seconds, set only by the no-argument requestData. Every later refresh or
     * next-page request therefore sends the stm of the most recent full load.
     */
    private long startTimestamp;

    /**
     * The pinned item currently shown at index 0. It is cleared when it expires or when a newer
     * pinned item replaces it.
     */
    private TopModel stickTopItem;
    /**
     * firstItem is the first unpinned item of the latest successful, non-empty full load or
     * refresh. lastFirstItem is the previous firstItem, kept only after a refresh and marked
     * LastFirst.
     */
    private TopModel firstItem, lastFirstItem;
    /**
     * loadedCount is only ever increased, by the size of each received list. It is sent as cnt, so
     * each request reports the total number of items received since construction.
     */
    private int categoryId, loadedCount = 0;

    private String statPage;

    public TopPresenter(Context context, int categoryId) {
        super();
        setRefreshMode(IDataLoadPresenter.RefreshMode.InsertHead);
        setLoadMoreMode(IDataLoadPresenter.LoadMoreMode.No_Paging);
        this.context = context;
        this.categoryId = categoryId;
    }

    /**
     * The listener is also kept with its TopListener type, so that checkTopRunnable can call
     * onFilter on it.
     */
    public void setListener(TopListener listener) {
        super.setListener(listener);
        this.topListener = listener;
    }

    public void setStatPage(String statPage) {
        Log.d(LOG_TAG3, "setStatPageId page： " + statPage);
        this.statPage = statPage;
    }

    @Override
    protected int getPageSize() {
        return PAGE_SIZE;
    }

    @Override
    protected String getCachePath() {
        String path = String.format(CACHE_PATH, categoryId);
        Log.d(LOG_TAG3, "saveCacheData path: " + path);
        return path;
    }

    @Override
    protected Class<TopModel> getDataClass() {
        return TopModel.class;
    }

    @Override
    protected Object getExtraObject() {
        return null;
    }

    @Override
    protected AbsStorageEncryptor getCacheSerializer() {
        return null;
    }

    public long getCacheTime() {
        // The stored timestamp is the server's tm value in seconds, and it is converted to
        // milliseconds here.
        return TimestampStorage.getLastTimestamp(context, categoryId) * 1000L;
    }

    private void requestData(int operate) {
        Log.d(LOG_TAG3, "requestData mCategoryId: " + categoryId + " operate: " + operate
                + " mStartTimestamp: " + startTimestamp);

        TopParam param = new TopParam();
        param.stm = startTimestamp;
        // tm is the current time in seconds, while stm stays fixed at the last full load.
        param.tm = System.currentTimeMillis() / 1000;
        param.cnt = loadedCount;
        param.cid = categoryId;
        param.act = operate;
        param.uid = DeviceUtils.getUuid(context);
        param.user_id = LoginManager.getInstance(context).getUserName();
        TopApi.requestTop(context, param, this);
    }

    @Override
    public void release() {
        super.release();
        Log.d(LOG_TAG3, "release mCategoryId: " + categoryId);
        topListener = null;
        // Nulling context also stops the A/B group from being stored in handleResponse for any
        // response that arrives after release.
        context = null;
    }

    @Override
    protected void requestData() {
        // A full load is the only action that moves the start timestamp forward.
        startTimestamp = System.currentTimeMillis() / 1000;
        requestData(ACTION_REFRESH);
    }

    @Override
    protected void requestRefreshData() {
        requestData(ACTION_LOAD_MORE);
    }

    @Override
    protected void requestPage(int pageNo) {
        requestData(ACTION_NEXT_PAGE);
    }

    // Drops the expired stick-top item and hands the remaining list to the listener
    private Runnable checkTopRunnable = new Runnable() {

        @Override
        public void run() {
            // The runnable works on a copy, so the list returned by getData is not changed. It
            // only notifies the listener when a pinned item is tracked and the data is not empty.
            List<TopModel> oldList = getData();
            Log.d(LOG_TAG3, "mCheckTopRunnable  oldList: " + oldList + " mStickTopItem: "
                    + stickTopItem);
            if (oldList != null && oldList.size() > 0 && stickTopItem != null) {
                List<TopModel> newList = new ArrayList<TopModel>(oldList);
                if (stickTopItem != null) {

                    boolean removeOld = newList.remove(stickTopItem);
                    stickTopItem = null;
                    Log.d(LOG_TAG3, "mCheckTopRunnable  removeOld: " + removeOld);
                }
                if (topListener != null) {
                    topListener.onFilter(newList);
                }
            }
        }
    };

    /**
     * The list is filtered in place. First an expired stickTopItem is removed. Then each video
     * detail is stamped with the category and stat page. Finally the pinned item with the latest
     * stop time is chosen, starting from the current one's stop time.
     */
    @Override
    protected void onDataChanged(List<TopModel> list) {
        Log.d(LOG_TAG3, "filterList mStatPage: " + statPage);
        if (list != null && list.size() > 0) {
            long currSeconds = System.currentTimeMillis() / 1000;
            Log.d(LOG_TAG3, "filterList currSeconds: " + currSeconds + " mStickTopItem: "
                    + stickTopItem);
            long currStopTime = 0;
            // Example: if stickTopItem stops at 1000 and the current time is 900, currStopTime
            // becomes 1000. An incoming pinned item must then stop at 1000 or later to replace it.
            if (stickTopItem != null && stickTopItem.top != null) {
                if (stickTopItem.top.stopTime <= currSeconds) {
                    boolean removeOld = list.remove(stickTopItem);
                    stickTopItem = null;
                    Log.d(LOG_TAG3, "filterList removeOld: " + removeOld);
                } else {
                    currStopTime = stickTopItem.top.stopTime;
                }
            }
            TopModel topItem = null;
            Iterator<TopModel> iterator = list.iterator();
            while (iterator.hasNext()) {
                TopModel item = iterator.next();
                if (item instanceof TopVideoModel) {
                    TopVideoDetail detail = ((TopVideoModel) item).detail;
                    if (detail != null) {
                        detail.categoryId = categoryId;
                        // The stat fields are written only when a stat page has been set, so an
                        // empty statPage leaves the ones already on each detail unchanged.
                        if (!StringUtils.isEmpty(statPage)) {
                            detail.statPage = statPage;
                            detail.statPageId = String.valueOf(categoryId);
                        }
                    }
                }
                if (item.isTop == 1 && item.top != null) {
                    Log.d(LOG_TAG3, "filterList find top currStopTime: " + currStopTime
                            + " item.top.stopTime: "
                            + item.top.stopTime);
                    // With >=, a later entry with an equal stop time wins the comparison. That
                    // entry may be the current stickTopItem itself.
                    if (item.top.stopTime >= currStopTime) {
                        Log.d(LOG_TAG3, "filterList replace new top item");
                        currStopTime = item.top.stopTime;
                        topItem = item;
                    } else if (!item.equals(stickTopItem)) {
                        Log.d(LOG_TAG3, "filterList remove other top item");
                        iterator.remove();
                    }
                }
            }

            if (topItem != null) {

                // The old pinned item is removed before the new one is moved, so the old entry
                // does not stay in the list beside it.
                if (stickTopItem != null) {
                    boolean removeOld = list.remove(stickTopItem);
                    stickTopItem = null;
                    Log.d(LOG_TAG3, "filterList findStickTopItem find new top removeOld: " + removeOld);
                }
                boolean removeNew = list.remove(topItem);
                Log.d(LOG_TAG3, "filterList findStickTopItem remove: " + removeNew);
                list.add(0, topItem);
                stickTopItem = topItem;
                // Removing the pending callback leaves only one expiry check scheduled. For
                // example, a stop time of 1000 s with the wall clock at 990000 ms posts the
                // runnable 10000 ms after the current uptime.
                handler.removeCallbacks(checkTopRunnable);
                // postAtTime runs on the uptime clock, so the wall-clock stop time is converted
                handler.postAtTime(checkTopRunnable, SystemClock.uptimeMillis()
                        + stickTopItem.top.stopTime * 1000L - System.currentTimeMillis());
            }
        }
    }

    /**
     * The first-item markers change only for a successful response with at least one item, since
     * size is -1 for a null list. A leading pinned item is skipped, so list[1] becomes firstItem,
     * or null when the pinned item is the only entry.
     */
    private void updateFirstItems(boolean httpResult, List<TopModel> list, boolean smoothRefresh) {
        int size = list != null ? list.size() : -1;
        Log.d(LOG_TAG3, "handleResponse size " + size + " mFirstItem: " + firstItem
                + " mLastFirstItem: " + lastFirstItem);
        if (httpResult && size > 0) {
            if (lastFirstItem != null) {
                lastFirstItem.listPosType = TopModel.ListPosType.Other;
                lastFirstItem = null;
            }
            // Only a refresh passes smoothRefresh as true. It keeps the previous first item as
            // LastFirst, and the older marker was already reset to Other.
            if (firstItem != null && smoothRefresh) {
                lastFirstItem = firstItem;
                lastFirstItem.listPosType = TopModel.ListPosType.LastFirst;
            }
            TopModel item = list.get(0);
            if (item.isTop == 1) {
                item = size > 1 ? list.get(1) : null;
            }
            firstItem = item;
        }
    }

    private void handleResponse(int operate, boolean httpResult, TopData topVideoAlloc) {
        Log.d(LOG_TAG3, "handleResponse operate: " + operate + " httpResult: " + httpResult
                + " mLoadedCount: " + loadedCount);
        List<TopModel> list = null;
        // The result code is 0 whenever a TopData payload is present. Without a payload it is 257
        // when the status was 1 and 258 otherwise.
        int resultCode = httpResult ? 257 : 258;
        if (topVideoAlloc != null) {
            list = topVideoAlloc.list;
            // The server's tm is stored per category here, and getCacheTime reads it back.
            TimestampStorage.saveLastTimestamp(context, categoryId, topVideoAlloc.tm);
            loadedCount += list != null ? list.size() : 0;
            Log.d(LOG_TAG3, "handleResponse topVideoData.tm: " + topVideoAlloc.tm
                    + " mLoadedCount: " + loadedCount);
            // The stat A/B group is stored only when updateClassId returns true for the new group,
            // and only while the presenter is not released.
            if (context != null && StatEventFactory.updateClassId(topVideoAlloc.group)) {
                SettingHelper.setStatAbTest(context, topVideoAlloc.group);
            }
            resultCode = 0;
        }

        // Every branch reports that more can be loaded, even when the list is empty or null.
        if (operate == ACTION_REFRESH) {
            updateFirstItems(httpResult, list, false);
            handleAllData(list, new LoadInfo().setCanLoadMore(true).setResultCode(resultCode), null);
            if (httpResult) {
                // setSendFirst(false) is called only after a full load whose status was 1.
                TopApi.setSendFirst(false);
            }
        } else if (operate == ACTION_LOAD_MORE) {
            updateFirstItems(httpResult, list, true);
            handleRefreshData(list, new LoadInfo().setCanLoadMore(true).setResultCode(resultCode),
                    null);
        } else if (operate == ACTION_NEXT_PAGE) {
            handleMoreData(list, new LoadInfo().setCanLoadMore(true).setResultCode(resultCode),
                    null);
        }
    }

    @Override
    public void onResponse(String url, int statusCode, Object response, int sqe, Request request,
            Map<String, String> headers) {
        Log.d(LOG_TAG3, "onResponse state: " + statusCode + " result: " + response
                + " request: " + request );
        // The tag is the TopParam built in requestData, and it is cast back to read act. A
        // response without a request or a tag is only logged, and no data handler is called.
        if (request != null && request.getTag() != null) {
            TopParam param = (TopParam) request.getTag();
            int operate = param.act;
            Log.d(LOG_TAG3, "onResponse operate: " + operate + " categoryId: " + param.cid);
            handleResponse(operate, statusCode == 1,
                    response != null && response instanceof TopData ? (TopData) response : null);
        } else {
            Log.d(LOG_TAG3, "request == null || request.getTag() == null");
        }
    }

    /**
     * checkTopRunnable calls onFilter through the handler once the pinned item's stop time is
     * reached.
     */
    public interface TopListener<T> extends DataLoadListener<T> {
        /**
         * 过滤过期置顶
         */
        void onFilter(List<TopModel> list);
    }
}
