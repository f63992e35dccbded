/*
 * Wraps a video player row for one topic message. createCoverView builds a cover with duration, AR
 * badge, play button, upload status and burn-after-reading views, and setData fills it from a
 * TopicMessage. setData then builds a VideoPlayBean from the message, topic id and title and
 * applies it, so setTopicId and setTopicTitle must be called first. setUploadInfo replaces the
 * play button with a status text while an upload or transcode is pending, and rebuilds the play
 * bean at some steps. onAttached returns the row to its cover, and onDetached pauses playback.
 */
package com.dravilix.topvideo.ui.topic.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.dravilix.base.image.ImageLoader;
import com.dravilix.base.image.transform.SafeBlurTransformation;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.core.player.controller.BasePlayCover;
import com.dravilix.topvideo.core.player.controller.PlayEndCover;
import com.dravilix.topvideo.core.topic.TopicUtils;
import com.dravilix.topvideo.core.topic.model.TopicMessage;
import com.dravilix.topvideo.core.upload.data.State;
import com.dravilix.topvideo.ui.player.widget.AbsVideoViewWrapper;

public class TopicVideoViewWrapper extends AbsVideoViewWrapper implements View.OnClickListener {
    private static final String TAG = "TopicVideoViewWrapper";

    private TextView durationText;
    private ImageView arImageView;
    private ImageButton portraitPlayButton;

    private TextView uploadInfoText;
    private View destroyCoverView;
    private TextView burstDestroyTimeText;

    private TopicMessage message;
    private VideoPlayBean videoPlayBean;
    private int topicId;
    private String topicTitle;

    public TopicVideoViewWrapper(Context context) {
        super(context);
    }

    public TopicVideoViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopicVideoViewWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View createCoverView(Context context, ViewGroup container) {
        // Fields set here stay null until this runs, and setData and setUploadInfo use them.
        View coverView = inflate(context, R.layout.yf_topic_video_wrapper, null);
        arImageView = (ImageView) coverView.findViewById(R.id.yf_video_ar);//AR标志图片
        portraitPlayButton = (ImageButton) coverView.findViewById(R.id.yf_tv_btn_portrait_play); // 竖屏下的播放按钮
        durationText = (TextView) coverView.findViewById(R.id.yf_tv_txt_time);

        // 阅后即焚相关view
        burstDestroyTimeText = (TextView) coverView.findViewById(R.id.burst_destroy_time);
        uploadInfoText = (TextView) coverView.findViewById(R.id.upload_info);
        destroyCoverView = coverView.findViewById(R.id.destroy_cover);

        // Both views share onClick, which tells them apart by id.
        arImageView.setOnClickListener(this);
        portraitPlayButton.setOnClickListener(this);
        return coverView;
    }

    @Override
    protected BasePlayCover createEndCoverView(Context context) {
        return new PlayEndCover(context);
    }

    public void setData(TopicMessage data, int width, int height) {
        Log.d(TAG, "setData mDuration: " + durationText + " mArImageView: " + arImageView + " data: " + data);
        if (data != null) {
            Log.d(TAG, "setData data: " + data.getTitle() + " destroyTime: " + data.destroy_time);
            // Duration is scaled to milliseconds before formatting: 65 becomes 65000.
            this.durationText.setText(StringUtils.formatDuration((long) (data.getDuration() * 1000)));

            // destroy_time is scaled to milliseconds so it can be compared with
            // System.currentTimeMillis. Zero or less means the message is not burn-after-reading.
            updateDestroyState(data.img, data.destroy_time * 1000L, width, height);

            if (!StringUtils.isEmpty(data.icon)) {
                arImageView.setVisibility(VISIBLE);
                ImageLoader.with(context)
                        .load(data.icon)
                        .into(arImageView);
            } else {
                arImageView.setVisibility(GONE);
            }
            setUploadInfo(data);
        }

        // The message is stored and the play bean rebuilt even for null data. Only the cover
        // updates are skipped.
        this.message = data;

        videoPlayBean = TopicUtils.toVideoPlayBean(data, topicId, topicTitle);
        applyVideoPlayBean(videoPlayBean, false);
    }

