package com.dravilix.topvideo.core.user.model;

/**
 * A comment the user has just sent, recorded for the "my comments" list; type 46 marks a comment
 * on a burst item.
 */
public class CommentRecord extends UserComment {
    public int type;
}
