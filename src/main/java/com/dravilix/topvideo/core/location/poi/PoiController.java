/*
 * Front end for nearby point-of-interest searches. The constructor gets a PoiSearcher from
 * YFPoiFactory and registers itself as its listener. searchNearBy packs coordinates, keyword and
 * page into a PoiSearchOption, and onPoiResult forwards the outcome to the PoiCallback set by the
 * caller. A null result becomes onSearchFailed; anything else becomes onPoiLoaded with its page
 * numbers and list. Set the callback before searching, because results that arrive with no
 * callback are dropped.
 */
package com.dravilix.topvideo.core.location.poi;

import android.content.Context;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.core.location.model.GeoPoint;
import com.dravilix.topvideo.core.location.model.PoiItem;

import java.util.List;

public class PoiController implements PoiListener {
	public interface PoiCallback{
		void onSearchFailed();
		void onPoiLoaded(int pageNum,int totalPageNum,List<PoiItem> poiList);
	}
	
	private static final int DEFAULT_RADIUS = 5000;
	private static final String TAG = "PoiController";
	private PoiSearcher searcher;
	private PoiCallback listener;
	private Context context;
	
	public PoiController(Context context) {
		this.context = context;
		this.searcher = YFPoiFactory.create(context);
		this.searcher.setListener(this);
	}
	
	public void setListener(PoiCallback listener) {
		this.listener = listener;
	}
	
	public void searchNearBy(double latitude,double longitude,String keyword,int pageNum){
		Log.d(TAG, "searchNearBy keyword=" + keyword);
		PoiSearchOption option = new PoiSearchOption();
		option.location = new GeoPoint(latitude, longitude);
		option.keyword = keyword;
		// Every page asks for 20 items within DEFAULT_RADIUS. pageNum is passed through unchanged,
		// so the caller tracks paging from the totalPageNum it receives.
		option.pageCapacity = 20;
		option.pageNum = pageNum;
		option.radius = DEFAULT_RADIUS;
		searcher.search(option);
	}
	
	public void destroy(){
		if(searcher != null){
			searcher.destroy();
		}
	}

	@Override
	public void onPoiResult(int resultCode, PoiSearchResult result) {
		if(this.listener != null){
			if(result != null){
				Log.d(TAG, "onPoiLoaded");
				this.listener.onPoiLoaded(result.pageNum, result.totalPageNum, result.getPoiList());
			}else {
				Log.d(TAG, "onSearchFail");
				this.listener.onSearchFailed();
			}
		}
	}
	
}
