/*
 * Carries the settings for one video parse: video format, result format, definition, timeout and
 * retry count. The private constructor means instances come only from Builder, which starts from
 * the DEFAULT_ constants, takes the definition from VideoDefinitionHelper for the given Context,
 * and lets callers override each value with chainable setters. build() copies the builder's
 * current values into a new object, so setters called later do not change options that were
 * already built.
 */
package com.dravilix.topvideo.core.videoparse.parser;

import android.content.Context;

import com.dravilix.topvideo.core.videoparse.VideoDefinitionHelper;
import com.dravilix.topvideo.core.videoparse.video.ResultFormat;
import com.dravilix.topvideo.core.videoparse.video.VideoDefinition;
import com.dravilix.topvideo.core.videoparse.video.VideoFormat;

public class ParseOptions {
    private VideoFormat videoFormat;
    private ResultFormat resultFormat;
    private VideoDefinition definition;
    private int timeout;
    /**
     * The 0 here never survives, because build() always overwrites it with the builder's count,
     * which is 2 unless changed.
     */
    private int retryCount = 0;

    private ParseOptions() {
    }

    public VideoFormat getVideoFormat() {
        return videoFormat;
    }

    public ResultFormat getResultFormat() {
        return resultFormat;
    }

    public VideoDefinition getDefinition() {
        return definition;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * 35 * 1000 gives 35000.
     */
    public static final int DEFAULT_TIMEOUT = 35 * 1000;
    public static final int DEFAULT_RETRY_COUNT = 2;
    public static final ResultFormat DEFAULT_RESULT_FORMAT = ResultFormat.json;
    public static final VideoFormat DEFAULT_VIDEO_FORMAT = VideoFormat.m3u8;
    public static final VideoDefinition DEFAULT_DEFINITION = VideoDefinition.Normal;

    public static class Builder {
        /**
         * The constructor replaces this default with the helper's value, so DEFAULT_DEFINITION
         * applies only if the helper returns it.
         */
        private VideoDefinition definition = DEFAULT_DEFINITION;
        private VideoFormat videoFormat = DEFAULT_VIDEO_FORMAT;
        private ResultFormat resultFormat = DEFAULT_RESULT_FORMAT;
        private int timeout = DEFAULT_TIMEOUT;
        private int retryCount = DEFAULT_RETRY_COUNT;
        /**
         * Kept only for getContext(); build() does not copy it into the options.
         */
        private Context context;

        public Builder(Context context) {
            this.context = context;
            // Runs at construction, so a later setDefinition call still takes precedence over the
            // helper's choice.
            definition = VideoDefinitionHelper.getVideoDefinition(context);
        }

        public Builder setResultFormat(ResultFormat resultFormat) {
            this.resultFormat = resultFormat;
            return this;
        }

        public Context getContext() {
            return context;
        }

        public Builder setDefinition(VideoDefinition definition) {
            this.definition = definition;
            return this;
        }

        public Builder setVideoFormat(VideoFormat videoFormat) {
            this.videoFormat = videoFormat;
            return this;
        }

        public Builder setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        /**
         * Copies fields one by one, so the same builder can be changed and built again to produce
         * independent options.
         */
        public ParseOptions build() {
            ParseOptions options = new ParseOptions();
            options.videoFormat = videoFormat;
            options.timeout = timeout;
            options.resultFormat = resultFormat;
            options.definition = definition;
            options.retryCount = retryCount;
            return options;
        }
    }
}
