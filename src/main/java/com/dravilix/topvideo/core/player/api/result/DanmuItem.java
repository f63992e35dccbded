package com.dravilix.topvideo.core.player.api.result;

import com.dravilix.base.utils.json.BaseJsonData;

/**
 * One bullet comment of {@link DanmuData#list}; nothing reads its fields yet.
 */
public class DanmuItem implements BaseJsonData {
}
