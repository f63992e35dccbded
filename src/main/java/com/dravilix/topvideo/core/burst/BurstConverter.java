/*
 * Converts burst data objects into the models used by the player and topic screens.
 * toVideoPlayBean builds a VideoPlayBean from one BurstVideoDetail, filling its statistics,
 * detail-page settings and extra detail info in one pass. toTopicModels maps a list of
 * BurstTopicItem through toTopicModel. Every method is static and stateless, and each returns null
 * rather than an empty object when given null input.
 */
package com.dravilix.topvideo.core.burst;

import com.dravilix.base.utils.StringUtils;
import com.dravilix.topvideo.core.burst.api.result.BurstTopicItem;
import com.dravilix.topvideo.core.burst.model.BurstTopicModel;
import com.dravilix.topvideo.core.burst.model.BurstVideoDetail;
import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.core.stat.VideoExtraStatInfo;
import com.dravilix.topvideo.ui.comment.VideoDetailPageConfig;
import com.dravilix.topvideo.ui.comment.VideoExtraDetailInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 闪光点model转换
 *
 */
public class BurstConverter {
    private static final String TAG = "BurstHelper";

    /**
     * Returns null for null input. Otherwise it returns a new bean whose three nested objects are
     * created fresh on each call, so no two beans share them.
     */
    public static VideoPlayBean toVideoPlayBean(BurstVideoDetail videoDetail) {
        VideoPlayBean videoBean = null;
        if (videoDetail != null) {

            videoBean = new VideoPlayBean();
            videoBean.picUrl = videoDetail.pic;
            videoBean.refUrl = videoDetail.url;
            videoBean.title = videoDetail.title;
            videoBean.md = videoDetail.md;
            videoBean.duration = videoDetail.duration;


            VideoExtraStatInfo statInfo = new VideoExtraStatInfo();
            // A null or empty sourceType gives page "disclosed" and any other value gives
            // "disclosedlist". The same sourceType is also copied into pageId.
            statInfo.page = StringUtils.isEmpty(videoDetail.sourceType) ? "disclosed" : "disclosedlist";
            statInfo.pageId = videoDetail.sourceType;
            statInfo.vd = videoDetail.vd;
            videoBean.statInfo = statInfo;

            // The page opens with transition animation and scaling turned on and does not start
            // playback when created. It uses the detail's ratio and passes 1 as the burst
            // enter-animation setting.
            VideoDetailPageConfig pageConfig = new VideoDetailPageConfig()
                    .setTransitionAnimEnable(true)
                    .setVideoScalable(true)
                    .setPlayAfterCreated(false)
                    .setVideoRatio(videoDetail.ratio)
                    .setBurstVideoEnterAnim(1);
            videoBean.pageConfig = pageConfig;

            VideoExtraDetailInfo detailInfo = new VideoExtraDetailInfo();
            detailInfo.playTimes = videoDetail.playTimes;
            detailInfo.postTime = videoDetail.postTime;
            detailInfo.praiseCount = videoDetail.praiseCount;
            // The integer flags praised and download become true only when they are exactly 1; 0,
            // 2 or any other value gives false.
            detailInfo.praised = videoDetail.praised == 1;
            // Every converted video gets the same fixed category id, whatever the detail holds.
            detailInfo.categoryId = 10001;
            detailInfo.userId = videoDetail.userId;
            detailInfo.uid = videoDetail.uid;
            detailInfo.address = videoDetail.address;
            detailInfo.avatar = videoDetail.photo;
            detailInfo.nick = videoDetail.nick;
            detailInfo.topicId = videoDetail.topicId;
            detailInfo.topicTitle = videoDetail.topicTitle;
            detailInfo.destroyTime = videoDetail.destroyTime;
            detailInfo.anonymity = videoDetail.anonymity;
            detailInfo.download = videoDetail.download == 1;
            videoBean.detailInfo = detailInfo;

        }
        return videoBean;
    }

    /**
     * Null or empty input returns null, not an empty list, so callers must null-check. The list is
     * sized to the input, and null entries are dropped because toTopicModel returns null for them:
     * three items with one null give two models.
     */
    public static List<BurstTopicModel> toTopicModels(List<BurstTopicItem> topicItems) {
        List<BurstTopicModel> topicModels = null;
        if (topicItems != null && topicItems.size() > 0) {
            topicModels = new ArrayList<>(topicItems.size());
            for (BurstTopicItem topicItem : topicItems) {
                BurstTopicModel model = toTopicModel(topicItem);
                if (model != null) {
                    topicModels.add(model);
                }
            }
        }
        return topicModels;
    }

    public static BurstTopicModel toTopicModel(BurstTopicItem topicItem) {
        BurstTopicModel topicModel = null;
        if (topicItem != null) {
            topicModel = new BurstTopicModel();
            // Like the flags in toVideoPlayBean, anonymity is true only for the value 1. The
            // remaining fields, including the snake_case ones, are copied as they are.
            topicModel.anonymity = topicItem.anonymity == 1;
            topicModel.createTime = topicItem.create_time;
            topicModel.destroyTime = topicItem.destroy_time;
            topicModel.id = topicItem.id;
            topicModel.img = topicItem.img;
            topicModel.avatar = topicItem.avatar;
            topicModel.member = topicItem.member;
            topicModel.title = topicItem.title;
            topicModel.content = topicItem.content;
            topicModel.replyCount = topicItem.reply_count;
            topicModel.videoCount = topicItem.video_count;
            topicModel.share_url = topicItem.share_url;
            topicModel.subject_class = topicItem.subject_class;
            topicModel.act_url = topicItem.act_url;
        }
        return topicModel;
    }
}
