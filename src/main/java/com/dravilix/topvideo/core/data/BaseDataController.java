/*
 * Abstract list loader that keeps one shared list and drives a first load, refresh, paging and a
 * file cache for it. loadData, refreshData and loadMoreData only call the abstract request
 * methods; subclasses report results back through handleAllData, handleRefreshData or
 * handleMoreData. Those update data, maxCount and pageIndex, then post a copy of the list to the
 * listener on the main thread. Cache reads and writes run on CommonThreadPool through
 * DataFileStorage, and writes to data lock on the LOG_TAG string. In Paging mode loadMoreData
 * needs a successful earlier load or refresh, which sets pageIndex to 1.
 */
package com.dravilix.topvideo.core.data;

import android.os.Handler;
import android.os.Looper;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.utils.CommonThreadPool;
import com.dravilix.base.utils.storage.AbsStorageEncryptor;
import com.dravilix.base.utils.storage.DataFileStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Description: 数据加载器
 */
public abstract class BaseDataController<T> implements IDataLoadPresenter<T> {
	private static final String LOG_TAG = "BaseDataController";

	/**
	 * Bound to the main looper, so every listener callback and every post helper runs on the main
	 * thread whatever thread called it.
	 */
	protected Handler handler;

	private DataLoadListener listener;
	private IDataLoadPresenter.RefreshMode refreshMode = RefreshMode.ReplaceAlways;
	private IDataLoadPresenter.LoadMoreMode loadMoreMode = LoadMoreMode.Paging;
	protected List<T> data;
	/**
	 * Total count from the last successful LoadInfo; compared with data.size() to decide
	 * canLoadMore.
	 */
	private volatile int maxCount;
	/**
	 * Stays 0 until a successful load or refresh sets it to 1; handleMoreData then copies it from
	 * loadInfo.pageIndex.
	 */
	private AtomicInteger pageIndex = new AtomicInteger(0);

	public BaseDataController() {
		handler = new Handler(Looper.getMainLooper());
	}

	public void setListener(DataLoadListener listener) {
		this.listener = listener;
	}

	public void setRefreshMode(RefreshMode mode) {
		this.refreshMode = mode;

	}

	public void setLoadMoreMode(LoadMoreMode mode) {
		this.loadMoreMode = mode;
	}

	@Override
	public void loadData() {
		requestData();
	}

