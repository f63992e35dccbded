/*
 * Single-method callback through which PublishStatEvent instances are handed to a listener.
 */
package com.dravilix.topvideo.core.record.stat;

public interface PublishStatListener {
    void onEvent(PublishStatEvent publishStatEvent);
}
