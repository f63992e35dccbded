/*
 * Plain holder of two public fields, both null until assigned.
 */
package com.dravilix.topvideo.core.comment.model;

/**
 * What a comment list is about: the content's md and its data type.
 */
public class CommentParam {
    public String md;
    public String dataType;
}