	@Override
	public void loadCacheData() {
		final String cachePath = getCachePath();
		Log.d(LOG_TAG, "loadCacheData cachePath: " + cachePath);
		// With no cache path nothing is read; the listener just gets the current list.
		if (StringUtils.isEmpty(cachePath)) {
			notifyCacheLoaded(null);
		} else {
			CommonThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					// Runs on a worker thread, so onDataChanged is called off the main thread
					// here, before data is replaced.
					List<T> list = DataFileStorage.loadList(cachePath, getDataClass(), getCacheSerializer());
					onDataChanged(list);
					Object obj = getExtraObject();
					synchronized (LOG_TAG) {
						data = list;
					}
					Log.d(LOG_TAG, "loadCacheData mData: " + data);
					// The extra object, fetched on the worker thread, reaches the listener as
					// otherObject.
					notifyCacheLoaded(obj);
				}
			});
		}
	}

	@Override
	public void loadMoreData() {
		Log.d(LOG_TAG, "loadMoreData mLoadMoreMode：" + loadMoreMode);
		if (loadMoreMode == LoadMoreMode.Paging) {
			int page = pageIndex.get();
			Log.d(LOG_TAG, "loadMoreData mPageIndex：" + page);
			// A page below 1 means no successful load yet, so CODE_LOAD_ERROR is reported and
			// nothing is requested; after a first load, page 1 leads to requestPage(2).
			if (page < 1) {
				notifyLoadMoreFinished(
						new LoadInfo().setResultCode(DataLoadListener.CODE_LOAD_ERROR),
						null);
			} else {
				page++;
				requestPage(page);
			}
		} else {
			// Outside Paging mode every load-more asks for page 0 and leaves paging to the
			// subclass.
			requestPage(0);
		}
	}

	@Override
	public void refreshData() {
		requestRefreshData();
	}

	@Override
	public void saveCacheData() {
		final String cachePath = getCachePath();
		final int pageSize = getPageSize();
		Log.d(LOG_TAG, "saveCacheData cachePath: " + cachePath + " pageSize: " + pageSize);
		// Saving is skipped when there is no path or the page size is 0 or less.
		if (!StringUtils.isEmpty(cachePath) && pageSize > 0) {
			CommonThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					List<T> list =  null;
					if (data != null) {
						synchronized (LOG_TAG) {
							// Copied under the same lock that guards replacing and appending, so
							// the disk write sees one consistent snapshot.
							list = new ArrayList<T>(data);
						}
					}
					// Only the first page is persisted: 45 items with pageSize 20 saves items 0 to
					// 19. A null list is passed on to save as is.
					if (list != null && list.size() > pageSize) {
						DataFileStorage.save(cachePath, list.subList(0,pageSize), getCacheSerializer());
					} else {
						DataFileStorage.save(cachePath, list, getCacheSerializer());
					}
				}
			});
		}
	}

	@Override
	public void release() {
		if (handler != null) {
			// Drops pending listener posts as well as anything queued through post, postDelayed or
			// postAtTime.
			handler.removeCallbacksAndMessages(null);
		}
		listener = null;
	}

	private void notifyRefreshFinished(final LoadInfo loadInfo, final Object otherObject) {
		if (listener != null && handler != null) {
			// The snapshot is taken on the calling thread, so later changes to data don't reach
			// this callback.
			final List<T> list = data == null ? null : new ArrayList<T>(data);
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Checked again because release may null the listener between posting and
					// running.
					if (listener != null) {
						listener.onRefreshDataLoaded(BaseDataController.this, list, loadInfo, otherObject);
					}
				}
			});
		}
	}

	private void notifyLoadFinished(final LoadInfo loadInfo, final Object otherObject) {
		if (listener != null && handler != null) {
			final List<T> list = data == null ? null : new ArrayList<T>(data);
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.onAllDataLoaded(BaseDataController.this, list, loadInfo, otherObject);
					}
				}
			});
		}
	}

	private void notifyLoadMoreFinished(final LoadInfo loadInfo, final Object otherObject) {
		if (listener != null && handler != null) {
			final List<T> list = data == null ? null : new ArrayList<T>(data);
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.onMoreDataLoaded(BaseDataController.this, list, loadInfo, otherObject);
					}
				}
			});
		}
	}

	private void notifyCacheLoaded(final Object otherObject) {
		if (listener != null && handler != null) {
			final List<T> list = data == null ? null : new ArrayList<T>(data);
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						// Cache results are always reported as success with canLoadMore false.
						listener.onCacheDataLoaded(BaseDataController.this, list,
								new LoadInfo().setResultCode(DataLoadListener.CODE_SUCCESS).setCanLoadMore(false),
								otherObject);
					}
				}
			});
		}
	}

	protected void handleAllData(List<T> fresh, LoadInfo loadInfo, Object otherObject) {
		Log.d(LOG_TAG, "handleAllData list: " + fresh + " loadInfo:" + loadInfo + " otherObject:" + otherObject);
		// A null loadInfo means no state change and no callback.
		if (loadInfo != null) {
			if (loadInfo.resultCode == DataLoadListener.CODE_SUCCESS) {
				maxCount = loadInfo.maxCount;
				pageIndex.set(1);
				synchronized (LOG_TAG) {
					data = fresh;
				}
				onDataChanged(data);
			}
			// newCount is filled even when the request failed.
			loadInfo.newCount = fresh == null ? 0 : fresh.size();
			if (loadMoreMode == LoadMoreMode.Paging) {
				// Only Paging mode computes canLoadMore; otherwise the caller's value stays. 20
				// items with maxCount 45 gives true, 45 of 45 gives false.
				loadInfo.canLoadMore = (data != null && data.size() < maxCount ? true : false);
			}
			notifyLoadFinished(loadInfo, otherObject);
		}
	}

	protected void handleRefreshData(List<T> fresh, LoadInfo loadInfo, Object otherObject) {
		Log.d(LOG_TAG, "handleRefreshData mRefreshMode: " + refreshMode + " loadInfo:" + loadInfo +
				" otherObject:" + otherObject + " list: " + fresh + " mData: " + data);
		if (loadInfo != null) {
			int freshCount = fresh != null ? fresh.size() : 0;
			if (loadInfo.resultCode == DataLoadListener.CODE_SUCCESS) {
				maxCount = loadInfo.maxCount;
				pageIndex.set(1);
				synchronized (LOG_TAG) {
					// ReplaceAlways takes even a null list; ReplaceWhenNotNull keeps the old list
					// when fresh is empty; InsertHead prepends into the existing list object.
					if (refreshMode == RefreshMode.ReplaceAlways) {
						data = fresh;
					} else if (refreshMode == RefreshMode.ReplaceWhenNotNull) {
						if (freshCount > 0) {
							data = fresh;
						}
					} else if (refreshMode == RefreshMode.InsertHead) {
						if (data != null) {
							if (freshCount > 0) {
								// Inserts into the list object passed in earlier, so that object
								// is changed in place.
								data.addAll(0, fresh);
							}
						} else {
							data = fresh;
						}
					}
				}
				onDataChanged(data);
			}
			loadInfo.newCount = freshCount;
			if (loadMoreMode == LoadMoreMode.Paging) {
				loadInfo.canLoadMore = (data != null && data.size() < maxCount ? true : false);
			}
			notifyRefreshFinished(loadInfo, otherObject);
		}
	}

	/**
	 * Returns the live list, not the copy that listeners receive.
	 */
	protected List<T> getData() {
		return data;
	}

	/**
	 * Hook called after each successful update, on whatever thread delivered it; does nothing by
	 * default.
	 */
	protected void onDataChanged(List<T> data) {

	}

	protected void post(Runnable r) {
		if (handler != null) {
			handler.post(r);
		}
	}

	protected void postDelayed(Runnable r, long delay) {
		if (handler != null) {
			handler.postDelayed(r, delay);
		}
	}

	protected void postAtTime(Runnable r, long time) {
		if (handler != null) {
			handler.postAtTime(r, time);
		}
	}

	protected void handleMoreData(List<T> list, LoadInfo loadInfo, Object otherObject) {
		Log.d(LOG_TAG, "handleMoreData loadInfo:" + loadInfo + " otherObject:" + otherObject + " list: " + list + " mData: " + data);
		if (loadInfo != null) {
			int listSize = list != null ? list.size() : 0;
			if (loadInfo.resultCode == DataLoadListener.CODE_SUCCESS) {
				maxCount = loadInfo.maxCount;
				// The page number comes from loadInfo, so requestPage results must carry it; a 0
				// here makes the next loadMoreData report an error.
				pageIndex.set(loadInfo.pageIndex);
				synchronized (LOG_TAG) {
					if (data == null) {
						// With no list yet the incoming page is adopted as the list itself.
						data = list;
					} else {
						if (listSize > 0) {
							data.addAll(list);
						}
					}
				}
				onDataChanged(data);
			}
			loadInfo.newCount = listSize;
			if (loadMoreMode == LoadMoreMode.Paging) {
				loadInfo.canLoadMore = (data != null && data.size() < maxCount ? true : false);
			}
			notifyLoadMoreFinished(loadInfo, otherObject);
		}
	}

	/**
	 * Expected to report through handleMoreData, the only path that moves pageIndex past 1.
	 */
	protected abstract void requestPage(int page);

	/**
	 * Cap on items written to the cache; 0 or less turns saving off.
	 */
	protected abstract int getPageSize();

	protected abstract String getCachePath();

	protected abstract Class<T> getDataClass();

	/**
	 * Read only by loadCacheData and passed to onCacheDataLoaded.
	 */
	protected abstract Object getExtraObject();

	protected abstract AbsStorageEncryptor getCacheSerializer();

	protected abstract void requestData();

	protected abstract void requestRefreshData();

}
