/*
 * Decides whether a video opens in the app, opens in a browser, or does not open. The decision
 * uses the network type, a consent to play over mobile data that lasts for the session, the app's
 * play strategy and the requested play mode. A process-wide singleton holds one pending check at a
 * time: checkPlayCondition ends any earlier check with Disable, stores the activity and callback,
 * then routes to the Wi-Fi, mobile-data or no-network handler. The handlers end in checkFinish,
 * which turns the network verdict, flags and mode into a CheckResult, and finishCheck, which calls
 * the callback and clears the stored state. The goto methods wrap this check and launch the
 * matching activity or browser intent.
 */
package com.dravilix.topvideo.core.player;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.dravilix.base.utils.Log;
import com.dravilix.mediaplayer.core.bean.MediaItem;
import com.dravilix.base.utils.network.NetworkType;
import com.dravilix.base.utils.network.NetworkUtils;
import com.dravilix.stat.common.ActiveStatEvent;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.stat.StatEventFactory;
import com.dravilix.topvideo.core.stat.VideoExtraStatInfo;
import com.dravilix.topvideo.core.strategy.StrategyController;
import com.dravilix.topvideo.ui.player.activity.FullScreenPlayActivity;
import com.dravilix.topvideo.ui.player.activity.VideoDetailActivity;
import com.dravilix.topvideo.ui.widget.dialog.DialogHelper;
import com.dravilix.topvideo.utils.ToastUtil;

/**
 * 处理播放条件的类
 * 在联网时检查播放条件需要用户确认是否可以播放
 * <p/>
 */
public class PlayConditionController {
    private static final String TAG = "PlayConditionController";
    /**
     * 所有检测
     */
    public static final int FLAG_CHECK_ALL = 3;

    /**
     * 只检查是否允许APP播放
     */
    public static final byte FLAG_CHECK_RIGHTS = 1 << 0;
    /**
     * 检查是否是自动播放
     */
    public static final int FLAG_CHECK_AUTO_MANUAL = 1 << 1;

    /**
     * APP播放
     */
    public final static int PLAY_MODE_APP = 0;

    /**
     * 浏览器
     */
    public final static int PLAY_MODE_BROWSER = 1;

    /**
     * 默认播放
     */
    public final static int PLAY_MODE_DEFAULT = PLAY_MODE_APP;

    private static final int STATE_ONE = 1;
    private static final int STATE_TWO = 2;
    private static final int STATE_THREE = 3;
    private static final int STATE_FOUR = 4;
    private static final int STATE_FIVE = 5;

    private static final String FILE_PREFIX = "file://";
    private static final String SLASH = "/";

    /**
     * Created lazily by getInstance and dropped by release; it keeps only the application context
     * of whichever context first created it.
     */
    private static PlayConditionController instance;

    // 当前设置的是否自动播放
    private boolean autoPlaySetting = false;

    // 本次网络环境下是否播放
    private boolean playThisTime = false;

    public static enum CheckResult {
        PlayByApp, PlayByBrowser, Disable
    }

    public interface CheckCallback {
        void onCheckFinish(CheckResult result);
    }

    /**
     * Result of a check made for a MediaItem of the list video views.
     */
    public interface PlayConditionListener {
        void onCheckFinish(MediaItem mediaItem, CheckResult result);
    }

    /**
     * These refer to the check in progress: checkPlayCondition sets them, and clearState nulls
     * them once a result is delivered or a newer check takes over.
     */
    private CheckCallback currCallback;
    private Activity currActivity;
    private Dialog currDialog;
    private Context appContext;

    private PlayConditionController(Context context) {
        appContext = context.getApplicationContext();
        // The auto-play preference is read only once here, so later changes must go through
        // setAutoPlaySetting to keep this field and the stored value in step.
        autoPlaySetting = PlayPreferences.isAutoPlay(context);
    }

    public static PlayConditionController getInstance(Context context) {
        // Only the first caller's context is used; contexts passed later are ignored until
        // release() drops the instance.
        if (instance == null) {
            instance = new PlayConditionController(context);
        }

        return instance;
    }

