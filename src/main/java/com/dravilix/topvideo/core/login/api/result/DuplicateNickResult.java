/*
 * Response object with one field, typed as BaseJsonData like the other login results.
 */
package com.dravilix.topvideo.core.login.api.result;

import com.dravilix.base.utils.json.BaseJsonData;

public class DuplicateNickResult implements BaseJsonData {
    public String rec_nick; // 服务器推荐的一个昵称
}
