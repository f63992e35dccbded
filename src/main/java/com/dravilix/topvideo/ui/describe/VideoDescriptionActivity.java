/*
 * onCreate reads the intent extras once into fields and shows the topic line. publish combines
 * them with the typed text into one UploadBurstInfo: the file path, a TransformParam, the optional
 * TranscodeInfo and the UploadMediaInfo from buildMediaInfo. The publish button is disabled before
 * queueing and is not enabled again, so one screen queues at most one task. Only after the upload
 * manager reports the task saved does the screen open the topic group (when there is one),
 * broadcast DESCRIBE_COMPLETE and finish.
 */
package com.dravilix.topvideo.ui.describe;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.upload.NetModeUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.base.activity.BaseToolBarActivity;
import com.dravilix.topvideo.core.location.LocationHelper;
import com.dravilix.topvideo.core.location.locate.YFLocation;
import com.dravilix.topvideo.core.record.stat.PublishStatEvent;
import com.dravilix.topvideo.core.topic.UserTopicMsgController;
import com.dravilix.topvideo.core.topic.model.TopicModel;
import com.dravilix.topvideo.core.upload.data.TranscodeInfo;
import com.dravilix.topvideo.core.upload.data.TransformParam;
import com.dravilix.topvideo.core.upload.data.UploadBurstInfo;
import com.dravilix.topvideo.core.upload.data.UploadMediaInfo;
import com.dravilix.topvideo.core.user.notice.UploadReportsTaskMng;

/**
 * Description and publish screen (action VIDEO_DESCRIPTION). It gets the edit's transcode_info
 * (the workshop) or the video_path of a clip already made (the preview screen), with the record
 * type, caller and topic. Publish queues the post with the upload manager: the transcode runs
 * first when there is a transcode_info, then the upload steps send the file and the description.
 * The title is required; once the post is queued the record screens are told to close.
 */
public class VideoDescriptionActivity extends BaseToolBarActivity implements View.OnClickListener {
    private static final String TAG = "VideoDescriptionActivity";

    /**
     * Set when the clip must still be transcoded on the device. When it is null, videoPath must
     * name the finished file.
     */
    private TranscodeInfo transcodeInfo;
    private String videoPath;
    private TopicModel topicModel;
    /**
     * Record type from the caller, sent as the media's operationSource; 0 when the extra is
     * absent.
     */
    private int recordType;
    /**
     * Rotation from the caller, copied into TransformParam.rotationAngle; 0 when the extra is
     * absent.
     */
    private int rotateAngle;

