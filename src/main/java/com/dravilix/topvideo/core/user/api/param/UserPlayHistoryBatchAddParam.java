/*
 * Body for batchAddPlayHistory: hwid, uid and the KeyCount list, which that method only sends when
 * it is non-empty.
 */
package com.dravilix.topvideo.core.user.api.param;

import com.dravilix.base.utils.json.BaseJsonData;
import com.dravilix.topvideo.core.user.model.KeyCount;

import java.util.List;

public class UserPlayHistoryBatchAddParam implements BaseJsonData {
    public String hwid;
    public String uid;
    public List<KeyCount> md_list;
}
