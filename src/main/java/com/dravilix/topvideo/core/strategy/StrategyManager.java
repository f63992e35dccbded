package com.dravilix.topvideo.core.strategy;

import android.content.Context;

/**
 * Read side of the strategy values the recorder needs, as stored by {@link StrategyController}.
 */
public class StrategyManager {

    /**
     * How to record (0 to 2, as the strategy answer's record_type).
     */
    public static int getRecordStrategy(Context context) {
        return StrategyStorage.getRecordType(context);
    }
}
