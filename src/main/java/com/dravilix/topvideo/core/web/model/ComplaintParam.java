/*
 * Carries a web page's report request as JSON; which of the string fields apply depends on
 * report_type.
 */
package com.dravilix.topvideo.core.web.model;

import com.dravilix.base.utils.json.BaseJsonData;

/**
 * A report asked for by a web page: report_type 1 = a video, 2 = a user's video, 3 = a comment.
 */
public class ComplaintParam implements BaseJsonData {
    public int report_type;
    public String md;
    public String title;
    public String cover;
    public String username;
    public String commentid;
    public String content;
}
