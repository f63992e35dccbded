/*
 * Builds share content for social platforms and hands it to a share panel. Factory methods turn
 * domain models (videos, topics, series, user home pages, web pages, live rooms, upload results)
 * into a SharePrepareInfo that carries a separate text for each platform. share() opens a share
 * panel activity with that info; when extra video options are given, it first asks UserFollowApi
 * for the follow state. After a platform is picked, createShareData chooses that platform's text,
 * createPlatformShareParams maps it onto ShareSDK parameters, getPlatform resolves the ShareSDK
 * Platform, and createShareParam fills a ShareParam with device, user and content fields. A video
 * link comes either from an encrypted md or from a plain share id.
 */
package com.dravilix.topvideo.core.social;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.EncryptUtils;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.utils.http.Request;
import com.dravilix.base.utils.http.HttpResponseListener;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.burst.model.BurstVideoDetail;
import com.dravilix.topvideo.core.download.service.auto.AutoTaskInfo;
import com.dravilix.topvideo.core.live.model.LiveDetailModel;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.core.series.model.SeriesModel;
import com.dravilix.topvideo.core.share.model.ShareInfo;
import com.dravilix.topvideo.core.social.api.param.ShareParam;
import com.dravilix.topvideo.core.social.api.result.ShareData;
import com.dravilix.topvideo.core.strategy.StrategyController;
import com.dravilix.topvideo.core.strategy.api.result.ShareEvent;
import com.dravilix.topvideo.core.topic.model.TopicMessage;
import com.dravilix.topvideo.core.topic.model.TopicModel;
import com.dravilix.topvideo.core.upload.data.UploadMediaInfo;
import com.dravilix.topvideo.core.user.UserFollowOperator.FollowStateListener;
import com.dravilix.topvideo.core.user.api.UserFollowApi;
import com.dravilix.topvideo.core.user.api.result.UserFollowState;
import com.dravilix.topvideo.core.user.model.UserHomePageVideo;
import com.dravilix.topvideo.core.user.model.UserInfoData;
import com.dravilix.topvideo.core.video.api.result.TopVideoItem;
import com.dravilix.topvideo.core.video.model.TopSeriesInfo;
import com.dravilix.topvideo.core.video.model.TopVideoDetail;
import com.dravilix.topvideo.ui.comment.VideoExtraDetailInfo;
import com.dravilix.topvideo.ui.pub.model.VideoMoreOptData;
import com.dravilix.topvideo.ui.share.activity.SharePanelActivity;
import com.dravilix.topvideo.ui.share.activity.ShareSidePanelActivity;
import com.dravilix.topvideo.utils.SchemeHandler;
import com.dravilix.topvideo.utils.DeviceUtils;

import java.util.Map;

/**
 * All members are static and the class holds no mutable state. Every call works only on its
 * arguments, LoginManager, StrategyController and resources.
 */
public class ShareHelper {

    /**
     * These are the type names that getShareTypeName writes to ShareParam.type. SERIES_TYPE is
     * reused for DELAY_TASK shares and FRIEND_TYPE for APP shares.
     */
    public static final String VIDEO_TYPE = "video";// 视频分享
    public static final String SUBJECT_TYPE = "subject";// 话题分享
    public static final String HOME_TYPE = "home";// 主页分享
    public static final String SERIES_TYPE = "series";// 系列分享
    public static final String SERIES_SPECIAL_TYPE = "series_special";// 特殊系列分享
    public static final String FRIEND_TYPE = "friend";// 提示好友分享

    /**
     * These are the channel names that getChannelName writes to ShareParam.channel, one for each
     * SocialPlatform case it handles.
     */
    public static final String WEIXIN_CHANNEL = "weixin";
    public static final String WX_COLLECT_CHANNEL = "wx_collect";
    public static final String WX_TIMELINE_CHANNEL = "wx_timeline";
    public static final String QQ_CHANNEL = "qq";
    public static final String QZONE_CHANNEL = "qzone";
    public static final String WEIBO_CHANNEL = "weibo";
    public static final String SMS_CHANNEL = "sms";
    public static final String LINK_CHANNEL = "link";

    private static final String TAG = "ShareHelper";

    /**
     * sendSms uses these. The smsto: URI names no recipient, so only the message body is prefilled
     * through the sms_body extra.
     */
    private static final String SMS_URI_PREFIX = "smsto:";
    private static final String SMS_BODY_KEY = "sms_body";

