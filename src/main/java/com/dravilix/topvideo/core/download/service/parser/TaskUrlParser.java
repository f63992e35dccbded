/*
 * Resolves a task's reference page URL into a playable mp4 URL through the Flvcd pipe of
 * VideoParserEngine, and reports the outcome to a CompletionListener. The constructor starts the
 * engine and fetches the pipe. parse then submits a ParserTask with this object as its callback,
 * the engine answers in onParseComplete, and notifyResult passes on the md, URL and success flag.
 * Results that arrive before setListener is called are dropped, and after release every parse
 * fails at once.
 */
package com.dravilix.topvideo.core.download.service.parser;

import android.content.Context;

import com.dravilix.base.utils.Log;
import com.dravilix.download.core.callback.CompletionListener;
import com.dravilix.download.core.callback.DownloadCallback;
import com.dravilix.topvideo.core.videoparse.ParseCallback;
import com.dravilix.topvideo.core.videoparse.ParserTask;
import com.dravilix.topvideo.core.videoparse.VideoParserEngine;
import com.dravilix.topvideo.core.videoparse.VideoParserPipe;
import com.dravilix.topvideo.core.videoparse.parser.ParseOptions;
import com.dravilix.topvideo.core.videoparse.parser.ParseState;
import com.dravilix.topvideo.core.videoparse.parser.ParserType;
import com.dravilix.topvideo.core.videoparse.video.VideoFormat;

public class TaskUrlParser implements DownloadCallback, ParseCallback {

    private static final String TAG = "TaskUrlParser";

    private Context context;

    private VideoParserPipe parser;

    private CompletionListener callback;

    /**
     * The engine is initialised with the application context before getInstance is asked for the
     * Flvcd pipe; the context is kept for building parse options later and for release.
     */
    public TaskUrlParser(Context context) {
        this.context = context;
        VideoParserEngine.initInstance(context.getApplicationContext());
        parser = VideoParserEngine.getInstance(this.context.getApplicationContext()).getPipe(
                ParserType.Flvcd);
    }

    @Override
    public void parse(String refUrl, String md) {
        Log.d(TAG, "parse refUrl: " + refUrl + " md: " + md);
        if (parser != null) {
            // md goes into the ParserTask and is also set as its payload; onParseComplete reports
            // the result under task.getSourceId().
            ParserTask task = new ParserTask(md, refUrl, this);
            task.setPayload(md);
            ParseOptions options = new ParseOptions.Builder(
                    context.getApplicationContext()).setVideoFormat(VideoFormat.mp4).build();
            parser.parseVideo(task, options);
        } else {
            Log.d(TAG, "parse VideoParser is null");
            // With no pipe, the listener gets an immediate failure with a null play URL instead of
            // waiting for a callback.
            notifyResult(md, null, false);
        }
    }

    @Override
    public void setListener(CompletionListener callback) {
        this.callback = callback;
    }

    /**
     * Tears down the engine; parser is nulled so parse takes the failure branch from
     * then on instead of using a released pipe.
     */
    @Override
    public void release() {
        Log.d(TAG, "release");
        VideoParserEngine.getInstance(context.getApplicationContext()).removePipe(ParserType.Flvcd);
        VideoParserEngine.release();
        parser = null;
    }

    @Override
    public void onParseComplete(ParseState state, ParserTask task, String playUrl) {
        Log.d(TAG, "onVideoParseCompleted state: + " + state + " md: " + task.getSourceId()
                + " result: " + playUrl);
        // Only ParseState.Success counts as success; any other state is reported as a failure,
        // together with whatever playUrl the engine gave.
        notifyResult(task.getSourceId(), playUrl,
                state == ParseState.Success ? true : false);
    }

    @Override
    public void onTaskStart(String s, int i) {

    }

    /**
     * Results are silently discarded while no listener is set.
     */
    private void notifyResult(String md, String playUrl, boolean success) {
        if (callback != null) {
            callback.onComplete(md, playUrl, success);
        }
    }

    private static class UrlPair {
        String first;

        String second;

        public UrlPair(String first, String second) {
            super();
            this.first = first;
            this.second = second;
        }
    }
}
