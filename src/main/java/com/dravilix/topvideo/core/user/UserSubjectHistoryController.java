/*
 * Keeps the user's joined-subject history in a local DAO, syncs it with the server, and hands the
 * current rows to one listener on the main thread. Public calls only post work to a private
 * HandlerThread, where the perform methods either call UserJoinSubjectApi with this object as the
 * HTTP listener or, when offline, read the DAO directly. Server replies come back through
 * onResponse, which posts again to the same thread and dispatches type 1 (list load) or type 2
 * (delete). Those handlers refill the cached subjects list from the DAO and notify the listener.
 * Additions go out through TopicApi and are confirmed by the separate syncCallback, and release
 * should be the last call because it nulls the handler every public method posts to.
 */
package com.dravilix.topvideo.core.user;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.http.HttpResponseListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.base.utils.network.NetworkUtils;
import com.dravilix.base.utils.json.BaseResult;
import com.dravilix.topvideo.core.data.LoadInfo;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.login.model.UserInfo2;
import com.dravilix.topvideo.core.topic.api.TopicApi;
import com.dravilix.topvideo.core.user.api.UserJoinSubjectApi;
import com.dravilix.topvideo.core.user.model.UserJoinSubjectData;
import com.dravilix.topvideo.core.user.api.result.UserJoinSubjectResult;
import com.dravilix.topvideo.core.user.storage.UserSubjectHistoryDao;
import com.dravilix.topvideo.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UserSubjectHistoryController implements HttpResponseListener {
    private final static String TAG = "UserSubjectHistoryController";
    /**
     * Rows per server page, and also the step by which offline queries grow the row limit.
     */
    private final static int PAGE_SIZE = 6;
    
    private static UserSubjectHistoryController instance;

    private Context context;
    private Handler handler;
    /**
     * Last server page accepted. Refresh resets it to 1, and a server response advances it only
     * when the requested page is within page_count.
     */
    private int currentPage = 1;
    private HandlerThread handlerThread;
    
    private UserSubjectHistoryDao dao;
    
    /**
     * Rows currently shown. The worker thread rewrites it, and listeners only ever receive copies
     * of it.
     */
    private ArrayList<UserJoinSubjectData> subjects;
    private HistoryListener listener;
    
    public interface HistoryListener {
        void onHistoryLoaded(ArrayList<UserJoinSubjectData> subjects, LoadInfo resultInfo);
    }
    
    /**
     * Every task is posted to one looper, so tasks run one at a time in posting order and DAO and
     * list access never overlap.
     */
    private UserSubjectHistoryController(Context context) {
        this.context = context;
        dao = new UserSubjectHistoryDao(context);
        handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        subjects = new ArrayList<UserJoinSubjectData>();
    }
    
    /**
     * The Context from the first call is kept for the life of the instance; contexts passed in
     * later calls are ignored.
     */
    public static UserSubjectHistoryController getInstance(Context context) {
        if (instance == null) {
            instance = new UserSubjectHistoryController(context);
        }
        
        return instance;
    }
    
    public static void release() {
        if (instance != null) {
            instance.quitThread();
            instance = null;
        }
    }
    
    private void quitThread() {
        if (handler != null) {
            // Pending tasks are dropped before quitting, so none of them run after release.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }
    }
    
    public void setListener(HistoryListener listener) {
        this.listener = listener;
    }
    
    /**
     * 清空数据
     */
    public void reset() {
        // Clearing the listener also silences notifications already posted, because the
        // main-thread runnable checks the listener again before calling it.
        listener = null;
        if (subjects != null) {
            subjects.clear();
        }
    }
    
    /**
     * 添加专题历史记录
     * @param data
     */
    public void addSubjectHistory(final UserJoinSubjectData data) {
        if (data != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    insertHistory(data);
                }
            });
        }
    }
    
    /**
     * The row is stored locally before any network use, so it is kept while offline. syncCallback
     * marks it complete only on an ok reply.
     */
    private void insertHistory(UserJoinSubjectData data) {
        //insert db
        dao.insertSubjectHistory(data);
        //syn add
        boolean network = NetworkUtils.isNetworkAvailable(context);
        Log.d(TAG, "performInsert network: " + network);
        if (network) {
            ArrayList<Integer> subjectIds = new ArrayList<Integer>();
            subjectIds.add(data.id);
            synAddHistory(subjectIds);
        }
    }
    
    private void notifyListener(final LoadInfo resultInfo) {
        if (listener != null) {
            // The copy is taken on the worker thread, so later changes to subjects never reach a
            // list the main thread is reading.
            final ArrayList<UserJoinSubjectData> copy = copySubjects();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onHistoryLoaded(copy, resultInfo);
                    }
                }
            });
        }
    }
    
    private ArrayList<UserJoinSubjectData> copySubjects() {
        if (subjects != null && subjects.size() > 0) {
            return new ArrayList<UserJoinSubjectData>(subjects);
        }
        
        // Listeners get null, not an empty list, when there are no rows.
        return null;
    }
    
    public void refresh() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                performRefresh();
            }
        });
    }
    
    private void updateData(List<UserJoinSubjectData> data, LoadInfo resultInfo) {
        final int newest = data == null ? 0 : data.size();
        Log.d(TAG, "updateNewData dataSize: " + newest);
        
        // An empty or null result leaves the old rows in place while the listener is still
        // notified. For example, an offline query that returns 0 rows keeps what was shown.
        if (newest > 0) {
            subjects.clear();
            subjects.addAll(data);
        }
        
        notifyListener(resultInfo);
    }
    
    private void performRefresh() {
        boolean network = NetworkUtils.isNetworkAvailable(context);
        String userId = getUserId();
        Log.d(TAG, "performRefreshData network: " + network + " userId: " + userId + " userId: " + currentPage);
        if (network) {
            // The request always restarts at page 1. responseLoadHistory expects the request tag
            // to be an Integer page number.
            currentPage = 1;
            UserJoinSubjectApi.joinSubject(context, userId, currentPage, PAGE_SIZE, this);
        } else {
            List<UserJoinSubjectData> data = dao.queryData(PAGE_SIZE, 0);
            final LoadInfo resultInfo = new LoadInfo();
            resultInfo.newCount = data == null ? 0 : data.size();
            // Result code 3 marks a local load, and loading more is always offered offline.
            resultInfo.setCanLoadMore(true).setResultCode(3);
            updateData(data, resultInfo);
        }
    }
    
    public void loadMore() {
        handler.post(new Runnable() {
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
            // currentPage is not changed here but only when the response arrives. For example,
            // with currentPage 2 this requests page 3, and if page_count is 2 then currentPage
            // stays 2.
            int page = currentPage + 1;
            Log.d(TAG, "performLoadMoreData request nextPage: " + page + " mCurrPage: " + currentPage);
            UserJoinSubjectApi.joinSubject(context, userId, page, PAGE_SIZE, this);
        } else {
            // The whole list is re-queried from offset 0 with a larger limit, and updateData
            // replaces it. For example, with 6 rows shown it queries 12, and if the DAO returns 9
            // then newCount is 3.
            int max = currCount + PAGE_SIZE;
            Log.d(TAG, "performLoadMoreData queryCount: " + max);
            List<UserJoinSubjectData> data = dao.queryData(max , 0);
            final LoadInfo resultInfo = new LoadInfo();
            int size = data == null ? 0 : data.size();
            Log.d(TAG, "performLoadMoreData size: " + size);
            resultInfo.newCount = size - currCount;
            resultInfo.setCanLoadMore(true).setResultCode(3);
            updateData(data, resultInfo);
        }
    }

    public void deleteHistory(final ArrayList<Integer> ids) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                performDelete(ids);
            }
        });
    }
    
    private void performDelete(ArrayList<Integer> ids) {
        if (ids != null && !ids.isEmpty()) {
            //delete from db
            dao.updateSynStatusToDelete(ids);
            //delete list
            removeFromList(ids);
            //syn to server
            boolean network = NetworkUtils.isNetworkAvailable(context);
            Log.d(TAG, "performDelete network: " + network);
            if (network) {
                UserJoinSubjectApi.removeSubject(context, getUserId(), ids, this);
            } else {
                // No server reply will come to trigger a reload, so the first page is read from
                // the DAO and the listener is notified now.
                performRefresh();
            }
        }
    }
    
    /**
     * 检测是否需要同步到服务端
     */
    public void checkSync() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                performCheckSync();
            }
        });
    }
    
    private void performCheckSync() {
        //syn insert
        ArrayList<Integer> addTimes = dao.querySynAddHistoryTimes();
        if (addTimes != null && addTimes.size() > 0) {
            Log.d(TAG, "performCheckSyn add items: " + addTimes);
            synAddHistory(addTimes);
        }
        
        //syn delete
        ArrayList<Integer> deleteIds = dao.querySynDeleteHistorySubjectIds();
        if (deleteIds != null && deleteIds.size() > 0) {
            Log.d(TAG, "performCheckSyn delete items: " + deleteIds);
            UserJoinSubjectApi.removeSubject(context, getUserId(), deleteIds, this);
        }
    }
    
    private void synAddHistory(ArrayList<Integer> subjectIds) {
        UserInfo2 userInfo = LoginManager.getInstance(context).getUserInfo();
        // The user id must parse as an integer because Integer.valueOf converts it; "0" is used
        // when nobody is logged in.
        String userId = userInfo != null ? userInfo.getUserId() : "0";
        String deviceId = DeviceUtils.getUuid(context);
        // Replies go to syncCallback instead of this, so they never pass through the type dispatch
        // in onResponse.
        TopicApi.addTopic(context, deviceId, Integer.valueOf(userId), subjectIds, syncCallback);
    }
    
    private void removeFromList(ArrayList<Integer> ids) {
        if (ids != null && ids.size() > 0) {
            Iterator<UserJoinSubjectData> iter = subjects.iterator();
            while (iter.hasNext()) {
                UserJoinSubjectData data = iter.next();
                if (ids.contains(data.id)) {
                    iter.remove();
                }
            }
        }
    }
    
    /**
     * The value sent as the user id to UserJoinSubjectApi is the login user name, while
     * synAddHistory uses UserInfo2.getUserId.
     */
    private String getUserId() {
        return LoginManager.getInstance(context).getUserName();
    }
    
    private int getCurrentCount() {
        return subjects != null ? subjects.size() : 0;
    }
    
    public void reload() {
        refresh();
    }
    
    public void onUserLogout() {
        Log.d(TAG, "onUserLogout");
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Only the DAO is cleared; the subjects list and currentPage keep their values.
                boolean result = dao.clear();
                Log.d(TAG, "onUserLogout clear: " + result);
            }
        });
    }
    
    private void responseLoadHistory(int resultState, Object result, Object tag) {
        Log.d(TAG, "responseLoadSubjectHistory state: " + resultState + " result: " + result + " tag: " + tag);
        final LoadInfo resultInfo = new LoadInfo();
        // These defaults carry the raw state. They are sent unchanged when the reply is not a
        // usable UserJoinSubjectResult with an Integer tag.
        resultInfo.setCanLoadMore(true).setResultCode(resultState);
        if (resultState == 1 && result != null && result instanceof UserJoinSubjectResult
                && tag != null && tag instanceof Integer) {
            UserJoinSubjectResult subjectResult = (UserJoinSubjectResult) result;
            int requestPageNum = (Integer) tag;
            int totalPages = subjectResult.page_count;
            int datasize = subjectResult.list == null ? 0 : subjectResult.list.size();
           
            resultInfo.setCanLoadMore(datasize > 0);
            resultInfo.newCount = datasize;
            resultInfo.pageIndex = requestPageNum;

            Log.d(TAG, "responseLoadSubjectHistory page: " + requestPageNum + " page_count: " + totalPages
                    + " total_rows: " + subjectResult.total_rows + " listCount: " + resultInfo.newCount + " mCurrPage: " + currentPage);
            UserSubjectHistoryDao dao = this.dao;
            if (dao != null) {
                /**
                 * 请求的页码不大于总的page
                 */
                if (requestPageNum <= totalPages) {
                    // For example, a request for page 3 when page_count is 2 leaves currentPage
                    // unchanged, so the next loadMore asks for page 3 again.
                    currentPage = requestPageNum;
                }
                //insert into db
                final int insertCount = subjectResult.list == null ? 0 : subjectResult.list.size();
                resultInfo.setCanLoadMore(insertCount > 0);
                resultInfo.newCount = insertCount;
                resultInfo.pageIndex = requestPageNum;
                boolean insert = dao.insertSubjectHistorys(subjectResult.list);
                Log.d(TAG, "responseLoadComment insert: " + insert);
                //draw
                final int currCount = getCurrentCount();
                // Page 1 shows 6 rows, and later pages show the current count plus 6. For example,
                // with 12 rows shown, page 3 queries 18 rows from offset 0, so the server rows
                // just stored are merged with local ones.
                int allCount = requestPageNum > 1 ? currCount + PAGE_SIZE : PAGE_SIZE; //分页后总计个数
                Log.d(TAG, "responseLoadComment currCount: " + currCount + " queryCount: " + allCount);
                final List<UserJoinSubjectData> data = dao.queryData(allCount, 0);
                updateData(data, resultInfo);
                return;
            }
        }
        
        // Reached on failure or on unexpected result types, so the listener still learns the
        // result code and keeps the current rows.
        notifyListener(resultInfo);
    }
    
    private void responseDeleteHistory(int state, Object result, Object tag) {
        Log.d(TAG, "responseSynDeleteSubjectHistorys state: " + state + " result: " + result + " tag: " + tag);
        // The tag must be the ArrayList of ids that was sent, because those rows are the ones
        // deleted locally.
        if (state == 1 && result != null && result instanceof BaseResult && tag != null
                && tag instanceof ArrayList) {
            BaseResult deleteResult = (BaseResult) result;
            @SuppressWarnings("unchecked")
            ArrayList<Integer> ids = (ArrayList<Integer>) tag;
            // Only an ok reply removes the marked rows and reloads. Otherwise the marks stay in
            // place for performCheckSync to resend.
            if (deleteResult.ok) {
                UserSubjectHistoryDao dao = this.dao;
                if (dao != null) {
                    boolean delete = dao.delete(ids);
                    Log.d(TAG, "responseSynDeleteSubjectHistorys delete: " + delete);
                }
                //重新刷新列表
                refresh();
            } else {
                Log.d(TAG, "responseSynDeleteSubjectHistorys sys delete fail reason: " + deleteResult.reason);
            }
        }
    }
    
    /**
     * This callback acts directly in onResponse without posting to the worker thread, unlike the
     * handling of list and delete replies.
     */
    private HttpResponseListener syncCallback = new HttpResponseListener() {
        @Override
        public void onResponse(String requestUrl, final int resultState, final Object result, int type,
                Request request, Map<String, String> headerMap) {
            final Object tag = request != null ? request.getTag() : null;
            if (resultState == 1 && result != null && result instanceof BaseResult
                    && tag != null && tag instanceof ArrayList) {
                BaseResult insertResult = (BaseResult) result;
                @SuppressWarnings("unchecked")
                ArrayList<Integer> times = (ArrayList<Integer>) tag;
                if (insertResult.ok) {
                    UserSubjectHistoryDao dao = UserSubjectHistoryController.this.dao;
                    if (dao != null) {
                        // The tag holds the ids that were sent, so only those rows are marked
                        // complete.
                        boolean update = dao.updateSynStatusToComplete(times);
                        Log.d(TAG, "responseSynAddHistory update: " + update + ", subjectIds:" + times);
                    }
                } else {
                    Log.d(TAG, "responseSynAddHistory sys add fail reason: " + insertResult.reason);
                }
            }
        }
    };

    @Override
    public void onResponse(String requestUrl, final int state, final Object result, final int type, Request request,
            Map<String, String> headerMap) {
        Log.d(TAG, "onResponse type: " + type + " request: " + request);
        final Object tag = request != null ? request.getTag() : null;
        // The field is read once into a local because release may null it. A null handler means
        // the controller was released and the reply is dropped.
        Handler handler = this.handler;
        if (handler == null) {
            Log.d(TAG, "handler is null app exit");
        } else {
            // Type 1 replies carry a page number tag and refill the list; type 2 replies carry the
            // deleted id list.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // 1: 加载列表, 2: 同步删除
                    if (type == 1) {
                        responseLoadHistory(state, result, tag);
                    } else if (type == 2) {
                        responseDeleteHistory(state, result, tag);
                    } 
                }
            });
        }
    }
}
