/*
 * Public-field record of an id, md, url and two timestamps, marked BaseJsonData for the project's
 * JSON handling.
 */
package com.dravilix.topvideo.core.user.model;

import com.dravilix.base.utils.json.BaseJsonData;

public class DescribeResult implements BaseJsonData {

    public int id;
    public String md;
    public String url;
    public long create_time;
    public long destroy_time;

}