    /**
     * After release, the next getInstance builds a fresh instance that rereads the auto-play
     * preference and starts with playThisTime false.
     */
    public static void release() {
        if (instance != null) {
            instance.onDestroy();
            instance = null;
        }
    }

    private void onDestroy() {

    }

    /**
     * 可以播放，检查当前网络环境下是否可以播放。
     * 除WIFI环境外都只能在用户确认后播放。
     *
     * @return 可以播放：true；否则：false；
     */
    public boolean canPlayOnCurrentNetwork() {
        NetworkType network = NetworkUtils.getNetworkType(appContext);
        Log.d(TAG, "canPlay network: " + network + " mPlayThisTime: " + playThisTime);
        // Example: on 3G before the user has pressed continue in the network dialog, playThisTime
        // is false and this returns false; after that it returns true for the life of this
        // instance. Network types other than Wi-Fi and 2G/3G/4G always give false.
        boolean result = network == NetworkType.NETWORK_WIFI
                || ((network == NetworkType.NETWORK_2G
                || network == NetworkType.NETWORK_3G
                || network == NetworkType.NETWORK_4G)
                && playThisTime);
        return result;
    }

    /**
     * 设置自动播放状态
     */
    public void setAutoPlaySetting(boolean isUse) {
        autoPlaySetting = isUse;
        PlayPreferences.setAutoPlay(appContext, isUse);
    }

    /**
     * 当前网络环境下自动播放
     *
     * @return 可以播放：true；否则：false;
     */
    public boolean canAutoPlay() {
        // Unlike canPlayOnCurrentNetwork, mobile data never allows auto play here, even after the
        // user has agreed to play over data.
        NetworkType currNet = NetworkUtils.getNetworkType(appContext);
        boolean currSetting = autoPlaySetting;
        Log.d(TAG, "isCanAutoPlay currNet: " + currNet + " currSetting: " + currSetting);
        // 必须在WIFI、用户设置自动播放且策略允许APP播放，才可以自动播放
        boolean result = currNet == NetworkType.NETWORK_WIFI
                && autoPlaySetting
                && StrategyController.getInstance(appContext).isPlayByApp();
        return result;
    }

    public boolean isAutoPlaySetting() {
        return autoPlaySetting;
    }

    /**
     * 是否可以小屏播放
     */
    public boolean isSmallScreenPlay() {
        return PlayPreferences.isSmallScreenPlay(appContext);
    }

    public void setSmallScreenPlay(boolean isSmallScreenPlay) {
        PlayPreferences.setSmallScreenPlay(appContext, isSmallScreenPlay);
    }

    // ----------------------------检查播放条件----------------------------

    private boolean hasFlag(int flag, int checkFlag) {
        // True only when every bit of flag is also set in checkFlag. Example:
        // hasFlag(FLAG_CHECK_RIGHTS, FLAG_CHECK_ALL) is 1 & 3 = 1, so true;
        // hasFlag(FLAG_CHECK_AUTO_MANUAL, FLAG_CHECK_RIGHTS) is 2 & 1 = 0, so false.
        return (flag & checkFlag) == flag;
    }

    /**
     * Ends a check still pending from an earlier call. Its dialog is dismissed if showing and its
     * callback receives Disable, so a superseded caller still hears a result.
     */
    private void terminateLastCheck() {
        Log.d(TAG, "terminateLastCheck mCurrCallback: " + currCallback + " mCurrDialog: " + currDialog + " mCurrActivity: " + currActivity);
        if (currDialog != null && currDialog.isShowing()) {
            currDialog.dismiss();
        }
        if (currCallback != null) {
            currCallback.onCheckFinish(CheckResult.Disable);
        }
        clearState();
    }

