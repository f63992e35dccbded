/*
 * Singleton that tags a sent comment and passes it to UserCommentController. addComment copies the
 * record's type into its source field before handing the record on, and ignores null.
 */
package com.dravilix.topvideo.core.user;

import android.content.Context;

import com.dravilix.topvideo.core.user.model.CommentRecord;

/**
 * Records comments sent from the comment input into the user's comment list, which
 * UserCommentController keeps.
 */
public class UserCommentStore {
    private static UserCommentStore instance;

    private Context context;

    public static synchronized UserCommentStore getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context is used, and only its application context is kept,
            // so the singleton holds no activity.
            instance = new UserCommentStore(context.getApplicationContext());
        }
        return instance;
    }

    private UserCommentStore(Context context) {
        this.context = context;
    }

    public void addComment(CommentRecord record) {
        if (record == null) {
            return;
        }
        record.source = record.type;
        UserCommentController.getInstance(context).addComment(record);
    }
}