    /**
     * Content fields are copied one to one from info. User fields fall back to the logged-in
     * account: an empty info.userId takes getUserName() and an empty info.nick takes
     * getUserAccount(). uid is the device id from DeviceUtils and is separate from user_id.
     */
    public static ShareParam createShareParam(Context ctx, SharePrepareInfo info) {
        ShareParam param = new ShareParam();
        param.uid = DeviceUtils.getUuid(ctx);
        // type is null when info.shareType is null or has no case in getShareTypeName. For
        // example, ShareType.WEBPAGE has no case, so web page shares get a null type. channel
        // follows the same rule for platforms.
        param.type = getShareTypeName(info.shareType);
        param.channel = getChannelName(info.platform);
        param.user_id = StringUtils.isEmpty(info.userId) ? LoginManager.getInstance(ctx).getUserName()
                : info.userId;
        param.user_nick = StringUtils.isEmpty(info.nick) ? LoginManager.getInstance(ctx).getUserAccount()
                : info.nick;
        // The avatar is chosen in three steps. A non-empty info.avatar wins. Otherwise the
        // logged-in user's avatar is used if getUserInfo() is non-null. Failing both, the empty
        // info.avatar is kept.
        param.user_photo = !StringUtils.isEmpty(info.avatar) ? info.avatar
                : LoginManager.getInstance(ctx).getUserInfo() == null ? info.avatar
                        : LoginManager.getInstance(ctx).getUserInfo().getAvatar();
        param.img = info.img;
        param.title = info.title;
        param.desc = info.desc;
        param.md = info.md;
        param.author_nick = info.authorNick;
        param.subject_id = info.topicId;
        param.subject_title = info.topicTitle;
        param.series_id = info.seriesId;
        return param;
    }

    /**
     * Maps a SocialPlatform to its channel string. A null platform, or one without a case, yields
     * null and does not throw.
     */
    private static String getChannelName(SocialPlatform platform) {
        String channel = null;
        if (platform != null) {
            switch (platform) {
                case Weibo:
                    channel = WEIBO_CHANNEL;
                    break;
                case Wechat:
                    channel = WEIXIN_CHANNEL;
                    break;
                case WechatMoments:
                    channel = WX_TIMELINE_CHANNEL;
                    break;
                case WechatFavorite:
                    channel = WX_COLLECT_CHANNEL;
                    break;
                case QQ:
                    channel = QQ_CHANNEL;
                    break;
                case QZONE:
                    channel = QZONE_CHANNEL;
                    break;
                case SMS:
                    channel = SMS_CHANNEL;
                    break;
                case LINK:
                    channel = LINK_CHANNEL;
                    break;
            }
        }
        return channel;
    }

    /**
     * DELAY_TASK shares are reported as series and APP shares as friend. A null type, or one
     * without a case such as WEBPAGE, returns null.
     */
    private static String getShareTypeName(ShareType type) {
        String name = null;
        if (type != null) {
            switch (type) {
                case VIDEO:
                    name = VIDEO_TYPE;
                    break;
                case TOPIC:
                    name = SUBJECT_TYPE;
                    break;
                case HOMEPAGE:
                    name = HOME_TYPE;
                    break;
                case SERIES:
                    name = SERIES_TYPE;
                    break;
                case SERIES_SPECIAL:
                    name = SERIES_SPECIAL_TYPE;
                    break;
                case DELAY_TASK:
                    name = SERIES_TYPE;
                    break;
                case APP:
                    name = FRIEND_TYPE;
                    break;
            }
        }
        return name;
    }

    // ShareSDK分享类型：视频类为6，其余为4
    private static int getShareTypeNumber(ShareType type) {
        // Unlike the name mappings, this switch has no null guard. type must be non-null, because
        // switching on a null enum throws NullPointerException. createPlatformShareParams passes
        // its shareType straight in for every platform except Weibo.
        switch (type) {
            case VIDEO:
            case DELAY_TASK:
                return 6;
            default:
                return 4;
        }
    }

    /**
     * Resolves the ShareSDK Platform instance by its registered NAME. SMS and LINK fall into
     * default and return null, as does a null input, so callers get no ShareSDK platform for those
     * two channels.
     */
    public static Platform getPlatform(SocialPlatform platform) {
        Platform sharePlatform = null;
        if (platform != null) {
            switch (platform) {
                case Weibo:
                    sharePlatform = ShareSDK.getPlatform(SinaWeibo.NAME);
                    break;
                case Wechat:
                    sharePlatform = ShareSDK.getPlatform(Wechat.NAME);
                    break;
                case WechatMoments:
                    sharePlatform = ShareSDK.getPlatform(WechatMoments.NAME);
                    break;
                case WechatFavorite:
                    sharePlatform = ShareSDK.getPlatform(WechatFavorite.NAME);
                    break;
                case QQ:
                    sharePlatform = ShareSDK.getPlatform(QQ.NAME);
                    break;
                case QZONE:
                    sharePlatform = ShareSDK.getPlatform(QZone.NAME);
                    break;
                default:
                    break;
            }
        }
        return sharePlatform;
    }

