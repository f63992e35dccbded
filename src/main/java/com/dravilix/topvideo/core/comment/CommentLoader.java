/*
 * Pages through the comments of the video set by setMd. Each request captures the current md and
 * its type (refresh or more). The response is dropped if the loader was released or md changed in
 * the meantime. Otherwise it is merged into the held list, and both listener kinds get a copy. The
 * held list is the only state shared across requests and supplies loadMore's last id, so setMd
 * must come before refresh or loadMore.
 */
package com.dravilix.topvideo.core.comment;

import android.content.Context;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.http.OnRequestListener;
import com.dravilix.topvideo.core.comment.api.CommentApi;
import com.dravilix.topvideo.core.comment.api.result.VideoCommentListResult;
import com.dravilix.topvideo.core.comment.model.Comment;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Loads the comments of one video (md) page by page: refresh asks for the first page (last id
 * "0"), loadMore for the page after the last comment held. The merged list (without duplicates) is
 * handed to the listeners with RESULT_OK, a failed request with RESULT_ERROR. Callbacks come on
 * the main thread.
 */
public class CommentLoader {
    private static final String TAG = "CommentLoader";
    /**
     * Result codes passed to the listeners; RESULT_ERROR always comes with a null list.
     */
    public static final int RESULT_OK = 1;
    public static final int RESULT_ERROR = 2;
    /**
     * The last id sent for a first page; loadMore falls back to it when nothing is held yet.
     */
    private static final String FIRST_PAGE_ID = "0";
    private static final int TYPE_REFRESH = 1;
    private static final int TYPE_MORE = 2;

    private Context context;
    private String md;
    private ArrayList<Comment> comments = new ArrayList<Comment>();
    private CommentListener listener;
    private CommentLoadListener loadListener;
    private boolean released = false;

    public interface CommentListener {
        void onCommentsLoaded(int resultCode, List<Comment> comments);

        void onMoreCommentsLoaded(int resultCode, List<Comment> comments, int addedCount);

        default void onCommentCountLoaded(int count) {
        }
    }

    public interface CommentLoadListener {
        void onRefresh(int resultCode, List<Comment> displayList);

        void onLoadMore(int resultCode, List<Comment> displayList, int addLineCount);

        void onLoadFailed(int resultCode);
    }

    public CommentLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setListener(CommentListener listener) {
        this.listener = listener;
    }

    public void setLoadListener(CommentLoadListener listener) {
        this.loadListener = listener;
    }

    public void setMd(String md) {
        // Only a new, non-null md drops the held comments. Setting the same md keeps them, and
        // null keeps them but blocks requests until an md is set.
        if (md != null && !md.equals(this.md)) {
            comments = new ArrayList<Comment>();
        }
        this.md = md;
    }

    public void refresh() {
        request(FIRST_PAGE_ID, TYPE_REFRESH);
    }

    public void loadMore() {
        // The _id of the last held comment marks where the next page starts; for example, with 20
        // comments held, the 20th comment's _id is sent.
        String lastId = comments.isEmpty() ? FIRST_PAGE_ID : comments.get(comments.size() - 1)._id;
        request(lastId, TYPE_MORE);
    }

    public void release() {
        // Listeners are cleared, and the flag makes any response still in flight return without
        // doing anything.
        released = true;
        listener = null;
        loadListener = null;
    }

    private void request(String lastId, final int type) {
        if (md == null) {
            Log.e(TAG, "request without md");
            return;
        }
        // Captured so a response can be checked against md when it arrives; a response for an
        // earlier md is ignored.
        final String requestMd = md;
        String userName = LoginManager.getInstance(context).getUserName();
        CommentApi.getVideoCommentList(context, md, lastId, DeviceUtils.getUuid(context), userName, type, new OnRequestListener() {
            @Override
            public void onResponse(String url, int state, Object result, int requestType) {
                if (released || !requestMd.equals(md)) {
                    return;
                }
                // Only state 1 with a VideoCommentListResult counts as success; anything else goes
                // to notifyError with the same type.
                if (state == 1 && result instanceof VideoCommentListResult) {
                    handleResult(type, (VideoCommentListResult) result);
                } else {
                    notifyError(type);
                }
            }
        });
    }

    private void handleResult(int type, VideoCommentListResult result) {
        // A missing list is treated as an empty page, so a refresh then clears the held comments.
        List<Comment> page = result.list != null ? result.list : new ArrayList<Comment>();
        if (listener != null) {
            // The total from the response goes out before the list callbacks, on both refresh and
            // more.
            listener.onCommentCountLoaded(result.total_rows);
        }
        if (type == TYPE_REFRESH) {
            // LinkedHashSet drops duplicates, as judged by Comment's equals and hashCode, while
            // keeping the server order.
            comments = new ArrayList<Comment>(new LinkedHashSet<Comment>(page));
            // Listeners get a copy, so changes they make do not touch the held list.
            ArrayList<Comment> display = new ArrayList<Comment>(comments);
            if (listener != null) {
                listener.onCommentsLoaded(RESULT_OK, display);
            }
            if (loadListener != null) {
                loadListener.onRefresh(RESULT_OK, display);
            }
        } else {
            LinkedHashSet<Comment> merged = new LinkedHashSet<Comment>(comments);
            merged.addAll(page);
            // Counts only comments new to the list. For example, 20 held and a page of 20 of which
            // 2 are already held gives 38 merged and added 18.
            int added = merged.size() - comments.size();
            comments = new ArrayList<Comment>(merged);
            ArrayList<Comment> display = new ArrayList<Comment>(comments);
            if (listener != null) {
                listener.onMoreCommentsLoaded(RESULT_OK, display, added);
            }
            if (loadListener != null) {
                loadListener.onLoadMore(RESULT_OK, display, added);
            }
        }
    }

    private void notifyError(int type) {
        if (listener != null) {
            if (type == TYPE_REFRESH) {
                listener.onCommentsLoaded(RESULT_ERROR, null);
            } else {
                listener.onMoreCommentsLoaded(RESULT_ERROR, null, 0);
            }
        }
        // loadListener has a single failure callback for both request types.
        if (loadListener != null) {
            loadListener.onLoadFailed(RESULT_ERROR);
        }
    }
}
