/*
 * Entry of the extra-entries list in SeriesResult, adding id, picture, title, url and pt to the
 * inherited style.
 */
package com.dravilix.topvideo.core.series.model;

import com.dravilix.base.utils.json.BaseJsonData;

public class SeriesMoreModel extends SeriesDataModel implements BaseJsonData {
    public String id;
    public String pic;
    public String title;
    public String url;
    public long pt;
}
