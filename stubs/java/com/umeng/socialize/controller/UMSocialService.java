// Stand-in for the Umeng social SDK 4.x (com.umeng.socialize, not served): the share controller.
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

public interface UMSocialService {

    SocializeConfig getConfig();

    void setShareMedia(BaseShareContent content);

    SocializeEntity getEntity();

    void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener);
}
