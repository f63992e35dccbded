/*
 * Runs one transcode job end to end on top of MediaTranscoder. start() checks the paths and calls
 * prepareTheme(), which reads the recorder config asset and copies the tail logo and watermark
 * files into place. Only on a successful copy does it attach each one to params, and it then calls
 * transcodeVideo() on the same thread. Transcoder callbacks pass through the volatile stopped flag
 * before reaching the TransformListener. Start, stop and every callback refresh lastEventTime, so
 * callers can measure how long the job has been quiet. stopped is never reset, so an instance runs
 * at most one job.
 */
package com.dravilix.recorder.core.transform;

import android.content.Context;

import com.dravilix.base.utils.FileUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.utils.json.JacksonUtils;
import com.dravilix.recorder.core.config.FactoryRecorderConfig;
import com.dravilix.recorder.core.config.RecorderConstants;
import com.dravilix.recorder.core.config.WaterMarkConfig;
import com.dravilix.recorder.core.transcode.MediaTranscoder;
import com.dravilix.recorder.core.transcode.TranscodeListener;
import com.dravilix.recorder.core.transcode.TranscodeParams;
import com.dravilix.recorder.util.RecorderUtils;

import java.io.File;

/**
 * 功 能：转码器
 * 
 */
public class VideoTransformer implements TranscodeListener {

    public static final String TAG = "VideoTransformerSimpler";
    private TransformListener listener;
    /**
     * Volatile, so a write in stop() is visible to threads running start or the callbacks; it is
     * set once and never cleared.
     */
    private volatile boolean stopped = false;

    private MediaTranscoder transcoder;

    private long startTime = 0;
    private TranscodeParams params;
    private Context context;


    /**
     * 上次事件的时间戳
     */
    private long lastEventTime;


    public VideoTransformer(Context context, TranscodeParams params) {
        this.params = params;
        this.context = context;
        // Binding this object as listener is what routes completion, error and progress into the
        // overrides below.
        transcoder = new MediaTranscoder();
        transcoder.setListener(this);
    }

    public void start() {
        if (stopped) {
            return;
        }

        // Unlike MediaTranscoder.transcode, which returns silently, bad paths throw here before
        // any asset work.
        if (params == null || StringUtils.isEmpty(params.srcPath) || StringUtils.isEmpty(params.dstPath)) {
            throw new IllegalArgumentException("srcPath or dstPath is empty");
        }
        prepareTheme();
    }

    public TranscodeParams getParams() {
        return params;
    }

    /**
     * Public, so calling it directly skips the path check in start(); everything from reading the
     * asset to starting the transcode runs on the caller's thread.
     */
    public void prepareTheme() {
        Log.d(TAG, "prepareThemeRes start");
        if (stopped) {
            return;
        }
        String factoryConfig = FileUtils.readAsset(context, RecorderConstants.RECORDER_CONFIG_PATH);
        Log.d(TAG, "prepareThemeRes factoryConfig=" + factoryConfig);

        FactoryRecorderConfig config = JacksonUtils.shareJacksonUtils()
                .parseJson2Obj(factoryConfig, FactoryRecorderConfig.class);

        // When config is null, no overlay is attached and transcoding still proceeds.
        if (config != null) {
            WaterMarkConfig tailLogoConfig = config.tailLogoConfig;
            if (tailLogoConfig != null) {
                // The destination path is set on the config before copying, but params.tailLogo is
                // assigned only when copyWithRetry returns true, so a failed copy leaves the job
                // without a tail logo.
                tailLogoConfig.path = RecorderUtils.getRecorderFilePath(context,
                        tailLogoConfig.fileName);

                String md5 = config.tailLogoConfig.md5;
                // The source is the asset "recorder/<fileName>", and the md5 from the config is
                // passed along with it.
                if (RecorderUtils.copyWithRetry(context, "recorder"
                        + File.separator + tailLogoConfig.fileName,
                        tailLogoConfig.path,
                        md5)) {
                    Log.d(TAG, "Tail logo ready!");
                    params.tailLogo = tailLogoConfig;
                }
            }

            WaterMarkConfig waterMarkConfig = config.waterMarkConfig;
            if (waterMarkConfig != null) {
                waterMarkConfig.path = RecorderUtils.getRecorderFilePath(context,
                        waterMarkConfig.fileName);

                String md5 = config.waterMarkConfig.md5;
                if (RecorderUtils.copyWithRetry(context, "recorder"
                        + File.separator + waterMarkConfig.fileName,
                        waterMarkConfig.path,
                        md5)) {
                    // Same rule as the tail logo: params.watermark is set only after a successful
                    // copy.
                    params.watermark = waterMarkConfig;
                }
            }
        }

        Log.d(TAG, "prepareThemeRes end");
        transcodeVideo();
    }

    private void transcodeVideo() {
        Log.d(TAG, "transcodeVideo start");

        // A stop that arrives while prepareTheme is running is caught here: the output file is
        // deleted and no transcode starts.
        if (stopped) {
            FileUtils.deleteFile(params.dstPath);
            return;
        }
        startTime = System.currentTimeMillis();
        transcoder.transcode(params);
        // Set after transcode() returns, so the quiet period is measured from when the native job
        // was started.
        lastEventTime = System.currentTimeMillis();
        Log.d(TAG, "transcodeVideo end");
    }

    public long getStartTime() {
        return startTime;
    }

    public void stop() {
        Log.d(TAG, "stop transcode start");
        // Set before detaching the listener, so any callback already running sees stopped and
        // forwards nothing.
        stopped = true;
        if (transcoder == null) {
            return;
        }

        lastEventTime = System.currentTimeMillis();
        // Detaching first means the TransformListener hears onStopped instead of a late onComplete
        // or onError from this job.
        transcoder.setListener(null);
        transcoder.stop();
        if (listener != null) {
            listener.onStopped();
        }
        // After stop, transcoder is null and release() does nothing.
        transcoder = null;
        Log.d(TAG, "stop transcode end");
    }

    public boolean isStopped() {
        return stopped;
    }

    @Override
    public void onComplete() {
        Log.d(TAG, "onTranscodeComplete");

        lastEventTime = System.currentTimeMillis();
        // A completion that arrives after stop deletes the output file, and only a completion
        // before stop is reported with its path.
        if (stopped) {
            FileUtils.deleteFile(params.dstPath);
        }
        if (listener != null && !stopped) {
            listener.onComplete(params.dstPath);
        }

    }

    public void release() {
        if (transcoder == null) {
            return;
        }
        // Stops the native task before freeing the wrapper and retriever.
        transcoder.stop();
        transcoder.release();
    }

    @Override
    public void onError(int error) {
        Log.d(TAG, "onTranscodeError");

        lastEventTime = System.currentTimeMillis();
        // Errors after stop are swallowed, but lastEventTime is still refreshed.
        if (listener != null && !stopped) {
            listener.onError(error);
        }
    }

    @Override
    public void onProgress(int progress) {
        Log.d(TAG, "onTranscodeProgress progress=" + progress);
        lastEventTime = System.currentTimeMillis();
        if (listener != null && !stopped) {
            listener.onProgress(progress);
        }
    }

    /**
     * 返回上次事件的时间戳
     */
    public long getLastEventTime() {
        return lastEventTime;
    }

    public void setListener(TransformListener listener) {
        this.listener = listener;
    }

    public TransformListener getListener() {
        return listener;
    }


    public interface TransformListener {
        void onComplete(String file);

        void onStopped();

        void onProgress(int progress);

        /**
         * 转码错误
         *
         * @param error 错误码
         */
        void onError(int error);
    }

}
