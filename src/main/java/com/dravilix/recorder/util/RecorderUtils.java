/*
 * Static helpers for recording: copying an asset to storage with MD5 checks and retries, building
 * paths under a "recorder" directory, testing microphone access by briefly recording, formatting
 * durations, naming and saving JPEG thumbnails, checking free external storage, and scaling frame
 * sizes. The methods keep no state besides constants; the thumbnail savers build names from the
 * same formats as thumbnailFileName and pass the full path to saveBitmap.
 */
package com.dravilix.recorder.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.dravilix.base.utils.BitmapUtils;
import com.dravilix.base.utils.FileUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.recorder.core.config.MediaRecorderSetting;

import java.io.File;

/**
 * Recorder工具集
 */
public class RecorderUtils {
    public static final String TAG = "RecorderUtil";

    private static final String THUMBNAIL_FORMAT_WITH_POS = "thumbnail_%s_%s.jpg";
    private static final String THUMBNAIL_FORMAT = "thumbnail_%s.jpg";
    private static final String FILE_SCHEME = "file://";

    /**
     * Each pass first checks the existing file: if sdPath is writable and either debug mode is on
     * or its MD5 matches packageResult, true is returned without copying. Otherwise the asset is
     * copied over and a try is spent. A copy is only checked at the start of the next pass, so
     * after the third copy the loop ends and false is returned.
     */
    public static boolean copyWithRetry(Context context, String assertName, String sdPath, String packageResult) {
        int maxCount = 3;
        boolean retval = false;
        while (!retval && maxCount > 0) {
            if (FileUtils.isWritable(sdPath)) {
                if (MediaRecorderSetting.isDebugMode(context) || FileUtils.checkMd5(packageResult, sdPath)) {
                    Log.d(TAG, "file sdPath=" + sdPath + " is ok!");
                    retval = true;
                    break;
                }
            }
            FileUtils.copyFile(context, assertName, sdPath);
            maxCount--;
        }
        Log.d(TAG, "file copy2 sdPath=" + sdPath + " is " + retval);
        return retval;
    }

    public static String getRecorderDir(Context context) {
        return FileUtils.getDirPath(context, "recorder");
    }

    public static String getRecorderFilePath(Context context, String filename) {
        return FileUtils.getDirPath(context, "recorder") + File.separator + filename;
    }