    /**
     * Chooses, from the several texts prepared in SharePrepareInfo, the one that fits the chosen
     * platform. Wechat, QQ and QZONE get mainTitle as title and subTitle as desc. SMS and LINK get
     * smsOrCopyContent. WechatFavorite, WechatMoments and Weibo get their dedicated titles and no
     * desc. A null platform leaves both title and desc unset.
     */
    public static ShareData createShareData(SharePrepareInfo info) {
        ShareData shareData = new ShareData();
        shareData.img = info.img;
        // For VIDEO shares with an md the url is rebuilt from md as an encrypted link. Otherwise
        // info.url is used.
        if (info.shareType == ShareType.VIDEO && !StringUtils.isEmpty(info.md)) {
            // createNewsMakerShareInfo is also typed VIDEO but sets no md, so it takes the else
            // branch and its url passes through unchanged.
            shareData.url = createEncryptedShareLink(info.md);
        } else {
            shareData.url = info.url;
        }
        if (info.platform == SocialPlatform.Wechat || info.platform == SocialPlatform.QQ
                || info.platform == SocialPlatform.QZONE) {
            shareData.title = info.mainTitle;
            shareData.desc = info.subTitle;
        } else if (info.platform == SocialPlatform.SMS || info.platform == SocialPlatform.LINK) {
            shareData.title = info.smsOrCopyContent;
        } else if (info.platform == SocialPlatform.WechatFavorite) {
            shareData.title = info.wechatFavoriteTitle;
        } else if (info.platform == SocialPlatform.WechatMoments) {
            shareData.title = info.wechatMomentsTitle;
        } else if (info.platform == SocialPlatform.Weibo) {
            shareData.title = info.weiboContent;
        }
        return shareData;
    }

    /**
     * Weibo gets only text, plus an image when the share is not VIDEO. That text is
     * shareData.title, which createShareData filled from weiboContent. Every other platform gets
     * image, title, url, desc as text, and the app name as site, with share type 6 for VIDEO and
     * DELAY_TASK or 4 otherwise. platform must be non-null because equals is called on it.
     */
    public static Platform.ShareParams createPlatformShareParams(Context ctx,
            SocialPlatform platform, ShareData shareData, ShareType shareType) {
        Platform.ShareParams shareParams = new Platform.ShareParams();
        if (platform.equals(SocialPlatform.Weibo)) {
            if (shareType != ShareType.VIDEO) {
                shareParams.setImageUrl(shareData.img);
            }
            shareParams.setText(shareData.title);
        } else {
            shareParams.setImageUrl(shareData.img);
            shareParams.setTitle(shareData.title);
            shareParams.setUrl(shareData.url);
            shareParams.setText(shareData.desc);
            shareParams.setTitleUrl(shareData.url);
            shareParams.setSite(ctx.getString(R.string.app_name));
            shareParams.setSiteUrl(shareData.url);
            shareParams.setShareType(getShareTypeNumber(shareType));
        }
        return shareParams;
    }

    /**
     * This convenience overload passes no extra video options and panel type 0, so it opens
     * SharePanelActivity directly.
     */
    public static void share(Context ctx, SharePrepareInfo shareInfo) {
        share(ctx, shareInfo, (VideoMoreOptData) null);
    }

    // 视频形式的分享
    public static void share(Context ctx, SharePrepareInfo shareInfo, VideoMoreOptData moreOptData) {
        // panelType 0 is not 1, so the regular SharePanelActivity is chosen unless moreOptData
        // diverts the launch.
        share(ctx, shareInfo, moreOptData, 0);
    }

    /**
     * Opens the panel without extra options. panelType 1 picks ShareSidePanelActivity, and any
     * other value picks SharePanelActivity.
     */
    public static void share(Context ctx, SharePrepareInfo shareInfo, int panelType) {
        share(ctx, shareInfo, null, panelType);
    }

    /**
     * 分享入口
     * @param panelType 1：ShareSidePanelActivity，其他：SharePanelActivity
     */
    public static void share(Context ctx, SharePrepareInfo shareInfo, VideoMoreOptData moreOptData,
            int panelType) {
        // A null context or null info makes the call a no-op: no panel opens and no follow request
        // is made.
        if (ctx == null || shareInfo == null) {
            return;
        }
        Class activityClass = SharePanelActivity.class;
        if (panelType == 1) {
            activityClass = ShareSidePanelActivity.class;
        }
        Intent intent = new Intent(ctx, activityClass);
        intent.putExtra("KEY_SHARE_CONTENT", shareInfo);
        // When moreOptData is given, the launch is handed to shareWithFollowState. That path
        // builds its own SharePanelActivity intent carrying both extras, whatever panelType is.
        if (moreOptData != null) {
            shareWithFollowState(ctx, shareInfo, moreOptData);
        }
        else{
            ctx.startActivity(intent);
        }
    }

