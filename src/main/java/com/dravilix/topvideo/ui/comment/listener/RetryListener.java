package com.dravilix.topvideo.ui.comment.listener;

/**
 * One callback, onRetry, that an implementer supplies for retry actions.
 */
public interface RetryListener {
    void onRetry();
}
