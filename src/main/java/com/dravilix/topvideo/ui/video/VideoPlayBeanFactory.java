/*
 * Converts several video sources into VideoPlayBean objects for the player: a video detail, an
 * auto-download task, a live stream and a ranking item. Each single converter returns null for
 * null input, copies the play URL or local path, the title, the cover and the id fields, and
 * attaches a VideoExtraStatInfo whose page names the source for statistics. The two list
 * converters call the single converter for each element, join the results through nextVideo and
 * return the head of that linked playlist.
 */
package com.dravilix.topvideo.ui.video;

import com.dravilix.base.utils.StringUtils;
import com.dravilix.topvideo.core.download.service.auto.AutoTaskInfo;
import com.dravilix.topvideo.core.live.model.LiveDetailModel;
import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.core.stat.VideoExtraStatInfo;
import com.dravilix.topvideo.core.video.api.result.TopVideoItem;
import com.dravilix.topvideo.core.video.model.TopVideoDetail;
import com.dravilix.topvideo.ui.comment.VideoDetailPageConfig;
import com.dravilix.topvideo.ui.comment.VideoExtraDetailInfo;

import java.util.List;

/**
 * 负责生成VideoPlayBean的辅助类
 * 处理所有视频相关的辅助工作，包括<br/>
 * <li>{@link com.dravilix.topvideo.core.video.api.result.TopVideoItem} -> {@link com.dravilix.topvideo.core.player.VideoPlayBean}</li>
 * <li>{@link com.dravilix.topvideo.core.video.model.TopVideoDetail} -> {@link com.dravilix.topvideo.core.player.VideoPlayBean}</li>
 * <li>{@link com.dravilix.topvideo.core.download.service.auto.AutoTaskInfo} -> {@link com.dravilix.topvideo.core.player.VideoPlayBean}</li>
 * <li>{@link com.dravilix.topvideo.core.video.api.result.TopVideoItem} List -> 串联的{@link com.dravilix.topvideo.core.player.VideoPlayBean}</li>
 * <li>{@link com.dravilix.topvideo.core.download.service.auto.AutoTaskInfo} List -> 串联的{@link com.dravilix.topvideo.core.player.VideoPlayBean}</li>
 */
public class VideoPlayBeanFactory {

    private static final String TAG = "TopVideoHelper";

    /**
     * {@link com.dravilix.topvideo.core.video.model.TopVideoDetail} ->
     * {@link com.dravilix.topvideo.core.player.VideoPlayBean}
     *
     * @param detail
     * @return
     */
    public static VideoPlayBean fromTopVideoDetail(TopVideoDetail detail) {
        // Unlike the other converters here, this one also fills pageConfig, detailInfo and a
        // play-mode tag.
        VideoPlayBean ret = null;
        if (detail != null) {
            VideoPlayBean vpb = new VideoPlayBean();
            vpb.picUrl = detail.picUrl;
            vpb.refUrl = detail.refUrl;
            vpb.title = detail.title;
            vpb.md = detail.md;
            vpb.duration = detail.duration;
            VideoExtraStatInfo info = new VideoExtraStatInfo();
            // An empty statPage falls back to page "headline" with the category id as pageId; for
            // example, categoryId 5 gives pageId "5".
            if (StringUtils.isEmpty(detail.statPage)) {
                info.page = "headline";
                info.pageId = String.valueOf(detail.categoryId);
            } else {
                info.page = detail.statPage;
                info.pageId = detail.statPageId;
            }
            info.suggestType = detail.suggestType;
            info.suggestSeriesId = detail.suggestSeriesId;
            info.sourceName = detail.sourceName;

            vpb.statInfo = info;
            // Enables the transition animation, sets the burst enter animation to 2, and keeps
            // playback from starting when the page is created.
            vpb.pageConfig = new VideoDetailPageConfig().setTransitionAnimEnable(true).setBurstVideoEnterAnim(2)
                    .setPlayAfterCreated(false);
            VideoExtraDetailInfo detailInfo = new VideoExtraDetailInfo();
            detailInfo.playTimes = detail.playTimes;
            detailInfo.postTime = detail.postTime;
            detailInfo.videoOrigin = detail.sourceName;
            detailInfo.praiseCount = detail.praiseCount;
            // The detail encodes flags as ints. Only the value 1 maps to true, so 0 or any other
            // value means false; download below follows the same rule.
            detailInfo.praised = detail.isPraised == 1;
            detailInfo.categoryId = detail.categoryId;
            detailInfo.download = detail.download == 1;
            // A missing user info object yields an empty user id rather than null.
            detailInfo.userId = detail.uinfo == null ? "" : detail.uinfo.user_id;
            vpb.detailInfo = detailInfo;
            // The play mode travels as a tag under the key vpb_play_mode instead of in a typed
            // field.
            vpb.putTag("vpb_play_mode", detail.playMode);
            ret = vpb;
        }
        return ret;
    }

