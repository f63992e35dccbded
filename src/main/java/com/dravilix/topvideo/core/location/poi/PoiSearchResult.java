/*
 * Provider-neutral page of search results built by PoiUtils.toPoiResult. It carries the page
 * position and totals alongside the list of items.
 */
package com.dravilix.topvideo.core.location.poi;

import com.dravilix.base.utils.json.JacksonUtils;
import com.dravilix.topvideo.core.location.model.CodeEntry;
import com.dravilix.topvideo.core.location.model.PoiItem;

import java.util.List;

public class PoiSearchResult  {
	public int pageNum;
	public int totalPoiNum;
	public int pageCapacity;
	public int totalPageNum;
	private List<PoiItem> poiList;
	private List<CodeEntry> cityList;
	public List<PoiItem> getPoiList() {
		return poiList;
	}
	public void setPoiList(List<PoiItem> poiList) {
		this.poiList = poiList;
	}
	public List<CodeEntry> getCityList() {
		return cityList;
	}
	public void setCityList(List<CodeEntry> cityList) {
		this.cityList = cityList;
	}
	@Override
	public String toString() {
		// Serializes the whole object to JSON through the shared Jackson helper, so logged output
		// shows both lists and all the paging counts.
		return JacksonUtils.shareJacksonUtils().parseObj2Json(this).toString();
	}

}
