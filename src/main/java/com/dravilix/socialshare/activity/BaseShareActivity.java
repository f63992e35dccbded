/*
 * Runs one share of subclass-supplied content through the UMSocialService from ShareManager, then
 * reports the outcome and finishes. shareWithTextImage records the platform code, registers that
 * platform's handler from the subclass's ShareConfig and lets the subclass rewrite the content. It
 * then dispatches on the code: 100 to 105 post through the SDK, 106 sends an SMS, 107 copies text.
 * performShare stamps each post with a time, and completion callbacks carrying another stamp are
 * ignored. requestPlatform stays set until a completion arrives, so onResume can end a WeChat
 * share whose result never came back.
 */
package com.dravilix.socialshare.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.RenrenShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.RenrenSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.ClipboardUtils;
import com.dravilix.base.utils.network.NetworkUtils;
import com.dravilix.socialshare.R;
import com.dravilix.socialshare.ShareContent;
import com.dravilix.socialshare.ShareConfig;
import com.dravilix.socialshare.ShareManager;
import com.dravilix.socialshare.platform.PlatformMapper;
import com.dravilix.socialshare.widget.ShareCallback;

import java.io.File;

public abstract class BaseShareActivity extends Activity implements ShareCallback {
    /**
     * Key under which performShare stores the post timestamp in the entity extras.
     */
    private static final String TAG = "ShareSimplyActivity";
    private static final String TIME_KEY = "KEY_TIME";
    /**
     * Stamp of the latest post; onComplete drops callbacks whose stamp differs.
     */
    private String lastShareTime = null;
    protected UMSocialService controller;
    private int intentPlatform = 0;
    /**
     * Platform code of the pending share; nonzero from shareWithTextImage until onComplete or
     * onResume clears it.
     */
    private int requestPlatform = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The controller comes from the ShareManager instance, and its config is reset before
        // configurePlatform registers handlers for this share.
        controller = ShareManager.getInstance(this).getController();
        controller.getConfig().reset();
    }

    
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume>>>mRequestPlatform=" + requestPlatform + ",mIntentPlatform=" + intentPlatform);
        // A nonzero value means a share was started and no completion callback has cleared it yet.
        // For codes other than 100 and 101 the request stays pending and only a warning is logged,
        // with platformValue printed as 0.
        if (requestPlatform > 0) {
            // only the WeChat (100) and WeChat Moments (101) requests are resolved here
            int platformValue = 0;
            if (requestPlatform == 100) {
                platformValue = 100;
            } else if (requestPlatform == 101) {
                platformValue = 101;
            }
            if (platformValue == 0) {
                Log.w(TAG, "onResume>>>unknown,platformValue=" + platformValue);
            } else {
                // Cleared before reporting, so a later resume does not report the same share
                // again.
                requestPlatform = 0;
                onShareResultUnknown(platformValue);
            }
        }
    }
    
    public int getIntentPlatform() {
        return intentPlatform;
    }
    
    public boolean isRenrenIntent() {
        return intentPlatform == 105;
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult>>>requestCode=" + requestCode + ",resultCode=" + resultCode);
        if (controller == null) {
            Log.w(TAG, "onActivityResult>>>mController==null");
        } else {
            // Authorization results return through this activity; the SSO handler registered for
            // the request code receives them.
            UMSsoHandler ssoHandler = controller.getConfig().getSsoHandler(requestCode);
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
                Log.d(TAG, "#### ssoHandler.authorizeCallBack");
            } else {
                Log.w(TAG, "onActivityResult>>>ssoHandler is null");
            }
        }
    }


    /**
     * The handler must be registered before the post, and buildShareContent's return value
     * replaces the passed content, so a subclass may return a new object. A null config from the
     * subclass does not stop the share; this activity is used as context instead.
     */
    public void shareWithTextImage(int platformValue, ShareContent content) {
        Log.w(TAG, "shareWithTextImage>>>platformValue=" + platformValue);
        requestPlatform = platformValue;
        SHARE_MEDIA platform = PlatformMapper.toShareMedia(platformValue);
        ShareConfig config = configurePlatform(platform);
        content = buildShareContent(platformValue, content);
        performShareWithContent(platformValue, config, content);
    }

    /**
     * hasApi tells the subclass whether the SDK config already reports the platform as configured.
     * WeChat and Moments handlers use appId and appSecret, QQ and QZone appId and appKey, Renren
     * all three, and Sina's handler none. Any other platform registers nothing and gets the config
     * back unchanged.
     */
    private ShareConfig configurePlatform(SHARE_MEDIA platform) {
        Log.d(TAG, "configPlatform>>>" + platform);
        int platformValue = PlatformMapper.toPlatformValue(platform);
        boolean hasApi = controller.getConfig().isConfigured(platform);
        ShareConfig config = createShareConfig(platformValue, hasApi);
        if (config == null) {
            Log.w(TAG, "configPlatform>>>config==null,return");
            return config;
        }

        if (platform.equals(SHARE_MEDIA.WEIXIN)) {
            UMWXHandler wxHandler = new UMWXHandler(config.activity, config.appId, config.appSecret);
            wxHandler.addToSocialSDK();
        } else if (platform.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) {
            // Same WeChat handler, switched to Moments before it is added.
            UMWXHandler circleHandler = new UMWXHandler(config.activity, config.appId, config.appSecret);
            circleHandler.setToCircle(true);
            circleHandler.addToSocialSDK();
        } else if (platform.equals(SHARE_MEDIA.QQ)) {
            UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(config.activity, config.appId, config.appKey);
            qqSsoHandler.setTargetUrl(config.targetUrl);
            qqSsoHandler.addToSocialSDK();
        } else if (platform.equals(SHARE_MEDIA.QZONE)) {
            QZoneSsoHandler qzoneSsoHandler = new QZoneSsoHandler(config.activity, config.appId, config.appKey);
            qzoneSsoHandler.addToSocialSDK();
        } else if (platform.equals(SHARE_MEDIA.SINA)) {
            controller.getConfig().setSsoHandler(new com.umeng.socialize.sso.SinaSsoHandler());
        } else if (platform.equals(SHARE_MEDIA.RENREN)) {
            RenrenSsoHandler renrenSsoHandler = new RenrenSsoHandler(config.activity, config.appId, config.appKey, config.appSecret);
            controller.getConfig().setSsoHandler(renrenSsoHandler);
        }
        return config;
    }

    /**
     * Each branch for codes 100 to 107 reads content fields, so content must be non-null for them;
     * any other code does nothing and leaves requestPlatform set. Images are built from
     * content.imageUrl with the config's activity as context when present.
     */
    private void performShareWithContent(int platformValue, ShareConfig config, ShareContent content) {
        Log.d(TAG, "performShareWithContent>>>platformValue=" + platformValue + "," + (content == null ? null : content.toString()));
        if (platformValue == 100) {
            // WeChat
            UMImage image = new UMImage(getShareContext(config), content.imageUrl);
            WeiXinShareContent weixinContent = new WeiXinShareContent();
            weixinContent.setTitle(content.title);
            weixinContent.setShareContent(content.content);
            weixinContent.setShareImage(image);
            weixinContent.setTargetUrl(content.targetUrl);
            controller.setShareMedia(weixinContent);

            performShare(SHARE_MEDIA.WEIXIN);
        } else if (platformValue == 101) {
            // WeChat Moments
            UMImage image = new UMImage(getShareContext(config), content.imageUrl);
            CircleShareContent circleMedia = new CircleShareContent();
            circleMedia.setTitle(content.title);
            circleMedia.setShareContent(content.content);
            circleMedia.setShareImage(image);
            circleMedia.setTargetUrl(content.targetUrl);
            controller.setShareMedia(circleMedia);

            performShare(SHARE_MEDIA.WEIXIN_CIRCLE);
        } else if (platformValue == 102) {
            // QQ
            UMImage image = new UMImage(getShareContext(config), content.imageUrl);
            image.setTitle(content.title);
            image.setThumb(content.imageUrl);
            QQShareContent qqShareContent = new QQShareContent();
            qqShareContent.setTitle(content.title);
            qqShareContent.setShareContent(content.content);
            qqShareContent.setShareImage(image);
            qqShareContent.setTargetUrl(content.targetUrl);
            controller.setShareMedia(qqShareContent);

            performShare(SHARE_MEDIA.QQ);
        } else if (platformValue == 103) {
            // Sina Weibo
            UMImage sinaImage = new UMImage(getShareContext(config), content.imageUrl);
            SinaShareContent sinaContent = new SinaShareContent();
            sinaContent.setShareContent(content.content);
            sinaContent.setShareMedia(sinaImage);
            sinaContent.setTitle(content.title);
            sinaContent.setAppWebSite(content.targetUrl);
            controller.setShareMedia(sinaContent);

            performShare(SHARE_MEDIA.SINA);
        } else if (platformValue == 104) {
            // QZone: prefer the image already in the disk cache
            UMImage qzImage = null;
            Activity ctx = getShareContext(config);
            // Only on Wi-Fi is the disk cache of the image loader searched under the image URL;
            // off Wi-Fi, or when the file is absent, the URL itself is passed.
            boolean isWiFi = NetworkUtils.isWifi(ctx);
            if (isWiFi) {
                DiskCache diskCache = ImageLoader.getInstance().getDiskCache();
                File qzImageFile = diskCache.get(content.imageUrl);
                if (qzImageFile != null && qzImageFile.exists()) {
                    qzImage = new UMImage(getShareContext(config), qzImageFile);
                }
            }
            if (qzImage == null) {
                qzImage = new UMImage(getShareContext(config), content.imageUrl);
            }
            QZoneShareContent qzoneShareContent = new QZoneShareContent();
            qzoneShareContent.setTitle(content.title);
            qzoneShareContent.setShareContent(content.content);
            qzoneShareContent.setShareImage(qzImage);
            qzoneShareContent.setTargetUrl(content.targetUrl);
            controller.setShareMedia(qzoneShareContent);

            performShare(SHARE_MEDIA.QZONE);
        } else if (platformValue == 105) {
            // Renren
            UMImage renrenImage = new UMImage(getShareContext(config), content.imageUrl);
            renrenImage.setThumb(content.imageUrl);
            renrenImage.setTitle(content.title);
            RenrenShareContent renrenContent = new RenrenShareContent();
            renrenContent.setShareContent(content.content);
            renrenContent.setShareMedia(renrenImage);
            renrenContent.setTitle(content.title);
            renrenContent.setTargetUrl(content.targetUrl);
            controller.setShareMedia(renrenContent);

            performShare(SHARE_MEDIA.RENREN);
        } else if (platformValue == 106) {
            // SMS
            PlatformMapper.shareBySms(getActivity(), content.content);
            // No toast appears for 106 (see showShareResultToast), and unlike copy link the
            // activity is not finished here.
            showShareResultToast(106, true);
        } else if (platformValue == 107) {
            // copy link
            ClipboardUtils.setClipboardText(getActivity(), content.content);
            showShareResultToast(107, true);
            finish();
        }
    }

    private Activity getShareContext(ShareConfig config) {
        // Falls back to this activity when the subclass gave no config or no activity in it.
        return config == null || config.activity == null ? getActivity() : config.activity;
    }

    private Activity getActivity() {
        return BaseShareActivity.this;
    }

    /**
     * Stamps the controller's entity with the current time before posting; onComplete compares the
     * stamp in its callback entity with lastShareTime, so a callback carrying an older stamp is
     * ignored. If the entity is null no stamp is written.
     */
    private synchronized void performShare(final SHARE_MEDIA media) {
        Log.d(TAG, "performShare>>>");
        if (controller == null) {
            Log.w(TAG, "performShare>>>mController==null");
        } else {
            SocializeEntity entity = controller.getEntity();
            if (entity != null) {
                lastShareTime = String.valueOf(System.currentTimeMillis());
                entity.addExtra(TIME_KEY, lastShareTime);
            } else {
                Log.w(TAG, "performShare>>>entity is null");
            }
            controller.postShare(getActivity(), media, new SocializeListeners.SnsPostListener() {
                @Override
                public void onStart() {
                    Log.d(TAG, "onStart>>>");
                    // A code of 0 means PlatformMapper did not recognise the media, so
                    // onShareStart is skipped.
                    int platformValue = PlatformMapper.toPlatformValue(media);
                    if (platformValue == 0) {
                        Log.w(TAG, "onComplete>>>unknown,platform=" + String.valueOf(media) + ",platformValue=" + platformValue);
                    } else {
                        onShareStart(platformValue);
                    }
                }

                @Override
                public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                    Log.d(TAG, "onComplete>>>platform=" + platform + ",eCode=" + eCode);
                    if (entity != null) {
                        String time = entity.getExtra(TIME_KEY);
                        if (time != null) {
                            Log.d(TAG, "onComplete>>>time=" + time + ",mLastPerformShareTime=" + lastShareTime);
                            // Example: a post stamped 1000, then another stamped 2000; a late
                            // callback carrying 1000 returns here, leaving requestPlatform and the
                            // activity untouched.
                            if (!time.equals(lastShareTime)) {
                                Log.d(TAG, "onComplete>>>Times are different, return.");
                                return;
                            }
                            Log.d(TAG, "onComplete>>>Both times are same.");
                        } else {
                            Log.w(TAG, "onComplete>>>time is null");
                        }
                    } else {
                        Log.w(TAG, "onComplete>>>entity is null");
                    }

                    // Cleared before dispatching, so onResume will not also report this share as
                    // unknown. A missing entity or stamp does not block this path.
                    requestPlatform = 0;

                    int platformValue = PlatformMapper.toPlatformValue(platform);
                    if (platformValue == 0) {
                        Log.w(TAG, "onComplete>>>unknown,platform=" + platform + ",platformValue=" + platformValue);
                    } else {
                        // 200 is success, 40000 is cancel
                        if (eCode == 200) {
                            onShareResultSuccess(platformValue);
                        } else if (eCode == 40000) {
                            onShareResultCancel(platformValue);
                        } else {
                            onShareResultFail(platformValue);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onShareStart(int platformValue) {
        Log.d(TAG, "onShareStart>>>platform=" + platformValue);
    }

    @Override
    public void onShareResultSuccess(int platformValue) {
        Log.d(TAG, "onShareResultSuccess>>>platform=" + platformValue);

        // Success and failure both toast and finish; cancel finishes without a toast.
        showShareResultToast(platformValue, true);
        finish();
    }

    @Override
    public void onShareResultFail(int platformValue) {
        Log.d(TAG, "onShareResultFail>>>platform=" + platformValue);

        showShareResultToast(platformValue, false);
        finish();
    }

    @Override
    public void onShareResultCancel(int platformValue) {
        Log.d(TAG, "onShareResultCancel>>>platform=" + platformValue);
        finish();
    }

    @Override
    public void onShareResultUnknown(int platformValue) {
        Log.d(TAG, "onShareResultUnknown>>>platform=" + platformValue);

        // Only a default case exists, so every code finishes the activity.
        switch (platformValue) {
            default:
                finish();
                break;
        }
    }

    /**
     * A toastRes of 0 means no toast: SMS shows none, copy link shows its own message whatever
     * isSuccessd is, and other codes pick success or failure text. The application context is used
     * because most callers finish this activity right after.
     */
    private void showShareResultToast(int platformValue, boolean isSuccessd) {
        int toastRes = 0;
        switch (platformValue) {
            case 106:
                // ## sms share does not need show toast
                break;
            case 107:
                toastRes = R.string.yf_ss_share_copylink_result;
                break;
            default:
                toastRes = isSuccessd ? R.string.yf_ss_share_result_success : R.string.yf_ss_share_result_fail;
                break;
        }
        if (toastRes != 0) {
            Toast.makeText(getApplicationContext(), toastRes, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The subclass supplies platform keys and the activity; returning null skips handler
     * registration in configurePlatform.
     */
    @Override
    public abstract ShareConfig createShareConfig(int platformValue, boolean hasApi);

    /**
     * The subclass returns the content actually shared; its result replaces the argument.
     */
    @Override
    public abstract ShareContent buildShareContent(int platformValue, ShareContent content);
}