    /**
     * 播放状态检查
     *
     * @param activity     活动
     * @param callback     检查结果回调
     * @param checkFlag    检查标志
     * @param bean         视频
     * @param currPlayMode 当前打开播放器的方式
     */
    public void checkPlayCondition(Activity activity, CheckCallback callback, int checkFlag, VideoPlayBean bean, int currPlayMode) {
        Log.d(TAG, "checkPlayCondition activity: " + activity + " checkFlag: " + checkFlag);
        // Invalid input returns at once without calling the callback.
        if (activity == null || callback == null || bean == null) {
            // 不处理
            return;
        }
        // Must run before the new activity and callback are stored; otherwise the previous
        // callback would be overwritten without ever getting a result.
        terminateLastCheck();

        currActivity = activity;
        currCallback = callback;
        boolean isNeedCheckRights = hasFlag(FLAG_CHECK_RIGHTS, checkFlag);
        boolean isNeedCheckAutoPlay = hasFlag(FLAG_CHECK_AUTO_MANUAL, checkFlag);
        boolean isNeedCheckNetwork = !isLocalPath(bean.path);
        Log.d(TAG, "checkPlayCondition needCheckRights: " + isNeedCheckRights + " needCheckAutoManual: " + isNeedCheckAutoPlay+" needCheckNetwork: "+isNeedCheckNetwork+" playMode: "+currPlayMode);

        NetworkType network = NetworkUtils.getNetworkType(appContext);

        Log.d(TAG, "checkAllowPlay network: " + network);
        // The Wi-Fi and no-network branches deliver the result before this method returns. The
        // mobile-data branch may instead show a dialog, and then the callback fires later, on a
        // button click.
        if (network == NetworkType.NETWORK_WIFI) {
            handleWifi(checkFlag, currPlayMode);
        } else if (network == NetworkType.NETWORK_2G
                || network == NetworkType.NETWORK_3G
                || network == NetworkType.NETWORK_4G) {
            handleDataFlow(checkFlag, isNeedCheckNetwork, currPlayMode);
        } else {
            // 非联网处理状态
            handleNetworkFailure(checkFlag, bean, isNeedCheckNetwork, currPlayMode);
        }
    }

    /**
     * 播放状态检查 for a MediaItem: the same check as for a VideoPlayBean, in the default play mode.
     */
    public void checkPlayCondition(Activity activity, final PlayConditionListener listener, int checkFlag, final MediaItem mediaItem) {
        // The MediaItem is wrapped in a bean that carries only path, refUrl, md and title (taken
        // from refTitle), and the listener gets the original MediaItem back with the result.
        VideoPlayBean bean = new VideoPlayBean();
        bean.path = mediaItem.getPath();
        bean.refUrl = mediaItem.refUrl;
        bean.md = mediaItem.md;
        bean.title = mediaItem.refTitle;
        checkPlayCondition(activity, new CheckCallback() {
            @Override
            public void onCheckFinish(CheckResult result) {
                listener.onCheckFinish(mediaItem, result);
            }
        }, checkFlag, bean, PLAY_MODE_DEFAULT);
    }

    private static boolean isLocalPath(String path){
        return path != null && (path.startsWith(FILE_PREFIX) || path.startsWith(SLASH));
    }

    /**
     * 跳转到视频详情页
     */
    public void gotoVideoDetail(final Activity activity, final VideoPlayBean videoPlayBean, int checkFlag, int currPlayMode) {
        Log.d(TAG, "gotoVideoDetail activity: " + activity + " videoPlayBean: " + videoPlayBean + " checkFlag: " + checkFlag);
        if (activity == null || videoPlayBean == null) {
            return;
        }
        // PlayByApp opens the detail page and PlayByBrowser opens the browser intent; Disable only
        // logs.
        checkPlayCondition(activity, new CheckCallback() {
            @Override
            public void onCheckFinish(CheckResult result) {
                Log.d(TAG, "onCheckFinish result: " + result);
                if (result == CheckResult.PlayByApp) {
                    // 打开视频详情页
                    activity.startActivity(createVideoDetailIntent(activity, videoPlayBean, VideoDetailActivity.class));
                    if (videoPlayBean.pageConfig != null && videoPlayBean.pageConfig.isTransitionEnable) {
                        // 跳转到视频详情页后禁用过场动画
                        activity.overridePendingTransition(0, 0);
                    }
                } else if (result == CheckResult.PlayByBrowser) {
                    // 打开浏览器播放
                    activity.startActivity(createBrowserIntent(activity, videoPlayBean));
                } else {
                    // 不允许播放
                    Log.d(TAG, "onCheckFinish 不允许播放");
                }
            }
        }, checkFlag, videoPlayBean, currPlayMode);
    }

