/*
 * Loads a ranking list of TopVideoItem entries through TopVideoApi and passes the outcome into the
 * BaseDataController pipeline. requestData sends one request for 10 items and names this presenter
 * as the response listener. onResponse then calls handleAllData once, with the received list and
 * result code 0, or with a null list and result code 257 or 258.
 */
package com.dravilix.topvideo.core.video;

import android.content.Context;

import com.dravilix.base.utils.storage.AbsStorageEncryptor;
import com.dravilix.base.utils.http.HttpResponseListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.topvideo.config.AppPaths;
import com.dravilix.topvideo.core.data.BaseDataController;
import com.dravilix.topvideo.core.data.LoadInfo;
import com.dravilix.topvideo.core.video.api.TopVideoApi;
import com.dravilix.topvideo.core.video.api.result.TopVideoData;
import com.dravilix.topvideo.core.video.api.result.TopVideoItem;

import java.util.Map;

public class RankBoardPresenter extends BaseDataController<TopVideoItem> implements HttpResponseListener {

    public static final String LOG_TAG2 = "RankBoardPresenter";

    private final static int DEFAULT_PAGE_SIZE = 10;
    private static final int PAGE_SIZE = 10;

    private final static String CACHE_PATH = AppPaths.TOPS_DIR + "/rank_board_%s.data";

    private Context context;

    public RankBoardPresenter(Context context) {
        super();
        this.context = context;
    }

    @Override
    protected int getPageSize() {
        return PAGE_SIZE;
    }

    @Override
    protected String getCachePath() {
        return CACHE_PATH;
    }

    @Override
    protected Class<TopVideoItem> getDataClass() {
        return TopVideoItem.class;
    }

    @Override
    protected Object getExtraObject() {
        return null;
    }

    @Override
    protected AbsStorageEncryptor getCacheSerializer() {
        return null;
    }

    @Override
    protected void requestData() {
        // DEFAULT_PAGE_SIZE is passed as the requested count, so the request always asks for 10
        // items.
        TopVideoApi.requestWrankingTask(context, this, DEFAULT_PAGE_SIZE);
    }

    @Override
    protected void requestRefreshData() {
    }

    @Override
    protected void requestPage(int pageNo) {

    }

    @Override
    public void onResponse(String url, int statusCode, Object response, int sqe, Request request,
            Map<String, String> headers) {

        // A status code of 1 is the only one read as success. A success that carries anything
        // other than TopVideoData gets code 257, and any other status gets code 258. In both of
        // those cases the list passed on is null.
        if (statusCode == 1) {

            if (response instanceof TopVideoData) {
                TopVideoData td = (TopVideoData) response;
                saveCacheData();
                handleAllData(td.list, new LoadInfo().setResultCode(0), null);
            } else {
                handleAllData(null, new LoadInfo().setResultCode(257),
                        null);
            }
        } else {
            handleAllData(null, new LoadInfo().setResultCode(258), null);
        }
    }
}
