/*
 * Pages through burst topics for the BaseDataController flow. The base class drives requestData,
 * requestRefreshData and requestPage, and each of these calls BurstApi.getTopics with this
 * presenter as listener. onResponse reads the page number back from the request tag, converts the
 * parsed BurstTopicData, and routes page 1 to handleRefreshData with the focus topics and later
 * pages to handleMoreData. The focus topics have their own cache file: saveCacheData writes it
 * next to the base cache, and getExtraObject reads it back.
 */
package com.dravilix.topvideo.core.burst;

import android.content.Context;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.utils.CommonThreadPool;
import com.dravilix.base.utils.http.HttpResponseListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.topvideo.config.AppPaths;
import com.dravilix.topvideo.core.burst.api.BurstApi;
import com.dravilix.topvideo.core.burst.api.result.BurstTopicData;
import com.dravilix.topvideo.core.burst.model.BurstTopicModel;
import com.dravilix.topvideo.core.data.BaseDataController;
import com.dravilix.topvideo.core.data.LoadInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 加载爆料专辑列表
 */
public class BurstTopicPresenter extends BaseDataController<BurstTopicModel> implements HttpResponseListener {

    /**
     * Every response resets this field to null, so after a page-2 response it is null and a
     * following saveCacheData writes null.
     */
    private List<BurstTopicModel> focusList;
    private Context context;

    private static final String TAG = "BurstTopicPresenter";

    /**
     * Used both as the page size sent to the server and as the value returned by getPageSize, so
     * server paging and base-class paging agree.
     */
    private static final int PAGE_SIZE = 12;



    public BurstTopicPresenter(Context context) {
        this.context = context;
    }

    @Override
    protected int getPageSize() {
        return PAGE_SIZE;
    }

    @Override
    protected String getCachePath() {
        return AppPaths.BURST_TOPIC_PATH;
    }

    @Override
    protected Class<BurstTopicModel> getDataClass() {
        return BurstTopicModel.class;
    }

    /**
     * Loads the focus topics from their own file, and returns null when the path constant is
     * empty.
     */
    @Override
    protected Object getExtraObject() {
        Log.d(TAG, "loadCacheData()");
        String path = AppPaths.BURST_RECOMMEND_TOPIC_PATH;
        if (StringUtils.isEmpty(path))
            return null;
        return com.dravilix.base.utils.storage.DataFileStorage.loadList(path, BurstTopicModel.class, getCacheSerializer());
    }

    /**
     * Null means no encryptor is passed to storage, for both saving and loading.
     */
    @Override
    protected com.dravilix.base.utils.storage.AbsStorageEncryptor getCacheSerializer() {
        return null;
    }

    @Override
    protected void requestData() {
        // Both the initial load and a refresh fetch page 1.
        BurstApi.getTopics(context, 1, PAGE_SIZE, this);
    }

    @Override
    protected void requestRefreshData() {
        BurstApi.getTopics(context, 1, PAGE_SIZE, this);
    }

    @Override
    protected void requestPage(int page) {
        BurstApi.getTopics(context, page, PAGE_SIZE, this);
    }



    @Override
    public void saveCacheData() {
        super.saveCacheData();
        final String path = AppPaths.BURST_RECOMMEND_TOPIC_PATH;
        if (!StringUtils.isEmpty(path)) {
            CommonThreadPool.execute(new Runnable() {

                @Override
                public void run() {
                    // The check and the copy run later on the pool, so they see focusList as it is
                    // then, not as it was when saveCacheData was called.
                    if (focusList != null) {
                        // Takes a new ArrayList copy while holding the lock on the TAG string
                        // constant, and saves the copy rather than the field.
                        synchronized (TAG) {
                            ArrayList<BurstTopicModel> listCache = new ArrayList<BurstTopicModel>(focusList);
                            com.dravilix.base.utils.storage.DataFileStorage.save(path, listCache, getCacheSerializer());
                        }
                    } else {
                        // With no focus topics, null is written, which replaces any list saved
                        // earlier.
                        com.dravilix.base.utils.storage.DataFileStorage.save(path, (Object) null, getCacheSerializer());
                    }
                }
            });
        }
    }

    @Override
    public void loadCacheData() {
        super.loadCacheData();
    }

    @Override
    public void onResponse(String url, int resultCode, Object result, int requestType, Request request, Map<String, String> headers) {
        // The page number travels as the tag set by BurstApi.getTopics. Without it the response is
        // dropped and no handler is called.
        if (request == null || request.getTag() == null) {
            Log.d(TAG, "request == null || request.getTag() == null");
            return;
        }
        int currentPage = (Integer) request.getTag();
        Log.d(TAG, "onResponse page: " + currentPage);
        int totalCount = 0;
        List<BurstTopicModel> topicList = null;
        BurstTopicData data = null;
        focusList = null;
        // Any result other than BurstTopicData leaves topicList null and totalCount 0.
        if (result != null && result instanceof BurstTopicData) {
            data = (BurstTopicData)result;
            totalCount = data.total_rows;
            topicList = BurstConverter.toTopicModels(data.list);
        }
        // retCode stays 0 only when resultCode is 1 and data was parsed. A resultCode of 1 with no
        // data gives 257, and any other resultCode gives 258 even if data was parsed.
        int retCode = 0;
        if (resultCode == 1) {
            if (data == null) {
                retCode = 257;
            }
        } else {
            retCode = 258;
        }
        // Later pages pass focusList, which is null here because of the reset above.
        if (currentPage > 1) {
            handleMoreData(topicList, new LoadInfo().setResultCode(retCode).setPageIndex(currentPage).setMaxCount(totalCount), focusList);
        } else {
            // Page 1, and any tag below 2, refreshes the list, with the focus topics converted
            // when the response has them.
            if (data != null && data.focus != null) {
                focusList = BurstConverter.toTopicModels(data.focus);
                handleRefreshData(topicList, new LoadInfo().setResultCode(retCode).setPageIndex(currentPage).setMaxCount(totalCount), focusList);
            } else {
                handleRefreshData(topicList, new LoadInfo().setResultCode(retCode).setPageIndex(currentPage).setMaxCount(totalCount), null);
            }
        }
    }
}