    /**
     * 1、判断是否需要请求关注状态：moreOptData的userId不为空，且登录了，且视频不是自己分享的 2、如需关注状态，则请求（成功时设置moreOptData中的关注状态，失败时不显示按钮），否则直接设置关注状态并打开分享面板
     */
    private static void shareWithFollowState(final Context ctx, final SharePrepareInfo shareInfo,
            final VideoMoreOptData moreOptData) {
        // followState values set in this method are: 1 when the user follows the owner, 2 when
        // not, 0 to hide the follow button, and -1 when the user is not logged in.
        if (!TextUtils.isEmpty(moreOptData.userId)
                && LoginManager.getInstance(ctx).isLoggedIn()
                && !moreOptData.userId.equals(LoginManager.getInstance(ctx).getUserName())) {
            Log.d(TAG, "请求关注状态");
            // The panel opens from inside the callback, so it waits for the network response. On
            // success or failure, startSharePanel runs once the listener fires.
            requestFollowState(ctx, moreOptData.userId, new FollowStateListener() {
                @Override
                public void onFollowChanged(String userId, boolean success, boolean isFollow) {
                    if (ctx != null) {
                        if (success) {
                            Log.d(TAG, "请求成功，isFollow=" + isFollow);
                            moreOptData.followState = isFollow ? 1 : 2;
                        } else {
                            Log.d(TAG, "请求失败，不显示按钮");
                            moreOptData.followState = 0;
                        }
                        startSharePanel(ctx, shareInfo, moreOptData);
                    }
                }

            });

        } else {
            // Order matters here. -1 is set first and is then overwritten with 0 when the video
            // has no owner or belongs to the current user. For example, a logged-out user on a
            // video with no owner ends with 0.
            if (!LoginManager.getInstance(ctx).isLoggedIn()) {
                Log.d(TAG, "没有登录");

                moreOptData.followState = -1;
            }
            if (TextUtils.isEmpty(moreOptData.userId)
                    || moreOptData.userId.equals(LoginManager.getInstance(ctx).getUserName())) {
                Log.d(TAG, "视频没有所属的user_id,或者视频是自己的视频，不显示关注按钮");
                moreOptData.followState = 0;
            }
            startSharePanel(ctx, shareInfo, moreOptData);
        }

    }

    /**
     * Launches SharePanelActivity with the share info under KEY_SHARE_CONTENT and the options
     * under KEY_SHARE_OTHER_CONTENT. The options carry the followState just decided.
     */
    private static void startSharePanel(Context ctx, SharePrepareInfo shareInfo,
            VideoMoreOptData moreOptData) {
        if (ctx != null) {
            Intent intent = new Intent(ctx, SharePanelActivity.class);
            intent.putExtra("KEY_SHARE_CONTENT", shareInfo);
            intent.putExtra("KEY_SHARE_OTHER_CONTENT", moreOptData);
            ctx.startActivity(intent);
        }
    }

    /**
     * Calls UserFollowApi.checkFollow for userId and turns the response into one
     * FollowStateListener call. A missing context, user id or listener drops the request without
     * any callback.
     */
    private static void requestFollowState(final Context ctx, final String userId,
            final FollowStateListener listener) {
        Log.d(TAG, "isFollowByMe:" + userId);
        if (ctx == null || userId == null || listener == null) {
            return;
        }

        UserFollowApi.checkFollow(ctx, userId, new HttpResponseListener() {

            @Override
            public void onResponse(String url, int httpCode, Object result, int reqCode,
                    Request intent, Map<String, String> headers) {
                if (listener != null) {
                    // Success requires httpCode equal to 1 and a UserFollowState result, and fbyme
                    // == 1 maps to isFollow true. The user id handed to the listener is read from
                    // the request's tag, not taken from the captured userId.
                    if (httpCode == 1 && result != null
                            && result instanceof UserFollowState) {
                        listener.onFollowChanged((String) intent.getTag(), true,
                                ((UserFollowState) result).fbyme == 1);
                    } else {
                        listener.onFollowChanged((String) intent.getTag(), false, false);
                    }
                }
            }

        });
    }

    // 网页分享
    public static SharePrepareInfo createWebPageShareInfo(Context ctx, String title, String subTitle,
            String url, String img) {
        // Returns null for an empty url or a null ctx, so callers must check the result before
        // sharing.
        if (StringUtils.isEmpty(url) || ctx == null) {
            return null;
        }
        // Moments and favorite share one title that joins title and subTitle with a space.
        // String.format prints a null part as "null", so ("Hi", null) gives "Hi null".
        String formatTitle = String.format("%s %s", title, subTitle);
        String weiboContent = ctx.getString(R.string.yf_share_web_to_weibo_content, title, subTitle, url);

        // Only the desc used for Wechat, QQ and QZONE falls back to the default notice text. The
        // Weibo and SMS texts still receive the raw subTitle.
        String desc = subTitle;
        if (TextUtils.isEmpty(desc)) {
            desc = ctx.getString(R.string.yf_your_notice);
        }

        // Web pages use needRequestInfo false and shareSource 5. Because WEBPAGE has no type name,
        // createShareParam fills a null type for them.
        return new SharePrepareInfo().setShareType(ShareType.WEBPAGE).setUrl(url).setMainTitle(title)
                .setSubTitle(desc).setImg(img).setWeiboContent(weiboContent).setWechatMomentsTitle(formatTitle)
                .setWechatFavoriteTitle(formatTitle)
                .setSmsOrCopyContent(ctx.getString(R.string.yf_ss_web_link_content, title, subTitle, url))
                .setNeedRequestInfo(false).setShareSource(5);
    }

