/*
 * Loads the burst feed for one scene, described by the type and flid query parameters of a uri,
 * and passes the replies into BaseDataController's list handling and cache. setRequestParams has
 * to run before loading so that the request parameters, request URL and cache path match the
 * scene. Each load posts the location, device uuid, user name and an operation code, and tags the
 * request with that code so the shared onResponse can send the reply to the matching list handler.
 * A separate count request asks for the number of new items and hands it to a CountListener on the
 * controller's handler.
 */
package com.dravilix.topvideo.core.burst;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.storage.AbsStorageEncryptor;
import com.dravilix.base.utils.http.HttpResponseListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.config.AppPaths;
import com.dravilix.topvideo.core.burst.api.BurstApi;
import com.dravilix.topvideo.core.burst.api.param.BurstCountParam;
import com.dravilix.topvideo.core.burst.api.result.BurstCountData;
import com.dravilix.topvideo.core.burst.api.result.BurstData;
import com.dravilix.topvideo.core.burst.model.BurstModel;
import com.dravilix.topvideo.core.burst.model.BurstRecommendContentModel;
import com.dravilix.topvideo.core.burst.model.BurstRecommendUsersModel;
import com.dravilix.topvideo.core.burst.model.BurstVideoModel;
import com.dravilix.topvideo.core.data.BaseDataController;
import com.dravilix.topvideo.core.data.IDataLoadPresenter;
import com.dravilix.topvideo.core.data.LoadInfo;
import com.dravilix.topvideo.core.location.LocationHelper;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.stat.StatEventFactory;
import com.dravilix.topvideo.utils.DeviceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BurstDataPresenter extends BaseDataController<BurstModel> implements HttpResponseListener {
    private static final String TAG = "BurstDataPresenter";

    /**
     * Operation codes are sent as the act parameter and also carried as the request tag.
     * OPERATE_NEW_COUNT is used only by the count request.
     */
    private static final int OPERATE_REFRESH = 1;//刷新
    private static final int OPERATE_LOAD_MORE = 2;
    private static final int OPERATE_INSERT_HEAD = 3;
    private static final int OPERATE_NEW_COUNT = 4;//获取新数据数量
    private static final int PAGE_SIZE = 10;

    private static final String KEY_ACT = "act";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_UID = "uid";
    private static final String KEY_LNGLAT = "lnglat";

    private Context context;
    private String sourceType;
    private String sourceFlid;
    /**
     * Holds every query parameter of the last uri. Once non-null, it is merged into each data
     * request and switches the request URL.
     */
    private HashMap<String, String> extraParams;

    private CountListener countListener;

    public BurstDataPresenter(Context context) {
        this.context = context;
        // Sets the controller's refresh mode to InsertHead and its load-more mode to No_Paging.
        setRefreshMode(IDataLoadPresenter.RefreshMode.InsertHead);
        setLoadMoreMode(IDataLoadPresenter.LoadMoreMode.No_Paging);
    }

    public void setRequestParams(Uri uri) {
        Log.d(TAG, "setRequestParams uri: " + uri);
        // A null uri leaves the earlier values in place. type and flid are copied into extraParams
        // along with every other query key, so a uri with only type and flid still switches
        // requests to the extra-data URL. A uri with no query parameters leaves extraParams as it
        // was.
        if (uri != null) {
            sourceType = uri.getQueryParameter("type");
            sourceFlid = uri.getQueryParameter("flid");
            Set<String> params = uri.getQueryParameterNames();
            if (params != null && params.size() > 0) {
                extraParams = new HashMap<>();
                for (String key : params) {
                    String value = uri.getQueryParameter(key);
                    extraParams.put(key, value);
                }
            }
        }
    }

    public void setCountListener(CountListener countListener) {
        this.countListener = countListener;
    }

    public void requestBurstNewCount() {
        Log.d(TAG, "requestBurstNewCount");
        BurstCountParam param = new BurstCountParam();
        param.act = OPERATE_NEW_COUNT;
        param.lnglat = getLocation();
        param.user_id = getUserId();
        param.uid = DeviceUtils.getUuid(context);
        // The reply goes to this object's onResponse, which passes type 1 replies to
        // handleCountResponse.
        BurstApi.getCount(context, param, this);
    }

    private void requestData(int operate) {
        String location = getLocation();
        Log.d(TAG, "requestData operate: " + operate + " loc: " + location);
        HashMap<String, Object> params = new HashMap<>();
        params.put(KEY_ACT, operate);
        params.put(KEY_LNGLAT, location);
        params.put(KEY_UID, DeviceUtils.getUuid(context));
        params.put(KEY_USER_ID, getUserId());
        // Extra parameters are added after the fixed ones, so a query key named act, lnglat, uid
        // or user_id replaces the value set above.
        if (extraParams != null) {
            params.putAll(extraParams);
        }
        String requestUrl = (extraParams == null) ? ApiConfig.BURST_DATA_URL : ApiConfig.BURST_EXTRA_DATA_URL;
        // The operation code travels as the request tag; handleDataResponse reads it back to
        // choose the list handler.
        BurstApi.postRequest(context, requestUrl, params, Integer.valueOf(operate), this);
    }

    private String getLocation() {
        String location = LocationHelper.getCoordinatesString(context.getApplicationContext());
        // Returns an empty string instead of null when no coordinates are available, so the lnglat
        // parameter is always present.
        return location == null ? "" : location;
    }

    private String getUserId() {
        String userId = LoginManager.getInstance(context.getApplicationContext()).getUserName();
        // Same rule for the user name: when no user name is available, an empty string is sent.
        return userId == null ? "" : userId;
    }

    private void sendShowStats(List<BurstModel> burstModels) {
        // Besides firing show events for recommended content and recommended users, it writes the
        // scene's sourceType onto each video model's detail. handleData calls it on every reply
        // before the list is passed to the controller.
        if (burstModels != null && burstModels.size() > 0) {
            for (BurstModel burstModel : burstModels) {
                if (burstModel instanceof BurstRecommendContentModel) {
                    StatEventFactory.triggerBurstShowEvent(context, StatEventFactory.MODULE_CONTENT, StatEventFactory.OPERATE_SHOW, ((BurstRecommendContentModel) burstModel).detail.url);
                } else if (burstModel instanceof BurstRecommendUsersModel) {
                    StatEventFactory.triggerBurstShowEvent(context, StatEventFactory.MODULE_USER, StatEventFactory.OPERATE_SHOW, null);
                } else if (burstModel instanceof BurstVideoModel) {
                    BurstVideoModel data = (BurstVideoModel) burstModel;
                    data.detail.sourceType = sourceType;
                }
            }
        }
    }

    private void handleDataResponse(int state, Object response, Request request) {
        // Replies without a tag are only logged. The status passed on is 258 when state is not 1,
        // 257 when state is 1 but the response is not a BurstData, and 0 otherwise.
        if (request != null && request.getTag() != null) {
            int operate = (Integer) request.getTag();
            BurstData burstData = (response != null && (response instanceof BurstData)) ? (BurstData) response : null;
            int resultStatus = 258;
            if (state == 1) {
                resultStatus = burstData != null ? 0 : 257;
            }
            handleData(operate, resultStatus, burstData);
        } else {
            Log.d(TAG, "request == null || request.getTag() == null");
        }
    }

    private void handleCountResponse(int state, Object response) {
        if (countListener != null) {
            // A failed or unexpected reply counts as 0 new items. The listener is checked again
            // inside the runnable because setCountListener may change or clear it between posting
            // and running.
            final int newCount = (state == 1 && response != null && (response instanceof BurstCountData)) ? ((BurstCountData) response).incremental : 0;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (countListener != null) {
                        countListener.onNewCount(newCount);
                    }
                }
            });
        }
    }

    @Override
    public void onResponse(String url, int state, Object result, int type, Request request, Map<String, String> headers) {
        Log.d(TAG, "onResponse state: " + state + " result: " + result + " request: " + request);
        // Replies with a type other than 0 or 1 are ignored.
        if (type == 1) {
            handleCountResponse(state, result);
        } else if (type == 0) {
            handleDataResponse(state, result, request);
        }
    }

    private void handleData(int operate, int requestResult, BurstData burstData) {
        // size is -1 when there is no list and only feeds the log and the insert-head case.
        // Refresh goes to handleAllData, load-more to handleRefreshData and insert-head to
        // handleMoreData. Only insert-head ties canLoadMore to the reply, so a size of 0 or -1
        // turns further loading off. An unknown code does nothing after the stats.
        List<BurstModel> burstList = burstData != null ? burstData.list : null;
        int size = burstList != null ? burstList.size() : -1;
        String msg = burstData != null ? burstData.msg : null;
        Log.d(TAG, "onResponse operate: " + operate + " requestResult: " + requestResult + " burstData: " + burstData + " size: " + size + " msg: " + msg);
        sendShowStats(burstList);
        LoadInfo loadInfo = null;
        if (operate == OPERATE_REFRESH) {
            loadInfo = new LoadInfo().setCanLoadMore(true).setResultCode(requestResult).setMsg(msg);
            handleAllData(burstList, loadInfo, null);
        } else if (operate == OPERATE_LOAD_MORE) {
            loadInfo = new LoadInfo().setCanLoadMore(true).setResultCode(requestResult).setMsg(msg);
            handleRefreshData(burstList, loadInfo, null);
        } else if (operate == OPERATE_INSERT_HEAD) {
            loadInfo = new LoadInfo().setCanLoadMore((size > 0)).setResultCode(requestResult).setMsg(msg);
            handleMoreData(burstList, loadInfo, null);
        }
    }

    @Override
    protected int getPageSize() {
        return PAGE_SIZE;
    }

    //各个场景的缓存是独立的(type+flid组合确定一个场景)
    @Override
    protected String getCachePath() {
        // Example: sourceType "hot" with an empty flid gives BURST_FORMAT_PATH formatted with
        // "hot", and a usable flid gives the pair path. A missing sourceType, or one containing a
        // slash or backslash, falls back to the shared BURST_DATA_PATH. A flid with either
        // separator falls back to the type-only path.
        if (TextUtils.isEmpty(sourceType) || !isSafePathPart(sourceType)) {
            return AppPaths.BURST_DATA_PATH;
        } else {
            return (TextUtils.isEmpty(sourceFlid) || !isSafePathPart(sourceFlid)) ? String.format(AppPaths.BURST_FORMAT_PATH, sourceType) : String.format(AppPaths.BURST_PAIR_FORMAT_PATH, sourceType, sourceFlid);
        }
    }

    private static boolean isSafePathPart(String part) {
        // Accepts a value only when it contains neither / nor \.
        return !part.contains("/") && !part.contains("\\");
    }

    @Override
    protected Class<BurstModel> getDataClass() {
        return BurstModel.class;
    }

    @Override
    protected Object getExtraObject() {
        return null;
    }

    @Override
    protected AbsStorageEncryptor getCacheSerializer() {
        return null;
    }

    @Override
    protected void requestData() {
        // The controller's first load is sent as OPERATE_REFRESH.
        requestData(OPERATE_REFRESH);
    }

    @Override
    protected void requestRefreshData() {
        // The controller's refresh request is sent as OPERATE_LOAD_MORE.
        requestData(OPERATE_LOAD_MORE);
    }

    @Override
    protected void requestPage(int page) {
        // The page number is ignored; every page request is sent as OPERATE_INSERT_HEAD with the
        // same parameters.
        requestData(OPERATE_INSERT_HEAD);
    }

    /**
     * Receives the new-item count on the controller's handler; a count of 0 also results from a
     * failed request.
     */
    public interface CountListener {
        void onNewCount(int incremental);
    }
}
