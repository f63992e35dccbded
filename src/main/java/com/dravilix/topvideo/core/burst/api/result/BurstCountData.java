/*
 * Holds the single integer field of the count answer as a plain public field.
 */
package com.dravilix.topvideo.core.burst.api.result;

import com.dravilix.base.utils.json.BaseJsonData;

/**
 * The number of burst items added since the last request.
 */
public class BurstCountData implements BaseJsonData {
    public int incremental;
}
