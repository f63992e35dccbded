// Stand-in for the Baidu map search SDK (com.baidu.mapapi.search, not served): one page of a POI search.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public class PoiResult {
    private final List<PoiInfo> pois;
    private final int pageCapacity;
    private final int pageNum;
    private final int totalPageNum;
    private final int totalPoiNum;

    PoiResult(List<PoiInfo> pois, int pageCapacity, int pageNum, int totalPageNum, int totalPoiNum) {
        this.pois = pois;
        this.pageCapacity = pageCapacity;
        this.pageNum = pageNum;
        this.totalPageNum = totalPageNum;
        this.totalPoiNum = totalPoiNum;
    }

    public List<PoiInfo> getAllPoi() {
        return pois;
    }

    public int getCurrentPageCapacity() {
        return pageCapacity;
    }

    public int getCurrentPageNum() {
        return pageNum;
    }

    public int getTotalPageNum() {
        return totalPageNum;
    }

    public int getTotalPoiNum() {
        return totalPoiNum;
    }
}
