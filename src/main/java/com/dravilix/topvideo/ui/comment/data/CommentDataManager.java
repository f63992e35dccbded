/*
 * Loads the comment pages of one md through CommentApi and deletes a comment through
 * UserCommentApi. Both requests go out with the device uuid and the current login user name.
 * lastId is the only paging state. Each page that has rows moves it to the last row's _id, and an
 * empty first page resets it to "0". So loadNextPage is meaningful only after a successful
 * loadFirstPage. Failures go to onFailure with the request state.
 */
package com.dravilix.topvideo.ui.comment.data;

import android.content.Context;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.utils.http.HttpResponseListener;
import com.dravilix.base.utils.http.OnRequestListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.base.utils.json.BaseResult;
import com.dravilix.topvideo.base.callback.ActionCallback;
import com.dravilix.topvideo.base.callback.DataCallback;
import com.dravilix.topvideo.base.http.entity.BasePageData;
import com.dravilix.topvideo.core.comment.api.CommentApi;
import com.dravilix.topvideo.core.comment.api.result.VideoCommentListResult;
import com.dravilix.topvideo.core.comment.model.Comment;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.user.api.UserCommentApi;
import com.dravilix.topvideo.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Pages through the comments of one content (md). The first page is asked for with the last id
 * "0", every next page with the _id of the last comment received so far. Callbacks come on the
 * main thread and stop after {@link #release()}.
 */
public class CommentDataManager {
    private static final String TAG = "CommentDataManager";
    /**
     * Last id sent for the first page; lastId is also reset to this value.
     */
    private static final String FIRST_PAGE_ID = "0";
    /**
     * Page kind, passed to the API as the request type; it also decides whether an empty page
     * resets lastId.
     */
    private static final int TYPE_FIRST_PAGE = 1;
    private static final int TYPE_NEXT_PAGE = 2;

    private Context context;
    private String md;
    /**
     * The _id of the last comment delivered. A failed or empty next page leaves it unchanged, so
     * the next call asks for the same page again.
     */
    private String lastId = FIRST_PAGE_ID;
    /**
     * Set by release and never cleared. Requests still go out afterwards, but their responses are
     * ignored.
     */
    private boolean released = false;

    public CommentDataManager(Context context, String md) {
        // Application context, so a pending request keeps no activity alive.
        this.context = context.getApplicationContext();
        this.md = md;
    }

    public void loadFirstPage(DataCallback<BasePageData<Comment>> callback) {
        requestPage(FIRST_PAGE_ID, TYPE_FIRST_PAGE, callback);
    }

    public void loadNextPage(DataCallback<BasePageData<Comment>> callback) {
        requestPage(lastId, TYPE_NEXT_PAGE, callback);
    }

    private void requestPage(String fromId, final int type, final DataCallback<BasePageData<Comment>> callback) {
        Log.d(TAG, "requestPage md=" + md + " fromId=" + fromId + " type=" + type);
        String userName = LoginManager.getInstance(context).getUserName();
        CommentApi.getVideoCommentList(context, md, fromId, DeviceUtils.getUuid(context), userName, type, new OnRequestListener() {
            @Override
            public void onResponse(String url, int state, Object result, int requestType) {
                // The response is dropped after release, or when no callback was given.
                if (released || callback == null) {
                    return;
                }
                // Success needs state 1 and a VideoCommentListResult. Anything else, including a
                // null result, goes to onFailure with the state and no message.
                if (state == 1 && result instanceof VideoCommentListResult) {
                    VideoCommentListResult listResult = (VideoCommentListResult) result;
                    BasePageData<Comment> page = new BasePageData<Comment>();
                    page.total_page = listResult.total_page;
                    page.total_rows = listResult.total_rows;
                    // A null list becomes an empty one, so callers always get a non-null
                    // page.list.
                    page.list = listResult.list != null ? listResult.list : new ArrayList<Comment>();
                    List<Comment> list = page.list;
                    if (!list.isEmpty()) {
                        // For example, a page whose last comment has _id X makes the next
                        // loadNextPage send X as fromId.
                        lastId = list.get(list.size() - 1)._id;
                    } else if (type == TYPE_FIRST_PAGE) {
                        lastId = FIRST_PAGE_ID;
                    }
                    callback.onSuccess(page);
                } else {
                    callback.onFailure(state, null);
                }
            }
        });
    }

    public void deleteComment(String commentId, final ActionCallback callback) {
        // An empty id returns at once, and the callback is never called.
        if (StringUtils.isEmpty(commentId)) {
            return;
        }
        List<String> ids = new ArrayList<String>();
        ids.add(commentId);
        String userName = LoginManager.getInstance(context).getUserName();
        UserCommentApi.deleteComments(context, DeviceUtils.getUuid(context), userName, ids, new HttpResponseListener() {
            @Override
            public void onResponse(String url, int state, Object result, int type, Request request, Map<String, String> headers) {
                if (released || callback == null) {
                    return;
                }
                BaseResult baseResult = result instanceof BaseResult ? (BaseResult) result : null;
                // Success needs state 1 and a BaseResult with ok set. The reason is passed
                // whenever there is a result, including on success.
                boolean ok = state == 1 && baseResult != null && baseResult.ok;
                callback.onResult(ok, baseResult != null ? baseResult.reason : null);
            }
        });
    }

    public void release() {
        released = true;
    }
}
