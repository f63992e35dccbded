/*
 * takeVideoView lends out the ManageVideoView, and returnVideoView hands the same kind of view
 * back. onCommentOpen and onCommentClose mark when the comments show and hide.
 */
package com.dravilix.topvideo.ui.comment;

import com.dravilix.topvideo.ui.player.widget.ManageVideoView;

/**
 * The host of the video area that a comment page borrows its playing video view from: told when
 * the comments open and close, it hands the video view out and takes it back.
 */
public interface VideoAreaController {
    void onCommentOpen();

    void onCommentClose();

    ManageVideoView takeVideoView();

    void returnVideoView(ManageVideoView videoView);
}
