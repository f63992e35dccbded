/*
 * Singleton that receives activity lifecycle callbacks and turns them into app-wide
 * initialisation, release, foreground/background detection and app-start statistics. Three flags
 * carry state between callbacks: whether the launch activity has started, whether the app is in
 * the background, and whether the activity stack was empty when the latest activity was about to
 * be created. Leaving via user hint or stop marks the app as background and reports an app end.
 * The next resume reports a start with source 6. A handler timer fires at the next local midnight,
 * reports a start with source 5, and re-arms itself while the app stays in front.
 */
package com.dravilix.topvideo.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.PowerManager;

import com.dravilix.base.activity.ActivityStackManager;
import com.dravilix.base.utils.CommonUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.stat.StatManager;
import com.dravilix.topvideo.config.IntentConstants;
import com.dravilix.topvideo.core.im.connection.ImConnectionManager;
import com.dravilix.topvideo.core.init.InitManager;
import com.dravilix.topvideo.core.stat.StatEventFactory;
import com.dravilix.topvideo.ui.launch.activity.LaunchActivity;

import java.util.Calendar;
import java.util.Date;

/**
 * app全局管理单例类，响应整个程序的Activity事件，实现生命周期管理
 */
public class AppManager {

    public static final String TAG = "AppManager";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static AppManager sAppManager = null;

    /** 启动Activity是否启动 */
    private boolean mLaunchActivityStarted = false;
    /** 是否后台运行 */
    private boolean mAppBackground = false;
    /** 栈中Activity数是否为空　*/
    private boolean mIsEmptyTask = false;

    /**
     * Bound to the looper of the thread that first calls getInstance, so every midnight check runs
     * there, and removeCallbacksAndMessages(null) on it cancels all pending checks at once.
     */
    private Handler handler = new Handler();

    private AppManager(){
    }

    public static AppManager getInstance(){
        if(sAppManager == null){
            sAppManager = new AppManager();
        }
        return sAppManager;
    }

    /**
     * Activity的onCreate调用前，可以进行一些初始化工作
     */
    public void onActivityBeforeCreate(Activity activity) {
        Log.d(TAG, "onActivityBeforeCreate activity: " + activity);
        // Read before the new activity joins the stack, so a count of zero marks the first
        // activity of a fresh task. The flag keeps this value until the next creation and is
        // reused by the finish and attach callbacks.
        mIsEmptyTask = ActivityStackManager.getInstance().getActivityCount() <= 0;
        if (mIsEmptyTask) {
            InitManager.initBeforeFirstActivityCreate();
        }
    }

    /**
     * Activity的finish调用时，可以进行一些结尾处理工作
     */
    public void onActivityBeforeFinish(Activity activity) {
        Log.d(TAG, "onActivityBeforeFinish activity: " + activity + " isEmptyTask: " + mIsEmptyTask);
        // Finishing while the flag is set reopens LaunchActivity, unless the finishing activity is
        // itself the launch or main activity.
        boolean startLaunch = mIsEmptyTask;
        if (mIsEmptyTask) {
            String name = activity.getClass().getName();
            if (IntentConstants.LAUNCH_ACTIVITY_NAME.equals(name) || IntentConstants.TOP_VIDEO_ACTIVITY_NAME.equals(name)) {
                startLaunch = false;
            }
        }
        Log.d(TAG, "onActivityBeforeFinish startLaunch: " + startLaunch);
        if (startLaunch) {
            Intent intent = new Intent(activity, LaunchActivity.class);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            activity.startActivity(intent);
        }
    }

    /**
     * Activity的onResume调用后，可以进行一些异步并发处理工作
     */
    public void onActivityResume(Activity activity) {
        Log.d(TAG, "onActivityResume activity: " + activity + " isAppBackground: " + mAppBackground);
        // The IM connection is unsuspended on every resume, but the foreground report runs once
        // per background period because the flag is cleared right after.
        ImConnectionManager.setSuspended(false);
        if (mAppBackground) {
            onAppForeground(activity.getApplicationContext());
            mAppBackground = false;
        }
    }

