/*
 * Keeps its own list of comments and, after each change, pushes it to CommentDisplayAdapter
 * through setComments. It also maps the display adapter's row actions onto CommentAdapterListener.
 * A page list from the caller is copied or appended, never stored as is, so the caller's lists
 * stay unchanged.
 */
package com.dravilix.topvideo.ui.comment.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.dravilix.topvideo.core.comment.model.Comment;

import java.util.ArrayList;
import java.util.List;

/**
 * The comment rows of a comment list page: the rows of {@link CommentDisplayAdapter}, filled page
 * by page (setData for the first page, appendData for the next ones), with the actions reported
 * to a {@link CommentAdapterListener}. A click on a row asks for its option menu.
 */
public class CommentAdapter extends CommentDisplayAdapter {

    /**
     * The adapter's own copy of the shown comments. appendData grows it in place, and setData
     * replaces it.
     */
    private List<Comment> comments;

    public CommentAdapter(Context c) {
        super(c);
    }

    public void setData(List<Comment> data) {
        // Copied so later appends don't change the caller's list. A null page is passed on as
        // null.
        comments = data != null ? new ArrayList<Comment>(data) : null;
        setComments(comments);
    }

    public void appendData(List<Comment> data) {
        // A null or empty page changes nothing. If no first page was set yet, the appended page
        // starts a new list.
        if (data == null || data.isEmpty()) {
            return;
        }
        if (comments == null) {
            comments = new ArrayList<Comment>();
        }
        comments.addAll(data);
        setComments(comments);
    }

    public void setListener(final CommentAdapterListener listener) {
        // Passing null removes the listener. Otherwise each display action is forwarded: a row
        // click (onCommentClick) goes out as onOptionClick, and praise goes out as onLikeClick.
        setListener(listener == null ? null : new OnCommentActionListener() {
            @Override
            public void onCommentClick(View view, Comment comment) {
                listener.onOptionClick(view, comment);
            }

            @Override
            public void onReplyClick(Comment comment) {
                listener.onReplyClick(comment);
            }

            @Override
            public void onPraiseClick(CheckBox view, Comment comment) {
                listener.onLikeClick(view, comment);
            }

            @Override
            public void onUserClick(Comment comment) {
                listener.onUserClick(comment);
            }
        });
    }

    public interface CommentAdapterListener {
        void onLikeClick(CheckBox like, Comment comment);

        void onUserClick(Comment comment);

        void onReplyClick(Comment comment);

        void onOptionClick(View anchor, Comment comment);
    }
}
