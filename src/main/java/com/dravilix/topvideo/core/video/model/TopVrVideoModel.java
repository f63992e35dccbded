/*
 * Reuses TopVideoModel unchanged and only marks instances as data type 8.
 */
package com.dravilix.topvideo.core.video.model;

/**
 * VR视频model
 */

public class TopVrVideoModel extends TopVideoModel {
	
	public TopVrVideoModel(){
		setDataType(8);
	}
	
}