    /**
     * {@link com.dravilix.topvideo.core.download.service.auto.AutoTaskInfo} ->
     * {@link com.dravilix.topvideo.core.player.VideoPlayBean}
     *
     * @param taskInfo info of auto task
     * @return
     */
    public static VideoPlayBean fromAutoTaskInfo(AutoTaskInfo taskInfo) {
        VideoPlayBean ret = null;
        if (taskInfo == null) {
            return ret;
        }
        ret = new VideoPlayBean();
        // Both the remote refUrl and the downloaded localPath are set; duration is not copied.
        ret.refUrl = taskInfo.refUrl;
        ret.md = taskInfo.md;
        ret.path = taskInfo.localPath;
        ret.title = taskInfo.name;
        ret.picUrl = taskInfo.picUrl;
        VideoExtraStatInfo info = new VideoExtraStatInfo();
        // Only page is set here; no pageId is assigned.
        info.page = "free";
        ret.statInfo = info;
        return ret;
    }

    /**
     * {@link com.dravilix.topvideo.core.download.service.auto.AutoTaskInfo} List ->
     * 以nextVideo串联的{@link com.dravilix.topvideo.core.player.VideoPlayBean}
     *
     * @param taskInfoList
     * @return
     */
    public static VideoPlayBean fromAutoTaskInfoList(List<AutoTaskInfo> taskInfoList) {
        VideoPlayBean ret = null;
        if (taskInfoList != null && taskInfoList.size() != 0) {
            int len = taskInfoList.size();
            // The single-element branch gives the same result the loop would: one bean with no
            // nextVideo.
            if (len == 1) {
                ret = fromAutoTaskInfo(taskInfoList.get(0));
            } else {
                // Walks backwards so each new bean can point at the one built before it. For tasks
                // A, B, C, the loop builds C first with nextVideo null, then links B to C and A to
                // B, and returns A as the head.
                for (int i = len - 1; i >= 0; --i) {
                    VideoPlayBean vpb = fromAutoTaskInfo(taskInfoList.get(i));
                    vpb.nextVideo = ret;
                    ret = vpb;
                }
            }
        }
        return ret;
    }

    /**
     * {@link com.dravilix.topvideo.core.live.model.LiveDetailModel} ->
     * {@link com.dravilix.topvideo.core.player.VideoPlayBean}，直播流地址直接播放
     *
     * @param detail detail of a live
     * @return
     */
    public static VideoPlayBean fromLiveDetail(LiveDetailModel detail) {
        VideoPlayBean ret = null;
        if (detail == null) {
            return ret;
        }
        ret = new VideoPlayBean();
        // A live stream plays straight from its url, which is stored as path; refUrl is not set.
        // liveId serves both as md and as the statistics pageId.
        ret.path = detail.url;
        ret.md = detail.liveId;
        ret.title = detail.title;
        ret.picUrl = detail.img;
        VideoExtraStatInfo info = new VideoExtraStatInfo();
        info.page = "ldetail";
        info.pageId = detail.liveId;
        ret.statInfo = info;
        return ret;
    }

    /**
     * TopVideoItem转化为VideoPlayBean
     *
     * @param topVideoItem item of top video.
     * @return
     */
    public static VideoPlayBean fromTopVideoItem(TopVideoItem topVideoItem) {
        VideoPlayBean ret = null;
        if (topVideoItem == null) {
            return ret;
        }
        ret = new VideoPlayBean();
        // The item's url goes into refUrl and its pic into picUrl. Stats are tagged with page
        // "hotboard", the name RankBoardActivity also uses.
        ret.refUrl = topVideoItem.url;
        ret.md = topVideoItem.md;
        ret.title = topVideoItem.title;
        ret.picUrl = topVideoItem.pic;
        ret.duration = topVideoItem.duration;
        VideoExtraStatInfo info = new VideoExtraStatInfo();
        info.page = "hotboard";
        ret.statInfo = info;
        return ret;
    }

    /**
     * 将TopVideoItem list转变成以nextVideo串联的VideoPlayBean
     *
     * @param videoItemList
     * @return
     */
    public static VideoPlayBean fromTopVideoItemList(List<TopVideoItem> videoItemList) {
        VideoPlayBean ret = null;
        if (videoItemList != null && videoItemList.size() != 0) {
            int len = videoItemList.size();
            if (len == 1) {
                ret = fromTopVideoItem(videoItemList.get(0));
            } else {
                // Same backward linking as fromAutoTaskInfoList; a null or empty list gives null.
                for (int i = len - 1; i >= 0; --i) {
                    VideoPlayBean vpb = fromTopVideoItem(videoItemList.get(i));
                    vpb.nextVideo = ret;
                    ret = vpb;
                }
            }
        }
        return ret;
    }
}
