package com.dravilix.topvideo.core.user.notice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.http.HttpResponseListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.base.utils.json.BaseResult;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.user.api.UserCollectApi;
import com.dravilix.topvideo.core.user.api.result.UserCollectResult;
import com.dravilix.topvideo.core.user.model.CollectionModel;
import com.dravilix.topvideo.core.user.storage.UserCollectDao;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 收藏管理：服务端的收藏列表按页加载并存入本地表，本地表决定一个视频是否已收藏。
 * Add and delete go to the server first; the local table and the collected set change only when
 * the server accepts them. Listeners are called on the main thread.
 */
public class CollectionManager implements HttpResponseListener {
    private static final String TAG = "CollectionManager";

    /**
     * Code given to onLoadFailed when a page could not be loaded.
     */
    public static final int CODE_LOAD_FAILED = 2;

    private static CollectionManager instance;

    private Context context;
    private UserCollectDao collectDao;
    private Handler handler = new Handler(Looper.getMainLooper());
    private final Set<String> collectedMds = new HashSet<String>();
    private final List<CollectionLoadListener> loadListeners = new CopyOnWriteArrayList<CollectionLoadListener>();
    /**
     * Pending add and delete requests, keyed by the md list that is also the request tag.
     */
    private final Map<Object, PendingOp> pendingOps = new IdentityHashMap<Object, PendingOp>();
    /**
     * True while loadAllCollections walks through every page.
     */
    private boolean loadingAll;

    public interface CollectionLoadListener {
        /**
         * @param currentPage 0 for the first page, whose list replaces the old one
         */
        void onListLoaded(List<CollectionModel> list, int currentPage, int totalPage);

        void onLoadFailed(int code, int currentPage);
    }

    /**
     * Result of an add or a delete; for an add, isSuccess tells whether the video is collected now.
     */
    public interface CollectionOpListener {
        void onResult(ArrayList<String> mds, boolean isSuccess);
    }

    private static class PendingOp {
        CollectionModel model; // null for a delete
        CollectionOpListener listener;

        PendingOp(CollectionModel model, CollectionOpListener listener) {
            this.model = model;
            this.listener = listener;
        }
    }

    public static synchronized CollectionManager getInstance(Context context) {
        if (instance == null) {
            instance = new CollectionManager(context.getApplicationContext());
        }
        return instance;
    }

    private CollectionManager(Context context) {
        this.context = context;
        collectDao = new UserCollectDao(context);
        List<CollectionModel> stored = collectDao.getAll();
        synchronized (collectedMds) {
            for (CollectionModel model : stored) {
                collectedMds.add(model.md);
            }
        }
    }

    private String getUserId() {
        return LoginManager.getInstance(context).getUserName();
    }

    public boolean isCollected(String md) {
        if (md == null) {
            return false;
        }
        synchronized (collectedMds) {
            return collectedMds.contains(md);
        }
    }

    public void addLoadListener(CollectionLoadListener listener) {
        if (listener != null && !loadListeners.contains(listener)) {
            loadListeners.add(listener);
        }
    }

    public void removeLoadListener(CollectionLoadListener listener) {
        loadListeners.remove(listener);
    }

    /**
     * Loads one page from the server; page 0 replaces the local list.
     */
    public void loadPage(int page) {
        Log.d(TAG, "loadPage page: " + page);
        UserCollectApi.getCollectList(context, getUserId(), page, this, null);
    }

    /**
     * Syncs every page of the server list into the local table, one page after the other.
     */
    public void loadAllCollections() {
        loadingAll = true;
        loadPage(0);
    }

    public void addCollection(CollectionModel model, CollectionOpListener listener) {
        if (model == null || model.md == null) {
            return;
        }
        ArrayList<String> mds = new ArrayList<String>();
        mds.add(model.md);
        synchronized (pendingOps) {
            pendingOps.put(mds, new PendingOp(model, listener));
        }
        UserCollectApi.addCollect(context, mds, getUserId(), this);
    }

    public void deleteCollections(ArrayList<String> mds, CollectionOpListener listener) {
        if (mds == null || mds.isEmpty()) {
            return;
        }
        synchronized (pendingOps) {
            pendingOps.put(mds, new PendingOp(null, listener));
        }
        UserCollectApi.deleteCollect(context, mds, getUserId(), this);
    }

    @Override
    public void onResponse(String url, int state, Object result, int type, Request request, Map<String, String> header) {
        Object tag = request != null ? request.getTag() : null;
        Log.d(TAG, "onResponse state: " + state + " type: " + type + " result: " + result);
        switch (type) {
            case UserCollectApi.TYPE_ADD:
            case UserCollectApi.TYPE_DELETE:
                handleOpResponse(type, state, result, tag);
                break;
            case UserCollectApi.TYPE_LIST:
                handleListResponse(state, result, tag);
                break;
            default:
                break;
        }
    }

    @SuppressWarnings("unchecked")
    private void handleOpResponse(int type, int state, Object result, Object tag) {
        PendingOp op;
        synchronized (pendingOps) {
            op = pendingOps.remove(tag);
        }
        if (op == null || !(tag instanceof ArrayList)) {
            return;
        }
        final ArrayList<String> mds = (ArrayList<String>) tag;
        final boolean success = state == 1 && result instanceof BaseResult && ((BaseResult) result).ok;
        if (success) {
            if (type == UserCollectApi.TYPE_ADD) {
                collectDao.saveCollection(op.model);
                synchronized (collectedMds) {
                    collectedMds.add(op.model.md);
                }
            } else {
                collectDao.delCollectByMd(mds);
                synchronized (collectedMds) {
                    collectedMds.removeAll(mds);
                }
            }
        }
        final CollectionOpListener listener = op.listener;
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(mds, success);
                }
            });
        }
    }

    private void handleListResponse(int state, Object result, Object tag) {
        final int page = tag instanceof Integer ? (Integer) tag : 0;
        if (state == 1 && result instanceof UserCollectResult) {
            UserCollectResult data = (UserCollectResult) result;
            final List<CollectionModel> list = data.list != null ? data.list : new ArrayList<CollectionModel>();
            final int totalPage = data.page_count;
            if (page <= 0) {
                collectDao.delAll();
                synchronized (collectedMds) {
                    collectedMds.clear();
                }
            }
            for (CollectionModel model : list) {
                if (collectDao.saveCollection(model)) {
                    synchronized (collectedMds) {
                        collectedMds.add(model.md);
                    }
                }
            }
            if (loadingAll) {
                if (!list.isEmpty() && page + 1 < totalPage) {
                    loadPage(page + 1);
                } else {
                    loadingAll = false;
                }
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (CollectionLoadListener listener : loadListeners) {
                        listener.onListLoaded(list, page, totalPage);
                    }
                }
            });
        } else {
            loadingAll = false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (CollectionLoadListener listener : loadListeners) {
                        listener.onLoadFailed(CODE_LOAD_FAILED, page);
                    }
                }
            });
        }
    }
}
