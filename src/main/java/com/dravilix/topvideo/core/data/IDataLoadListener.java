package com.dravilix.topvideo.core.data;

import java.util.List;

/**
 * Older form of {@link DataLoadListener} that receives counts and flags instead of a LoadInfo.
 */
public interface IDataLoadListener<T> {

    void onRefreshDataLoaded(IDataLoadPresenter presenter, List<T> list, int resultCount, int errorType,
                             boolean fromCache, String extra);

    void onCacheDataLoaded(IDataLoadPresenter presenter, List<T> list, int resultCount, boolean hasMore);

    void onAllDataLoaded(IDataLoadPresenter presenter, List<T> list, int errorType, boolean hasMore, String extra);

    void onMoreDataLoaded(IDataLoadPresenter presenter, List<T> list, int resultCount, int errorType,
                          boolean hasMore, String extra);
}
