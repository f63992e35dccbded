/*
 * Mutable result record that a data request fills and its listener reads. Setters return this so
 * they chain, as in new LoadInfo().setResultCode(code).setCanLoadMore(false). BaseDataController
 * reads resultCode, maxCount and pageIndex, overwrites newCount, and in Paging mode overwrites
 * canLoadMore.
 */
package com.dravilix.topvideo.core.data;

public class LoadInfo {
    private static final String TAG = "LoadInfo";


    /**
     * 结果代码
     */
    public int resultCode;


    /**
     * 总数
     */
    public int maxCount;

    /**
     * 页数
     */
    public int pageIndex;
    /**
     * 新增数
     */
    public int newCount;
    /**
     * 是否可以加载更多
     */
    public boolean canLoadMore;

    /**
     * 错误信息
     */
    public String msg;

    public LoadInfo setResultCode(int resultCode) {
        this.resultCode = resultCode;
        return this;
    }

    public LoadInfo setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public LoadInfo setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
        return this;
    }

    public LoadInfo setNewCount(int newCount) {
        this.newCount = newCount;
        return this;
    }

    public LoadInfo setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
        return this;
    }

    public LoadInfo setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    @Override
    public String toString() {
        // Used by BaseDataController's debug logs; lists all six public fields.
        return "LoadInfo{" +
                "resultCode=" + resultCode +
                ", maxCount=" + maxCount +
                ", pageIndex=" + pageIndex +
                ", newCount=" + newCount +
                ", canLoadMore=" + canLoadMore +
                ", msg='" + msg + '\'' +
                '}';
    }
}
