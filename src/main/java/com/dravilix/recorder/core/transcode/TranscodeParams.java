package com.dravilix.recorder.core.transcode;

import com.dravilix.recorder.core.config.WaterMarkConfig;

/**
 * 功 能：转码需要的参数
 * 
 */
public class TranscodeParams {
    /**
     * 源文件路径
     */
    public String srcPath;

    /**
     * 转码后的路径
     */
    public String dstPath;

    /**
     * 转码文件开始时间，毫秒
     */
    public int startTimeMs = 0;

    /**
     * 转码文件结束时间，毫秒
     */
    public int endTimeMs = 0;

    /**
     * 文件翻转类型
     */
    public int flipType = 0;

    /**
     * 裁剪类型
     */
    public int cropType = 0;

    /**
     * 输出文件码率
     */
    public int bitrate = 1024000;

    /**
     * 输出文件帧率
     */
    public int frameRate = 15;

    /**
     * 输出视频的最大边大小
     */
    public int maxSize = 480;

    /**
     * 水印文件
     */
    public WaterMarkConfig watermark;

    /**
     * 音频路径
     */
    public String audioUri;

    /**
     * 音频偏移
     */
    public int audioOffset;

    /**
     * 片尾logo
     */
    public WaterMarkConfig tailLogo;

}
