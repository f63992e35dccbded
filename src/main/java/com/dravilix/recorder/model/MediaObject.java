/*
 * Tracks one recording session as an ordered list of clip parts in a temp directory, plus an
 * optional tail clip kept outside that list. create() derives the temp directory and output paths
 * from dir and uuid, wipes and recreates the directory, and returns null if that fails. Each clip
 * is built by createMediaPart, then startCurPartRecord, then stopCurPartRecord or
 * forceDeleteCurPart, with mCurrBuildMediaPart holding the clip in progress. stopCurPartRecord
 * replaces the wall-clock duration with the duration measured from the file and discards clips
 * shorter than MIN_RECORDER_TIME. The parts feed the pipe-joined path strings and the play JSON
 * from getMediaPlayPath.
 */
package com.dravilix.recorder.model;

import com.dravilix.base.utils.FileUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.utils.json.JacksonUtils;
import com.dravilix.recorder.core.preview.NativePreviewRetriever;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class MediaObject implements Serializable {

    private static final String TAG = "MediaObject";
    public static final int MEDIA_PART_TYPE_RECORD = 0;
    public static final int MEDIA_PART_TYPE_RECORD_MP4 = 3;
    public static final String VIDEO_TEMP_PRE_SUFFIX = "temp_";
    public static final String VIDEO_PRE_SUFFIX = "baoliao_";
    public static final String VIDEO_SUFFIX = ".mp4";

    /**
     * Public and not final, so other code can change the threshold; it is compared against the
     * measured duration in stopCurPartRecord.
     */
    public static int MIN_RECORDER_TIME = 50;

    /**
     * Parts in creation order, and getCurrentPart returns the last one.
     */
    private LinkedList<MediaPart> mMediaList;

    /**
     * Set by createMediaPart; stopCurPartRecord sets it to null when it discards a short clip.
     */
    private MediaPart mCurrBuildMediaPart;
    private String mVideoTempDir;
    private String mOutputVideoPath;
    /**
     * Not part of mMediaList, so getDuration ignores it; it is appended to outputs only when type
     * is 2.
     */
    private MediaPart mTailPart;

    private MediaObject(String tempDir, String outputPath) {
        mMediaList = new LinkedList<>();
        mVideoTempDir = tempDir;
        mOutputVideoPath = outputPath;
    }

    public static final MediaObject create(String dir, String uuid) {

        MediaObject mediaObject = null;
        // dir is concatenated directly, so it needs a trailing separator: dir "/a/" and uuid "x"
        // give "/a/temp_x" and "/a/baoliao_x.mp4".
        String path = dir + VIDEO_TEMP_PRE_SUFFIX + uuid;
        String outputVideoPath = dir + VIDEO_PRE_SUFFIX + uuid + VIDEO_SUFFIX;
        if (!StringUtils.isEmpty(path)) {
            File dirFile = new File(path);
            // Anything already at the temp path is deleted, so the session starts with a fresh
            // directory.
            if (dirFile.exists()) {
                if (dirFile.isDirectory()) {
                    FileUtils.deleteFile(dirFile);
                } else {
                    FileUtils.deleteFile(dirFile);
                }
            }

            // If mkdirs returns false the method returns null, so callers must check the result.
            if (dirFile.mkdirs()) {
                mediaObject = new MediaObject(path, outputVideoPath);
            } else {
                Log.e(TAG, "make dirs faild.");
            }

        }
        return mediaObject;
    }

    public void setTailPart(int duration, String mediaPath) {
        MediaPart part = new MediaPart();
        part.duration = duration;
        part.mediaPath = mediaPath;
        mTailPart = part;
    }

    /**
     * Returns true for an empty list; otherwise it is true only once finishPart has marked every
     * part.
     */
    public boolean isFinished() {
        boolean finished = true;
        for (MediaPart part : mMediaList) {
            if (!part.isFinished) {
                finished = false;
                break;
            }
        }

        return finished;
    }

    public void finishPart(String mediaPath) {
        for (MediaPart part : mMediaList) {
            // Matches on the exact path string and marks only the first match; an unknown path
            // changes nothing.
            if (part.mediaPath.equals(mediaPath)) {
                part.isFinished = true;
                break;
            }
        }
    }

    /**
     * Every path is followed by "|", including the last: parts a and b with tail t and type 2 give
     * "a|b|t|". With no parts the result is null, even when a tail exists.
     */
    public String getMediaPartPath(int type) {
        String mediaPartPath = null;
        if (mMediaList != null && mMediaList.size() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            for (MediaPart part : mMediaList) {
                stringBuilder.append(part.mediaPath).append("|");
            }

            if (type == 2) {
                if (mTailPart != null && !StringUtils.isEmpty(mTailPart.mediaPath)) {
                    stringBuilder.append(mTailPart.mediaPath).append("|");
                }
            }

            mediaPartPath = stringBuilder.toString();
        }

        return mediaPartPath;
    }

    /**
     * Gives the same result as getMediaPartPath(type) for any type other than 2.
     */
    public String getMediaPartPath() {
        String mediaPartPath = null;
        if (mMediaList != null && mMediaList.size() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            for (MediaPart part : mMediaList) {
                stringBuilder.append(part.mediaPath).append("|");
            }
            mediaPartPath = stringBuilder.toString();
        }

        return mediaPartPath;
    }

    public String getOutputVideoPath() {
        return mOutputVideoPath;
    }

    /**
     * Sums each part's getDuration, so a part still recording contributes its elapsed time so far.
     */
    public int getDuration() {
        int duration = 0;
        if (mMediaList != null) {
            for (MediaPart mediaPart : mMediaList) {
                duration += mediaPart.getDuration();
            }
        }
        return duration;
    }

    public void removePart(MediaPart part) {
        if (mMediaList == null || part == null) {
            return;
        }
        mMediaList.remove(part);
        // The part's file is deleted as well, not only its list entry.
        FileUtils.deleteFile(part.mediaPath);
    }

    public String getMediaPlayPath(int type) {
        int totalDuration = getDuration();

        PlayInfo playInfo = new PlayInfo();
        // Integer division truncates, so 2,999 ms total gives 2.
        playInfo.a = totalDuration / 1000;
        playInfo.b = new ArrayList<>();

        for (MediaPart part : mMediaList) {
            PlayItem item = new PlayItem();
            item.b = part.mediaPath;
            item.a = part.duration / 1000;
            playInfo.b.add(item);
        }

        if (type == 2) {
            PlayItem item = new PlayItem();
            item.a = mTailPart.duration;
            item.b = mTailPart.mediaPath;
            playInfo.b.add(item);
        }

        String playJson = JacksonUtils.shareJacksonUtils().parseObj2Json(playInfo);
        Log.d(TAG, "getMediaPlayPath playJson = " + playJson);
        return playJson;
    }

    public MediaPart createMediaPart(int cameraId) {
        MediaPart mediaPart = new MediaPart();
        // The index is the list size before adding, so the first part gets 0 and the file
        // temp_0.mp4 inside the temp directory.
        mediaPart.index = mMediaList.size();
        mediaPart.cameraId = cameraId;
        mediaPart.mediaPath = mVideoTempDir + File.separator + VIDEO_TEMP_PRE_SUFFIX + mediaPart.index + VIDEO_SUFFIX;
        mediaPart.recording = true;
        mediaPart.type = MEDIA_PART_TYPE_RECORD_MP4;
        mCurrBuildMediaPart = mediaPart;
        mMediaList.add(mCurrBuildMediaPart);
        return mCurrBuildMediaPart;
    }

	/**
	 * Requires createMediaPart to have been called first, because mCurrBuildMediaPart is used
	 * without a null check.
	 */
	public MediaPart startCurPartRecord() {
        mCurrBuildMediaPart.startTime = System.currentTimeMillis();
        mCurrBuildMediaPart.recording = true;
        Log.d(TAG, "startCurPartRecord index=" + mCurrBuildMediaPart.index);
        return mCurrBuildMediaPart;
    }

    public void forceDeleteCurPart() {
        if (mCurrBuildMediaPart != null) {
            mCurrBuildMediaPart.recording = false;
            removePart(mCurrBuildMediaPart);
        }
    }

    public MediaPart stopCurPartRecord() {
        // Acts only while the current part is recording, so a second call returns the same part
        // unchanged.
        if (mCurrBuildMediaPart != null && mCurrBuildMediaPart.recording) {
            mCurrBuildMediaPart.endTime = System.currentTimeMillis();
            mCurrBuildMediaPart.duration = (int) (mCurrBuildMediaPart.endTime - mCurrBuildMediaPart.startTime);
            mCurrBuildMediaPart.recording = false;

            NativePreviewRetriever mRetriever = new NativePreviewRetriever();
            mRetriever.setDataSource(mCurrBuildMediaPart.mediaPath);
            // The retriever's value is multiplied by 1000 and truncated: 1.2345 becomes 1234.
            int realDuration = (int) (mRetriever.getDuration() * 1000.0);
            mCurrBuildMediaPart.duration = realDuration;
            mCurrBuildMediaPart.recording = false;
            Log.d(TAG, "stopCurPartRecord realDuration=" + realDuration);

            // A measured duration of 40 is below the default 50, so the file is deleted, the part
            // is removed and null is returned.
            if (mCurrBuildMediaPart.duration < MIN_RECORDER_TIME) {
                removePart(mCurrBuildMediaPart);
                mCurrBuildMediaPart = null;
            }
        }
        return mCurrBuildMediaPart;
    }

    /**
     * Returns the last list entry, which is not necessarily mCurrBuildMediaPart, for example after
     * a short clip was discarded.
     */
    public MediaPart getCurrentPart() {
        if (mMediaList != null && mMediaList.size() > 0) {
            return mMediaList.get(mMediaList.size() - 1);
        }
        return null;
    }

    public void delete() {
        Log.d(TAG, "delete path: " + mVideoTempDir);
        // Only the temp directory is deleted; the output video path is left alone.
        FileUtils.deleteFile(mVideoTempDir);
    }

    public LinkedList<MediaPart> getMediaParts() {
        return mMediaList;
    }

    public static class MediaPart implements Serializable {
        public String mediaPath;
        /**
         * Transient fields are skipped by Java serialization, so a deserialized part has recording
         * false and getDuration returns the stored duration.
         */
        public transient long startTime;
        public transient long endTime;
        public transient volatile boolean recording;
        public transient volatile boolean remove;
        public int duration;
        public int index;
        public int cameraId;
        public int yuvHeight;
        public int yuvWidth;
        public int type = MEDIA_PART_TYPE_RECORD;
        public boolean isFinished = false;

        @Override
        public String toString() {
            return "mediaPath: " + mediaPath + " startTime: " + startTime + " endTime: " +
                    endTime + " recording: " + recording + " remove: " + remove + " duration: " + duration;
        }

        /**
         * While recording, this returns the wall-clock time since startTime; after that it returns
         * the stored duration.
         */
        public int getDuration() {
            if (recording) {
                return (int) (System.currentTimeMillis() - startTime);
            }
            return duration;
        }
    }

    /**
     * 字段名即播放JSON的键名：a为总时长（秒），b为片段列表
     */
    private static class PlayInfo {
        public int a;
        public List<PlayItem> b;
    }

    @Override
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        if (mMediaList != null) {
            stringBuffer.append("size:" + mMediaList.size());
            stringBuffer.append(" mCurrBuildMediaPart: " + mCurrBuildMediaPart);
            Iterator<MediaPart> it = mMediaList.iterator();
            while (it.hasNext()) {
                MediaPart part = it.next();
                stringBuffer.append(part.toString() + "\n");
            }
        }
        return stringBuffer.toString();
    }

    /**
     * 字段名即播放JSON的键名：a为时长，b为文件路径
     */
    private static class PlayItem {
        public int a;
        public String b;
    }
}