    public void setUploadInfo(TopicMessage data) {
        Log.d(TAG, "setUploadInfo taskId: " + data.taskId + " vd: " + data.vd + " status: " + data.uploadStatus + " progress: " + data.uploadProgress);
        // Statuses are compared as int values from State.UploadState. NONE and FINISH hide the
        // status text and show the play button.
        if (data.uploadStatus == State.UploadState.NONE.getValue()
                || data.uploadStatus == State.UploadState.FINISH.getValue()) {// 无上传或上传完成
            uploadInfoText.setVisibility(GONE);
            portraitPlayButton.setVisibility(VISIBLE);
        } else {
            String upInfo = "";
            if (data.uploadStatus == State.UploadState.WAIT.getValue()) {
                upInfo = getContext().getString(R.string.yf_topic_upload_wait);
            } else if (data.uploadStatus == State.UploadState.FAIL.getValue()) { //同步失败
                upInfo = getContext().getString(R.string.yf_topic_upload_fail);
            } else if (data.uploadStatus < State.UploadState.FINISH.getValue()) { //正在同步
                upInfo = getContext().getString(R.string.yf_topic_upload_process, data.uploadProgress);
                // Uses setVideoPlayBean here, while setData uses applyVideoPlayBean.
                videoPlayBean = TopicUtils.toVideoPlayBean(data, topicId, topicTitle);
                setVideoPlayBean(videoPlayBean);
            } else if (data.uploadStatus == State.UploadState.STOP.getValue()) {
                upInfo = getContext().getString(R.string.upload_file_stop);
            } else if (data.uploadStatus == State.UploadState.WAIT_TRANSCODE.getValue()) {
                upInfo = getContext().getString(R.string.upload_transercode_waiting);
            } else if (data.uploadStatus == State.UploadState.PROGRESS_TRANSCODE.getValue()) {
                upInfo = getContext().getString(R.string.yf_topic_upload_transcode_process, data.uploadProgress);
            } else if (data.uploadStatus == State.UploadState.SUCCESS_TRANSCODE.getValue()) {
                upInfo = getContext().getString(R.string.upload_transercoder_success);
                videoPlayBean = TopicUtils.toVideoPlayBean(data, topicId, topicTitle);
                setVideoPlayBean(videoPlayBean);
            } else if (data.uploadStatus == State.UploadState.FAIL_TRANSCODE.getValue()) {
                upInfo = getContext().getString(R.string.upload_transercoder_failed);
            }
            // A status that matches no branch shows an empty text and still hides the play button.
            uploadInfoText.setVisibility(VISIBLE);
            uploadInfoText.setText(upInfo);
            portraitPlayButton.setVisibility(GONE);
        }
    }

    private void updateDestroyState(String ar, long destroyTime, int width, int height) {
        Log.d(TAG, "setDestroyTime destroyTime: " + destroyTime);
        // A positive time marks burn-after-reading: the play icon changes and a remaining-time
        // label is shown.
        if (destroyTime > 0L) {// 阅后即焚
            portraitPlayButton.setImageResource(R.drawable.yf_btn_burst_play_destroy);
            burstDestroyTimeText.setVisibility(VISIBLE);
            burstDestroyTimeText.setText(getContext().getString(R.string.yf_burst_destroy_time, StringUtils.formatRemainingTime(getContext(), destroyTime, true)));
            // After the destroy time, the overlay is shown and the background is blurred, with the
            // default image as placeholder and on error.
            if (destroyTime <= System.currentTimeMillis()) { //已经销毁
                destroyCoverView.setVisibility(VISIBLE);
                ImageLoader.with(context).load(ar).placeholder(R.drawable.yf_bg_video_default).error(R.drawable.yf_bg_video_default).bitmapTransform(new BitmapTransformation[]{new SafeBlurTransformation(context, 0.8f, 40)}).override(width, height).into(videoBackground);
            } else {
                destroyCoverView.setVisibility(GONE);
                // Every branch loads ar into videoBackground at width by height. Only the expired
                // case blurs it.
                ImageLoader.with(context).load(ar).override(width, height).into(videoBackground);
            }
        } else {
            portraitPlayButton.setImageResource(R.drawable.yf_btn_play);
            burstDestroyTimeText.setVisibility(GONE);
            destroyCoverView.setVisibility(GONE);
            ImageLoader.with(context).load(ar).override(width, height).into(videoBackground);
        }
    }

    /**
     * The row came into the list: the cover is shown until the user starts the video.
     */
    public void onAttached() {
        showCoverView();
    }

    /**
     * The row left the list: its video stops.
     */
    public void onDetached() {
        requestPause();
    }

    /**
     * Read when setData and setUploadInfo build the VideoPlayBean, so set it before them.
     */
    public void setTopicId(int id) {
        topicId = id;
    }

    public void setTopicTitle(String title) {
        topicTitle = title;
    }


    /**
     * Only logs the current message.
     */
    private void clickArView() {
        Log.d(TAG, "clickArView mMessage: " + message);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yf_video_ar:
                clickArView();
                break;
            case R.id.yf_tv_btn_portrait_play:
                // The play button hands playback to the base class's checkToPlay.
                checkToPlay(0);
                break;
            default:
                break;
        }
    }
}
