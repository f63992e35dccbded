/*
 * Loads, pages and deletes one video's comments for a view, and posts every view callback to the
 * main thread through a Handler. loadAllComments starts a full load from cursor "0" and bumps a
 * generation counter; loadMoreComments continues from the _id of the last comment held. Both go
 * through requestComments with type 1 or 2, and CommentRequestListener drops replies that belong
 * to an older generation. The held list is replaced on a full load and extended on load-more, with
 * duplicates skipped. setView and setVideoId should be called before loading, and a successful
 * deleteComment triggers a full reload and a local database cleanup.
 */
package com.dravilix.topvideo.ui.comment.presenter;

import android.content.Context;
import android.os.Handler;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.utils.http.HttpResponseListener;
import com.dravilix.base.utils.http.OnRequestListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.base.utils.json.BaseResult;
import com.dravilix.topvideo.core.comment.api.CommentApi;
import com.dravilix.topvideo.core.comment.api.result.VideoCommentListResult;
import com.dravilix.topvideo.core.comment.model.Comment;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.user.api.UserCommentApi;
import com.dravilix.topvideo.core.user.storage.UserCommentDao;
import com.dravilix.topvideo.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CommentDisplayPresenter {
    public static final String TAG = "CommentDisplayPresenter";

    /**
     * Callbacks that run on the main thread; showEmpty and showError report a full load, and the
     * onLoadMore pair reports a page.
     */
    public static interface CommentDisplayView{
        //data loading
        public void showEmpty();
        public void showError();
        public void onLoadMoreEmpty();
        public void onLoadMoreError();

        //data changed
        public void onCommentCountChanged(int count);
        public void onCommentsLoaded(List<Comment> comments);
        public void onMoreCommentsLoaded(List<Comment> comments);
        public void onDeleteResult(boolean deleted);

    }


    private CommentDisplayView view;
    private String videoId;
    private Context context;
    private List<Comment> comments;
    private final static String DEFAULT_LAST_ID = "0";
    /**
     * Paging cursor: "0" for a full load, otherwise the _id of the last comment held.
     */
    private String lastId = DEFAULT_LAST_ID;
    private Handler mainHandler;
    /**
     * Incremented on each full load. Each listener records the value current at its creation, and
     * its response is dropped if the value has since changed. It is volatile so that a write on
     * one thread is seen by callbacks on another.
     */
    private volatile int requestGeneration = 0;

    public CommentDisplayPresenter(Context context){
        this.context = context;
        // Handler on the main looper, so view callbacks run on the UI thread whatever thread the
        // HTTP listeners use.
        mainHandler = new Handler(context.getMainLooper());
    }

    public void setView(CommentDisplayView view){
        this.view = view;
    }
    public void setVideoId(String videoId){
        this.videoId = videoId;
    }

    public void loadAllComments(){
        Log.d(TAG, "loadAllComments");
        lastId = DEFAULT_LAST_ID;
        // Bumping the generation makes any in-flight full or page reply stale, so a late reply
        // cannot overwrite the reloaded list.
        requestGeneration++;
        requestComments(videoId, lastId, 1);
    }
    public void loadMoreComments(){
        Log.d(TAG,"loadMoreComments");

        // Paging needs a cursor from the held list, so nothing is requested until a full load has
        // produced at least one comment.
        if(comments == null || comments.size() < 1){
            Log.e(TAG, "Comment list size < 1,but you loadMoreData!!!");
            return;
        }

        lastId = comments.get(comments.size() - 1)._id;
        // The generation is not bumped, so a page reply is dropped only if a full load starts
        // before it arrives.
        requestComments(videoId, lastId, 2);
    }
    public void deleteComment(String commentId){
        final List<String> ids = new ArrayList<String>();

        // A null or empty id sends no request and produces no callback.
        if(!StringUtils.isEmpty(commentId)){
            ids.add(commentId);
            String deviceId = DeviceUtils.getUuid(context);
            String userName = LoginManager.getInstance(context).getUserName();

            UserCommentApi.deleteComments(context, deviceId, userName, ids, new HttpResponseListener() {
                @Override
                public void onResponse(String tag, int statusCode, Object obj, int httpCode, Request request, Map<String, String> headers) {
                    // Success needs statusCode 1 and an ok result; every other outcome posts
                    // onDeleteResult(false).
                    if(statusCode == 1){
                        BaseResult result = (BaseResult) obj;
                        if (result != null && result.ok) {
                            Log.d(TAG, "delete comment suc");
                            // Success is reported through a fresh full load rather than
                            // onDeleteResult; the local copy is removed afterwards.
                            loadAllComments();
                            deleteCommentFromDb(ids);
                        } else {
                            Log.d(TAG, "delete comment fail");
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(view != null){
                                        view.onDeleteResult(false);
                                    }
                                }
                            });
                        }
                    }else{
                        Log.d(TAG, "delete comment error");
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(view != null){
                                    view.onDeleteResult(false);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    private void deleteCommentFromDb(List<String> ids){
        UserCommentDao dao = new UserCommentDao(context.getApplicationContext());
        // Removes the same ids from the local user-comment store; the result is only logged and
        // does not reach the view.
        boolean deleted = dao.delete(ids);
        Log.d(TAG, " delete comment in DB " + deleted);
    }



    private void requestComments(String videoId, String nextestCommentId, final int type){
        Log.d(TAG, "doRequest new api===lastId=" + nextestCommentId + " requestType=" + type);
        String userName = LoginManager.getInstance(context).getUserName();
        // A new listener per request records the current requestGeneration; type is 1 for a full
        // load and 2 for a page.
        CommentApi.getVideoCommentList(context, videoId, nextestCommentId, DeviceUtils.getUuid(context), userName, type, new CommentRequestListener());


    }

    private void handleRequestNull(int type){
        Log.d(TAG, "handleRequestNull type=" + type);

        // Maps the request type to the matching empty callback; other types are ignored.
        switch (type){
            case 1:
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(view != null){
                            view.showEmpty();
                        }
                    }
                });
                break;
            case 2:
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(view != null){
                            view.onLoadMoreEmpty();
                        }
                    }
                });
                break;
        }
    }

    private void handleRequestFailure(int type){
        Log.d(TAG, "handleRequestFailure type=" + type);

        switch (type){
            case 1:
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(view != null){
                            view.showError();
                        }

                    }
                });
                break;
            case 2:
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(view != null){
                            view.onLoadMoreError();
                        }

                    }
                });
                break;
        }
    }

    private class CommentRequestListener implements OnRequestListener{
        /**
         * This initializer runs when requestComments constructs the listener, tying the listener
         * to the generation its request belongs to.
         */
        private final int generation = requestGeneration;

        @Override
        public void onResponse(String url, int resultType, Object obj, final int type) {
            if(generation != requestGeneration){
                Log.d(TAG, "CommentRequestListener onResponse outdated, type=" + type);
                return;
            }

            Log.d(TAG, "CommentRequestListener onResponse start="+resultType +" type="+type);
            int addedCount = 0;

            // resultType 1 is a completed request with a null body treated as empty; anything else
            // goes to handleRequestFailure.
            if(resultType == 1){
                if(obj != null){

                    VideoCommentListResult result = (VideoCommentListResult)obj;
                    int totalPage = result.total_page;
                    final int totalRows = result.total_rows;
                    List<Comment> list = result.list;
                    if(CryptConfig.DEBUG_ENABLED){
                        Log.d(TAG, "CommentRequest total_page="+totalPage+"  total_rows="+totalRows + " list=" + (list == null ? "null" : list.size()));
                    }

                    // Posted before the list callbacks, and a Handler runs posts in order, so the
                    // view receives the total count first.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(view != null){
                                view.onCommentCountChanged(totalRows);
                            }
                        }
                    });


                    switch (type){
                        case 1:
                            //replace list
                            comments = list;

                            Log.d(TAG, "CommentRequestListener onResponse load all,  count = " + (comments!=null?comments.size():0));

                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(view != null){
                                        if(comments!=null && comments.size()>0){
                                            // The view gets a copy, so later merges into comments
                                            // do not change what it holds.
                                            view.onCommentsLoaded(new ArrayList<Comment>(comments));
                                        }else{
                                            handleRequestNull(type);
                                        }
                                    }
                                }
                            });

                            break;
                        case 2:
                            int oldCount = comments.size();
                            if(list != null && list.size()>0){
                                //merge comments
                                comments = new ArrayList<Comment>(comments);
                                mergeComments(comments, list);
                            }
                            // Counts only comments not already held. For example, a page of 20
                            // with 5 already present gives 15, and a page made only of duplicates
                            // gives 0, which reports onLoadMoreEmpty.
                            addedCount = comments.size() - oldCount;
                            Log.d(TAG, "CommentRequestListener onResponse load more, added count = " + addedCount);

                            final int addedCountFinal = addedCount;
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(view != null){
                                        if (addedCountFinal > 0) {

                                            view.onMoreCommentsLoaded(new ArrayList<Comment>(comments));
                                        }else{
                                            //no new data
                                            handleRequestNull(type);
                                        }
                                    }
                                }
                            });

                            break;
                    }
                }else{

                    handleRequestNull(type);
                }
            }else{

                handleRequestFailure(type);
            }
        }
    }

    /**
     * Appends, in order, each comment from "from" that is not equal by Comment's equals and
     * hashCode to one already in result or earlier in "from". It changes result in place.
     */
    private void mergeComments(List<Comment> result, List<Comment> from){
        Set<Comment> allComments = new HashSet<Comment>();
        allComments.addAll(result);
        for(int index=0;index<from.size();++index){
            Comment comment = from.get(index);
            if(allComments.add(comment)){
                result.add(comment);
            }
        }
    }

}
