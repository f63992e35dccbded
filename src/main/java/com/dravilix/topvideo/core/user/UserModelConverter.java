/*
 * Static converters from API result types, the login user type and the player bean into the app's
 * user, play-history, comment and playback models. Each single-item converter returns null for
 * null input. Each list converter returns null for a null or empty list and skips items that
 * convert to null, keeping input order. Fields are copied one by one, with some renamed, and
 * integer flags become booleans by comparing them with 1. clearUserCaches runs file deletion on a
 * background thread pool.
 */
package com.dravilix.topvideo.core.user;

import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.utils.CommonThreadPool;
import com.dravilix.base.utils.FileUtils;
import com.dravilix.topvideo.config.AppPaths;
import com.dravilix.topvideo.core.login.model.UserInfo2;
import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.core.stat.VideoExtraStatInfo;
import com.dravilix.topvideo.core.user.api.result.UserCommentData;
import com.dravilix.topvideo.core.user.api.result.UserFansItem;
import com.dravilix.topvideo.core.user.api.result.UserFollowItem;
import com.dravilix.topvideo.core.user.api.result.UserHomePageInfoData;
import com.dravilix.topvideo.core.user.api.result.UserPlayHistoryData;
import com.dravilix.topvideo.core.user.api.result.UserRecommendItem;
import com.dravilix.topvideo.core.user.model.BaseUserData;
import com.dravilix.topvideo.core.user.model.KeyCount;
import com.dravilix.topvideo.core.user.model.PlayHistoryModel;
import com.dravilix.topvideo.core.user.model.UserComment;
import com.dravilix.topvideo.core.user.model.UserHomePageVideo;
import com.dravilix.topvideo.core.user.model.UserInfoData;
import com.dravilix.topvideo.ui.comment.VideoDetailPageConfig;
import com.dravilix.topvideo.ui.comment.VideoExtraDetailInfo;

import java.util.ArrayList;
import java.util.List;

public class UserModelConverter {
    /**
     * Renames baoliao, fans, zan and sign into burstCount, fansCount, praisedCount and profile;
     * returns null when info is null.
     */
    public static UserInfoData userInfoFromHomePage(UserHomePageInfoData info) {
        UserInfoData user = null;
        if (info != null) {
            user = new UserInfoData();
            user.avatar = info.avatar;
            user.burstCount = info.baoliao;
            user.fansCount = info.fans;
            // Only the value 1 counts as true: 0, 2 or any other value gives false. fbyme, praised
            // and download follow this rule throughout the class.
            user.followByMe = info.fbyme == 1;
            user.followCount = info.follow;
            user.gender = info.gender;
            user.nick = info.nick;
            user.praisedCount = info.zan;
            user.profile = info.sign;
            user.userId = info.user_id;
            user.share = info.share;
            user.group = info.group;
            user.prizeSum = info.prize_sum;
            user.baobaobi = info.baobaobi;
        }
        return user;
    }
    
    /**
     * Takes only identity and profile fields from the login user; counts such as fans or praise
     * are not set here.
     */
    public static UserInfoData userInfoFromLogin(UserInfo2 info) {
        UserInfoData user = null;
        if (info != null) {
            user = new UserInfoData();
            user.userId = info.getUserId();
            user.nick = info.getNickName();
            user.avatar = info.getAvatar();
            user.profile = info.getSign();
            user.gender = info.getGender().getData();
            user.group = info.getGroup();
        }
        
        return user;
    }

