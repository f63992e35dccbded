/*
 * Plain JSON result holding the balance as a whole int, with no fractional part.
 */
package com.dravilix.topvideo.core.burst.api.result;

import com.dravilix.base.utils.json.BaseJsonData;

/**
 * The user's currency balance.
 */
public class BurstCurrencyQueryResult implements BaseJsonData {
    public int total;
}
