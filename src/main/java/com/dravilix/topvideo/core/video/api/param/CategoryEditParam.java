/*
 * Request parameter pairing a uid string with an integer list named content.
 */
package com.dravilix.topvideo.core.video.api.param;

import com.dravilix.base.utils.json.BaseJsonData;

import java.util.List;

/**
 * 编辑管理栏目参数实体
 *
 */
public class CategoryEditParam implements BaseJsonData {

    public String uid;
    public List<Integer> content;

}
