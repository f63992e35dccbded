/*
 * Base for provider-specific POI searchers. Subclasses implement search and destroy and report
 * back through notifyResult. notifyResult passes the code and result to the registered
 * PoiListener, or drops them if none is set.
 */
package com.dravilix.topvideo.core.location.poi;

import android.content.Context;

public abstract class PoiSearcher{
	/**
	 * Result code used when a search cannot be issued; the result passed with it is null.
	 */
	public static final int ERROR_SEARCH = 500;
	private PoiListener listener;
	private Context context;
	
	public PoiSearcher(Context context) {
		this.context = context;
	}
	
	public abstract void search(PoiSearchOption option);
	public abstract void destroy();
	public void setListener(PoiListener listener) {
		this.listener = listener;
	}
	protected void notifyResult(int resultCode,PoiSearchResult result) {
		if(this.listener != null){
			this.listener.onPoiResult(resultCode, result);
		}
	}
}