    /**
     * 跳转到全屏播放
     */
    public void gotoFullScreenPlayer(final Activity activity, final VideoPlayBean videoPlayBean, int checkFlag, int currPlayMode) {
        Log.d(TAG, "gotoFullScreenPlayerActivity activity: " + activity + " videoPlayBean: " + videoPlayBean + " checkFlag: " + checkFlag);
        if (activity == null || videoPlayBean == null) {
            return;
        }
        checkPlayCondition(activity, new CheckCallback() {
            @Override
            public void onCheckFinish(CheckResult result) {
                Log.d(TAG, "onCheckFinish result: " + result);
                if (result == CheckResult.PlayByApp) {
                    // 打开全屏播放
                    activity.startActivity(createPlayIntent(activity, videoPlayBean, FullScreenPlayActivity.class));
                } else if (result == CheckResult.PlayByBrowser) {
                    // 打开浏览器播放
                    activity.startActivity(createBrowserIntent(activity, videoPlayBean));
                } else {
                    // 不允许播放
                    Log.d(TAG, "onCheckFinish 不允许播放");
                }
            }
        }, checkFlag, videoPlayBean, currPlayMode);
    }

    /**
     * 跳转到全屏播放并等待播放结果
     */
    public void gotoFullScreenPlayerForResult(final Activity activity, final VideoPlayBean videoPlayBean, int checkFlag, int currPlayMode, final int requestCode) {
        Log.d(TAG, "gotoFullScreenPlayerActivity activity: " + activity + " videoPlayBean: " + videoPlayBean + " checkFlag: " + checkFlag);
        if (activity == null || videoPlayBean == null) {
            return;
        }
        // Both outcomes are started for a result with the same requestCode, so onActivityResult
        // sees it whether the app player or the browser took the video.
        checkPlayCondition(activity, new CheckCallback() {
            @Override
            public void onCheckFinish(CheckResult result) {
                Log.d(TAG, "onCheckFinish result: " + result);
                if (result == CheckResult.PlayByApp) {
                    // 打开全屏播放
                    activity.startActivityForResult(createPlayIntent(activity, videoPlayBean, FullScreenPlayActivity.class),requestCode);
                } else if (result == CheckResult.PlayByBrowser) {
                    // 打开浏览器播放
                    activity.startActivityForResult(createBrowserIntent(activity, videoPlayBean), requestCode);
                } else {
                    // 不允许播放
                    Log.d(TAG, "onCheckFinish 不允许播放");
                }
            }
        }, checkFlag, videoPlayBean, currPlayMode);
    }

    /**
     * Both this and createVideoDetailIntent put the whole bean, as a Parcelable, under
     * "video_play_bean"; the target activity must read that key.
     */
    private static Intent createPlayIntent(Activity activity, VideoPlayBean videoPlayBean, Class<?> cls) {
        Intent intent = new Intent(activity, cls);
        intent.putExtra("video_play_bean", videoPlayBean);
        return intent;
    }

    private static Intent createVideoDetailIntent(Activity activity, VideoPlayBean videoPlayBean, Class<?> cls) {
        Intent intent = new Intent(activity, cls);
        intent.putExtra("video_play_bean", videoPlayBean);
        return intent;
    }

    public static Intent createBrowserIntent(Activity activity, VideoPlayBean videoPlayBean) {
        // An implicit intent matched by its action string, so whatever component declares that
        // action handles it; the only data passed is the bean's refUrl, under "topv_url".
        Intent intent = new Intent("com.dravilix.topv.BROWSER");
        intent.putExtra("topv_url", videoPlayBean.refUrl);
        return intent;
    }