    /**
     * Builds an APP share, which is reported as friend, using the caller's own Weibo text. ctx
     * must be non-null because the SMS text is read from resources. Only an empty url returns
     * null.
     */
    public static SharePrepareInfo createAppShareInfo(Context ctx, String title, String subTitle,
            String url, String img, String weiboContent) {
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        String formatTitle = String.format("%s %s", title, subTitle);
        return new SharePrepareInfo().setShareType(ShareType.APP).setUrl(url).setMainTitle(title)
                .setSubTitle(subTitle).setImg(img).setWeiboContent(weiboContent)
                .setWechatMomentsTitle(formatTitle).setWechatFavoriteTitle(formatTitle)
                .setSmsOrCopyContent(ctx.getString(R.string.yf_ss_link_content, formatTitle, url))
                .setNeedRequestInfo(true).setShareSource(6);
    }

    // 话题详情分享
    public static SharePrepareInfo createTopicShareInfo(Context ctx, TopicModel subjectModel) {
        // Topics with an award model get a resource prefix before the title in every text, so main
        // = prefix + title. Without an award model the prefix is the empty string and the texts
        // start with the title.
        String prefix = "";
        if (subjectModel.awardModel != null) {
            prefix = ctx.getString(R.string.yf_share_topic_award_syn);
        }
        String main = prefix + subjectModel.title;
        String weiboContent = ctx.getString(R.string.yf_share_topic_to_weibo_content, prefix, subjectModel.title,
                subjectModel.content, subjectModel.share_url);
        String formatTitle = prefix + subjectModel.title;
        String smsOrCopy = ctx.getString(R.string.yf_share_topic_to_sms_or_copy, prefix,
                subjectModel.title, subjectModel.content, subjectModel.share_url);

        // The numeric topic id is stored as a string, which createShareParam copies into
        // subject_id.
        return new SharePrepareInfo().setShareType(ShareType.TOPIC).setUrl(subjectModel.share_url)
                .setMainTitle(main).setSubTitle(subjectModel.content).setImg(subjectModel.avatar)
                .setWeiboContent(weiboContent).setWechatMomentsTitle(formatTitle).setWechatFavoriteTitle(formatTitle)
                .setSmsOrCopyContent(smsOrCopy).setTopicId(String.valueOf(subjectModel.id)).setNeedRequestInfo(true);
    }

    // 个人详情分享
    public static SharePrepareInfo createHomePageShareInfo(Context ctx, UserInfoData userInfoData) {
        // An empty nick or profile falls back to default resource strings for main and sub, and
        // sub also serves as the Moments and favorite title. The SMS text, desc and nick fields
        // use the raw profile and nick. userId and avatar are set, so createShareParam reports the
        // page owner rather than the logged-in user.
        String main = StringUtils.isEmpty(userInfoData.nick) ? ctx.getString(R.string.yf_homepage_default_nick)
                : userInfoData.nick;
        String sub = StringUtils.isEmpty(userInfoData.profile) ? ctx
                .getString(R.string.yf_share_default_description) : userInfoData.profile;
        String weiboContent = ctx.getString(R.string.yf_share_homepage_to_weibo_content, main, sub,
                userInfoData.share);
        String formatTitle = ctx.getString(R.string.yf_ss_link_content, userInfoData.profile,
                userInfoData.share);
        return new SharePrepareInfo().setShareType(ShareType.HOMEPAGE).setUrl(userInfoData.share)
                .setMainTitle(main).setSubTitle(sub).setImg(userInfoData.avatar).setWeiboContent(weiboContent)
                .setWechatMomentsTitle(sub).setWechatFavoriteTitle(sub).setSmsOrCopyContent(formatTitle)
                .setDesc(userInfoData.profile).setUserId(userInfoData.userId)
                .setNick(userInfoData.nick).setAvatar(userInfoData.avatar).setNeedRequestInfo(true);
    }

    // 系列视频分享
    public static SharePrepareInfo createSeriesShareInfo(Context ctx, TopSeriesInfo seriesInfo) {
        // Each platform text is formatted from title, detail and url. Only the favorite title
        // falls back to the default description when detail is empty. seriesId is also stored as
        // md, but createShareData still uses url for SERIES shares, because only VIDEO shares
        // rebuild the link from md.
        String weiboContent = ctx.getString(R.string.yf_share_series_to_weibo_content, seriesInfo.title,
                seriesInfo.detail, seriesInfo.url);
        String smsOrCopy = ctx.getString(R.string.yf_share_series_to_sms_or_copy, seriesInfo.title,
                seriesInfo.detail, seriesInfo.url);
        String wxMomentsTitle = ctx.getString(R.string.yf_share_series_to_wechat_moment_title,
                seriesInfo.title, seriesInfo.detail);
        String wxFavoriteTitle = ctx
                .getString(
                        R.string.yf_share_series_to_wechat_favorite_title,
                        seriesInfo.title,
                        TextUtils.isEmpty(seriesInfo.detail) ? ctx
                                .getString(R.string.yf_share_default_description)
                                : seriesInfo.detail);

        return new SharePrepareInfo().setShareType(ShareType.SERIES).setUrl(seriesInfo.url)
                .setMainTitle(seriesInfo.title).setSubTitle(seriesInfo.detail)
                .setTitle(seriesInfo.title).setDesc(seriesInfo.detail)
                .setImg(seriesInfo.shareImage).setSeriesId(seriesInfo.seriesId)
                .setWeiboContent(weiboContent).setWechatMomentsTitle(wxMomentsTitle)
                .setWechatFavoriteTitle(wxFavoriteTitle).setSmsOrCopyContent(smsOrCopy)
                .setMd(seriesInfo.seriesId).setShareSource(0)
                .setNeedRequestInfo(true);
    }