    /**
     * Tests microphone access by recording: opens a 44100 Hz stereo 16-bit AudioRecord with the
     * minimum buffer size, starts it and reads one buffer. A read returning
     * ERROR_INVALID_OPERATION, or an IllegalStateException from start, read or stop, gives false.
     * The recorder is released after the try block on both paths.
     */
    public static boolean isAudioPermissionGranted() {
        int mMinBufferSize = AudioRecord.getMinBufferSize(
                44100,
                AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        Log.d(TAG, "isAudioPermissionGranted mMinBufferSize = " + mMinBufferSize);
        Log.d(TAG, " isAudioPermissionGranted mMinBufferSize=" + mMinBufferSize);
        boolean isPermissionGranted = true;
        AudioRecord record =
                new AudioRecord(MediaRecorder.AudioSource.DEFAULT,
                        44100,
                        AudioFormat.CHANNEL_IN_STEREO,
                        AudioFormat.ENCODING_PCM_16BIT,
                        mMinBufferSize);

        Log.d(TAG, " isAudioPermissionGranted mAudioRecord.getState() ="
                + record.getState());
        try {
            record.startRecording();
            byte[] temp = new byte[mMinBufferSize];
            int read = record.read(temp, 0, mMinBufferSize);
            isPermissionGranted = (AudioRecord.ERROR_INVALID_OPERATION != read);
            Log.d(TAG, " isAudioPermissionGranted read=" + read);
            record.stop();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
            isPermissionGranted = false;
        }

        record.release();
        return isPermissionGranted;
    }

    /**
     * Formats as minutes:seconds.tenths, clamping negatives to zero and letting minutes go past
     * 59. For 125430 ms: tenths 430/100 = 4, seconds 5430/1000 = 5 padded to 05, minutes 2, giving
     * 2:05.4.
     */
    public static String formatDuration(long duration) {
        duration = (duration < 0) ? 0 : duration;
        long dec = (duration % 1000) / 100;
        long sec = (duration % (60 * 1000)) / 1000;
        long min = duration / (60 * 1000);
        StringBuilder sb = new StringBuilder();
        sb.append(min).append(":");
        if (sec < 10) sb.append("0");
        sb.append(sec);
        sb.append(".").append(dec);
        return sb.toString();
    }

    /**
     * The position is a double formatted with %s, so 1.5 gives thumbnail_<md5>_1.5.jpg and 2 gives
     * thumbnail_<md5>_2.0.jpg.
     */
    public static String thumbnailFileName(String mediaFileMD5, double posSeconds) {
        return String.format(THUMBNAIL_FORMAT_WITH_POS, mediaFileMD5, posSeconds);
    }

    public static String thumbnailFileName(String mediaFileMD5) {
        return String.format(THUMBNAIL_FORMAT, mediaFileMD5);
    }

    public static String saveThumbnailWithPosition(String path, String mediaFileMD5, double posSeconds, Bitmap thumb) {
        String filterPath = path + File.separator + String.format(THUMBNAIL_FORMAT_WITH_POS, mediaFileMD5, posSeconds);
        Log.d(TAG, "saveCover2SD start cachePath=" + path + "\n mediaFileMD5=" + mediaFileMD5 + "\npos=" + posSeconds + "\npath=" + filterPath);
        return saveBitmap(filterPath, thumb);
    }

    public static String saveThumbnail(String path, String mediaFileMD5, Bitmap thumb) {
        String filterPath = path + File.separator + String.format(THUMBNAIL_FORMAT, mediaFileMD5);
        Log.d(TAG, "saveCover2SD start cachePath=" + path + "\n mediaFileMD5=" + mediaFileMD5 + "\npath=" + filterPath);
        return saveBitmap(filterPath, thumb);
    }

    /**
     * Returns the given path when BitmapUtils.saveBitmap reports success and null otherwise, so
     * callers test the result for null.
     */
    public static String saveBitmap(String path, Bitmap thumb) {
        Log.d(TAG, "saveCover2SD start path=" + path);
        boolean retPath = BitmapUtils.saveBitmap(thumb, path, 80);
        Log.d(TAG, "saveCover2SD end path=" + path);
        if (!retPath) path = null;
        return path;
    }

    /**
     * Reads free space on the external storage root. From API 18 getAvailableBytes is used; older
     * versions widen the block count to long before multiplying by the block size, so large
     * volumes do not overflow int.
     */
    @SuppressWarnings("deprecation")
    public static long getAvailableStorageBytes() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long availableBytes = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ?
                statFs.getAvailableBytes() :
                (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
        return availableBytes;
    }

    /**
     * True only when free space is strictly greater than lowBytes; an equal amount counts as not
     * enough.
     */
    public static boolean hasEnoughStorage(long lowBytes) {
        boolean result = true;
        long availableBytes = getAvailableStorageBytes();

        if (availableBytes <= lowBytes) {
            return false;
        }

        return result;
    }

    /**
     * Returns the input array itself when both sides are below targetFrame. Otherwise the longer
     * side becomes targetFrame and the other is scaled by the aspect ratio and truncated, or both
     * become targetFrame for square input or recordMode 1. Landscape and portrait both swap the
     * sides; then each side is rounded up to even. Example: 2000x1000, target 1002, landscape:
     * ratio 2 gives 1002x501, swapped to 501x1002, then 502x1002.
     */
    public static int[] scaleSize(int[] imageSize, int targetFrame, int screenOrientation, int recordMode) {
        if (imageSize[0] < targetFrame && imageSize[1] < targetFrame) {
            return imageSize;
        }

        int[] outSize = new int[2];
        float ratio = imageSize[0] * 1.0f / imageSize[1];

        // record mode 1 forces a square output
        if (ratio == 1.0 || recordMode == 1) {
            outSize[0] = targetFrame;
            outSize[1] = targetFrame;
        } else if (ratio > 1) {
            outSize[0] = targetFrame;
            outSize[1] = (int) (outSize[0] / ratio);
        } else {
            outSize[1] = targetFrame;
            outSize[0] = (int) (ratio * outSize[1]);
        }
        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE ||
                screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            int temp = outSize[0];
            outSize[0] = outSize[1];
            outSize[1] = temp;
        }

        // must be even number
        if (outSize[1] % 2 != 0) {
            outSize[1] += 1;
        }
        if (outSize[0] % 2 != 0) {
            outSize[0] += 1;
        }
        return outSize;
    }
}
