/*
 * Decides when to ask the user, through a bottom dialog, to rate the app or send feedback after
 * watching videos. One process-wide instance is built through getInstance with the application
 * context. Its constructor turns the whole helper off when SettingHelper.isAwardWriter returns
 * true, or when a full calendar day has not yet passed since the first launch. Playback screens
 * call onVideoStopped after each video; it counts the stops and, on the third stop with network,
 * calls showDialog. showDialog shows AwardWriterDialog over the given activity and stores the
 * award flag, and the dialog's buttons start an award or feedback activity by intent action before
 * dismissing.
 */
package com.dravilix.topvideo.ui.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.network.NetworkUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.setting.SettingHelper;

import java.util.Calendar;

/**
 * 此类负责控制展示评分对话框<br/>
 * 功能包括：<br/>
 * <li>首次安装第二天才提醒</li>
 * <li>已经提醒过一次之后不再提醒</li>
 * <li>每次启动视频观看之后才计数提醒启动</li>
 * <li>对于无网络情况下，不做提醒启动</li>
 */
public class AwardWriterHelper {

    private static final String TAG = "AwardWriterHelper";

    // 当前启动视频的次数
    private int showCount = 0;
    // 展示次数限制
    private static final int SHOW_LIMIT = 3;
    // 是否工作中
    private static boolean isWorking = false;
    // 单例
    private static AwardWriterHelper sInstance = null;
    // 防止重复展示
    private boolean dialogShowing = false;
    // store application context
    private Context appContext = null;

    // 私有构造函数
    private AwardWriterHelper(Context ctx) {
        // Keeps the application context rather than the passed one, so the singleton does not hold
        // on to the activity that created it.
        appContext = ctx.getApplicationContext();

        // A true result from isAwardWriter keeps the helper off; showDialog writes true through
        // setAwardWriter after showing a dialog.
        boolean alwaysClose = SettingHelper.isAwardWriter(appContext);
        boolean isUpdate = isAppStartAfterFirstLaunchDay(appContext);

        // isWorking is static but only assigned here, and createInstance runs the constructor once
        // per process, so the decision is fixed until the process restarts. For example, an app
        // first launched yesterday with the flag unset gets true, and every later onVideoStopped
        // goes on to counting.
        isWorking = !alwaysClose && isUpdate;
        Log.d(TAG, "AwardWriterHelper isWorking=" + isWorking);
    }

    /**
     * 获得单例
     *
     * @param ctx 作用域的上下文
     * @return
     */
    public static AwardWriterHelper getInstance(Context ctx) {
        // Unsynchronized fast path; createInstance repeats the null check under the class lock, so
        // two threads racing here still create a single instance.
        if (sInstance == null) {
            createInstance(ctx);
        }
        return sInstance;
    }

    // 单例模式中的创建对象
    private synchronized static AwardWriterHelper createInstance(Context ctx) {
        Log.d(TAG, "AwardWriterHelper create");
        if (sInstance == null) {
            sInstance = new AwardWriterHelper(ctx);
        }
        return sInstance;
    }

    // 首次安装之后第二天才开始提醒
    private static boolean isAppStartAfterFirstLaunchDay(Context context) {
        // A timestamp of 0 is treated as no recorded first launch, and the method returns false,
        // which keeps the helper off.
        long flts = SettingHelper.getFirstLaunchTs(context);
        Log.d(TAG, "isAppStartAfterFirstLaunchDay flts=" + flts);
        boolean isDayAfter = false;
        if (flts != 0) {
            // 得到安装日期的0点
            Calendar dayCal = Calendar.getInstance();
            dayCal.setTimeInMillis(flts);
            // Rolling back to midnight makes the check calendar-based. A first launch at 15:30
            // gives a base of 00:00 that day, so from 00:00 the next day the difference reaches 24
            // hours, after only 8.5 real hours.
            dayCal.set(Calendar.HOUR_OF_DAY, 0);
            dayCal.set(Calendar.MINUTE, 0);
            dayCal.set(Calendar.SECOND, 0);
            long diff = Calendar.getInstance().getTimeInMillis() - dayCal.getTimeInMillis();
            Log.d(TAG, "isAppStartAfterFirstLaunchDay offset=" + diff);
            // 24 * 3600 * 1000 is 86,400,000 ms, one day, which fits in an int before it is
            // widened for the comparison with the long difference.
            isDayAfter = diff >= 24 * 3600 * 1000;
        }
        return isDayAfter;
    }