    /**
     * 当Activity依附屏幕建立完全时，可以进行最初的初始化工作
     */
    public void onActivityAttachToWindow(Activity activity) {
        Log.d(TAG, "onActivityAttachToWindow activity: " + activity + " isEmptyTask: " + mIsEmptyTask + " isAppBackground: " + mAppBackground);
        if (mIsEmptyTask) {
            InitManager.initAtFirstActivityAttachToWindow();
        }

        if (IntentConstants.TOP_VIDEO_ACTIVITY_NAME.equals(activity.getClass().getName())) {
            InitManager.initAtMainActivityAttachToWindow();
        }
    }

    /**
     * 当Activity依附屏幕移除时，可以进行一些资源释放
     */
    public void onActivityDetachedFromWindow(Activity activity) {
        Log.d(TAG, "onActivityDetachedFromWindow activity: " + activity + " isAppBackground: " + mAppBackground);
    }

    /**
     * 当Activity的onPause调用后，可以进行一些资源释放
     */
    public void onActivityPause(Activity activity) {
        Log.d(TAG, "onActivityPause activity: " + activity);
    }

    /**
     * 当Activity主动离开当前屏幕时
     */
    public void onActivityUserLeaveHint(Activity activity) {
        Log.d(TAG, "onActivityUserLeaveHint activity: " + activity + " isAppBackground: " + mAppBackground);
        Context appContext = activity.getApplicationContext();
        boolean isForeground = CommonUtils.isAppInForeground(appContext);
        Log.i(TAG, "onActivityUserLeaveHint isForeground:" + isForeground);
        if (!isForeground) {
            mAppBackground = true;
            onAppBackground(appContext);
        }
    }

    public void onActivityStop(Activity activity) {
        Log.d(TAG, "onActivityStop activity: " + activity + " isAppBackground: " + mAppBackground);
        Context appContext = activity.getApplicationContext();
        boolean isForeground = CommonUtils.isAppInForeground(appContext);
        PowerManager powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = powerManager.isScreenOn();
        Log.i(TAG, "onActivityStop isForeground:" + isForeground + ", isScreenOn:" + isScreenOn);
        // Unlike the leave-hint path, a screen that is off also counts as background even while
        // the app reports foreground. Both paths can fire for one departure, and each call
        // suspends, reports an end and clears timers again.
        if (!isForeground || !isScreenOn) {
            mAppBackground = true;
            onAppBackground(appContext);
        }
    }

    /**
     * 当Activity的onDestroy调用后，可以进行资源的全局释放
     */
    public void onActivityDestroy(Activity activity) {
        Log.d(TAG, "onActivityDestroy activity: " + activity);
        // Read after the activity is destroyed: zero means the last activity is gone, so global
        // resources are released and both flags are reset, and the next launch counts as a fresh
        // start.
        boolean needRelease = ActivityStackManager.getInstance().getActivityCount() <= 0;
        Log.d(TAG, "onActivityDestroy activity: " + activity + " needRelease: " + needRelease);
        if (needRelease) {
            InitManager.release();
            ImConnectionManager.setSuspended(true);
            mAppBackground = false;
            mLaunchActivityStarted = false;
        }
    }

