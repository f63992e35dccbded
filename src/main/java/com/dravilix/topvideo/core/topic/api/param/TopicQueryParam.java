/*
 * Plain holder for a page index, a page size and a query key; unlike the params above, it does not
 * implement BaseJsonData.
 */
package com.dravilix.topvideo.core.topic.api.param;

public class TopicQueryParam {

    public int pageIndex;
    public int pageSize;
    public String queryKey;

}
