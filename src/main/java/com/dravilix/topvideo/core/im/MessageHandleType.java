/*
 * Three message categories, used as keys when looking up a dispatcher.
 */
package com.dravilix.topvideo.core.im;

public enum MessageHandleType {
	MESSAGE_TYPE_PUSH, MESSAGE_TYPE_CHAT, MESSAGE_TYPE_SERVICE
}
