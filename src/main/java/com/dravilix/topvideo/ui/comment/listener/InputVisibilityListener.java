package com.dravilix.topvideo.ui.comment.listener;

/**
 * Told when the comment input is shown and hidden.
 */
public interface InputVisibilityListener {
    void onInputShow();

    void onInputHide();
}
