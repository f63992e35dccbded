/*
 * Keeps the current user's comment list and sends pending deletions to the server. Pages come from
 * the server when online and from the local UserCommentDao when offline. Most public calls post
 * work to one HandlerThread, and onResponse reposts network results to that same thread, so DAO
 * access, currentPage and the in-memory list change in one queue. Each server page is inserted
 * into the DAO first and the visible list is then re-read from it. Copies of the list reach the
 * listener on the main thread. Deletions are marked in the DAO before sending and removed from it
 * only after the server confirms.
 */
package com.dravilix.topvideo.core.user;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.utils.http.HttpResponseListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.base.utils.network.NetworkUtils;
import com.dravilix.base.utils.json.BaseResult;
import com.dravilix.topvideo.core.data.LoadInfo;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.user.api.UserCommentApi;
import com.dravilix.topvideo.core.user.api.result.UserCommentResult;
import com.dravilix.topvideo.core.user.model.UserComment;
import com.dravilix.topvideo.core.user.storage.UserCommentDao;
import com.dravilix.topvideo.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UserCommentController implements HttpResponseListener {

    private static final String TAG = "UserCommentController";
    /**
     * Limit step for DAO reads: offline loads and post-response reads grow the read limit by this
     * much.
     */
    private static final int PAGE_SIZE = 10;

    public interface CommentListener {
        void onCommentsChanged(List<UserComment> list, LoadInfo loadInfo);
    }

    private Context context;
    private UserCommentDao commentDao;
    private HandlerThread workerThread;
    private Handler workerHandler;
    private CommentListener listener;
    private List<UserComment> comments;
    /**
     * Last server page confirmed to be in range, 1-based; loadMore asks for the page after it.
     */
    private int currentPage = 1;
    /**
     * Created lazily by getInstance; release() stops its worker and drops it.
     */
    private static UserCommentController instance;

    private UserCommentController(Context context) {
        this.context = context;
        commentDao = new UserCommentDao(context);

        workerThread = new HandlerThread(TAG);
        workerThread.start();
        // Handler on the worker looper, which queues the DB work and list changes.
        workerHandler = new Handler(workerThread.getLooper());

        comments = new ArrayList<UserComment>();
    }

    public static UserCommentController getInstance(Context context) {
        if (instance == null) {
            instance = new UserCommentController(context);
        }

        return instance;
    }

    public static void release() {
        if (instance != null) {
            // Queued tasks are discarded and the thread quits. Later responses for this instance
            // find a null handler and are dropped in onResponse.
            instance.quitWorker();
            instance = null;
        }
    }

    private void quitWorker() {
        if (workerHandler != null) {
            workerHandler.removeCallbacksAndMessages(null);
            workerHandler = null;
        }

        if (workerThread != null) {
            workerThread.quit();
            workerThread = null;
        }
    }

    public void setListener(CommentListener listener) {
        this.listener = listener;
    }

    /**
     * Clears the listener and the list, but leaves currentPage and the stored rows as they are.
     */
    public void reset() {
        this.listener = null;
        if (comments != null) {
            comments.clear();
        }
    }

    public void addComment(final UserComment comment) {
        if (comment != null) {
            // The insert runs on the worker and does not touch the in-memory list, so the comment
            // shows only after a later refresh or load re-reads the DAO.
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    boolean inserted = commentDao.insertComment(comment);
                    Log.d(TAG, "addComment insert: " + inserted);
                }
            });
        }
    }

    private void notifyResult(final LoadInfo result) {
        if (listener != null) {
            // The list is copied on the worker before posting, so the main thread gets a snapshot
            // that later worker changes cannot alter. An empty list is sent as null.
            final List<UserComment> list = copyComments();
            Handler uiHandler = new Handler(Looper.getMainLooper());
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again because reset() or setListener may change the listener before
                    // this runs.
                    if (listener != null) {
                        listener.onCommentsChanged(list, result);
                    }
                }
            });
        }
    }

    private List<UserComment> copyComments() {
        List<UserComment> list = comments != null && comments.size() > 0 ? new ArrayList<UserComment>(comments) : null;
        return list;
    }

    public void refresh() {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                performRefresh();
            }
        });
    }

    private void updateData(List<UserComment> list, LoadInfo result) {
        int dataSize = list != null ? list.size() : 0;
        Log.d(TAG, "updateNewData dataSize: " + dataSize);
        // An empty or null result keeps the previous list, but the listener is still notified so
        // it can read the LoadInfo.
        if (dataSize > 0) {
            comments.clear();
            comments.addAll(list);
        }
        notifyResult(result);
    }

    private void performRefresh() {
        boolean network = NetworkUtils.isNetworkAvailable(context);
        String userId = getUserId();
        Log.d(TAG, "performRefreshData network: " + network + " userId: " + userId);
        if (network) {
            // An online refresh resets to page 1; the list is replaced once
            // handleLoadCommentResponse re-reads the DAO.
            currentPage = 1;
            UserCommentApi.getCommentList(context, userId, currentPage, this);
        } else {
            // Offline, the first PAGE_SIZE stored rows are shown with code 3, and loading more
            // stays allowed.
            List<UserComment> list = commentDao.queryData(PAGE_SIZE, 0);
            LoadInfo result = new LoadInfo();
            result.newCount = list != null ? list.size() : 0;
            // 3: 本地缓存数据
            result.setCanLoadMore(true).setResultCode(3);
            updateData(list, result);
        }
    }

    public void loadMore() {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                performLoadMore();
            }
        });
    }

    private void performLoadMore() {
        boolean network = NetworkUtils.isNetworkAvailable(context);
        String userId = getUserId();
        int currCount = getCurrentCount();
        Log.d(TAG, "performLoadMoreData network: " + network + " userId: " + userId + " currCount: " + currCount);
        if (network) {
            // Only the response handler changes currentPage, so sending this request does not
            // advance it.
            int start = currentPage + 1;
            Log.d(TAG, "performLoadMoreData request nextPage: " + start + " mCurrPage: " + currentPage);
            UserCommentApi.getCommentList(context, userId, start, this);
        } else {
            // Offline paging re-reads from offset 0 with a larger limit. Example: with 10 shown
            // the query asks for 20; if the DAO returns 14, newCount is 4 and all 14 replace the
            // list.
            int queryCount = currCount + PAGE_SIZE;
            Log.d(TAG, "performLoadMoreData queryCount: " + queryCount);

            List<UserComment> list = commentDao.queryData(queryCount, 0);
            LoadInfo result = new LoadInfo();
            result.newCount = (list != null ? list.size() : 0) - currCount;
            // 3: 本地缓存数据
            result.setCanLoadMore(true).setResultCode(3);
            updateData(list, result);
        }
    }

    public void deleteComments(final List<String> ids) {
        if (ids != null && ids.size() > 0) {
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    performDelete(ids);
                }
            });
        }
    }

    private void removeLocalComments(List<String> ids) {
        if (ids != null && ids.size() > 0) {
            Iterator<UserComment> iterator = comments.iterator();
            while (iterator.hasNext()) {
                UserComment comment = iterator.next();
                if (ids.contains(comment.commentId)) {
                    iterator.remove();
                }
            }
            notifyResult(null);
        }
    }

    /**
     * Rows are marked for deletion locally first so checkSync can resend them if this
     * request fails or no network is available.
     */
    private void performDelete(List<String> ids) {
        commentDao.updateSynStatusToDelete(ids);
        // The rows leave the in-memory list, and the listener is told with a null LoadInfo before
        // the server answers.
        removeLocalComments(ids);
        boolean network = NetworkUtils.isNetworkAvailable(context);
        Log.d(TAG, "performDelete network: " + network);
        if (network) {
            String deviceId = DeviceUtils.getUuid(context);
            String userId = getUserId();
            UserCommentApi.deleteComments(context, deviceId, userId, ids, this);
        }
    }

    public void checkSync() {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                performCheckSyncDelete();
            }
        });
    }

    private void performCheckSyncDelete() {
        // Ids still marked for deletion: earlier deletes whose server result has not been
        // confirmed.
        List<String> ids = commentDao.querySynDeleteIds();
        if (ids != null && ids.size() > 0) {
            Log.d(TAG, "performCheckSyn delete items: " + ids.size());
            String deviceId = DeviceUtils.getUuid(context);
            String userId = getUserId();
            UserCommentApi.deleteComments(context, deviceId, userId, ids, this);
        }
    }

    private String getUserId() {
        return LoginManager.getInstance(context).getUserName();
    }

    private int getCurrentCount() {
        return comments != null ? comments.size() : 0;
    }

    /**
     * Runs on the calling thread, not the worker, and asks for page 1 directly; the response then
     * goes through the worker like any list response. Offline, nothing is requested.
     */
    public void onUserLogin() {
        String userId = getUserId();
        Log.d(TAG, "onUserLogin userId: " + userId);
        if (StringUtils.isEmpty(userId)) {
            Log.e(TAG, "回调登陆成功但是取不到userid");
        } else {
            boolean network = NetworkUtils.isNetworkAvailable(context);
            Log.d(TAG, "onUserLogin network: " + network);
            if (network) {
                UserCommentApi.getCommentList(context, userId, 1, this);
            }
        }
    }

    public void onUserLogout() {
        Log.d(TAG, "onUserLogout");
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only stored rows are cleared; the in-memory list stays until reset().
                boolean result = commentDao.clear();
                Log.d(TAG, "onUserLogout clear: " + result);
            }
        });
    }

    private void handleLoadCommentResponse(int code, Object result, Object tag) {
        Log.d(TAG, "responseLoadComment state: " + code + " result: " + result + " tag: " + tag);
        LoadInfo loadResult = new LoadInfo();
        // These defaults apply when the response is not a usable list: the server code is passed
        // on, loading more stays allowed, and the list is left unchanged.
        loadResult.setCanLoadMore(true).setResultCode(code);
        if (code == 1 && result != null && result instanceof UserCommentResult
                && tag != null && tag instanceof Integer) {
            UserCommentResult commentResult = (UserCommentResult) result;
            int page = (Integer) tag;
            int totalPage = commentResult.total_page;
            Log.d(TAG, "responseLoadComment page: " + page + " total_page: " + totalPage
                    + " total_rows: " + commentResult.total_rows);

            UserCommentDao dao = this.commentDao;
            if (dao != null) {
                // Example: currentPage 3 and total_page 3; loadMore asks for 4, which is out of
                // range, so currentPage stays 3 and the next loadMore asks for 4 again.
                if (page <= totalPage) {
                    //请求页数超出总页数时不更新当前页数。
                    currentPage = page;
                }

                Log.d(TAG, "responseLoadComment commentResult.list: " + commentResult.list);
                int dataSize = commentResult.list == null ? 0 : commentResult.list.size();
                //当前请求获取数据>0才显示加载更多
                loadResult.setCanLoadMore(dataSize > 0);
                loadResult.newCount = dataSize;
                loadResult.pageIndex = page;

                boolean inserted = dao.insertComments(commentResult.list);
                Log.d(TAG, "responseLoadComment insert: " + inserted);

                int currCount = getCurrentCount();
                // Page 1 shows the first PAGE_SIZE rows, and a later page adds one page to the
                // current count. For example, with 20 shown and page 3 arriving, 30 rows are read
                // from offset 0.
                int queryCount = page > 1 ? currCount + PAGE_SIZE : PAGE_SIZE;
                Log.d(TAG, "responseLoadComment currCount: " + currCount + " queryCount: " + queryCount);
                updateData(dao.queryData(queryCount, 0), loadResult);
                return;
            }
        }

        notifyResult(loadResult);
    }

    private void handleSyncDeleteResponse(int code, Object result, Object tag) {
        Log.d(TAG, "responseSynDeleteComment state: " + code + " result: " + result + " tag: " + tag);
        if (code == 1 && result != null && result instanceof BaseResult
                && tag != null && tag instanceof List) {
            BaseResult baseResult = (BaseResult) result;
            List<String> ids = (List<String>) tag;
            // On a refusal the rows stay marked, so a later checkSync sends them again.
            if (baseResult.ok) {
                UserCommentDao dao = this.commentDao;
                if (dao != null) {
                    boolean deleted = dao.delete(ids);
                    Log.d(TAG, "responseSynDeleteComment delete: " + deleted);
                }

                // After the stored rows are deleted, the list is fetched again from page 1.
                refresh();
            } else { //服务器删除失败。
                Log.d(TAG, "responseSynDeleteComment sys delete fail reason: " + baseResult.reason);
            }

        }
    }

    @Override
    public void onResponse(final String url, final int code, final Object result, final int type, Request request, Map<String, String> headers) {
        Log.d(TAG, "onResponse state: " + code + " result: " + result + " type: " + type);
        // The tag carries the request's context, as the handlers check: an Integer page for list
        // requests and a List of ids for delete requests.
        final Object tag = request != null ? request.getTag() : null;
        Handler handler = this.workerHandler;
        // Null after release(); the response is logged and dropped.
        if (handler == null) {
            Log.d(TAG, "handler is null app exit");
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Responses of any other type are ignored.
                    if (type == UserCommentApi.TYPE_LIST) { //加载评论列表。
                        handleLoadCommentResponse(code, result, tag);
                    } else if (type == UserCommentApi.TYPE_DELETE) {//同步删除评论。
                        handleSyncDeleteResponse(code, result, tag);
                    }
                }
            });
        }
    }
}
