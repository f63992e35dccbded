/*
 * Plain public fields for a spend request; every id is a string, while num is a whole int amount.
 */
package com.dravilix.topvideo.core.burst.api.param;

import com.dravilix.base.utils.json.BaseJsonData;

/**
 * Pays num currency to the author (pay_for_userid) of a video (pay_for_md).
 */
public class BurstSpendCurrencyParam implements BaseJsonData {
	public String uid;
	public String user_id;
	public String pay_for_userid;
	public String pay_for_md;
	public int num;
}
