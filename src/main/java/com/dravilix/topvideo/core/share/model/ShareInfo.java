/*
 * Mutable holder for one delayed share task: id, ready flag, platform codes, title, image, link
 * and md string, all printed by toString.
 */
package com.dravilix.topvideo.core.share.model;

public class ShareInfo {
	public String id = null;
	public boolean ready = false;
	public int[] platforms = null;
	public String shareTitle = null;
	public String shareImg = null;
	public String shareUrl = null;
	public String md = null;
	
	@Override
	public String toString() {
		return "id="+id+",md="+md+",isReady=" + ready + ",shareTitle="+shareTitle+",shareImg="+shareImg+",shareUrl="+shareUrl+",platforms="+platforms;
	}
}
