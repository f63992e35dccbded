package com.dravilix.topvideo.core.im.protocol;

import com.dravilix.base.utils.json.BaseJsonData;

/**
 * Common base for message bodies carried in MessageData.
 */
public class BaseBody implements BaseJsonData {
}
