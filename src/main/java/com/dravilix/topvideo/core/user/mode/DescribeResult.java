/*
 * A data holder marked as BaseJsonData, with url, id, md and two long times that stay 0 unless
 * set.
 */
package com.dravilix.topvideo.core.user.mode;

import com.dravilix.base.utils.json.BaseJsonData;

public class DescribeResult implements BaseJsonData {

	public String url;

	public String id;

	public long create_time = 0;

	public long destroy_time = 0;

	public String md;

}
