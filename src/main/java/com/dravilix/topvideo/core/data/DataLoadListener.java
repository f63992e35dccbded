/*
 * Receives the outcome of each load kind (cache, full, refresh, more) with the presenter's list, a
 * LoadInfo and a pass-through object; LoadInfo.resultCode holds the constants below.
 */
package com.dravilix.topvideo.core.data;

import java.util.List;

/**
 * Description: 数据加载成功失败回调
 */
public interface DataLoadListener<T> {

	public static final int CODE_SUCCESS = 0;
	public static final int CODE_LOAD_ERROR = 0x101;
	public static final int CODE_NO_MORE = 0x102;

	public void onCacheDataLoaded(IDataLoadPresenter presenter, List<T> list, LoadInfo loadInfo, Object otherObject);

	public void onAllDataLoaded(IDataLoadPresenter presenter, List<T> list, LoadInfo loadInfo, Object otherObject);

	public void onRefreshDataLoaded(IDataLoadPresenter presenter, List<T> list, LoadInfo loadInfo, Object otherObject);

	public void onMoreDataLoaded(IDataLoadPresenter presenter, List<T> list, LoadInfo loadInfo, Object otherObject);


}