    /**
     * Builds a playback bean for a home-page video. Its stat info is tagged with page "homepage"
     * and the video's user id. Its page config enables transition animation and scaling, holds
     * playback until the page is created, and uses the video's ratio. Its detail info carries the
     * counts and author data shown on the detail page. Returns null for a null video.
     */
    public static VideoPlayBean playBeanFromHomeVideo(UserHomePageVideo video) {
        VideoPlayBean bean = null;
        if (video != null) {
            bean = new VideoPlayBean();
            bean.picUrl = video.pic;
            bean.refUrl = video.url;
            bean.title = video.title;
            bean.md = video.md;
            bean.duration = video.duration;
            VideoExtraStatInfo statInfo = new VideoExtraStatInfo();
            statInfo.page = "homepage";
            statInfo.pageId = video.userId;
            statInfo.vd = video.vd;
            bean.statInfo = statInfo;
            final int animType = 1;
            VideoDetailPageConfig pageConfig = new VideoDetailPageConfig().
                    setTransitionAnimEnable(true).setVideoScalable(true).
                    setPlayAfterCreated(false).setVideoRatio(video.ratio).
                    setBurstVideoEnterAnim(animType);
            bean.pageConfig = pageConfig;
            VideoExtraDetailInfo detailInfo = new VideoExtraDetailInfo();
            detailInfo.playTimes = video.playTimes;
            detailInfo.postTime = video.postTime;
            detailInfo.praiseCount = video.praiseCount;
            detailInfo.praised = video.praised == 1;
            // Every bean built here gets this same category id, whatever the video.
            detailInfo.categoryId = 10003;
            detailInfo.userId = video.userId;
            detailInfo.uid = video.uid;
            detailInfo.address = video.address;
            detailInfo.avatar = video.photo;
            detailInfo.nick = video.nick;
            detailInfo.topicId = video.topicId;
            detailInfo.topicTitle = video.topicTitle;
            detailInfo.destroyTime = video.destroyTime;
            detailInfo.anonymity = video.anonymity;
            detailInfo.download = video.download == 1;
            bean.detailInfo = detailInfo;
        }
        return bean;
    }

    /**
     * Returns null, not an empty list, when list is null or empty. Null items are skipped, so [a,
     * null, b] gives two users in the same order. The other list converters below follow this same
     * pattern.
     */
    public static List<BaseUserData> followListToUsers(List<UserFollowItem> list) {
        List<BaseUserData> models = null;
        if (list != null && list.size() > 0) {
            models = new ArrayList<BaseUserData>(list.size());
            for (UserFollowItem i : list) {
                BaseUserData m = followItemToUser(i);
                if (m != null) {
                    models.add(m);
                }
            }
        }
        return models;
    }

    public static BaseUserData followItemToUser(UserFollowItem info) {
        BaseUserData user = null;
        if (info != null) {
            user = new BaseUserData();
            user.avatar = info.avatar;
            // userId comes from follow_userid here and in recommendItemToUser, but from
            // fans_userid in fansItemToUser.
            user.userId = info.follow_userid;
            user.followByMe = info.fbyme == 1;
            user.followtime = info.followtime;
            user.nick = info.nick;
            user.sign = info.sign;
            user.zan = info.zan;
            user.baoliao = info.baoliao;
            user.group = info.group;
        }
        return user;
    }

    public static List<BaseUserData> recommendListToUsers(List<UserRecommendItem> list) {
        List<BaseUserData> models = null;
        if (list != null && list.size() > 0) {
            models = new ArrayList<BaseUserData>(list.size());
            for (UserRecommendItem i : list) {
                BaseUserData m = recommendItemToUser(i);
                if (m != null) {
                    models.add(m);
                }
            }
        }
        return models;
    }

    /**
     * Same mapping as followItemToUser except that followtime is not set.
     */
    public static BaseUserData recommendItemToUser(UserRecommendItem info) {
        BaseUserData user = null;
        if (info != null) {
            user = new BaseUserData();
            user.avatar = info.avatar;
            user.userId = info.follow_userid;
            user.followByMe = info.fbyme == 1;
            user.nick = info.nick;
            user.sign = info.sign;
            user.zan = info.zan;
            user.baoliao = info.baoliao;
            user.group = info.group;
        }
        return user;
    }

    public static List<BaseUserData> fansListToUsers(List<UserFansItem> list) {
        List<BaseUserData> models = null;
        if (list != null && list.size() > 0) {
            models = new ArrayList<BaseUserData>(list.size());
            for (UserFansItem i : list) {
                BaseUserData m = fansItemToUser(i);
                if (m != null) {
                    models.add(m);
                }
            }
        }
        return models;
    }