    // 系列专题分享文案
    public static SharePrepareInfo createSpecialSeriesShareInfo(Context ctx, String seriesId,
            SeriesModel seriesModel) {
        // Builds the same texts as createSeriesShareInfo, but from a SeriesModel. The series id is
        // passed in separately and is used as both seriesId and md.
        String weiboContent = ctx.getString(R.string.yf_share_series_to_weibo_content,
                seriesModel.title, seriesModel.description, seriesModel.shareUrl);
        String smsOrCopy = ctx.getString(R.string.yf_share_series_to_sms_or_copy, seriesModel.title,
                seriesModel.description, seriesModel.shareUrl);
        String wxMomentsTitle = ctx.getString(R.string.yf_share_series_to_wechat_moment_title,
                seriesModel.title, seriesModel.description);
        String wxFavoriteTitle = ctx
                .getString(
                        R.string.yf_share_series_to_wechat_favorite_title,
                        seriesModel.title,
                        TextUtils.isEmpty(seriesModel.description) ? ctx
                                .getString(R.string.yf_share_default_description)
                                : seriesModel.description);

        return new SharePrepareInfo().setShareType(ShareType.SERIES_SPECIAL)
                .setUrl(seriesModel.shareUrl).setMainTitle(seriesModel.title)
                .setSubTitle(seriesModel.description).setTitle(seriesModel.title)
                .setDesc(seriesModel.description).setImg(seriesModel.shareImage)
                .setSeriesId(seriesId).setWeiboContent(weiboContent)
                .setWechatMomentsTitle(wxMomentsTitle).setWechatFavoriteTitle(wxFavoriteTitle)
                .setSmsOrCopyContent(smsOrCopy).setMd(seriesId)
                .setShareSource(0).setNeedRequestInfo(true);
    }

    // 创建视频的分享信息
    private static SharePrepareInfo createVideoShareInfo(Context ctx, String title, String md,
            String shareId, String img, String authorNick, String topicTitle, int topicId,
            int shareSource) {

        // A non-empty md wins and yields the encrypted link. Otherwise a non-empty shareId yields
        // the plain link. With neither, the method returns null, so each factory that returns this
        // result can return null too.
        String link = null;
        if (!StringUtils.isEmpty(md)) {
            link = createEncryptedShareLink(md);
        } else if (!StringUtils.isEmpty(shareId)) {
            link = buildShareLink(shareId);
        }
        if (link == null) {
            return null;
        }
        ShareEvent shareEvent = StrategyController.getInstance(ctx).getShareEvent();
        // The current time is taken in whole seconds and compared inclusively with the event's
        // start_time and end_time. With start 100 and end 200, now = 200 is inside the window and
        // 201 is outside.
        long currTime = System.currentTimeMillis() / 1000;
        Log.d(TAG, "createVideoSharePrepareInfo shareEvent: " + shareEvent + " currTime: " + currTime);
        boolean strategyEvent = shareEvent != null && currTime >= shareEvent.start_time
                && currTime <= shareEvent.end_time;
        // During an event, its share_info becomes the Wechat/QQ subtitle and also leads the Weibo,
        // Moments, favorite and SMS texts. Outside an event, that leading text is empty and the
        // subtitle is the default resource string.
        String eventShareInfo = strategyEvent ? shareEvent.share_info : "";
        String subTitle = strategyEvent ? eventShareInfo : ctx.getString(R.string.yf_share_default_subtitle);
        // Callers without a topic pass topicId 0, which is stored as the string "0".
        return new SharePrepareInfo()
                .setShareType(ShareType.VIDEO)
                .setUrl(link)
                .setMainTitle(StringUtils.wrapTopicTitle(topicTitle) + title)
                .setSubTitle(subTitle)
                .setImg(img)
                .setWeiboContent(
                        buildVideoWeiboContent(ctx, authorNick, topicTitle, title, link, eventShareInfo))
                .setWechatMomentsTitle(buildWechatTitle(eventShareInfo, topicTitle, title))
                .setWechatFavoriteTitle(buildWechatTitle(eventShareInfo, topicTitle, title))
                .setSmsOrCopyContent(
                        buildSmsOrCopyContent(ctx, eventShareInfo, topicTitle, title, link))
                .setMd(md).setShareSource(shareSource).setAuthorNick(authorNick)
                .setTopicTitle(topicTitle).setTopicId(String.valueOf(topicId)).setTitle(title)
                .setNeedRequestInfo(true);
    }

