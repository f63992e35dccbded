/*
 * Holds one splash ad: fields filled from the server reply, plus three kept only on the device.
 * SplashDao stores every field except localFile.
 */
package com.dravilix.topvideo.core.spread.model;

import com.dravilix.base.utils.json.BaseJsonData;

public class SplashInfo implements BaseJsonData {

    public long id; // 广告ID
    public int type; // 广告类型
    public String title; // 广告标题
    public String url; // 广告地址
    public String source;
    public int duration; // 广告持续时间
    public int showtimes; // 单用户显示最大次数
    public int showcycle; // 单用户显示周期
    public long expire; // 过期时间
    public String vertify; // 验证码头

    public long lastShowTime; // 最新一次显示时间（本地）
    public int indeedShowtimes; // 用户实际显示次数（本地）
    public String localFile; // 广告图对应本地的缓存文件地址（本地）

    public static class SplashType {
        public static final int TYPE_1 = 1;
        public static final int TYPE_2 = 2;
        public static final int TYPE_3 = 3;
    }

    /**
     * Two ads are equal when their ids match, whatever the other fields hold, so List.contains and
     * remove find an ad by id alone.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof SplashInfo) {
            SplashInfo info = (SplashInfo) o;
            return id == info.id;
        }
        return false;
    }

    @Override
    public String toString() {
        // Lists every field, local ones included, for logging.
        return "SplashInfo:[id=" + id + ", type=" + type + ", title=" + title + ", url=" + url + ", source=" + source
                + ", duration=" + duration + ", showtimes=" + showtimes + ", showcycle=" + showcycle + ", expire="
                + expire + ", vertify=" + vertify + ", lastShowTime=" + lastShowTime + ", indeedShowtimes="
                + indeedShowtimes + ", localFile=" + localFile + "]";
    }

}
