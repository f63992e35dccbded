package com.dravilix.socialshare.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.dravilix.base.utils.Log;
import com.dravilix.socialshare.ShareConfig;
import com.dravilix.socialshare.ShareContent;
import com.dravilix.socialshare.platform.PlatformMapper;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.RenrenShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

/**
 * The share panel of a share screen: a view whose children are tagged with the platform values
 * of {@link PlatformMapper} (e.g. android:tag="100"); tapping one shares the content on that
 * platform through the controller and reports the result to the {@link ShareCallback}.
 */
public class SharePanel implements View.OnClickListener {
    private static final String TAG = "SharePanel";

    private Activity activity;
    private View panelView;
    private UMSocialService controller;
    private ShareCallback callback;
    private ShareContent shareContent;

    public SharePanel(Activity activity, View panelView) {
        this.activity = activity;
        this.panelView = panelView;
        refresh();
    }

    public View getPanelView() {
        return panelView;
    }

    public void setController(UMSocialService controller) {
        this.controller = controller;
    }

    public void setShareCallback(ShareCallback callback) {
        this.callback = callback;
    }

    public void setShareContent(ShareContent shareContent) {
        this.shareContent = shareContent;
    }

    /**
     * Binds the platform views of the panel (again), so views added since are live too.
     */
    public void refresh() {
        bind(panelView);
    }

    private void bind(View view) {
        if (view == null) {
            return;
        }
        if (platformOf(view) != 0) {
            view.setOnClickListener(this);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                bind(group.getChildAt(i));
            }
        }
    }

    private static int platformOf(View view) {
        Object tag = view.getTag();
        if (tag != null) {
            try {
                return Integer.parseInt(tag.toString());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    @Override
    public void onClick(View v) {
        share(platformOf(v));
    }

    public void share(final int platformValue) {
        SHARE_MEDIA media = PlatformMapper.toShareMedia(platformValue);
        if (controller == null || callback == null || shareContent == null) {
            Log.w(TAG, "share>>>panel not set up, return.");
            return;
        }
        if (media == null) {
            if (platformValue == PlatformMapper.SMS) {
                PlatformMapper.shareBySms(activity, shareContent.content);
                callback.onShareResultSuccess(platformValue);
            } else {
                callback.onShareResultUnknown(platformValue);
            }
            return;
        }
        ShareConfig config = callback.createShareConfig(platformValue, controller.getConfig().isConfigured(media));
        ShareContent content = callback.buildShareContent(platformValue, shareContent);
        if (content == null) {
            content = shareContent;
        }
        Activity host = config != null && config.activity != null ? config.activity : activity;
        UMImage image = new UMImage(host, content.imageUrl);
        switch (media) {
            case WEIXIN:
                WeiXinShareContent weixin = new WeiXinShareContent();
                fill(weixin, content, image);
                controller.setShareMedia(weixin);
                break;
            case WEIXIN_CIRCLE:
                CircleShareContent circle = new CircleShareContent();
                fill(circle, content, image);
                controller.setShareMedia(circle);
                break;
            case QQ:
                QQShareContent qq = new QQShareContent();
                fill(qq, content, image);
                controller.setShareMedia(qq);
                break;
            case QZONE:
                QZoneShareContent qzone = new QZoneShareContent();
                fill(qzone, content, image);
                controller.setShareMedia(qzone);
                break;
            case SINA:
                SinaShareContent sina = new SinaShareContent();
                fill(sina, content, image);
                controller.setShareMedia(sina);
                break;
            case RENREN:
                RenrenShareContent renren = new RenrenShareContent();
                fill(renren, content, image);
                controller.setShareMedia(renren);
                break;
        }
        controller.postShare(host, media, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
                callback.onShareStart(platformValue);
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                // 200 is success, 40000 is cancel
                if (eCode == 200) {
                    callback.onShareResultSuccess(platformValue);
                } else if (eCode == 40000) {
                    callback.onShareResultCancel(platformValue);
                } else {
                    callback.onShareResultFail(platformValue);
                }
            }
        });
    }

    private static void fill(com.umeng.socialize.media.BaseShareContent media, ShareContent content, UMImage image) {
        media.setTitle(content.title);
        media.setShareContent(content.content);
        media.setShareImage(image);
        media.setTargetUrl(content.targetUrl);
    }
}