    /**
     * Browser intent for a MediaItem; url, when given, is opened instead of the item's refUrl.
     */
    public static Intent createBrowserIntent(Activity activity, MediaItem mediaItem, String url) {
        Intent intent = new Intent("com.dravilix.topv.BROWSER");
        // A null url falls back to the item's own refUrl.
        intent.putExtra("topv_url", url != null ? url : mediaItem.refUrl);
        return intent;
    }

    public boolean isFirstPlayOnWifi(){
        return PlayPreferences.isFirstPlayOnWifi(appContext);
    }

    /**
     * 处理WIFI链接
     */
    private void handleWifi(int checkFlag, int currPlayMode) {
        boolean preferenceNeedCheck = isFirstPlayOnWifi();
        boolean flagNeedCheck = hasFlag(FLAG_CHECK_AUTO_MANUAL, checkFlag);
        Log.d(TAG, "handleWifi preferenceNeedCheck: " + preferenceNeedCheck + " flagNeedCheck: " + flagNeedCheck);
        // On Wi-Fi the network verdict is always true, so the result depends only on the rights
        // flag, the strategy and the play mode inside checkFinish.
        checkFinish(true, checkFlag, currPlayMode);
    }

    private String getString(int resId) {
        return appContext.getString(resId);
    }

    /**
     * 处理2/3/4G链接
     */
    private void handleDataFlow(int checkFlag, boolean isNeedCheckNetwork, int currPlayMode) {
        // Copies the session consent flag, which only the continue button of the network dialog
        // sets to true.
        boolean playThisTime = this.playThisTime;
        Log.d(TAG, "handleDataFlow " + " playThisTime: " + playThisTime+" needCheckNetwork: "+isNeedCheckNetwork);
        // Local files play over mobile data without asking.
        if (isNeedCheckNetwork) {
            if (playThisTime) {
                // 允许播放
                checkFinish(true, checkFlag, currPlayMode);
                // The toast is shown after checkFinish, so the callback has already run, and may
                // have started an activity, by the time it appears.
                ToastUtil.createToast(appContext, R.string.yf_play_toast_by_data_flow, Toast.LENGTH_SHORT);
            } else {
                // Leaves the check pending: currCallback stays set until a dialog button is
                // pressed or a newer check supersedes it.
                showNetworkDialog(checkFlag, currPlayMode);
            }
        } else {
            // 允许播放
            checkFinish(true, checkFlag, currPlayMode);
        }
    }