    /**
     * 在视频启动的回调，检查当前情况
     */
    public void onVideoStarted() {
        Log.d(TAG, "onVideoStarted");
        if (!isWorking) {
            return;
        }
    }

    /**
     * 检验相关的条件，是否具备条件短时间展示，主要有<br/>
     * <li>已经提醒过</li>
     * <li>当前对话框展示</li>
     * <li>当前activity的状态</li>
     * <li>视频播放的次数</li>
     * <li>当前网络状态</li>
     */
    public void onVideoStopped(Activity act) {
        Log.d(TAG, "onVideoStopped");
        // While the helper is off, stops are not counted at all, so showCount stays 0 for the life
        // of this instance.
        if (!isWorking) {
            return;
        }

        Log.d(TAG, "shall we show dialog isShow = " + dialogShowing + " count=" + showCount);
        // 确认是否具备显示条件
        if (!dialogShowing) {
            // With SHOW_LIMIT 3 the threshold is 2. Stops one and two raise showCount from 0 to 2,
            // and the third stop reaches this branch and tries to show.
            if (showCount >= SHOW_LIMIT - 1) { // 次数符合
                // Without network the count is pinned at the threshold rather than reset, so the
                // next stop that has network shows the dialog at once.
                if (!NetworkUtils.isNetworkAvailable(appContext)) { // 当前没有网络
                    // 如果当前没有网络，就将show count保持在限制值
                    showCount = SHOW_LIMIT - 1;
                } else {
                    showDialog(act);
                }
            } else {
                // 修改展示的次数
                showCount++;
            }
        }
    }

    /**
     * 显示对话框，内部函数没有具备前提条件的检验
     */
    public void showDialog(Activity act) {
        try {
            // Shows only while the activity window is active. show() on a window whose token is
            // gone throws BadTokenException, which is caught below and only printed.
            if (act.getWindow().isActive()) {
                dialogShowing = true; // 将影藏对话框顺序前置保证不会出现多个对话框
                new AwardWriterDialog(act, R.style.TopvDialogTheme).show();
                // If show() throws, this line is skipped and the flag is not stored, although
                // dialogShowing was already set.
                SettingHelper.setAwardWriter(act, true);
            }
        } catch (WindowManager.BadTokenException ex) {
            ex.printStackTrace();
        }
    }

    // 展示激励评审的对话框
    // 对话框的逻辑为<br/>
    // <li>点击退出，页面消失</li>
    // <li>点击评论 / 提意见，页面消失 + 展示评论页面 / 投消息按钮</li>
    private static class AwardWriterDialog extends Dialog implements View.OnClickListener {

        /**
         * The activity passed from showDialog, used to start the award and feedback activities.
         */
        private Context context = null;

        private TextView cancelButton, notBadButton, satisfyButton;

        private ImageView avatarView;

        public AwardWriterDialog(Context context, int theme) {
            super(context, theme);
            this.context = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.yf_dialog_award_writer);
            Window w = getWindow();
            // The current window attributes are copied first so the theme's other settings are
            // kept, then the dialog is stretched to full width and pinned to the bottom.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(w.getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
            w.setAttributes(lp);
            // Touching outside the dialog closes it without starting any intent.
            setCanceledOnTouchOutside(true);
            initViews();
        }

        // 初始化所有的View
        private void initViews() {
            cancelButton = (TextView) findViewById(R.id.yf_award_cancel);
            notBadButton = (TextView) findViewById(R.id.yf_award_not_bad);
            satisfyButton = (TextView) findViewById(R.id.yf_award_satisfy);
            cancelButton.setOnClickListener(this);
            notBadButton.setOnClickListener(this);
            satisfyButton.setOnClickListener(this);
            avatarView = (ImageView) findViewById(R.id.yf_writer_avatar);
            // The avatar shows whatever drawable id SettingHelper returns for this context.
            int resId = SettingHelper.getDutyWriterAvatarResId(context);
            avatarView.setImageResource(resId);
        }

        @Override
        public void onClick(View v) {
            // satisfy starts the activity for the AWARD_WRITER action and not-bad the FEED_BACK
            // action; cancel falls to default. Every path ends in dismiss().
            switch (v.getId()) {
                case R.id.yf_award_satisfy:
                    Intent intentAward = new Intent("com.dravilix.intent.AWARD_WRITER");
                    context.startActivity(intentAward);
                    break;
                case R.id.yf_award_not_bad:
                    Intent intentFeedBack = new Intent("com.dravilix.intent.FEED_BACK");
                    context.startActivity(intentFeedBack);
                    break;
                default:
                    break;
            }
            dismiss();
        }

    }
}
