/*
 * Upload data holding a rotation angle, a cover frame time, a frame rate and a server transcode
 * choice, which uses the TRANSCODE_ON_SERVER or TRANSCODE_NOT_ON_SERVER code. It is persistent and
 * reports its KEY.
 */
package com.dravilix.topvideo.core.upload.data;

public class TransformParam extends BaseUploadData{
    public static final String KEY = "UPLOAD_TRANSFORM_PARAM";
    public static final int TRANSCODE_ON_SERVER = 1;//服务器转码
    public static final int TRANSCODE_NOT_ON_SERVER = 2;//服务器不转码
    public int rotationAngle;//视频旋转角度
    public String coverTime;//封面取帧时间
    public int frameRate;//帧率  fps
    public int serverTranscode;//是否需要服务器转码, 1 需要，2 不需要

    @Override
    public boolean isPersistent() {
        return true;
    }
    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    public String toString() {
        return "[rotationAngle=" + rotationAngle +
                ", coverTime=" + coverTime +
                ", frameRate=" + frameRate +
                ", serverTranscode=" + serverTranscode +
                "]";
    }
}
