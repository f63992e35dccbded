/*
 * Defines the contract for a video player that plays VideoPlayBean items, with calls to stop,
 * seek, set volume, release, and report duration and position. Nested listener interfaces carry
 * parse, progress, buffering and play-state events for a video. getStateListener returns the
 * PlayStateDispatcher.
 */
package com.dravilix.topvideo.core.player;

import com.dravilix.topvideo.core.videoparse.parser.ParseState;

public interface IVideoPlayer {
    public void play(VideoPlayBean video);

    public void stop();

    public void setVolume(int v);

    public void release();

    public void seekTo(int progress);


    public int getDuration();

    public int getPosition();

    public static interface ParseListener{
        public void onParseStart(VideoPlayBean videoItem);
        /**
         * ParseState gives the outcome of parsing this video.
         */
        public void onParseFinished(VideoPlayBean videoItem, ParseState state);
    }

    public static interface ProgressListener{
        public void onProgress(VideoPlayBean videoItem, int duration,int position);
    }

    public static interface OnBufferListener{
        /**
         * Tells a listener whether buffering is happening while the video is being parsed or
         * during playback.
         */
        public static enum BufferType {
            /**
             * 解析阶段的Buffer
             */
            Parse,
            /**
             * 播放阶段的Buffer
             */
            Play,
        }
        public void onBufferStart(VideoPlayBean videoItem, BufferType type);
        /**
         * This overload also passes the PlayStateDispatcher that raised the event.
         */
        public void onBufferStart(VideoPlayBean videoItem,PlayStateDispatcher player, BufferType type);
        public void onBufferEnd(VideoPlayBean videoItem, BufferType type);
    }

    public static interface PlayStateListener{
        public void onPlayStart(VideoPlayBean videoItem);

        public void onPlayPause(VideoPlayBean videoItem);

        public void onPlayResume(VideoPlayBean videoItem);

        public void onPlayStop(VideoPlayBean videoItem);
        /**
         * 只有播放完毕才会回调
         */
        public void onPlayComplete(VideoPlayBean videoItem);
    }

    public PlayStateDispatcher getStateListener();
    public VideoPlayBean getCurrentVideo();
}
