/*
 * Danmu payload from JSON: speed, rows and the item list. As the IDataSource handed to the danmaku
 * parser, data returns this same object and release does nothing.
 */
package com.dravilix.topvideo.core.player.api.result;

import com.dravilix.base.utils.json.BaseJsonData;

import java.util.List;

import master.flame.danmaku.danmaku.parser.IDataSource;

public class DanmuData implements BaseJsonData, IDataSource<DanmuData> {
    public int speed;
    public int rows;
    public List<DanmuItem> list;

    @Override
    public String toString() {
        return "DanmuData{" +
                "speed=" + speed +
                ", rows=" + rows +
                ", list=" + list +
                '}';
    }

    @Override
    public DanmuData data() {
        return this;
    }

    @Override
    public void release() {

    }
}
