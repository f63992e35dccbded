/*
 * Holds the parsed rows and message as public fields; toString prints both, relying on each
 * BurstModel's own toString for the rows.
 */
package com.dravilix.topvideo.core.burst.api.result;

import com.dravilix.base.utils.json.BaseJsonData;
import com.dravilix.topvideo.core.burst.model.BurstModel;

import java.util.List;

/**
 * The burst feed answer: its rows and a message to show with them.
 */
public class BurstData implements BaseJsonData {
    public List<BurstModel> list;
    public String msg;

    @Override
    public String toString() {
        return "BurstData{list=" + list + ", msg='" + msg + "'}";
    }
}
