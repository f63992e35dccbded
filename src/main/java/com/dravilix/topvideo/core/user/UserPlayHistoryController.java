/*
 * Keeps the signed-in user's play history in a local database, mirrors it to the server and serves
 * it a page at a time to one listener. Public calls post their work onto a private background
 * thread, where each task writes or reads the DAO and then calls the API when connected or falls
 * back to local rows. Server replies come into onResponse, are posted back to the same thread and
 * are sent to a handler by request type. Those handlers store loaded pages and re-read them from
 * the DAO. The tasks share historyList and currentPage, and the listener gets a copy of the list
 * on the main thread.
 */
package com.dravilix.topvideo.core.user;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.http.HttpResponseListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.base.utils.network.NetworkUtils;
import com.dravilix.base.utils.json.BaseResult;
import com.dravilix.topvideo.core.data.LoadInfo;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.core.user.api.UserPlayHistoryApi;
import com.dravilix.topvideo.core.user.api.result.UserPlayHistoryResult;
import com.dravilix.topvideo.core.user.model.KeyCount;
import com.dravilix.topvideo.core.user.model.PlayHistoryModel;
import com.dravilix.topvideo.core.user.storage.UserPlayHistoryDao;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UserPlayHistoryController implements HttpResponseListener{
	private static final String TAG = "UserPlayHistoryController";
	/**
	 * Single shared instance, created by getInstance and dropped by release; once it exists, later
	 * getInstance calls ignore their context argument.
	 */
	private static UserPlayHistoryController instance;
	/**
	 * Rows per page for both server requests and local database queries.
	 */
	private static final int PAGE_SIZE = 15;
	
	private Context context;
	private UserPlayHistoryDao playHistoryDao;
	/**
	 * Items last handed to the listener; replaced by updateNewData and trimmed by removeFromList,
	 * both running on the handler thread.
	 */
	private List<PlayHistoryModel> historyList;
	
	private ResultListener listener;
	/**
	 * Last server page confirmed by a load reply; set back to 1 by an online refresh and otherwise
	 * changed only in responseLoadHistory.
	 */
	private int currentPage = 1;
	private Handler handler;
	private HandlerThread handlerThread;
	
	public interface ResultListener{
		public void onResult(List<PlayHistoryModel> items, LoadInfo info);
	}
	
	public static UserPlayHistoryController getInstance(Context context){
		if(instance == null){
			instance = new UserPlayHistoryController(context);
		}
		return instance;
	}
	
	/**
	 * Stops the worker thread and clears the instance, so the next getInstance builds a new
	 * controller with a new thread.
	 */
	public static void release(){
		if(instance != null){
			instance.releaseHandler();
			instance = null;
		}
	}
	
	private void releaseHandler(){
		if(handler != null){
			// Queued runnables are dropped before quitting, so pending inserts, loads and
			// responses do not run after release.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		if(handlerThread != null){
			handlerThread.quit();
			handlerThread = null;
		}
	}
	
	private UserPlayHistoryController(Context context){
		this.context = context;
		// init Dao
		playHistoryDao = new UserPlayHistoryDao(this.context);
		// init Thread
		handlerThread = new HandlerThread("UserPlayHistoryController");
		handlerThread.start();
		// Handler bound to the worker looper, so every posted task runs one at a time in the order
		// it was posted.
		handler = new Handler(handlerThread.getLooper());
		historyList = new ArrayList<PlayHistoryModel>();
	}
	
	public void setListener(ResultListener listener){
		this.listener = listener;
	}
	
	public void reset(){
		// Clearing the listener also stops callbacks that are already posted to the main thread,
		// because notifyListener checks it again before calling.
		this.listener = null;
		if(historyList != null){
			historyList.clear();
		}
	}
	
	public void addPlayHistory(VideoPlayBean videoPlayBean){
		PlayHistoryModel history = UserModelConverter.historyFromPlayBean(videoPlayBean);
		if(history != null){
			addHistory(history);
		}
	}
	
	public void addHistory(final PlayHistoryModel history){
		// Records without md or url are ignored before any work is posted.
		if(history == null || history.md == null || history.url == null){
			return;
		}
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				performInsert(history);
			}
		});
	}
	
	private void performInsert(PlayHistoryModel history){
		// The local row is written first whatever the network state; the server add is only tried
		// when connected.
		playHistoryDao.insertPlayHistory(history);
		boolean hasNetwork = NetworkUtils.isNetworkConnected(context);
		Log.d(TAG,"performInsert network: "+hasNetwork);
		if(hasNetwork){
			UserPlayHistoryApi.addPlayHistory(context, getUserId(), history.md, history.playtime, this);
		}
	}

	private void notifyListener(final LoadInfo info){
		if(listener != null){
			// Snapshot taken on the worker thread so the main-thread callback sees the list as it
			// was now; it is null when the list is empty.
			final List<PlayHistoryModel> items = getHistoryListCopy();
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if(listener != null){
						listener.onResult(items, info);
					}
				}
			});
		}
	}
	
	private List<PlayHistoryModel> getHistoryListCopy(){
		// Returns null rather than an empty list when there are no items.
		return (historyList != null && historyList.size() > 0)?new ArrayList<PlayHistoryModel>(historyList):null;
	}
	
	public void refreshData(){
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				performRefreshData();
			}
		});
	}
	
	private void updateNewData(List<PlayHistoryModel> newList, LoadInfo info){
		int size = newList != null?newList.size():0;
		Log.d(TAG,"updateNewData dataSize: "+size);
		// A null or empty result keeps the previous items, but the listener is still notified with
		// the new LoadInfo.
		if(size > 0){
			historyList.clear();
			historyList.addAll(newList);
		}
		notifyListener(info);
	}
	
	private void performRefreshData(){
		boolean hasNetwork = NetworkUtils.isNetworkConnected(context);
		String userId = getUserId();
		Log.d(TAG,"performRefreshData network: "+hasNetwork+" userId: "+userId+" userId: "+currentPage);
		if(hasNetwork){
			// Online refresh restarts paging at page 1; the list is filled later by
			// responseLoadHistory when the reply arrives.
			currentPage = 1;
			UserPlayHistoryApi.getPlayHistory(context, userId, currentPage, PAGE_SIZE, this);
		} else {
			// Offline refresh reads the first PAGE_SIZE rows from offset 0.
			List<PlayHistoryModel> newList = playHistoryDao.queryData(PAGE_SIZE, 0);
			LoadInfo loadInfo = new LoadInfo();
			loadInfo.newCount = newList != null?newList.size():0;
			// 3: no network, data comes from the local database
			loadInfo.setCanLoadMore(true).setResultCode(3);
			updateNewData(newList, loadInfo);
		}
	}

	public void loadMoreData(){
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				performLoadMoreData();
			}
		});
	}
	
	private void performLoadMoreData(){
		boolean hasNetwork = NetworkUtils.isNetworkConnected(context);
		String userId = getUserId();
		int currCount = getListSize();
		Log.d(TAG,"performLoadMoreData network: "+hasNetwork+" userId: "+userId+" currCount: "+currCount);
		if(hasNetwork){
			// currentPage is not advanced here; only a successful reply for this page moves it.
			int nextPage = currentPage+1;
			Log.d(TAG,"performLoadMoreData request nextPage: "+nextPage+" mCurrPage: "+currentPage);
			UserPlayHistoryApi.getPlayHistory(context, userId, nextPage, PAGE_SIZE, this);
		} else {
			// Offline load-more re-reads from offset 0 with a larger limit. For example, with 15
			// items shown the query asks for 30, and if 22 rows come back newCount is 7.
			int queryCount = currCount+PAGE_SIZE;
			Log.d(TAG,"performLoadMoreData queryCount: "+queryCount);
			List<PlayHistoryModel> newList = playHistoryDao.queryData(queryCount, 0);
			LoadInfo loadInfo = new LoadInfo();
			int size = newList != null?newList.size():0;
			Log.d(TAG,"performLoadMoreData size: "+size);
			// This is zero when the database has no further rows, yet canLoadMore stays true.
			loadInfo.newCount = size - currCount;
			loadInfo.setCanLoadMore(true).setResultCode(3);
			updateNewData(newList, loadInfo);
		}
	}
	
	public void deleteHistory(final List<String> mds){
		// A null or empty list posts nothing.
		if(mds != null && mds.size() > 0){
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					performDelete(mds);
				}
			});
		}
	}
	
	private void removeFromList(List<String> mds){
		if(mds != null && mds.size() > 0){
			Iterator<PlayHistoryModel> iterator = historyList.iterator();
			while(iterator.hasNext()){
				PlayHistoryModel model = iterator.next();
				// Every model whose md is in the list is removed, including duplicates.
				if(mds.contains(model.md)){
					iterator.remove();
				}
			}
		}
	}
	
	// 从数据库删除，UI界面删除
	private void performDelete(List<String> mds){
		// 从数据库删除
		playHistoryDao.updateSynStatusToDelete(mds);
		// 从List中删除界面
		removeFromList(mds);
		// 从服务器删除
		boolean hasNetwork = NetworkUtils.isNetworkConnected(context);
		Log.d(TAG,"performDelete network: "+hasNetwork);
		// Online, the delete reply (type 2) drives the reload. Offline, the list is rebuilt at
		// once from local rows.
		if(hasNetwork){
			UserPlayHistoryApi.deletePlayHistory(context, getUserId(), mds, this);
		} else {
			performRefreshData();
		}
	}
	
	public void checkSync(){
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				performCheckSync();
			}
		});
	}
	
	/**
	 * Pending adds and pending deletes go out as separate requests; their replies come back as
	 * types 4 and 2.
	 */
	private void performCheckSync(){
		// 处理新增记录
		List<KeyCount> mds = playHistoryDao.querySynAddHistoryTimes();
		if(mds != null && mds.size() > 0){
			Log.d(TAG,"performCheckSyn add items: "+mds.size());
			UserPlayHistoryApi.batchAddPlayHistory(context, getUserId(), mds, this);
		}
		// 处理删除记录
		List<String> ids = playHistoryDao.querySynDeleteHistoryMds();
		if(ids != null && ids.size() > 0){
			Log.d(TAG,"performCheckSyn delete items: "+ids.size());
			UserPlayHistoryApi.deletePlayHistory(context, getUserId(), ids, this);
		}
	}
	
	private String getUserId(){
		return LoginManager.getInstance(context).getUserName();
	}
	
	private int getListSize(){
		return historyList!=null?historyList.size():0;
	}
	
	public void reload(){
		refreshData();
	}
	
	/**
	 * Only the local database is cleared; historyList and currentPage are left as they are.
	 */
	public void onUserLogout(){
		Log.d(TAG,"onUserLogout");
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				boolean del = playHistoryDao.clear();
				Log.d(TAG,"onUserLogout clear: "+del);
			}
		});
	}
	
	private void responseLoadHistory(int state, Object result, Object tag){
		Log.d(TAG,"responseLoadHistory state: "+state+" result: "+result+" tag: "+tag);
		LoadInfo loadInfo = new LoadInfo();
		// These defaults (load more allowed, code equal to the HTTP state) are what the listener
		// gets when the reply fails or does not match, and no items change.
		loadInfo.setCanLoadMore(true).setResultCode(state);
		// Success needs state 1, a UserPlayHistoryResult and an Integer tag holding the requested
		// page index.
		if(state == 1 && result != null && result instanceof UserPlayHistoryResult 
				&& tag != null && tag instanceof Integer){
			UserPlayHistoryResult dataResult = (UserPlayHistoryResult)result;
			int responseIndex = (Integer) tag;
			int pageCount = dataResult.page_count;
			int nextCount = dataResult.list != null?dataResult.list.size():0;
			UserPlayHistoryDao dao = this.playHistoryDao;
			// 服务器返回数据
			if(dao != null){
				// 数据入库，将同步更新置为完成；储存至内存
				if(responseIndex <= pageCount){
					// currentPage moves only when the page is within page_count. For example, with
					// currentPage 3 and page_count 3, a request for page 4 leaves it at 3, so the
					// next load-more asks for page 4 again.
					currentPage = responseIndex;
				}
				int dataSize = dataResult.list == null?0:dataResult.list.size();
				// An empty page turns load-more off.
				loadInfo.setCanLoadMore(dataSize > 0);
				loadInfo.newCount = dataSize;
				loadInfo.pageIndex = responseIndex;
				boolean insert = dao.insertPlayHistorys(dataResult.list);
				Log.d(TAG,"responseLoadHistory insert: "+insert);
				int currCount = getListSize();
				// After the insert the list is re-read from offset 0, so it holds local rows as
				// well as server ones. Page 1 reads 15 rows; a later page with 30 shown reads 45.
				int queryCount = responseIndex>1?PAGE_SIZE+currCount:PAGE_SIZE;
				Log.d(TAG,"responseLoadHistory currCount: "+currCount+" queryCount: "+queryCount);
				updateNewData(dao.queryData(queryCount, 0), loadInfo);
				return;
			}
		}
		notifyListener(loadInfo);
	}
	
	private void responseSynAddHistory(int state, Object result, Object tag){
		Log.d(TAG,"responseSynAddHistory state: "+state+" result: "+result+" tag: "+tag);
		// The tag here is a single md string, which is passed on to updateSynStatusToComplete.
		if(state == 1 && result != null && result instanceof BaseResult
				&& tag != null && tag instanceof String){
			BaseResult callResult = (BaseResult)result;
			String mds = (String) tag;
			if(callResult.ok){
				UserPlayHistoryDao dao = this.playHistoryDao;
				if(dao != null){
					// 将同步更新置为完成
					boolean update = dao.updateSynStatusToComplete(mds);
					Log.d(TAG,"responseSynAddHistory update: "+update);
				}
			} else {
				Log.d(TAG,"responseSynAddHistory sys add fail reason: "+callResult.reason);
			}
		}
	}
	
	private void responseSynAddHistorys(int state, Object result, Object tag){
		Log.d(TAG,"responseSynAddHistorys state: "+state+" result: "+result+" tag: "+tag);
		if(state == 1 && result != null && result instanceof BaseResult
				&& tag != null && tag instanceof List){
			BaseResult callResult = (BaseResult)result;
			@SuppressWarnings("unchecked")
			List<KeyCount> mds = (List<KeyCount>)tag;
			if(callResult.ok){
				UserPlayHistoryDao dao = this.playHistoryDao;
				if(dao != null){
					// 将同步更新置为完成
					boolean update = dao.updateSynStatusToComplete(UserModelConverter.extractUserIds(mds));
					Log.d(TAG,"responseSynAddHistorys update: "+update);
				}
			} else {
				Log.d(TAG,"responseSynAddHistorys sys add fail reason: "+callResult.reason);
			}
		}
	}
	
	private void responseSynDeleteHistorys(int state, Object result, Object tag){
		Log.d(TAG,"responseSynDeleteHistorys state: "+state+" result: "+result+" tag: "+tag);
		if(state == 1 && result != null && result instanceof BaseResult
				&& tag != null && tag instanceof List){
			BaseResult callResult = (BaseResult)result;
			@SuppressWarnings("unchecked")
			List<String> ids = (List<String>)tag;
			// Only an ok reply removes the local rows and reloads; on failure the rows stay and
			// only the reason is logged.
			if(callResult.ok){
				UserPlayHistoryDao dao = this.playHistoryDao;
				if(dao != null){
					// 删除
					boolean del = dao.delete(ids);
					Log.d(TAG,"responseSynDeleteHistorys delete: "+del);
				}
				// 重新加载界面数据
				refreshData();
			} else {
				Log.d(TAG,"responseSynDeleteHistorys sys delete fail reason: "+callResult.reason);
			}
		}
	}
	
	@Override
	public void onResponse(String url, final int state, final Object result, final int type, Request request,
			Map<String, String> response) {
		Log.d(TAG,"onResponse type: "+type+" request: "+request);
		// The tag is read on the calling thread and carried into the posted task.
		final Object requestTag = request != null?request.getTag():null;
		// A local copy is used because release may null the field; after release, replies are only
		// logged.
		Handler handler = this.handler;
		if(handler != null){
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					// request types: 3 add one, 4 add batch, 1 load list, 2 delete
					if(type == 3){
						responseSynAddHistory(state, result, requestTag);
					} else if(type == 4){
						responseSynAddHistorys(state, result, requestTag);
					} else if(type == 1){
						responseLoadHistory(state, result, requestTag);
					} else if(type == 2){
						responseSynDeleteHistorys(state, result, requestTag);
					}
				}
			});
		} else {
			Log.d(TAG,"handler is null app exit");
		}
	}

}