    public static BaseUserData fansItemToUser(UserFansItem info) {
        BaseUserData user = null;
        if (info != null) {
            user = new BaseUserData();
            user.avatar = info.avatar;
            user.userId = info.fans_userid;
            user.followByMe = info.fbyme == 1;
            user.followtime = info.followtime;
            user.nick = info.nick;
            user.sign = info.sign;
            user.zan = info.zan;
            user.baoliao = info.baoliao;
            user.group = info.group;
        }
        return user;
    }

    public static List<PlayHistoryModel> historyListToModels(List<UserPlayHistoryData> list) {
        List<PlayHistoryModel> models = null;
        if (list != null && list.size() > 0) {
            models = new ArrayList<PlayHistoryModel>(list.size());
            for (UserPlayHistoryData i : list) {
                PlayHistoryModel m = historyToModel(i);
                if (m != null) {
                    models.add(m);
                }
            }
        }
        return models;
    }

    /**
     * view_time is copied into playtime and title into name.
     */
    public static PlayHistoryModel historyToModel(UserPlayHistoryData data) {
        PlayHistoryModel model = null;
        if (data != null) {
            model = new PlayHistoryModel();
            model.duration = data.duration;
            model.md = data.md;
            model.pic = data.pic;
            model.playtime = data.view_time;
            model.pubtime = data.pubtime;
            model.name = data.title;
            model.url = data.url;
            model.anonymity = data.anonymity;
            model.destroyTime = data.destroy_time;
            model.nick = data.nick;
        }
        return model;
    }

    /**
     * Returns null when the bean is null or its refUrl is empty, so each model built here has a
     * url. playtime is the current time in whole seconds, cast to int: 5,000 ms gives 5.
     */
    public static PlayHistoryModel historyFromPlayBean(VideoPlayBean playBean) {
        PlayHistoryModel model = null;
        if (playBean != null && !StringUtils.isEmpty(playBean.refUrl)) {
            model = new PlayHistoryModel();
            model.duration = playBean.duration;
            model.md = playBean.md;
            model.name = playBean.title;
            model.pic = playBean.picUrl;
            model.url = playBean.refUrl;
            model.playtime = (int) (System.currentTimeMillis() / 1000);
        }
        return model;
    }

    /**
     * Collects one key per entry in input order; returns null for a null or empty list.
     */
    public static List<String> extractUserIds(List<KeyCount> list) {
        List<String> ids = null;
        if (list != null && list.size() > 0) {
            ids = new ArrayList<String>(list.size());
            for (KeyCount k : list) {
                ids.add(k.key);
            }
        }
        return ids;
    }

    public static List<UserComment> commentListToModels(List<UserCommentData> list) {
        List<UserComment> models = null;
        if (list != null && list.size() > 0) {
            models = new ArrayList<UserComment>(list.size());
            for (UserCommentData i : list) {
                UserComment m = commentToModel(i);
                if (m != null) {
                    models.add(m);
                }
            }
        }
        return models;
    }

    public static UserComment commentToModel(UserCommentData data) {
        UserComment model = null;
        if (data != null) {
            model = new UserComment();
            model.duration = data.duration;
            model.md = data.md;
            model.pic = data.pic;
            model.pubtime = data.pubtime;
            // pubtime and pub_time are copied into two separate fields, pubtime and publishTime.
            model.publishTime = data.pub_time;
            model.url = data.url;
            model.id = data._id;
            model.content = data.content;
            model.title = data.title;
        }
        return model;
    }

    /**
     * Deletion of both user directories is handed to CommonThreadPool, so the method returns
     * before the files are removed.
     */
    public static void clearUserCaches() {
        CommonThreadPool.execute(new Runnable() {

            @Override
            public void run() {
                FileUtils.deleteFile(AppPaths.USER_DIR);
                FileUtils.deleteFile(AppPaths.USER_CACHE_DIR);
            }
        });
    }


}
