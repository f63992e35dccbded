/*
 * Loads the TopVideoDetail entries of one series through TopApi.requestTopSeries. As in the
 * category feed, each request carries its action code in a TopSeriesParam that comes back as the
 * request tag. onResponse uses that code to choose the full-load, refresh or next-page handler.
 * The series metadata in each response is copied into a TopSeriesInfo and passed as the extra
 * argument of those handlers. onDataChanged stamps stat fields on every entry. Next-page loading
 * stops once a successful response brings no items.
 */
package com.dravilix.topvideo.core.video;

import android.content.Context;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.storage.AbsStorageEncryptor;
import com.dravilix.base.utils.http.HttpResponseListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.topvideo.config.AppPaths;
import com.dravilix.topvideo.core.data.BaseDataController;
import com.dravilix.topvideo.core.data.IDataLoadPresenter;
import com.dravilix.topvideo.core.data.LoadInfo;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.video.api.TopApi;
import com.dravilix.topvideo.core.video.api.param.TopSeriesParam;
import com.dravilix.topvideo.core.video.model.TopSeriesData;
import com.dravilix.topvideo.core.video.model.TopSeriesInfo;
import com.dravilix.topvideo.core.video.model.TopVideoDetail;
import com.dravilix.topvideo.utils.DeviceUtils;

import java.util.List;
import java.util.Map;

public class TopSeriesPresenter extends BaseDataController<TopVideoDetail> implements
        HttpResponseListener {

    private static final String LOG_TAG4 = "TopSeriesPresenter";
    private static final int ACTION_REFRESH = 1;
    private static final int ACTION_LOAD_MORE = 2;
    private static final int ACTION_NEXT_PAGE = 3;

    private static final int PAGE_SIZE = 10;

    /**
     * The cache path is formatted with seriesId, so series "abc" is cached as TOPS_DIR +
     * "/series_abc.data".
     */
    private final static String CACHE_PATH = AppPaths.TOPS_DIR + "/series_%s.data";

    private Context context;

    /**
     * statPageId is copied onto every entry in onDataChanged, and it stays null there until
     * setStatPageId is called.
     */
    private String seriesId, statPageId;

    public TopSeriesPresenter(Context context, String seriesId) {
        super();
        setRefreshMode(IDataLoadPresenter.RefreshMode.InsertHead);
        setLoadMoreMode(IDataLoadPresenter.LoadMoreMode.No_Paging);
        this.context = context;
        this.seriesId = seriesId;
    }

    public void setStatPageId(String statPage) {
        this.statPageId = statPage;
    }

    @Override
    protected int getPageSize() {
        return PAGE_SIZE;
    }

    @Override
    protected String getCachePath() {
        String path = String.format(CACHE_PATH, seriesId);
        Log.d(LOG_TAG4, "saveCacheData path: " + path);
        return path;
    }

    @Override
    protected Class<TopVideoDetail> getDataClass() {
        return TopVideoDetail.class;
    }

    @Override
    protected Object getExtraObject() {
        return null;
    }

    @Override
    protected AbsStorageEncryptor getCacheSerializer() {
        return null;
    }

    private void requestData(int operate) {
        Log.d(LOG_TAG4, "requestData mSeriesId: " + seriesId + " operate: " + operate);

        TopSeriesParam param = new TopSeriesParam();
        param.series_id = seriesId;
        param.user_id = LoginManager.getInstance(context).getUserName();
        // act is read back from the request tag in onResponse to route the response.
        param.act = operate;
        param.uid = DeviceUtils.getUuid(context);
        TopApi.requestTopSeries(context, param, this);
    }

    @Override
    protected void requestData() {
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

    /**
     * The series fields are copied onto a new TopSeriesInfo, and a null response gives a null
     * info. The item list is not part of the info and is passed on separately.
     */
    private TopSeriesInfo toSeriesInfo(TopSeriesData td) {
        if (td == null) {
            return null;
        }
        TopSeriesInfo info = new TopSeriesInfo();
        info.background = td.background;
        info.detail = td.detail;
        info.postTime = td.postTime;
        info.readTimes = td.readTimes;
        info.seriesId = td.seriesId;
        info.title = td.title;
        info.url = td.url;
        info.shareImage = td.shareImage;
        return info;
    }

    @Override
    protected void onDataChanged(List<TopVideoDetail> list) {
        if (list != null) {
            for (TopVideoDetail videoDetail : list) {
                // statPage is always overwritten with "videolist", whatever value the entry
                // arrived with.
                videoDetail.statPage = "videolist";
                videoDetail.statPageId = statPageId;
            }
        }
    }

    private void handleResponse(int operate, boolean httpResult, TopSeriesData topSeriesData) {
        Log.d(LOG_TAG4, "handleResponse operate: " + operate + " httpResult: " + httpResult);
        List<TopVideoDetail> list = null;
        // The result code is 0 whenever a TopSeriesData payload is present. Without a payload it
        // is 257 when the status was 1 and 258 otherwise.
        int resultCode = httpResult ? 257 : 258;
        TopSeriesInfo info = null;
        if (topSeriesData != null) {
            list = topSeriesData.list;
            info = toSeriesInfo(topSeriesData);
            resultCode = 0;
        }

        if (operate == ACTION_REFRESH) {
            handleAllData(list, new LoadInfo().setCanLoadMore(true).setResultCode(resultCode), info);
        } else if (operate == ACTION_LOAD_MORE) {
            handleRefreshData(list, new LoadInfo().setCanLoadMore(true).setResultCode(resultCode),
                    info);
        } else if (operate == ACTION_NEXT_PAGE) {
            boolean canLoadMore = true;
            // canLoadMore turns false only when the status was 1 and the list is null or empty.
            // That includes a status-1 response with no TopSeriesData. A failed request leaves
            // canLoadMore true.
            if (httpResult && (list == null || list.size() <= 0)) {
                canLoadMore = false;
            }
            handleMoreData(list, new LoadInfo().setCanLoadMore(canLoadMore).setResultCode(resultCode),
                    info);
        }
    }

    @Override
    public void onResponse(String url, int statusCode, Object response, int sqe, Request request,
            Map<String, String> headers) {
        // The tag is the TopSeriesParam built in requestData. A response without a request or a
        // tag is only logged, and no data handler is called.
        if (request != null && request.getTag() != null) {
            TopSeriesParam param = (TopSeriesParam) request.getTag();
            int operate = param.act;
            Log.d(LOG_TAG4, "onResponse operate: " + operate + " series_id: " + param.series_id);
            handleResponse(operate, statusCode == 1,
                    response != null && response instanceof TopSeriesData ? (TopSeriesData) response
                            : null);
        } else {
            Log.d(LOG_TAG4, "request == null || request.getTag() == null");
        }
    }

}
