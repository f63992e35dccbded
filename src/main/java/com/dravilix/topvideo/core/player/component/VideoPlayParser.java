/*
 * Links playback to VideoParserEngine's Flvcd pipe. startParse submits a ParserTask that asks for
 * mp4 and stores the returned task key on the bean as a tag, and stopParse reads that tag back to
 * cancel the task. Engine callbacks arrive through ParseCallback and are passed on to the
 * registered PlayParseController.ParseCallback, with SCHEME_PREFIX removed from the result URL.
 */
package com.dravilix.topvideo.core.player.component;

import android.content.Context;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.core.videoparse.ParserTask;
import com.dravilix.topvideo.core.videoparse.ParseCallback;
import com.dravilix.topvideo.core.videoparse.VideoParserEngine;
import com.dravilix.topvideo.core.videoparse.parser.ParseOptions;
import com.dravilix.topvideo.core.videoparse.parser.ParseState;
import com.dravilix.topvideo.core.videoparse.parser.ParserType;
import com.dravilix.topvideo.core.videoparse.video.VideoFormat;

public class VideoPlayParser implements PlayParseController, ParseCallback {
    private static final String TAG = "VideoPlayParser";

    private static final String PARSE_TASK_KEY_TAG = "KEY_PARSE_TASK_KEY";
    private static final String SCHEME_PREFIX = "qdiv://";

    /**
     * Cleared by cancelParse; engine events that arrive after that are dropped without notice.
     */
    private PlayParseController.ParseCallback callback;
    private Context appContext;

    public VideoPlayParser(Context context) {
        this.appContext = context;
    }

    @Override
    public void startParse(final VideoPlayBean bean) {
        Log.d(TAG, "parse: " + bean);
        // Beans without md or refUrl are ignored and get no task key, so stopParse does nothing
        // for them.
        if (bean != null && bean.md != null && bean.refUrl != null) {
            final ParserTask parseTask = new ParserTask(bean.md, bean.refUrl, this);
            final ParseOptions parseOptions = new ParseOptions.Builder(appContext.getApplicationContext()).setVideoFormat(VideoFormat.mp4).build();
            final String taskKey = VideoParserEngine.getInstance(appContext.getApplicationContext())
                    .getPipe(ParserType.Flvcd)
                    .parseVideo(parseTask, parseOptions);
            // stopParse finds the task only through this tag, so the key must be stored here.
            bean.putTag(PARSE_TASK_KEY_TAG, taskKey);

            Log.d(TAG, "parse taskKey: " + taskKey);
        }
    }

    @Override
    public void stopParse(VideoPlayBean bean) {
        Log.d(TAG, "cancel: " + bean);
        final String taskKey = bean != null ? bean.getStringTag(PARSE_TASK_KEY_TAG, null) : null;
        Log.d(TAG, "cancel taskKey: " + taskKey);
        if (taskKey != null) {
            VideoParserEngine.getInstance(appContext.getApplicationContext())
                    .getPipe(ParserType.Flvcd)
                    .cancelTask(taskKey);
        }
    }

    @Override
    public void setParseCallback(PlayParseController.ParseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void cancelParse() {
        this.callback = null;
    }

    @Override
    public void onTaskStart(String md, int index) {
        if (callback != null) {
            callback.onParseStart(md, index);
        }
    }

    @Override
    public void onParseComplete(ParseState state, ParserTask parserTask, String videoUrl) {
        Log.d(TAG, "onVideoParseCompleted"
                + " state=" + state
                + " ParserTask task.md=" + parserTask.getSourceId()
                + " result=" + videoUrl
        );

        if (callback != null) {
            // replaceFirst removes the first occurrence of the prefix anywhere in the URL, not
            // just at its start, and a null URL passes through as null.
            String url = videoUrl != null ? videoUrl.replaceFirst(SCHEME_PREFIX, "") : videoUrl;
            callback.onParseResult(state, parserTask.getSourceId(), url);
        }
    }
}
