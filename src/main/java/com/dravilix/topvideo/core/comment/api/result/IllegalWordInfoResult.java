/*
 * Result holding an int ver and a string dl, with no logic of its own.
 */
package com.dravilix.topvideo.core.comment.api.result;

import com.dravilix.base.utils.json.BaseJsonData;

public class IllegalWordInfoResult implements BaseJsonData {
    public int ver;
    public String dl;
}