    private EditText titleEdit;
    private EditText msgEdit;
    private CheckBox anonymityCheck;
    private CheckBox destroyCheck;
    private View publishButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yf_act_video_description);
        setTitle(R.string.yf_describe_title);
        Intent intent = getIntent();
        transcodeInfo = intent.getParcelableExtra("transcode_info");
        videoPath = intent.getStringExtra("video_path");
        topicModel = intent.getParcelableExtra("topic_model");
        recordType = intent.getIntExtra("record_type", 0);
        rotateAngle = intent.getIntExtra("rotate_angle", 0);
        Log.d(TAG, "onCreate transcodeInfo=" + transcodeInfo + " videoPath=" + videoPath + " recordType=" + recordType);

        titleEdit = (EditText) findViewById(R.id.yf_describe_title);
        msgEdit = (EditText) findViewById(R.id.yf_describe_msg);
        anonymityCheck = (CheckBox) findViewById(R.id.yf_describe_anonymity);
        destroyCheck = (CheckBox) findViewById(R.id.yf_describe_destroy);
        TextView topicText = (TextView) findViewById(R.id.yf_describe_topic);
        if (topicModel != null) {
            topicText.setText(topicModel.title);
            topicText.setVisibility(View.VISIBLE);
        } else {
            topicText.setVisibility(View.GONE);
        }
        publishButton = findViewById(R.id.yf_describe_publish);
        publishButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.yf_describe_publish) {
            publish();
        } else {
            // Clicks on other views are left to the base activity's handler.
            super.onClick(v);
        }
    }

    private void publish() {
        // Trimmed first, so a title of only spaces is rejected and the stored title has no outer
        // spaces.
        String title = titleEdit.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            titleEdit.setError(getString(R.string.yf_describe_title_empty));
            return;
        }
        // Needs either a transcode source or a ready file. With neither, nothing is queued and the
        // button stays enabled.
        if (transcodeInfo == null && TextUtils.isEmpty(videoPath)) {
            Log.e(TAG, "publish: no video");
            return;
        }
        // Disabled before queueing so a second tap can't add the same post twice. It is not
        // enabled again because the screen finishes once the task is saved.
        publishButton.setEnabled(false);

        UploadBurstInfo info = new UploadBurstInfo();
        // The upload may run on any network type.
        info.netMode = NetModeUtils.ALL_NET;
        TransformParam transformParam = new TransformParam();
        transformParam.rotationAngle = rotateAngle;
        transformParam.coverTime = "0";
        if (transcodeInfo != null) {
            // The clip is cut and turned on the device; the transcode step replaces the file.
            info.filePath = transcodeInfo.srcPath;
            info.putUploadData(TranscodeInfo.KEY, transcodeInfo);
            // The frame rate is only known on the transcode path; for a ready file it is not set.
            transformParam.frameRate = transcodeInfo.frameRate;
            transformParam.serverTranscode = TransformParam.TRANSCODE_NOT_ON_SERVER;
        } else {
            info.filePath = videoPath;
            // A ready file is uploaded as it is, and the transcode happens on the server.
            transformParam.serverTranscode = TransformParam.TRANSCODE_ON_SERVER;
        }
        info.putUploadData(TransformParam.KEY, transformParam);
        info.putUploadData(UploadMediaInfo.KEY, buildMediaInfo(title));

        // A statically held event. When it is null, no publish stat is recorded.
        PublishStatEvent statEvent = PublishStatEvent.event;
        if (statEvent != null) {
            statEvent.setResult(PublishStatEvent.RESULT_PUBLISH);
            statEvent.trigger(getApplicationContext());
        }
        // The callback runs once the task is stored. Nothing on this screen waits for the upload
        // itself.
        UploadReportsTaskMng.getInstance(this).addUploadTask(info, new UploadReportsTaskMng.SaveCallback() {
            @Override
            public void onSaved(UploadBurstInfo saved) {
                Log.d(TAG, "onSaved " + saved.taskId);
                if (topicModel != null) {
                    // the post shows in its group as the user's own video message, and the group comes back
                    // to the front with it (TopicGroupActivity.onNewIntent: the topic reward, then a refresh)
                    new UserTopicMsgController(VideoDescriptionActivity.this).addVideoMsg(saved);
                    // CLEAR_TOP together with SINGLE_TOP brings an existing group screen forward
                    // and removes the screens above it, instead of stacking a new one.
                    startActivity(new Intent("com.dravilix.topvideo.TOPIC_GROUP").putExtra("topic_model", topicModel)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                }
                // Broadcast for every post, with or without a topic.
                sendBroadcast(new Intent("com.dravilix.topvideo.DESCRIBE_COMPLETE"));
                finish();
            }
        });
    }

    /**
     * Collects the typed message, the two flags, the topic and the place. A checked anonymity or
     * auto-destroy box maps to STATE_ENABLED, and an unchecked one to STATE_DISABLED.
     */
    private UploadMediaInfo buildMediaInfo(String title) {
        UploadMediaInfo mediaInfo = new UploadMediaInfo();
        mediaInfo.title = title;
        mediaInfo.msg = msgEdit.getText().toString().trim();
        mediaInfo.anonymity = anonymityCheck.isChecked() ? UploadMediaInfo.Flags.STATE_ENABLED
                : UploadMediaInfo.Flags.STATE_DISABLED;
        mediaInfo.autoDestroy = destroyCheck.isChecked() ? UploadMediaInfo.Flags.STATE_ENABLED
                : UploadMediaInfo.Flags.STATE_DISABLED;
        mediaInfo.operationSource = recordType;
        if (transcodeInfo != null) {
            // The duration is only known from a transcode_info; for a ready file, length is not
            // set.
            mediaInfo.length = (int) transcodeInfo.getVideoDuration();
        }
        if (topicModel != null) {
            mediaInfo.subject_id = topicModel.id;
            mediaInfo.subject_title = topicModel.title;
        }
        // The location fields are filled only when a location is known; otherwise they stay unset.
        YFLocation location = LocationHelper.getLocation(this);
        if (location != null) {
            mediaInfo.lnglat = LocationHelper.getCoordinatesString(this);
            mediaInfo.provience = location.province;
            mediaInfo.city = location.city;
            mediaInfo.prefecture = location.district;
            mediaInfo.address = location.addrStr;
            mediaInfo.street = location.street;
        }
        return mediaInfo;
    }
}
