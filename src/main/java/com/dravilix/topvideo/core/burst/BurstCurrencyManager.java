/*
 * Adds, spends and queries the user's burst currency through BurstCurrencyApi. Each call
 * identifies the user by the device uuid and the logged-in user name, both read when the call is
 * made. Each method sends one request and reports back through a callback from the HTTP listener.
 * The casts assume the HTTP layer has already parsed the reply into a BaseFullDataResult. The
 * methods differ in when they call back: add and query always do, while spend does so only for a
 * successful reply that carries data.
 */
package com.dravilix.topvideo.core.burst;

import android.content.Context;

import com.dravilix.base.utils.http.HttpResponseListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.topvideo.core.api.json.encrypt.BaseFullDataResult;
import com.dravilix.topvideo.core.burst.api.BurstCurrencyApi;
import com.dravilix.topvideo.core.burst.api.param.BurstAddCurrencyParam;
import com.dravilix.topvideo.core.burst.api.param.BurstSpendCurrencyParam;
import com.dravilix.topvideo.core.burst.api.result.BurstCurrencyQueryResult;
import com.dravilix.topvideo.core.burst.model.ToastModel;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.utils.DeviceUtils;

import java.util.Map;

/**
 * 闪光点货币的增加、消费与查询
 *
 */
public class BurstCurrencyManager {
    /**
     * These values are passed as the type argument of addCurrency.
     */
    public static final String TYPE_WATCH = "watch";//观看视频
    public static final String TYPE_SHARE = "share";//分享视频
    public static final String TYPE_SUBJECT = "subject";//发布专题
    /**
     * Reply reason for which addCurrency drops the toast data while still passing on the ok flag.
     */
    private static final String ALREADY_RECEIVED_REASON = "3002";

    private Context appContext;

    public BurstCurrencyManager(Context context) {
        // Holding the application context means the manager does not keep a reference to the
        // activity that created it.
        this.appContext = context.getApplicationContext();
    }

    /**
     * The callback, if given, runs for every response. ok is false and data is null unless state
     * is 1 and there is a result. data is also null when the reason equals ALREADY_RECEIVED_REASON
     * or the result holds no data.
     */
    public void addCurrency(String type, final CurrencyCallback callback) {
        BurstAddCurrencyParam param = new BurstAddCurrencyParam();
        param.uid = DeviceUtils.getUuid(appContext);
        param.user_id = LoginManager.getInstance(appContext).getUserName();
        param.type = type;
        BurstCurrencyApi.addCurrency(appContext, param, new HttpResponseListener() {
            @Override
            public void onResponse(String url, int state, Object result, int type, Request request, Map<String, String> headers) {
                if (callback != null) {
                    ToastModel data = null;
                    boolean ok = false;
                    if (state == 1) {
                        if (result != null) {
                            BaseFullDataResult<ToastModel> dataResult = (BaseFullDataResult<ToastModel>) result;
                            ok = dataResult.ok;
                            if (!ALREADY_RECEIVED_REASON.equals(dataResult.reason) && dataResult.getData() != null) {
                                data = dataResult.getData();
                            }
                        }
                    }
                    callback.onResult(ok, data);
                }
            }
        });
    }

    /**
     * Unlike addCurrency, the callback runs only when state is 1, the result is non-null and it
     * carries data. Any other reply produces no callback at all.
     */
    public void spendCurrency(String pay_for_userid, String pay_for_md, int num, final CurrencyCallback callback) {
        BurstSpendCurrencyParam param = new BurstSpendCurrencyParam();
        param.uid = DeviceUtils.getUuid(appContext);
        param.user_id = LoginManager.getInstance(appContext).getUserName();
        param.pay_for_md = pay_for_md;
        param.pay_for_userid = pay_for_userid;
        param.num = num;
        BurstCurrencyApi.spendCurrency(appContext, param, new HttpResponseListener() {
            @Override
            public void onResponse(String url, int state, Object result, int type, Request request, Map<String, String> headers) {
                if (state == 1) {
                    if (result != null) {
                        BaseFullDataResult<ToastModel> dataResult = (BaseFullDataResult<ToastModel>) result;
                        if (callback != null && dataResult.getData() != null) {
                            callback.onResult(dataResult.ok, dataResult.getData());
                        }
                    }
                }
            }
        });
    }


    /**
     * Calls back for every response when a callback is given, reporting total as the currency. A
     * failed request gives ok false and 0; a successful reply without data gives the server's ok
     * flag and 0.
     */
    public void queryCurrency(final CurrencyQueryCallback callback) {
        String userId = LoginManager.getInstance(appContext).getUserName();
        BurstCurrencyApi.queryCurrency(appContext, DeviceUtils.getUuid(appContext), userId, new HttpResponseListener() {
            @Override
            public void onResponse(String url, int state, Object result, int type, Request request, Map<String, String> headers) {
                int data = 0;
                boolean ok = false;
                if (state == 1) {
                    if (result != null) {
                        BaseFullDataResult<BurstCurrencyQueryResult> dataResult = (BaseFullDataResult<BurstCurrencyQueryResult>) result;
                        ok = dataResult.ok;
                        BurstCurrencyQueryResult queryResult = dataResult.getData();
                        data = queryResult == null ? 0 : queryResult.total;
                    }
                }
                if (callback != null) {
                    callback.onResult(ok, data);
                }
            }
        });
    }

    /**
     * data may be null even when ok is true, as addCurrency shows.
     */
    public interface CurrencyCallback {
        void onResult(boolean ok, ToastModel data);
    }

    public interface CurrencyQueryCallback {
        void onResult(boolean ok, int currency);
    }
}
