/*
 * Describes one buffering episode: what triggered it (parse, seek or normal playback), when it
 * began, and percent and speed fields that its owner updates. Instances come only from the two
 * factories, and the constructor stamps the start time.
 */
package com.dravilix.topvideo.core.player;

public class PlayBufferData {
    private static final String TAG = "PlayBufferData";

    public static enum BufferType {Parse, Seek, NormalPlay}

    public int percent = 0;
    /**
     * Wall-clock milliseconds taken at construction, so the time spent buffering so far is
     * System.currentTimeMillis() minus this value.
     */
    public long bufferBeginTime = 0;
    public int speed;
    public BufferType bufferType;

    private PlayBufferData(BufferType type) {
        bufferType = type;
        bufferBeginTime = System.currentTimeMillis();
    }

    public static PlayBufferData newParseBuffer() {
        return new PlayBufferData(BufferType.Parse);
    }

    /**
     * true gives BufferType.Seek and false gives BufferType.NormalPlay.
     */
    public static PlayBufferData newPlayBuffer(boolean isSeek) {
        return new PlayBufferData(isSeek ? BufferType.Seek : BufferType.NormalPlay);
    }

    @Override
    public String toString() {
        return "PlayBufferData{" +
                "percent=" + percent +
                ", bufferBeginTime=" + bufferBeginTime +
                ", speed=" + speed +
                ", bufferType=" + bufferType +
                '}';
    }
}
