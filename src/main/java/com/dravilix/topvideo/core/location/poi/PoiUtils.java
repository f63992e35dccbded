/*
 * Converts between the app's POI types and the Baidu map search types. Outgoing options become a
 * PoiNearbySearchOption. Incoming Baidu results, items and cities become PoiSearchResult, PoiItem
 * and CodeEntry. The conversions copy fields one by one and add nothing of their own except the
 * distance sort order.
 */
package com.dravilix.topvideo.core.location.poi;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSortType;
import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.core.location.model.CodeEntry;
import com.dravilix.topvideo.core.location.model.GeoPoint;
import com.dravilix.topvideo.core.location.model.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiUtils {
	
	public static PoiNearbySearchOption toBaiduOption(PoiSearchOption yfoption){
		PoiNearbySearchOption option = new PoiNearbySearchOption();
		GeoPoint location = yfoption.location;
		option.location(new LatLng(location.latitude, location.longitude));
		option.keyword(yfoption.keyword);
		option.pageCapacity(yfoption.pageCapacity);
		option.pageNum(yfoption.pageNum);
		option.radius(yfoption.radius);
		// Results are always ordered nearest first, because PoiSearchOption has no sort field for
		// the caller to set.
		option.sortType(PoiSortType.distance_from_near_to_far);
		return option;
	}
	public static PoiSearchResult toPoiResult(PoiResult poiResult){
		// Stays null when Baidu passes no result, which PoiController then reports as
		// onSearchFailed.
		PoiSearchResult yfPoiResult = null;
		if(poiResult != null){
			yfPoiResult = new PoiSearchResult();
			yfPoiResult.pageCapacity = poiResult.getCurrentPageCapacity();
			yfPoiResult.pageNum = poiResult.getCurrentPageNum();
			yfPoiResult.totalPageNum = poiResult.getTotalPageNum();
			yfPoiResult.totalPoiNum = poiResult.getTotalPoiNum();
			// With a null item list the result keeps a null poiList, so a caller can get page
			// counts with no items. Otherwise each item is converted in order and its name is
			// logged.
			if(poiResult.getAllPoi() != null){
				List<PoiItem> poiList = new ArrayList<PoiItem>(poiResult.getAllPoi().size());
				for(int i =0;i<poiResult.getAllPoi().size();i++){
					poiList.add(toPoiItem(poiResult.getAllPoi().get(i)));
					Log.d("PoiUtils", "PoiItem->" + poiResult.getAllPoi().get(i).name);
				}
				yfPoiResult.setPoiList(poiList);
			}
		}
		return yfPoiResult;
	}
	/**
	 * Maps a Baidu city entry to a name and code pair, with the city number becoming the code.
	 */
	public static CodeEntry toPoiCity(CityInfo cityInfo) {
		CodeEntry code = new CodeEntry();
		code.name = cityInfo.city;
		code.code = cityInfo.num;
		return code;
	}
	public static PoiItem toPoiItem(PoiInfo poiItem) {
		PoiItem item = new PoiItem();
		item.address = poiItem.address;
		item.city = poiItem.city;
		item.name = poiItem.name;
		item.hasCaterDetails = poiItem.hasCaterDetails;
		item.isPano = poiItem.isPano;
		// Coordinates are copied into a new GeoPoint rather than keeping the Baidu LatLng.
		item.location = new GeoPoint(poiItem.location.latitude, poiItem.location.longitude);
		item.phoneNum = poiItem.phoneNum;
		item.uid = poiItem.uid;
		item.postCode = poiItem.postCode;
		return item;
	}
}
