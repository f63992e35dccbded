/*
 * Declares the calls a paged data source answers: loadCacheData and loadData fill it, refreshData
 * and loadMoreData update it, saveCacheData writes it back and release ends it. The two enums name
 * the merge and paging rules an implementation picks; every call returns void, so no result comes
 * back by return value.
 */
package com.dravilix.topvideo.core.data;

/**
 * A paged data source: loads its cached data, refreshes from the server, loads more pages and
 * saves its data back to the cache; results go to a {@link DataLoadListener}.
 */
public interface IDataLoadPresenter<T> {

    /**
     * How refreshed data joins the data already held.
     */
    enum RefreshMode {
        /** refreshed data always replaces the held data */
        ReplaceAlways,
        /** refreshed data replaces the held data only when there is some */
        ReplaceWhenNotNull,
        /** refreshed data goes in front of the held data */
        InsertHead
    }

    /**
     * How more data is asked for.
     */
    enum LoadMoreMode {
        /** page by page */
        Paging,
        /** there is no more data to ask for */
        No_Paging
    }

    void loadData();

    void loadCacheData();

    void loadMoreData();

    void refreshData();

    void saveCacheData();

    void release();
}
