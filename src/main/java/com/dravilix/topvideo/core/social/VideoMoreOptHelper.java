/*
 * Backs the extra actions offered for a video, working from one VideoMoreOptData: follow and
 * collection state queries, toggling collection, filing a complaint, and starting a download. Each
 * action first fires an interaction stat event with its own code, then hands off to
 * CollectionManager, ComplaintLauncher or TaskCreator. The context is also cast to an Activity
 * when a download task is created.
 */
package com.dravilix.topvideo.core.social;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.download.client.TaskCreator;
import com.dravilix.topvideo.core.download.client.TaskServiceProxy;
import com.dravilix.topvideo.core.stat.StatEventFactory;
import com.dravilix.topvideo.core.user.model.CollectionModel;
import com.dravilix.topvideo.core.user.notice.CollectionManager;
import com.dravilix.topvideo.ui.complaint.ComplaintLauncher;
import com.dravilix.topvideo.ui.pub.model.VideoMoreOptData;
import com.dravilix.topvideo.utils.ToastUtil;

import java.util.ArrayList;

public class VideoMoreOptHelper {
    private static final String TAG = "MoreOptHelper";
    private Context context;
    private VideoMoreOptData videoMoreOptData;

    /**
     * Result codes exposed for callers: -1 for none, then 0 cancelled, 1 success, 2 error.
     */
    public static final int NO_RESULT = -1;
    public static final int RESULT_CANCELLED = 0;
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_ERROR = 2;

    public VideoMoreOptHelper(Context context, VideoMoreOptData itemData) {
        this.context = context;
        this.videoMoreOptData = itemData;
    }

    /**
     * A followState of 0 means no follow state; isFollowed needs exactly 1, so e.g. 2 counts as
     * having a state but not followed.
     */
    public boolean hasFollowState(){
        return videoMoreOptData != null && videoMoreOptData.followState != 0;
    }

    public boolean isFollowed() {
        return videoMoreOptData != null && videoMoreOptData.followState == 1;
    }

    /**
     * False when the data disallows download or TaskServiceProxy already holds a task for the same
     * video URL.
     */
    public boolean isDownloadable() {
        return context != null && videoMoreOptData != null && videoMoreOptData.download && !TaskServiceProxy.getInstance(context).containsRefUrl(videoMoreOptData.videoUrl);
    }

    /**
     * Looks the collection state up by md in CollectionManager; a null context or data gives
     * false.
     */
    public boolean isCollected() {
        return context != null && videoMoreOptData != null && CollectionManager.getInstance(context).isCollected(videoMoreOptData.md);
    }

    /**
     * Stat code 1 is sent when collecting and 6 when removing, before the change is requested.
     */
    public void toggleCollection(boolean setCollect) {
        StatEventFactory.triggerInteractionEvent(context, videoMoreOptData.md,
                videoMoreOptData.page, videoMoreOptData.pageId,
                "share",
                setCollect ? 1 : 6);
        CollectionModel collectionModel = new CollectionModel();
        collectionModel.md = videoMoreOptData.md;
        collectionModel.url = videoMoreOptData.videoUrl;
        collectionModel.title = videoMoreOptData.title;
        collectionModel.duration = videoMoreOptData.duration;
        collectionModel.pic = videoMoreOptData.picUrl;
        // The current wall-clock time in milliseconds is stamped as the collection time.
        collectionModel.time = System.currentTimeMillis();
        if (setCollect) {
            // The add result arrives with success as its flag, and
            // a toast appears either way.
            CollectionManager.getInstance(context).addCollection(collectionModel, new CollectionManager.CollectionOpListener() {
                @Override
                public void onResult(ArrayList<String> mds, boolean success) {
                    ToastUtil.createToast(context, success ? R.string.yf_collect_success : R.string.yf_collect_failed, Toast.LENGTH_LONG);
                }
            });
        } else {
            // Removal is by md alone; concatenating with an empty string gives its text form.
            ArrayList<String> list = new ArrayList<String>();
            list.add(collectionModel.md + "");
            CollectionManager.getInstance(context).deleteCollections(list, new CollectionManager.CollectionOpListener() {

                @Override
                public void onResult(ArrayList<String> mds, boolean success) {
                    // Only a successful removal shows a toast; a failure stays silent.
                    if (success) {
                        ToastUtil.createToast(context, R.string.yf_collect_cancel, Toast.LENGTH_LONG);
                    }
                }
            });
        }
    }

    /**
     * Sends stat code 2, then reports the uploader when userName is non-empty, otherwise only the
     * video.
     */
    public void reportComplaint() {
        StatEventFactory.triggerInteractionEvent(context, videoMoreOptData.md,
                videoMoreOptData.page, videoMoreOptData.pageId,
                "share", 2);
        if (StringUtils.isEmpty(videoMoreOptData.userName)) {
            ComplaintLauncher.reportVideo(context, videoMoreOptData.md, videoMoreOptData.title, videoMoreOptData.picUrl);
        } else {
            ComplaintLauncher.reportUser(context, videoMoreOptData.md, videoMoreOptData.title, videoMoreOptData.picUrl, videoMoreOptData.userName);
        }
    }

    /**
     * Returns true when the click was dealt with here: no data, an expired video, or a context
     * that is not an Activity all return true, otherwise the result of TaskCreator.createTask is
     * returned.
     */
    public boolean downloadVideo() {
        if (this.videoMoreOptData != null) {
            StatEventFactory.triggerInteractionEvent(context, videoMoreOptData.md,
                    videoMoreOptData.page, videoMoreOptData.pageId,
                    "share", 5);
        }
        boolean handled = false;
        if (this.videoMoreOptData == null) {
            Log.w(TAG, "onItemDownloadClick>>>item==null,return");
            handled = true;
        } else if (this.videoMoreOptData.destroyTime > 0 && this.videoMoreOptData.destroyTime <= System.currentTimeMillis()) {
            ToastUtil.createToast(this.context, R.string.yf_burst_destroyed_download, Toast.LENGTH_SHORT);
            handled = true;
        } else {
            if (this.context != null && context instanceof Activity) {
                handled = TaskCreator.createTask((Activity) this.context, this.videoMoreOptData.videoUrl, this.videoMoreOptData.md,
                                                this.videoMoreOptData.title, this.videoMoreOptData.duration, this.videoMoreOptData.picUrl);
            } else {
                handled = true;
                Log.e(TAG, "Can not create download task because mContext is null or not Activity");
            }
        }

        return handled;
    }
}