    /**
     * Picks one of three templates. No author nick uses the plain video template. A nick without a
     * topic uses the burst template. Both use the topic-burst template. A topic without a nick
     * still takes the first branch, so the topic is left out.
     */
    private static String buildVideoWeiboContent(Context ctx, String authorNick, String topicTitle,
            String title, String shareUrl, String eventShareInfo) {
        eventShareInfo = StringUtils.nullToEmpty(eventShareInfo);
        if (StringUtils.isEmpty(authorNick)) {
            return ctx.getString(R.string.yf_share_top_video_to_weibo_content, eventShareInfo, title,
                    ApiConfig.SHARE_HOST, shareUrl);
        } else if (StringUtils.isEmpty(topicTitle)) {
            return ctx.getString(R.string.yf_share_burst_to_weibo_content, eventShareInfo, title,
                    ApiConfig.SHARE_HOST, authorNick, shareUrl);
        } else {
            return ctx.getString(R.string.yf_share_topic_burst_to_weibo_content, eventShareInfo,
                    topicTitle, title, ApiConfig.SHARE_HOST, authorNick, shareUrl);
        }
    }

    private static String buildSmsOrCopyContent(Context ctx, String eventShareInfo, String topic,
            String title, String link) {
        // The event text, the wrapped topic, the title and the link all go through one resource
        // template.
        eventShareInfo = StringUtils.nullToEmpty(eventShareInfo);
        topic = StringUtils.wrapTopicTitle(topic);
        return ctx.getString(R.string.yf_share_sms_or_copy, eventShareInfo, topic, title, link);

    }

    /**
     * Joins the event text, the wrapped topic and the title with no separators. The same string
     * serves as both the Moments and the favorite title.
     */
    private static String buildWechatTitle(String eventShareInfo, String topic, String title) {
        eventShareInfo = StringUtils.nullToEmpty(eventShareInfo);
        topic = StringUtils.wrapTopicTitle(topic) + title;
        return eventShareInfo + topic;
    }

    // 新闻制造者分享
    public static SharePrepareInfo createNewsMakerShareInfo(Context ctx, String subTitle,
            String url, String img) {

        // The text is built directly without going through createVideoShareInfo. The burst Weibo
        // template gets an empty event text and the default nick as author. needRequestInfo is
        // false.
        return new SharePrepareInfo()
                .setShareType(ShareType.VIDEO)
                .setUrl(url)
                .setMainTitle(ctx.getString(R.string.yf_news_maker_share_title))
                .setSubTitle(subTitle)
                .setImg(img)
                .setWeiboContent(
                        ctx.getString(R.string.yf_share_burst_to_weibo_content, "", subTitle,
                                ApiConfig.SHARE_HOST,
                                ctx.getString(R.string.yf_homepage_default_nick), url))
                .setWechatMomentsTitle(subTitle).setWechatFavoriteTitle(subTitle)
                .setSmsOrCopyContent(ctx.getString(R.string.yf_ss_link_content, subTitle, url))
                .setNeedRequestInfo(false);
    }

    public static SharePrepareInfo createVideoPlayShareInfo(Context ctx, VideoPlayBean bean,
            int shareSource) {
        // Passes no extra details, so no author nick or topic reaches the texts and Weibo uses the
        // plain video template.
        return createVideoPlayShareInfo(ctx, bean, null, shareSource);
    }

    // 普通视频分享
    public static SharePrepareInfo createVideoPlayShareInfo(Context ctx, VideoPlayBean bean,
            VideoExtraDetailInfo info, int shareSource) {
        // bean.md is the only link source because shareId is null here, so an empty md makes the
        // whole result null.
        String nick = null;
        String topic = null;
        if (info != null) {
            nick = info.nick;
            topic = info.topicTitle;
        }
        return createVideoShareInfo(ctx, bean.title, bean.md, null, bean.picUrl, nick, topic, 0,
                shareSource);
    }

    // 热文视频分享
    public static SharePrepareInfo createTopVideoDetailShareInfo(Context ctx, TopVideoDetail detail) {
        // A hot video detail carries no nick or topic, and shareSource is fixed at 1.
        return createVideoShareInfo(ctx, detail.title, detail.md, null, detail.picUrl, null, null, 0,
                1);
    }

    // 热门视频分享
    public static SharePrepareInfo createTopVideoItemShareInfo(Context ctx, TopVideoItem item) {
        return createVideoShareInfo(ctx, item.title, item.md, null, item.pic, null, null, 0,
                1);
    }