    /**
     * 联网提示的Dialog
     */
    private void showNetworkDialog(final int checkFlag, final int currPlayMode) {
        Log.d(TAG, "showNetworkDialog mCurrActivity: " + currActivity);
        // 打开联网提示Dialog
        DialogHelper.DialogParams dialogParams = new DialogHelper.DialogParams();
        // The negative button is the continue choice and the positive button the stop choice; the
        // single listener set here tells them apart by the view id passed as which.
        dialogParams.setMessage(getString(R.string.yf_play_dialog_msg_data_flow))
                .setNegativeText(getString(R.string.yf_play_dialog_continue_play))
                .setPositiveText(getString(R.string.yf_play_dialog_stop_play))
                .setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        Log.d(TAG, "showNetworkDialog onClick which: " + which);
                        di.dismiss();
                        switch (which) {
                            // Stop gives Disable and leaves playThisTime unchanged, so the next
                            // remote check on mobile data asks again.
                            case R.id.btn_positive: {
                                // 不用再播放
                                checkFinish(false, checkFlag, currPlayMode);
                                break;
                            }
                            case R.id.btn_negative: {
                                // 继续播放
                                playThisTime = true;
                                // The consent is set before the result is delivered and stays in
                                // this instance, so later checks on mobile data skip the dialog
                                // until release().
                                checkFinish(true, checkFlag, currPlayMode);
                                break;
                            }
                        }
                    }
                });
        // Not cancelable, so the user has to close the dialog with one of its buttons.
        DialogHelper.create(currActivity, dialogParams).setCancelable(false);
    }

    /**
     * 无网络情况下，本地视频可直接播放
     */
    private void handleNetworkFailure(int checkFlag, VideoPlayBean bean, boolean isNeedCheckNetwork, int currPlayMode) {
        // With no usable network, a remote video fails: a stat event is recorded, an error toast
        // is shown and the result is Disable. A local file is allowed to play.
        if (isNeedCheckNetwork) {
            statPlayRateNetworkFail(bean);
            ToastUtil.createToast(appContext, appContext.getString(R.string.yf_play_toast_error_network), 0);
            checkFinish(false, checkFlag, currPlayMode);
        }else{
            checkFinish(true, checkFlag, currPlayMode);
        }
    }

    /**
     * 检查结束，计算检查结果
     *
     * @param isAllowPlay 检查网络合法性
     * @param checkFlag   检查flag
     */
    private void checkFinish(boolean isAllowPlay, int checkFlag, int currPlayMode) {
        // 获取检查的结果
        Log.d(TAG, "checkFinish mCurrCallback: " + currCallback + " networkResult: " + isAllowPlay + " flag: " + checkFlag + " playMode: " + currPlayMode);
        // Disable unless the network step allowed play. Example: Wi-Fi, PLAY_MODE_APP and
        // checkFlag FLAG_CHECK_ALL (3) with a strategy that refuses app play gives PlayByBrowser.
        // With checkFlag FLAG_CHECK_AUTO_MANUAL (2) the strategy is not consulted, so the result
        // is PlayByApp. PLAY_MODE_BROWSER turns any allowed check into PlayByBrowser.
        CheckResult checkResult = CheckResult.Disable;
        if (isAllowPlay) {
            // 是否需要检查权限
            boolean isNeedCheckRights = hasFlag(FLAG_CHECK_RIGHTS, checkFlag);
            // 权限检查结果
            boolean isAllowStrategyPlay = isNeedCheckRights ? StrategyController.getInstance(appContext).isPlayByApp() : true;
            // 能够在APP中播放
            boolean isCanPlayInApp = isAllowStrategyPlay && currPlayMode == PLAY_MODE_APP;
            checkResult = isCanPlayInApp ? CheckResult.PlayByApp : CheckResult.PlayByBrowser;

            Log.d(TAG, "checkFinish needCheckRights: " + isNeedCheckRights + " isPlayByAppFromStrategy: " + isAllowStrategyPlay + " isPlayByApp: " + isCanPlayInApp);
        }
        finishCheck(checkResult);
    }

    /**
     * 结束一次检查过程
     * 处理回调
     * 清理数据
     *
     * @param checkResult 检查结果
     */
    private void finishCheck(CheckResult checkResult) {
        Log.d(TAG, "checkFinish result: " + checkResult + " mCurrCallback: " + currCallback);
        if (currCallback != null) {
            currCallback.onCheckFinish(checkResult);
        }
        // State is cleared only after the callback returns, so the callback still runs while this
        // check's activity and callback are stored.
        clearState();
    }

    /**
     * 统计无网络导致的播放失败
     *
     * @param bean 视频
     */
    private void statPlayRateNetworkFail(VideoPlayBean bean) {
        // Nothing is recorded unless both md and statInfo are present.
        if (bean == null || bean.md == null){
            return;
        }
        VideoExtraStatInfo statInfo = bean.statInfo;
        Log.d(TAG, "statPlayRateNetworkFail statInfo: " + statInfo);
        if (statInfo != null) {
            // Seconds since the epoch, cut to int, passed as both time arguments of the event.
            int now = (int) (System.currentTimeMillis() / 1000);
            StatEventFactory.triggerVideoPlayEvent(appContext,
                    bean.md,
                    statInfo.page,
                    statInfo.pageId,
                    statInfo.sourceName,
                    statInfo.autoPlay ? 2 : 1,
                    ActiveStatEvent.getNetworkTypeValue(appContext),
                    statInfo.suggestType,
                    0,
                    2,
                    now,
                    now,
                    0);
        }
    }

    /**
     * 清理数据
     */
    private void clearState() {
        // Only references for the current check are dropped; playThisTime and autoPlaySetting
        // carry over to later checks.
        currActivity = null;
        currDialog = null;
        currCallback = null;
    }
}
