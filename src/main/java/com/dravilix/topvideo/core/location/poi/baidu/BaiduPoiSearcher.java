/*
 * Implements PoiSearcher on the Baidu PoiSearch API. The constructor creates a PoiSearch and
 * listens to it, and search converts the option and starts a nearby search. Baidu's result
 * callback is converted by PoiUtils and sent on through notifyResult. Detail and indoor results
 * are ignored, since only nearby searches are issued. Call destroy once the searcher is no longer
 * needed to release the Baidu search object.
 */
package com.dravilix.topvideo.core.location.poi.baidu;

import android.content.Context;

import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.core.location.poi.PoiSearchOption;
import com.dravilix.topvideo.core.location.poi.PoiSearcher;
import com.dravilix.topvideo.core.location.poi.PoiUtils;

public class BaiduPoiSearcher extends PoiSearcher implements OnGetPoiSearchResultListener
{
    private static final String TAG = "PoiSearchBaiduImpl";
    private PoiSearch searcher = null;

    public BaiduPoiSearcher(Context context)
    {
        super(context);
        this.searcher = PoiSearch.newInstance();
        this.searcher.setOnGetPoiSearchResultListener(this);
    }

    @Override
    public void search(PoiSearchOption yfOption)
    {
        Log.d(TAG, "searchNearBy");
        PoiNearbySearchOption option = PoiUtils.toBaiduOption(yfOption);
        boolean reqPoi = this.searcher.searchNearby(option);
        // When Baidu refuses to start the search, failure is reported at once with ERROR_SEARCH
        // and a null result. Otherwise the outcome comes later through onGetPoiResult.
        if (!reqPoi)
        {
            this.notifyResult(ERROR_SEARCH, null);
        }
        Log.d(TAG, "searchNearBy->reqPoi=" + reqPoi);
    }

    @Override
    public void destroy()
    {
        if (this.searcher != null)
        {
            this.searcher.destroy();
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult arg0)
    {
    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult arg0)
    {
    }

    @Override
    public void onGetPoiResult(PoiResult result)
    {
        Log.d(TAG, "onGetPoiResult->total poi count->" + result.getTotalPoiNum() + " total page->" + result.getTotalPageNum());
        // A result reported here always carries code 1. PoiController ignores the code and decides
        // success only by whether the converted result is null.
        this.notifyResult(1, PoiUtils.toPoiResult(result));
    }

}