    // 视频爆料分享
    public static SharePrepareInfo createBurstVideoShareInfo(Context ctx, BurstVideoDetail detail) {
        return createVideoShareInfo(ctx, detail.title, detail.md, null, detail.pic, detail.nick,
                detail.topicTitle, detail.topicId, 1);
    }

    // 话题视频分享
    public static SharePrepareInfo createTopicMessageShareInfo(Context ctx, TopicMessage item,
            TopicModel model) {
        // The topic title and id come from the enclosing TopicModel, not from the message, so
        // every message shared from a topic page names that topic.
        return createVideoShareInfo(ctx, item.getTitle(), item.md, null, item.getPicUrl(),
                item.nick, model.title, model.id, 1);
    }

    // 个人主页视频分享
    public static SharePrepareInfo createUserHomePageVideoShareInfo(Context ctx,
            UserHomePageVideo video) {
        return createVideoShareInfo(ctx, video.title, video.md, null, video.pic, video.nick,
                video.topicTitle, video.topicId, 1);
    }

    // 直播分享：链接由直播id生成
    public static SharePrepareInfo buildShareInfo(Context ctx, LiveDetailModel detail, int shareSource) {
        // md is null, so the link is the plain prefix plus liveId. An empty liveId leaves no link,
        // and the whole result is null.
        return createVideoShareInfo(ctx, detail.title, null, detail.liveId, detail.img, null, null, 0,
                shareSource);
    }

    // 定时下载分享入口
    public static SharePrepareInfo createAutoTaskShareInfo(Context ctx, AutoTaskInfo info) {
        // The task's name is used as the video title, and its md drives the encrypted link.
        return createVideoShareInfo(ctx, info.name, info.md, null, info.picUrl, null, null, 0,
                1);
    }

    // 上传成功后的分享
    public static SharePrepareInfo createUploadShareInfo(Context ctx, UploadMediaInfo mi) {
        String img = null;
        // Images that SchemeHandler.isHttpUrl rejects are replaced by null, so only those it
        // accepts reach the share image.
        if (SchemeHandler.isHttpUrl(mi.img)) {
            img = mi.img;
        }
        // The uploader's own account becomes the author nick, so the texts use the burst or
        // topic-burst templates. mi.vd is the fallback share id when md is empty.
        String authorNick = LoginManager.getInstance(ctx).getUserAccount();
        return createVideoShareInfo(ctx, mi.title, mi.md, mi.vd, img, authorNick, mi.subject_title,
                0, 1);
    }

    // 定时下载分享入口
    public static SharePrepareInfo createDelayTaskShareInfo(Context ctx, ShareInfo shareInfo) {
        String img = null;
        if (SchemeHandler.isHttpUrl(shareInfo.shareImg)) {
            img = shareInfo.shareImg;
        }
        // The share info is built directly, so url is used as given. Because DELAY_TASK is not
        // VIDEO, createShareData does not rebuild the link from md. setSmsOrCopyContent is not
        // called here, and the Weibo text uses the plain video template with no event text.
        return new SharePrepareInfo().setShareType(ShareType.DELAY_TASK).setUrl(shareInfo.shareUrl)
                .setMainTitle(ctx.getString(R.string.yf_tv_share_video_title))
                .setSubTitle(shareInfo.shareTitle).setImg(img)
                .setWeiboContent(buildVideoWeiboContent(ctx, null, null, shareInfo.shareTitle, shareInfo.shareUrl, null))
                .setWechatMomentsTitle(shareInfo.shareTitle).setWechatFavoriteTitle(shareInfo.shareTitle)
                .setMd(shareInfo.md).setNeedRequestInfo(false);
    }

    /**
     * Encrypts md with the key from CryptConfig and appends the result to SHARE_ENCRYPTED_PREFIX.
     * Both createVideoShareInfo and createShareData build links through this method.
     */
    public static String createEncryptedShareLink(String md) {
        String encryptedMd = EncryptUtils.encrypt(md, CryptConfig.secretKey1004);
        Log.d(TAG, "convertShareEncryptedLink encryptedMd: " + encryptedMd);
        return ApiConfig.SHARE_ENCRYPTED_PREFIX + encryptedMd;
    }

    /**
     * The plain link is the prefix followed by the unchanged shareId. Only null returns null; an
     * empty id gives the bare prefix.
     */
    public static String buildShareLink(String shareId) {
        if (shareId == null) {
            return null;
        }
        return ApiConfig.SHARE_PLAIN_PREFIX + shareId;
    }

    /**
     * Opens the SMS composer with the body prefilled and no recipient. Any exception from
     * startActivity, such as ActivityNotFoundException when no app handles ACTION_SENDTO, is
     * caught and reported as false.
     */
    public static boolean sendSms(Context ctx, String body) {
        try {
            Uri smsToUri = Uri.parse(SMS_URI_PREFIX);// 联系人地址
            Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
            intent.putExtra(SMS_BODY_KEY, body);// 短信内容
            ctx.startActivity(intent);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;

        }
    }

}
