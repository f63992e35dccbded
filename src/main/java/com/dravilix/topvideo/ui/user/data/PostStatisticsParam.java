/*
 * Holds only the public vd string, which callers set directly with no checks.
 */
package com.dravilix.topvideo.ui.user.data;

import com.dravilix.base.utils.json.BaseJsonData;

/**
 * Body of the play statistics post: the played video's vd.
 */
public class PostStatisticsParam implements BaseJsonData {
	public String vd;
}
