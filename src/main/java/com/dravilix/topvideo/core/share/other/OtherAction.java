/*
 * Non-platform actions that an OtherActionItem can stand for.
 */
package com.dravilix.topvideo.core.share.other;

public enum OtherAction {
	Follow,
	Download,
	Collect,
	Complaint,
	CopyLink
}
