/*
 * Lets each id be praised at most once, until app data is cleared. The id is looked up in a
 * private preferences file, and only when it is missing is the matching UserPraiseController call
 * made. The id is written only if that call returns true. Comments, videos and other items all
 * share one file keyed by the raw id string.
 */
package com.dravilix.topvideo.core.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravilix.base.utils.Log;

/**
 * 点赞去重：同一条评论、视频或直播只能点赞一次，已点过的 id 记在本地。
 * A like is only recorded when the request was sent.
 */
public class CommentLikeChecker {
    private static final String TAG = "CommentLikeChecker";
    private static final String PREF_NAME = "user_likes";

    private static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isLiked(Context context, String id) {
        // Returns false instead of throwing for a null context or id, and a key that is not
        // present also reads as false.
        return context != null && id != null && getPreferences(context).getBoolean(id, false);
    }

    private static void markLiked(Context context, String id) {
        // commit writes synchronously, so by the time a like method returns true the mark is
        // stored and a second tap sees it.
        getPreferences(context).edit().putBoolean(id, true).commit();
    }

    /**
     * Likes a comment of the video md; false when it was liked before or could not be sent.
     */
    public static boolean tryLike(Context context, String commentId, String md, String videoHWid, String videoUserId) {
        if (context == null || commentId == null || isLiked(context, commentId)) {
            Log.d(TAG, "tryLike refused commentId: " + commentId);
            return false;
        }
        // A false return leaves the id unmarked, so the user can try again.
        boolean sent = UserPraiseController.praiseComment(context, commentId, md, videoHWid, videoUserId);
        if (sent) {
            markLiked(context, commentId);
        }
        return sent;
    }

    /**
     * Likes an item that is praised by its own id, such as a live broadcast.
     */
    public static boolean tryLike(Context context, String id) {
        if (context == null || id == null || isLiked(context, id)) {
            return false;
        }
        // Praised through the generic call with the three extra arguments set to null.
        boolean sent = UserPraiseController.praise(context, id, null, null, null);
        if (sent) {
            markLiked(context, id);
        }
        return sent;
    }

    /**
     * Praises a video once.
     */
    public static boolean praise(Context context, String videoId) {
        if (context == null || videoId == null || isLiked(context, videoId)) {
            return false;
        }
        boolean sent = UserPraiseController.praiseVideo(context, videoId);
        if (sent) {
            markLiked(context, videoId);
        }
        return sent;
    }
}
