/*
 * POST parameters for an update check, filled on construction with the app's version code and
 * release channel on top of what BasePostParams2 sets up.
 */
package com.dravilix.topvideo.core.update.api.param;

import android.content.Context;

import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.utils.json.BaseJsonData;
import com.dravilix.topvideo.base.http.entity.BasePostParams2;
import com.dravilix.topvideo.utils.ChannelUtils;

/**
 * post请求的参数
 */
public class AppUpdateParam extends BasePostParams2 implements BaseJsonData {
    //当前版本号
    public int ver;
    //发布渠道
    public String qd;


    public AppUpdateParam(Context context) {
        super(context);
        ver = DisplayUtils.getVersionCode(context);
        qd = ChannelUtils.getChannel(context);
    }


}