    /**
     * 对应Activity的onCreate
     */
    public void onLaunchActivityStart(Activity launchActivity) {
        Log.d(TAG, "onLaunchActivityStart activity: " + launchActivity + " mLaunchActivityStarted: " + mLaunchActivityStarted);
        mLaunchActivityStarted = true;

        int src = 1;
        Intent intent = launchActivity.getIntent();
        String urlString = null;
        String msgId = null;
        String action = null;
        int pushWay = 0;
        if (intent != null) {
            urlString = intent.getDataString();
            msgId = intent.getStringExtra("push_msg_id");
            // Defaults to -1, so an intent without this extra is never taken as push way 0.
            pushWay = intent.getIntExtra("push_way", -1);
            action = intent.getAction();
        }
        if (!StringUtils.isEmpty(msgId) && pushWay == 0) {
            StatEventFactory.triggerMsgDealEvent(launchActivity.getApplicationContext(), msgId, "bd", 1, System.currentTimeMillis() / 1000L);
            src = 3;
        } else if (urlString != null && urlString.startsWith("yftv://launch")) {
            src = 4;
        } else if (!Intent.ACTION_MAIN.equals(action)) {
            src = 2;
        }

        Log.d(TAG, "onCreate msgId: " + msgId + " pushWay: " + pushWay + " action:" + action + " uri:" + urlString + " src:" + src);
        StatManager.getInstance(launchActivity.getApplicationContext()).onAppStart(launchActivity, src);

        // Starts the midnight timer for this launch, replacing any check already queued.
        postCheckNextDayAppStart(launchActivity.getApplicationContext());
    }

    private void onAppBackground(Context context) {
        Log.d(TAG, "appBackground");
        // Reports an app end and drops the pending midnight check, so no source-5 start is
        // reported while in background.
        ImConnectionManager.setSuspended(true);
        // app退到后台
        StatManager.getInstance(context).onAppEnd();
        // 停止app的启动统计
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Only reports a source-6 start and re-arms the timer if the launch activity has run since the
     * last full release; otherwise the return is not counted.
     */
    private void onAppForeground(Context context) {
        Log.d(TAG, "appForeground mLaunchActivityStarted: " + mLaunchActivityStarted);
        // 如果launch没有启动过, 就不统计
        if (mLaunchActivityStarted) {
            // app返回前台
            StatManager.getInstance(context).onAppStart(context, 6);
            // 重新开始计时app的启动统计
            postCheckNextDayAppStart(context);
        }
    }

    /**
     * Clears every pending callback first, so at most one midnight check is ever queued, then
     * posts checkNextDayAppStart after the delay to the next midnight.
     */
    private void postCheckNextDayAppStart(final Context context) {
        // 先把以前的消息移除
        handler.removeCallbacksAndMessages(null);
        // 经过多少时间到第二天
        long delay = getNextDayDelayTime();
        Log.d(TAG, "postCheckNextDayAppStart delay\uff1a " + delay);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkNextDayAppStart(context);
            }
        }, delay);
    }

    /**
     * Reports source 5 only while the launch activity has run and the app is in front, then
     * re-arms for the following midnight; otherwise the chain stops until a launch or foreground
     * return posts it again.
     */
    private void checkNextDayAppStart(Context context) {
        Log.d(TAG, "checkNextDayAppStart isAppBackground: " + mAppBackground + " mLaunchActivityStarted: " + mLaunchActivityStarted + " now time: " + new Date());
        // 完成app启动的统计, 如果app是后台状态，就不算一次新的启动
        if (mLaunchActivityStarted && !mAppBackground) {
            StatManager.getInstance(context).onAppStart(context, 5);
            // 重新计算第二天的新启动
            postCheckNextDayAppStart(context);
        }
    }

    /**
     * Uses whole hours and minutes only. At 23:30 the delay is ((24-23)*60-30)*60*1000 = 1,800,000
     * ms. Seconds are not subtracted, so the check fires up to a minute after midnight. The
     * largest result, 86,400,000 at 00:00, fits in an int.
     */
    private long getNextDayDelayTime() {
        // 当前是几点
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // 当前的分
        int min = Calendar.getInstance().get(Calendar.MINUTE);
        // 距离第二天还有多少毫秒
        long delay = ((24 - hour) * 60 - min) * 60 * 1000;
        Log.d(TAG, "getNextDayDelayTime hour: " + hour + " min: " + min + " delay: " + delay);
        return delay;
    }
}
