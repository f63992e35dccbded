/*
 * Obtains one location per request by trying the Baidu locator first and falling back to the
 * IP-address locator. requestLocation marks the controller busy and starts a LocationFunction from
 * YFLocationFactory, with this object as its callback. onLocationReceived and onLocationFailed
 * then route each result by its type to notifySuccess, to the IP fallback, or to notifyFailure.
 * The requesting flag, the current implementation and the IP retry count are shared across these
 * steps. Both notify methods release the implementation and clear the flag, so a later request can
 * start.
 */
package com.dravilix.topvideo.core.location;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.core.location.locate.LocationCallback;
import com.dravilix.topvideo.core.location.locate.LocationFunction;
import com.dravilix.topvideo.core.location.locate.YFLocation;
import com.dravilix.topvideo.core.location.locate.YFLocationFactory;
import com.dravilix.topvideo.core.location.locate.YFLocationFactory.YFLocationType;

/**
 * http定位之控制类
 */
public class HttpReqLocationController implements LocationCallback{
    public static final String TAG = "HttpReqLocationController";
    
    //IP定位重试的最大次数为1
    public static final int MAX_IP_RETRIES = 1;
    
    //定位失败后，IP定位重试时间间隔
    public static final int RETRY_DELAY_MS = 5000;
    
    /**
     * 定位监听器
     */
    public interface HttpLocationListener {
        void onSuccess(YFLocation location);
        void onFailure();
    }
    
    private Context context; // 上下文信息
    private Handler handler; // 主线程句柄
    private HttpLocationListener listener; // 定位回调监听器

    private LocationFunction locationImpl = null; // 定位方法的实现
    private YFLocationType locationType = YFLocationType.Baidu; // 定位的类型
    private volatile int ipRetryCount = 0; // IP定位重试次数
    /**
     * Set by requestLocation and cleared only in notifySuccess and notifyFailure, so calls made
     * while a request is in flight are ignored.
     */
    private volatile boolean requesting = false; // 是否请求状态
    
    /**
     * 构造函数
     * @param c
     *            上下文
     */
    public HttpReqLocationController(Context c) {
        context = c;
        // Delayed IP retries are posted through this handler, so they run on the main thread.
        handler = new Handler(c.getMainLooper());
    }

    /* 设置请求监听器 */
    public void setListener(HttpLocationListener listener) {
        this.listener = listener;
    }

    /* 请求位置信息 */
    public void requestLocation() {
        Log.d(TAG, "requestLocation  " + requesting);
        if (!requesting) {
            requesting = true;
            startLocation(YFLocationType.Baidu);
        }
    }

    private void startLocation(YFLocationType type) {
        locationType = type;
        // Each new attempt starts with a zero IP retry count, including the switch from Baidu to
        // IP.
        ipRetryCount = 0;
        // Detaches and releases the previous implementation first, so its late results cannot
        // reach this controller.
        stopLocation();

        this.locationImpl = YFLocationFactory.create(context, type);
        if (locationImpl != null) {
            locationImpl.stop();
            locationImpl.setListener(this);
            locationImpl.start();
        }
    }

    private void stopLocation() {
        if (locationImpl != null) {
            // With the listener cleared before release, dispatchLocation and dispatchFailure of
            // the old implementation reach no one.
            locationImpl.setListener(null);
            locationImpl.release();
        }
    }

    private boolean isValidLocation(YFLocation location) {
        Log.d(TAG, "checkLocation location=" + location);
        boolean isValid = false;
        // A location counts only if it is non-null and its city, province and country are all
        // non-empty; for example, one with city and province but an empty country takes the same
        // path as a failure.
        if (location != null && !TextUtils.isEmpty(location.city) && !TextUtils.isEmpty(location.province)
                && !TextUtils.isEmpty(location.country)) {
            isValid = true;
        }
        return isValid;
    }

    @Override
    public void onLocationReceived(YFLocationType type, YFLocation location) {
        Log.d(TAG, "onReceiveLocation  type=" + type);
        // A Baidu result that fails validation falls back to the IP locator, while an IP result
        // that fails validation counts as a failed IP attempt.
        switch (type) {
        case Baidu:
            if (isValidLocation(location)) {
                notifySuccess(location);
            } else {
                retryWithIpAddr();
            }
            break;
        case IPAddr:
            if (isValidLocation(location)) {
                notifySuccess(location);
            } else {
                ++ipRetryCount;
                scheduleIpRetry();
            }
            break;
        default:
            Log.e(TAG, "unkown location type = " + type);
            break;
        }
    }

    @Override
    public void onLocationFailed(YFLocationType type, int errCode, String location) {
        Log.d(TAG, "onLocationFail errCode=" + errCode + " type=" + type);
        switch (type) {
        case Baidu:
            retryWithIpAddr();
            break;
        case IPAddr:
            // With MAX_IP_RETRIES of 1, the first IP failure raises the count from 0 to 1, and
            // scheduleIpRetry finds that 1 is not below 1, so it reports failure at once without
            // posting a retry.
            ++ipRetryCount;
            scheduleIpRetry();
            break;
        default:
            Log.e(TAG, "unkown location type = " + type);
            break;
        }
    }

    private void scheduleIpRetry() {
        Log.d(TAG, "postDelayRetryLocationWithIPAddr");
        // A delayed retry is posted only while the count is below MAX_IP_RETRIES; otherwise the
        // whole request ends in failure.
        if (ipRetryCount < MAX_IP_RETRIES) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    HttpReqLocationController.this.retryWithIpAddr();
                }
            }, RETRY_DELAY_MS);
        } else {
            notifyFailure();
        }
    }
    
    private void retryWithIpAddr() {
        Log.d(TAG, "retryLocationWithIPAddr");
        // Coming from the Baidu path the count is still 0, so the IP locator is started.
        if (ipRetryCount < MAX_IP_RETRIES) {
            startLocation(YFLocationType.IPAddr);
        } else {
            notifyFailure();
        }
    }
    
    private void notifyFailure() {
        Log.d(TAG, "notifyReqLocationFail");
        // The listener runs before requesting is reset, so a requestLocation call made from inside
        // onFailure or onSuccess is ignored.
        if (listener != null) {
            listener.onFailure();
        }
        stopLocation();
        requesting = false;
    }
    
    private void notifySuccess(YFLocation location) {
        Log.d(TAG, "notifyReqLocationSuc");
        if (listener != null) {
            listener.onSuccess(location);
        }
        stopLocation();
        requesting = false;
    }
}
