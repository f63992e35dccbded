/*
 * Plain public fields serialized as the body of an add-currency request, naming the user by uid
 * and user_id.
 */
package com.dravilix.topvideo.core.burst.api.param;

import com.dravilix.base.utils.json.BaseJsonData;

/**
 * type is what the currency is earned for (BurstCurrencyManager.TYPE_WATCH, TYPE_SHARE, TYPE_SUBJECT).
 */
public class BurstAddCurrencyParam implements BaseJsonData {
	public String uid;
	public String user_id;
	public String type;
}
