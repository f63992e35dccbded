/*
 * Three constants, Gone, Visible and VisibleFrist; no behaviour is attached to them here.
 */
package com.dravilix.topvideo.core.strategy;

public enum LaunchAutoTaskType {
	Gone, Visible, VisibleFrist
}
