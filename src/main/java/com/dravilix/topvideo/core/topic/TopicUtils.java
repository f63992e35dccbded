/*
 * Converts topic data between its server, upload, database and player forms, and formats topic
 * text for display. TopicMessageItem lists from the API become TopicMessage objects through
 * fillFromItem, while a finished or running UploadBurstInfo becomes a TopicMessage through
 * fromUploadInfo. toVideoPlayBean then turns a TopicMessage into a VideoPlayBean for the player,
 * taking the local path and rotation that fromUploadInfo set. The text helpers build reply-floor
 * prefixes, grey out such a prefix when present, and render topic content as HTML into a TextView.
 * No state is kept between calls apart from the two constants.
 */
package com.dravilix.topvideo.core.topic;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.dravilix.base.utils.FileUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.burst.model.BurstTopicModel;
import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.core.stat.VideoExtraStatInfo;
import com.dravilix.topvideo.core.topic.api.result.TopicMessageItem;
import com.dravilix.topvideo.core.topic.model.TopicMessage;
import com.dravilix.topvideo.core.topic.model.TopicModel;
import com.dravilix.topvideo.core.upload.data.State;
import com.dravilix.topvideo.core.upload.data.TransformParam;
import com.dravilix.topvideo.core.upload.data.UploadBurstInfo;
import com.dravilix.topvideo.core.upload.data.UploadMediaInfo;
import com.dravilix.topvideo.ui.comment.VideoDetailPageConfig;
import com.dravilix.topvideo.ui.comment.VideoExtraDetailInfo;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.topvideo.utils.TextViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class TopicUtils {

    private static final String TOPIC_UTILS_TAG = "TopicUtils" ;

    /**
     * 回复楼层数的正则表达式
     */
    private static final String REPLY_FLOOR_PATTERN = "^回复(\\d+)楼：.*";

    /**
     * Wraps the title in hash marks on both sides, so "news" becomes "#news#"; a null title gives
     * "#null#".
     */
    public static String wrapTopicTag(String topicTitle) {
        return "#" + topicTitle + "#";
    }

    /**
     * 转换成视频播放bean
     *
     * @param msg 消息
     * @param topicId
     * @param topicTitle
     * @return 视频播放bean
     */
    public static VideoPlayBean toVideoPlayBean(TopicMessage msg, int topicId, String topicTitle) {
        // Returns null for a null message; otherwise the bean is filled from the message fields
        // plus the topic id and title passed in.
        VideoPlayBean videoPlayBean = null;
        if (msg != null) {
            videoPlayBean = new VideoPlayBean();
            videoPlayBean.picUrl = msg.getPicUrl();
            videoPlayBean.refUrl = msg.url;
            videoPlayBean.title = msg.getTitle();
            videoPlayBean.md = msg.md;
            videoPlayBean.duration = msg.getDuration();
            // The local file is used only if it still exists on disk, so a message whose upload
            // file was removed plays from refUrl instead. flipType is 1 for a 90-degree rotation
            // and -1 for any other angle, and stays unset when there is no local file.
            if (FileUtils.exists(msg.path)) {
                videoPlayBean.path = msg.path;
                videoPlayBean.flipType = msg.rotationAngle == 90 ? 1 : -1;
            }
            //统计信息
            VideoExtraStatInfo videoExtraStatInfo = new VideoExtraStatInfo();
            videoExtraStatInfo.page = "topic";
            videoExtraStatInfo.pageId = String.valueOf(topicId);
            videoExtraStatInfo.vd = msg.vd;
            videoPlayBean.statInfo = videoExtraStatInfo;
            //视频配置信息
            videoPlayBean.pageConfig = new VideoDetailPageConfig()
                    .setTransitionAnimEnable(true)
                    .setVideoScalable(true)
                    .setPlayAfterCreated(false)
                    .setAllowGo2Topic(false)
                    .setVideoRatio(msg.ratio)
                    .setBurstVideoEnterAnim(1);
            //视频信息
            VideoExtraDetailInfo detailInfo = new VideoExtraDetailInfo();
            detailInfo.playTimes = msg.playtimes;
            detailInfo.postTime = msg.getPostTime();
            detailInfo.praiseCount = msg.zan;
            detailInfo.praised = msg.zanbyme == 1;
            detailInfo.categoryId = 10002;
            detailInfo.userId = msg.user_id;
            detailInfo.uid = msg.uid;
            detailInfo.address = msg.address;
            detailInfo.avatar = msg.avator;
            detailInfo.nick = msg.nick;
            detailInfo.topicId = topicId;
            detailInfo.topicTitle = topicTitle;
            detailInfo.destroyTime = msg.destroy_time;
            detailInfo.anonymity = msg.anonymity;
            detailInfo.download = msg.download == 1;
            videoPlayBean.detailInfo = detailInfo;
        }
        return videoPlayBean;
    }

    /**
     * 将接口返回的实体works转换为数据库的TopicMessage
     *
     * @param works
     * @return
     */
    public static List<TopicMessage> toTopicMessages(List<TopicMessageItem> works) {
        // Returns null, not an empty list, when works is null; an empty works list gives an empty
        // result of the same length.
        List<TopicMessage> widgetTopicMessages = null;
        if (works != null) {
            widgetTopicMessages = new ArrayList<TopicMessage>();
            for (TopicMessageItem item : works) {
                TopicMessage topicMessage = fillFromItem(new TopicMessage(), item);
                widgetTopicMessages.add(topicMessage);
            }
        }
        return widgetTopicMessages;
    }

    /**
     * Copies every listed field from item into the given message and returns that same object, so
     * it can refresh an existing message as well as fill a new one. item must be non-null.
     */
    public static TopicMessage fillFromItem(TopicMessage topicMessage, TopicMessageItem item) {
        topicMessage._id = item._id;
        topicMessage.id = item.id;
        topicMessage.address = item.address;
        topicMessage.avator = item.avator;
        topicMessage.anonymity = item.anonymity;
        topicMessage.city = item.city;
        topicMessage.destroy_time = item.destroy_time;
        topicMessage.lnglat = item.lnglat;
        topicMessage.nick = item.nick;
        // Items from the server are always marked with the FINISH upload state, whatever their
        // earlier local state was.
        topicMessage.uploadStatus = State.UploadState.FINISH.getValue();
        topicMessage.prefecture = item.prefecture;
        topicMessage.province = item.province;
        // ready is copied before the isVideoReady check so that the check sees the server's value.
        // When it is false, url, length and img keep whatever topicMessage already held.
        topicMessage.ready = item.ready;
        if (topicMessage.isVideoReady()) {
            topicMessage.url = item.url;
            topicMessage.length = item.length;
            topicMessage.img = item.img;
        }
        topicMessage.md = item.md;
        topicMessage.vd = item.vd;
        topicMessage.type = item.type;
        topicMessage.floor = item.floor;
        topicMessage.msg = item.msg;
        topicMessage.cq = item.cq;
        topicMessage.playtimes = item.playtimes;
        topicMessage.zan = item.zan;
        topicMessage.zanbyme = item.zanbyme;
        topicMessage.icon = item.icon;
        topicMessage.create_time = item.create_time;
        topicMessage.show_create_time = item.show_create_time;
        topicMessage.user_id = item.user_id;
        topicMessage.uid = item.uid;
        topicMessage.reply = item.reply;
        topicMessage.pid = item.pid;
        topicMessage.group = item.group;
        topicMessage.burstAward = item.burstAward;
        topicMessage.ratio = item.ratio;
        topicMessage.reply_count = item.reply_count;
        return topicMessage;
    }

    /**
     * 将上传后台的UploadBurstInfo转换为数据库的TopicMessage
     *
     * @param uploadBurstInfo 上传burstInfo
     * @return 数据库TopicMessage
     */
    public static TopicMessage fromUploadInfo(UploadBurstInfo uploadBurstInfo) {
        // Returns null when there is no upload info or it carries no media info stored under the
        // "UPLOAD_MEDIA_INFO" key.
        if (uploadBurstInfo == null) {
            return null;
        }
        UploadMediaInfo uploadMediaInfo = (UploadMediaInfo) uploadBurstInfo.getUploadData("UPLOAD_MEDIA_INFO");
        if (uploadMediaInfo == null) {
            return null;
        }
        TopicMessage topicMessage = new TopicMessage();
        topicMessage.id = uploadMediaInfo.topicMsgId;
        topicMessage.address = uploadMediaInfo.address;
        topicMessage.anonymity = uploadMediaInfo.anonymity;
        topicMessage.city = uploadMediaInfo.city;
        // destroy_time and the upload's createTime are cast to int to fit the message fields;
        // createTime is also used for show_create_time.
        topicMessage.destroy_time = (int) uploadMediaInfo.destroy_time;
        topicMessage.lnglat = uploadMediaInfo.lnglat;
        topicMessage.prefecture = uploadMediaInfo.prefecture;
        topicMessage.province = uploadMediaInfo.provience;
        topicMessage.md = uploadMediaInfo.md;
        topicMessage.vd = uploadMediaInfo.vd;
        topicMessage.msg = uploadMediaInfo.title;
        topicMessage.cq = uploadMediaInfo.comment_num;
        topicMessage.playtimes = uploadMediaInfo.read_count;
        topicMessage.zan = uploadMediaInfo.praise_num;
        topicMessage.create_time = (int) uploadBurstInfo.createTime;
        topicMessage.show_create_time = (int) uploadBurstInfo.createTime;
        topicMessage.type = TopicMessage.VIDEO_TYPE;
        topicMessage.url = uploadMediaInfo.url;
        topicMessage.length = uploadMediaInfo.length;
        topicMessage.img = uploadMediaInfo.img;
        // Rotation comes from an optional transform parameter and is left at the message default
        // when none is attached; toVideoPlayBean reads it to choose flipType.
        TransformParam transformParam = (TransformParam) uploadBurstInfo.getUploadData("UPLOAD_TRANSFORM_PARAM");
        if (transformParam != null) {
            topicMessage.rotationAngle = transformParam.rotationAngle;
        }
        // The live upload state, progress, file path and task id are copied so that an upload in
        // progress can be shown as a message.
        topicMessage.uploadStatus = uploadBurstInfo.state.getValue();
        topicMessage.uploadProgress = uploadBurstInfo.progress;
        topicMessage.path = uploadBurstInfo.filePath;
        topicMessage.taskId = uploadBurstInfo.taskId;
        return topicMessage;
    }

    /**
     * A value of 0 means no deadline and gives false; otherwise the result is true once the
     * current time in milliseconds has reached outDate.
     */
    public static boolean isTimeReached(long outDate) {
        return outDate != 0 && outDate <= System.currentTimeMillis();
    }

    /**
     * Formats the floor number into the reply-floor string resource and appends text after it; the
     * result is the formatted prefix followed by the text.
     */
    public static String buildReplyFloorText(Context context, int floor, String text) {
        StringBuilder content = new StringBuilder();
        String format = String.format(context.getString(R.string.yf_topic_msg_reply_floor), floor);
        if (format != null) {
            content.append(format);
            content.append(text);
        }
        return content.toString();
    }

    public static SpannableString buildHighlightedText(Context context, String text) {
        Log.d("buildTextMsgStr", "buildTextMsgStr content=" + text);
        SpannableString spannableString;
        // Only text that starts with the reply-floor head, such as "回复3楼：hi", gets a span; text
        // must not be null. Because "." does not match line breaks, text with a line break after
        // the head is left plain.
        if (Pattern.compile(REPLY_FLOOR_PATTERN).matcher(text).matches()) {
            // The head ends just after the first "楼：". For "回复3楼：hi" indexOf returns 3, so
            // headLength is 5 and indices 0 to 5 ("回复3楼：") are coloured light grey while "hi"
            // keeps the default colour.
            int headLength = text.indexOf("楼：") + 2;
            spannableString = new SpannableString(text);
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.yf_txt_light_gray)), 0, headLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannableString = new SpannableString(text);
        }
        return spannableString;
    }

    /**
     * Converts the raw content to HTML with StringUtils and lets TextViewUtils render it into the
     * view.
     */
    public static void setTopicContent(TextView textView, String topicContent) {
        String htmlContent = StringUtils.toHtmlContent(topicContent);
        Log.d(TOPIC_UTILS_TAG, "getTopicContent htmlContent" + htmlContent);
        TextViewUtils.setHtmlText(textView, htmlContent);
    }

    /**
     * Returns null for a null input; the boolean anonymity flag is stored as 1 for true and 0 for
     * false, and the other fields are copied unchanged.
     */
    public static TopicModel toTopicModel(BurstTopicModel burstTopicModel) {
        TopicModel topicModel = null ;
        if (burstTopicModel != null) {
            topicModel = new TopicModel();
            topicModel.id = burstTopicModel.id;
            topicModel.title = burstTopicModel.title;
            topicModel.content = burstTopicModel.content;
            topicModel.img = burstTopicModel.img;
            topicModel.avatar = burstTopicModel.avatar;
            topicModel.anonymity = burstTopicModel.anonymity ? 1 : 0;
            topicModel.createTime = burstTopicModel.createTime;
            topicModel.destroyTime = burstTopicModel.destroyTime;
            topicModel.member = burstTopicModel.member;
            topicModel.replyCount = burstTopicModel.replyCount;
            topicModel.videoCount = burstTopicModel.videoCount;
            topicModel.share_url = burstTopicModel.share_url;
            topicModel.act_url = burstTopicModel.act_url;
            topicModel.subject_class = burstTopicModel.subject_class ;
        }
        return topicModel;
    }

}
