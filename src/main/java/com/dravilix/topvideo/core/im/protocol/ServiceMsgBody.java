package com.dravilix.topvideo.core.im.protocol;

/**
 * Marker base for service-message bodies.
 */
public class ServiceMsgBody extends BaseBody {
}
