/*
 * Parsed reply of the startup-ad request: a browser entry, splash ads to preload, and an optional
 * toast.
 */
package com.dravilix.topvideo.core.spread.api.result;

import com.dravilix.base.utils.json.BaseJsonData;
import com.dravilix.topvideo.core.spread.model.SplashInfo;
import com.dravilix.topvideo.core.spread.model.SpreadInfo;

import java.util.List;

public class SpreadResult implements BaseJsonData {

    public SpreadInfo openbrowser;
    public List<SplashInfo> adpreload; // 广告图、倒计时
    public int toast_type;
    public String toast;

    @Override
    public String toString() {
        // Used for logging; nested objects print through their own toString.
        return "SpreadResult:[openbrowser=" + openbrowser + ", adpreload=" + adpreload + ", toast_type=" + toast_type
                + ", toast=" + toast + "]";
    }

}
