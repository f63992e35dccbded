/*
 * Runs the launch splash step: it shows an optional splash (image, GIF page or local HTML page)
 * with a skip countdown, requests a spread promotion, starts login setup on a worker thread and
 * refreshes category data. It then calls stepFinish with the collected arguments. Every result is
 * turned into a SplashHandler message, and the codes 0 to 4 double as indexes into stepDone.
 * MSG_FINISH marks the spread, splash and finish slots together, so the step still waits for
 * category data and login setup. Opening the splash link holds MSG_FINISH back until onResume.
 */
package com.dravilix.topvideo.ui.launch.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravilix.base.utils.BitmapUtils;
import com.dravilix.base.utils.FileUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.config.AppPaths;
import com.dravilix.topvideo.core.burst.model.ToastModel;
import com.dravilix.topvideo.core.category.CategoryController;
import com.dravilix.topvideo.core.category.InterestController;
import com.dravilix.topvideo.core.category.model.Category;
import com.dravilix.topvideo.core.category.model.Interest;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.setting.SettingHelper;
import com.dravilix.topvideo.core.spread.SplashController;
import com.dravilix.topvideo.core.spread.SpreadController;
import com.dravilix.topvideo.core.spread.model.SplashInfo;
import com.dravilix.topvideo.core.spread.model.SpreadInfo;
import com.dravilix.topvideo.core.stat.StatEventFactory;
import com.dravilix.topvideo.core.web.plugin.OpenUrlPlugin;
import com.dravilix.topvideo.ui.web.TopvBrowserFragment;
import com.dravilix.topvideo.utils.SchemeHandler;
import com.dravilix.topvideo.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SplashFragment extends BaseStepFragment {

    private final static String TAG = "SplashFragment";
    /**
     * Upper bound on waiting for a splash; once a splash shows, its first MSG_COUNTDOWN cancels
     * this timeout and the splash duration takes over.
     */
    private static final long SPLASH_TIMEOUT_MS = 5000;
    /**
     * One flag per step code, MSG_DATA_READY (0) through MSG_FINISH (4); its length must match
     * those codes because markStepDone indexes it directly with msg.what.
     */
    private boolean[] stepDone = new boolean[]{false, false, false, false, false};
    /**
     * Collects interest_list from MSG_DATA_READY and spread_info written in MSG_FINISH; it is
     * handed to stepFinish once every step is done.
     */
    private Bundle arguments = null;
    /**
     * Milliseconds left on the skip countdown; replaced by duration * 1000 when a splash shows,
     * then lowered by 1000 on each MSG_COUNTDOWN tick.
     */
    private int countdownMs = (int) SPLASH_TIMEOUT_MS;
    private int totalSeconds = 0;
    /**
     * Splash start in whole seconds since the epoch, sent with the stat event.
     */
    private long startTime = 0;
    private int skipType = 0; //1点击广告跳转 2点击跳过
    /**
     * Stays 0 unless a splash was shown; a value above 0 stops SPLASH_READY and SPREAD_LOADED from
     * finishing early and enables the splash stat event.
     */
    private long splashId = 0;

    private View contentView;
    private ImageView picView;
    private TextView skipText;
    private View skipView;

    /**
     * Bound to the looper of the thread that constructs the fragment, so all step bookkeeping,
     * including results posted from the worker thread and controller callbacks, runs there in
     * order.
     */
    private Handler handler = new SplashHandler();

    private SpreadController spreadLoader;
    private SpreadInfo spreadInfo;

    private InterestController interestManager;
    private CategoryController categoryManager;

    /**
     * Click target of the shown splash; while null or empty, clicks on the content view do
     * nothing.
     */
    private String splashUrl = null;
    /**
     * Set on the handler thread when a splash link is opened; it holds back MSG_FINISH until the
     * fragment's onResume callback clears it.
     */
    private volatile boolean clickPending = false;

    private boolean firstLaunch = false;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initManagers();
    }

    /**
     * Creates both controllers and registers the listeners whose callbacks feed MSG_DATA_READY;
     * onDestroy detaches them again.
     */
    private void initManagers() {
        arguments = new Bundle();
        interestManager = new InterestController(getActivity());
        interestManager.setInterestListener(interestListener);
        interestManager.setCategoryListener(categoryOfInterestListener);

        categoryManager = new CategoryController(getActivity());
        categoryManager.addChangeListener(categoryChangeListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        return inflater.inflate(R.layout.yf_frag_launch_splash, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    /**
     * Starts every launch task once the views exist: splash load, the 5 s timeout, category
     * refresh, login setup and the spread request. The first-launch flag is read before it is
     * cleared, so initCategory still sees it on this run.
     */
    private void bindViews(final View view) {
        skipText = (TextView) view.findViewById(R.id.splash_skip);
        skipView = view.findViewById(R.id.splash_skip_content);
        skipView.setOnClickListener(clickListener);
        picView = (ImageView) view.findViewById(R.id.splash_pic_content);
        contentView = view.findViewById(R.id.splash_content);
        new SplashController(getActivity()).loadSplash(splashInfoListener);
        Message timeOutMsg = handler.obtainMessage(SplashHandler.MSG_AD_TIMEOUT);
        handler.sendMessageDelayed(timeOutMsg, SPLASH_TIMEOUT_MS);
        firstLaunch = SettingHelper.isFirstLaunch(getActivity());
        if (firstLaunch) {
            SettingHelper.setFirstLaunch(getActivity().getApplicationContext(), false);
        }
        initCategory();
        initSdkInBackground(getActivity());
        loadSpreadAd();
    }

    /**
     * Chooses the category request from the stored data state. First launch and state 1 fetch
     * interests. State 2 reorders by saved interests unless the home categories were edited, and
     * then it syncs instead. State 3 syncs with the server.
     */
    private void initCategory() {
        if (firstLaunch) {
            requestInterest();
        } else {
            //请求获取分类数据
            int categoryDataState = SettingHelper.getCategoryDataState(getActivity());
            Log.d(TAG, "initCategory categoryDataState=" + categoryDataState);
            switch (categoryDataState) {
                case 1:
                    //没有分类,请求兴趣数据
                    requestInterest();
                    break;
                case 2:
                    //只有分区数据

                    if (SettingHelper.isHomeCategoryEdited(getActivity())) {
                        //如果用户已经编辑过
                        syncServerCategory();
                    } else {
                        requestCategoryOfInterest();
                    }
                    break;
                case 3:
                    //数据已经更新了,同步到服务器
                    syncServerCategory();
                    break;
                default:
                    //异常状态,不处理
                    break;
            }
        }
    }

    private void requestInterest() {
        Log.d(TAG, "requestInterest");
        interestManager.fetchCategories();
    }

    /**
     * Reorders interests from the locally stored ids; the outcome comes back on
     * categoryOfInterestListener.
     */
    private void requestCategoryOfInterest() {
        Log.d(TAG, "getCategoryOfInterest");
        List<Integer> interestList = interestManager.loadInterestIds();
        interestManager.updateInterestOrder(interestList);
    }

    /**
     * The outcome comes back on categoryChangeListener, where either result completes the data
     * step.
     */
    private void syncServerCategory() {
        Log.d(TAG, "syncServerCategory");
        categoryManager.requestCategoriesBurst();
    }

    /**
     * Runs LoginManager.getInstance off the calling thread, then posts MSG_SDK_INIT_DONE. That
     * code has no case in handleMessage and only marks step 1.
     */
    private void initSdkInBackground(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LoginManager.getInstance(context.getApplicationContext());
                handler.obtainMessage(SplashHandler.MSG_SDK_INIT_DONE).sendToTarget();
            }
        }).start();
    }

    private void loadSpreadAd() {
        spreadLoader = new SpreadController(getActivity());
        spreadLoader.setListener(new SpreadController.SpreadCallback() {
            @Override
            public void onSpreadResult(SpreadInfo spreadInfo, ToastModel toast) {
                // Ignores results that arrive after MSG_FINISH has already marked the spread step.
                if (!stepDone[SplashHandler.MSG_SPREAD_LOADED]) {
                    final Message message = handler.obtainMessage(SplashHandler.MSG_SPREAD_LOADED);
                    final Bundle data = new Bundle();
                    // The info may be null; MSG_SPREAD_LOADED stores it as given.
                    data.putSerializable("spread_info", spreadInfo);
                    message.setData(data);
                    message.sendToTarget();
                }
                if (toast != null) {
                    // Type 1 shows the toast with its icon even when the text is empty, while
                    // other types show only non-empty text. runOnUiThread puts the toast on the
                    // main thread whatever thread delivers this callback.
                    if (1 == toast.toast_type) {
                        final ToastModel toastModel = toast;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.createCenterToast(getActivity(), R.drawable.ic_toast_baobaobi, toastModel.toast, Toast.LENGTH_SHORT);
                            }
                        });

                    } else {
                        if (!TextUtils.isEmpty(toast.toast)) {
                            final ToastModel toastModel = toast;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.createCenterToast(getActivity(), toastModel.toast, Toast.LENGTH_SHORT);
                                }
                            });
                        }
                    }
                }
            }
        });
        spreadLoader.requestSpread();

    }


    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.splash_skip_content:
                    // 2 records a user skip in the stat event.
                    skipType = 2;
                    handler.sendEmptyMessage(SplashHandler.MSG_FINISH);
                    break;
                case R.id.splash_content:
                    // Content clicks are ignored until a splash with a link has been shown.
                    if (!TextUtils.isEmpty(splashUrl))
                        handler.sendEmptyMessage(SplashHandler.MSG_CLICK_OPEN);
                    break;
            }
        }
    };

    private SplashController.SplashListener splashInfoListener = new SplashController.SplashListener() {

        @Override
        public void onSplashReady(SplashInfo info) {
            Log.i(TAG, "info:" + info);
            // A null info means no splash, so SPLASH_READY goes out with splashId still 0 and the
            // step may finish as soon as the spread result is in.
            if (info != null) {
                showSplash(info);
            } else {
                handler.sendEmptyMessage(SplashHandler.MSG_SPLASH_READY);
            }
        }
    };

    /**
     * Image splashes (type 1) are decoded at the content size. If the view has not been laid out
     * yet (width 0), the method waits for the first global layout and removes the listener so it
     * runs once. Page splashes (types 2 and 3) do not use the size and show at once.
     */
    private void showSplash(final SplashInfo info) {
        final int width = contentView.getWidth();
        final int height = contentView.getHeight();
        contentView.setVisibility(View.VISIBLE);
        contentView.setOnClickListener(clickListener);
        Log.i(TAG, "width:" + width + ", height:" + height);
        if (width == 0 && info != null && 1 == info.type) {
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    final int newWidth = contentView.getWidth();
                    final int newHeight = contentView.getHeight();
                    contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    Log.i(TAG, " width:" + newWidth + ", height:" + newHeight);
                    showSplashContent(info, newWidth, newHeight);
                }
            });
        } else {
            Log.i(TAG, "view width:" + width + ", height:" + height);
            showSplashContent(info, width, height);
        }
    }

    /**
     * Only a successful show starts the countdown. On failure, or for an unknown type, no message
     * is sent and the 5 s timeout ends the flow.
     */
    private void showSplashContent(SplashInfo info, final int width, final int height) {
        boolean success = false;
        try {
            switch (info.type) {
                case 1:
                    picView.setVisibility(View.VISIBLE);
                    // Decodes the local file scaled to the content view's size; a null bitmap
                    // counts as failure.
                    Bitmap bmp = BitmapUtils.decodeFile(info.localFile, width, height);
                    if (bmp != null) {
                        picView.setImageBitmap(bmp);
                        success = true;
                    } else {
                        success = false;
                    }
                    break;
                case 2:
                case 3:
                    final android.support.v4.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    // A destroyed-manager check that returns early without marking the splash step; only
                    // the timeout can then end the flow.
                    if (fragmentManager != null && !fragmentManager.isDestroyed()) {
                        if (FileUtils.exists(info.localFile)) {
                            TopvBrowserFragment browser = new TopvBrowserFragment();
                            browser.initJavascript(getActivity(),
                                    new String[]{
                                            "WebSharePlugin",
                                            "BaseWebPlugin",
                                            "MediaRecordPlugin",
                                            "AppOpenPlugin",
                                            "TopVideo",
                                            "PickImgPlugin",
                                            "WebComplaintPlugin"});
                            browser.addJavascriptObject(browserPluginListener, "OpenUrlPlugin");
                            browser.setProgressHidden(true);
                            String url = info.localFile;
                            // Type 2 is wrapped in the bundled GIF page, with the local file and
                            // the current splashUrl as encoded query values. Type 3 loads the
                            // local file itself.
                            if (2 == info.type) {
                                url = AppPaths.GIF_HTML_PATH + "?file=" + Uri.encode(url) + "&url=" + Uri.encode(this.splashUrl);
                            }
                            url = "file://" + url;
                            Log.i(TAG, "load url : " + url);
                            browser.loadUrl(url);
                            // commitAllowingStateLoss lets the replace go through even after the
                            // activity state has been saved.
                            fragmentManager.beginTransaction().replace(R.id.splash_content, browser).commitAllowingStateLoss();
                            success = true;
                        } else {
                            success = false;
                        }
                    } else {
                        return;
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        Log.i(TAG, "showSuccess:" + success);
        // Example: duration 3 gives countdownMs 3000 and totalSeconds 3, then a tick right away.
        // SPLASH_READY marks the splash step, while splashId above 0 keeps it from finishing.
        if (success) {
            splashUrl = info.url;
            countdownMs = info.duration * 1000;
            startTime = System.currentTimeMillis() / 1000;
            totalSeconds = info.duration;
            splashId = info.id;
            handler.sendEmptyMessage(SplashHandler.MSG_SPLASH_READY);
            handler.sendEmptyMessage(SplashHandler.MSG_COUNTDOWN);
        }
    }

    @Override
    public boolean handleBackPressed() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The user has come back from the opened splash link, so the hold is cleared and the
        // skipped MSG_FINISH is sent again.
        if (clickPending) {
            clickPending = false;
            handler.sendEmptyMessage(SplashHandler.MSG_FINISH);
        }
    }

    /**
     * Sets one flag and calls stepFinish only when all five are true. Example: MSG_FINISH marks 2,
     * 3 and 4; if login setup has not posted step 1 yet, nothing happens until MSG_SDK_INIT_DONE
     * completes the set.
     */
    private void markStepDone(int msgWhat) {
        Log.d(TAG, "iAmDone index:" + msgWhat);
        stepDone[msgWhat] = true;
        for (boolean done : stepDone) {
            if (!done) {
                return;
            }
        }
        Log.d(TAG, "iAmDone alldone");
        Log.d(TAG, "StepFinish(mArgument);");
        stepFinish(arguments);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        interestManager.setCategoryListener(null);
        interestManager.setInterestListener(null);
        categoryManager.removeChangeListener(categoryChangeListener);
    }

    /**
     * Codes 0 to 4 are steps that index stepDone; codes from 100 are control messages that return
     * before any step is marked.
     */
    private class SplashHandler extends Handler {
        public static final int MSG_DATA_READY = 0;
        public static final int MSG_SDK_INIT_DONE = 1;
        public static final int MSG_SPREAD_LOADED = 2;
        public static final int MSG_SPLASH_READY = 3;
        public static final int MSG_FINISH = 4;

        public static final int MSG_AD_TIMEOUT = 100;
        public static final int MSG_COUNTDOWN = 101;
        public static final int MSG_CLICK_OPEN = 102;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(TAG, "SplashHandler what:" + msg.what);
            // Kept before the switch. Cases that break fall through to markStepDone(index) at the
            // end, so only codes 0 to 4 may reach it.
            final int index = msg.what;
            switch (msg.what) {
                case MSG_DATA_READY:
                    // An empty message adds nothing, since getData returns an empty Bundle.
                    arguments.putAll(msg.getData());
                    break;
                case MSG_SPREAD_LOADED:
                    spreadInfo = (SpreadInfo) msg.getData().getSerializable("spread_info");
                    Log.d(TAG, "SplashHandler spreadInfo=" + (spreadInfo == null ? "" : spreadInfo.toString()));
                    // With no splash shown, whichever of the splash lookup and the spread result
                    // arrives second sends MSG_FINISH.
                    if (stepDone[MSG_SPLASH_READY] && splashId <= 0) {
                        handler.sendEmptyMessage(SplashHandler.MSG_FINISH);
                    }
                    break;
                case MSG_SPLASH_READY:
                    if (stepDone[MSG_SPREAD_LOADED] && splashId <= 0) {
                        handler.sendEmptyMessage(SplashHandler.MSG_FINISH);
                    }
                    break;
                case MSG_AD_TIMEOUT:
                    Log.i(TAG, "Load ad timeout.");
                    handler.sendEmptyMessage(MSG_FINISH);
                    return;
                case MSG_COUNTDOWN:
                    // Removing pending ticks before scheduling the next keeps a single tick chain,
                    // and the 5 s timeout is dropped once a splash is counting down.
                    handler.removeMessages(MSG_AD_TIMEOUT);
                    handler.removeMessages(MSG_COUNTDOWN);
                    // Trace for duration 2: ticks show 2, 1, 0 as countdownMs falls to 1000, 0,
                    // -1000. The next tick sees -1000 and finishes, about 3 s after the splash
                    // appeared.
                    if (countdownMs < 0) {
                        handler.sendEmptyMessage(MSG_FINISH);
                        return;
                    }
                    Message m = handler.obtainMessage(MSG_COUNTDOWN);
                    handler.sendMessageDelayed(m, 1000);
                    try {
                        // A failure here is only printed; the next tick is already scheduled.
                        skipText.setText(String.format(getString(R.string.yf_ad_skip), countdownMs / 1000));
                        skipView.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    countdownMs -= 1000;
                    return;
                case MSG_CLICK_OPEN:
                    try {
                        if (!TextUtils.isEmpty(splashUrl)) {
                            // Drops a queued finish so the step waits until onResume after the
                            // user returns from the link.
                            handler.removeMessages(MSG_FINISH);
                            SchemeHandler.openUrl(getActivity(), splashUrl);
                            skipType = 1;
                            clickPending = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                case MSG_FINISH:
                    if (clickPending) {
                        // Skipped while a link is open; onResume sends it again on return.
                        return;
                    }
                    handler.removeMessages(MSG_AD_TIMEOUT);
                    handler.removeMessages(MSG_COUNTDOWN);
                    // Dropping queued SPREAD_LOADED and SPLASH_READY keeps them from sending
                    // MSG_FINISH again.
                    handler.removeMessages(MSG_SPREAD_LOADED);
                    handler.removeMessages(MSG_SPLASH_READY);
                    // Marks both waits as done even if their results never came, as on a timeout.
                    markStepDone(MSG_SPREAD_LOADED);
                    markStepDone(MSG_SPLASH_READY);
                    arguments.putSerializable("spread_info", spreadInfo);
                    // Detaches the listener so later spread results are not delivered here.
                    spreadLoader.setListener(null);
                    if (splashId > 0) {
                        Log.i(TAG, "splashTime:" + countdownMs + ", totalTime:" + totalSeconds);
                        // Elapsed seconds are totalSeconds minus the whole seconds left. A 5 s
                        // splash skipped at countdownMs 3000 reports 5 - 3 = 2, and a countdown
                        // that ran out reports the full 5.
                        StatEventFactory.triggerSplashScreenStatEvent(getActivity(), String.valueOf(splashId), skipType, startTime, totalSeconds - (countdownMs > 0 ? countdownMs / 1000 : 0));
                    }
                    break;

            }
            markStepDone(index);
        }
    }


    /**
     * Answers fetchCategories. An interest list or a failure sets state 1 and completes
     * MSG_DATA_READY. A category result saves the categories, sets state 3 and sends no message
     * here.
     */
    private InterestController.InterestListener interestListener = new InterestController.InterestListener() {

        @Override
        public void onCategoriesLoaded(List<Category> result) {
            Log.d(TAG, "onUserCategoryListLoad");
            //如果获取到了分区数据,更新本地分区数据
            categoryManager.updateCategories(result);
            SettingHelper.setCategoryDataState(getActivity(), 3);
        }

        @Override
        public void onInterestsLoaded(ArrayList<Interest> arrayList) {
            Log.d(TAG, "onInterestListLoad");
            SettingHelper.setCategoryDataState(getActivity(), 1);
            Message m = handler.obtainMessage(SplashHandler.MSG_DATA_READY);
            Bundle data = new Bundle();
            data.putParcelableArrayList("interest_list", arrayList);
            m.setData(data);
            m.sendToTarget();
        }

        @Override
        public void onInterestFailed() {
            Log.d(TAG, "onRequestError");
            SettingHelper.setCategoryDataState(getActivity(), 1);
            handler.sendEmptyMessage(SplashHandler.MSG_DATA_READY);
        }
    };

    /**
     * Answers updateInterestOrder. A failure completes MSG_DATA_READY, while a result saves the
     * categories, sets state 3 and sends no message here.
     */
    private InterestController.CategoryListener categoryOfInterestListener = new InterestController.CategoryListener() {
        @Override
        public void onCategoriesLoaded(List<Category> result) {
            Log.d(TAG, "onCategoryOfInterestListLoad");
            //保存数据,标记数据已更改
            categoryManager.updateCategories(result);
            SettingHelper.setCategoryDataState(getActivity(), 3);
        }

        @Override
        public void onCategoriesFailed() {
            Log.d(TAG, "onRequestError");
            handler.sendEmptyMessage(SplashHandler.MSG_DATA_READY);
        }
    };

    /**
     * Both outcomes of a category sync complete the data step.
     */
    private CategoryController.CategoryChangeListener categoryChangeListener = new CategoryController.CategoryChangeListener() {
        @Override
        public void onCategoriesChanged() {
            Log.d(TAG, "onCategoryDataChanged");
            handler.sendEmptyMessage(SplashHandler.MSG_DATA_READY);
        }

        @Override
        public void onCategoriesUnchanged() {
            Log.d(TAG, "onCategoryDataNoChanged");
            handler.sendEmptyMessage(SplashHandler.MSG_DATA_READY);
        }
    };

    /**
     * Links opened from the splash page go through MSG_CLICK_OPEN, which opens splashUrl, not the
     * url passed to this callback.
     */
    private OpenUrlPlugin browserPluginListener = new OpenUrlPlugin(new OpenUrlPlugin.OpenUrlCallback() {
        @Override
        public void onOpenUrl(String url) {
            handler.sendEmptyMessage(SplashHandler.MSG_CLICK_OPEN);
        }
    });
}
