/*
 * Contract for a player that takes a VideoPlayBean, controls playback, and reports duration,
 * position, buffer state and the current video. Its listener interfaces report parse begin and
 * end, errors, play-state changes, and buffer start, update and end, each passing the bean
 * involved.
 */
package com.dravilix.topvideo.core.player;

import com.dravilix.topvideo.core.videoparse.parser.ParseState;

public interface VideoPlayer {
    public void setVideo(VideoPlayBean videoPlayBean);

    public void start();

    public void pause();

    public void seekTo(int msec);

    public void stop();

    public void setRatioMode(int mode);

    public int getDuration();

    public int getCurrentPosition();

    public PlayBufferData getBufferData();

    public VideoPlayBean getCurrentVideo();

    public static interface ParseListener {
        public void onParseBegin(VideoPlayBean videoPlayBean);
        /**
         * resultCode is a ParseState, whose ordinals ParseErrorCodes exposes as int codes.
         */
        public void onParseFinish(VideoPlayBean videoPlayBean, ParseState resultCode);
    }

    public static interface ProgressListener {
        public void onError(final VideoPlayBean videoPlayBean, int errorType, int what);
    }

    public static interface PlayStateListener {
        public void onPrepare(final VideoPlayBean videoPlayBean);
        public void onStart(final VideoPlayBean videoPlayBean);
        public void onPaused(final VideoPlayBean videoPlayBean);
        public void onStopped(final VideoPlayBean videoPlayBean);
        public void onCompleted(final VideoPlayBean videoPlayBean);
    }

    public static interface BufferListener {
        public void onBufferStart(VideoPlayBean videoPlayBean, PlayBufferData playBufferData);

        public void onBufferUpdate(VideoPlayBean videoPlayBean, PlayBufferData playBufferData);

        public void onBufferEnd(VideoPlayBean videoPlayBean, PlayBufferData playBufferData);
    }
}
