/*
 * A JSON page of a list answer; the public field names are the JSON keys Jackson maps.
 */
package com.dravilix.topvideo.base.http.entity;

import com.dravilix.base.utils.json.BaseJsonData;

import java.util.List;

/**
 * One page of a list answer: the items and the totals of the whole list.
 */
public class BasePageData<T> implements BaseJsonData {

    public int total_page;
    public int total_rows;
    public List<T> list;
}
