/*
 * Schedules one-shot local alarms that broadcast reminder actions at set times after the last
 * recorded launch, and maps a fired action to notification parameters. startActiveTimer cancels
 * the pending model alarms, then arms the earliest future slot of MODELS in the current 11-day
 * cycle, moving to later cycles when every slot has passed. The auto-task alarm is set separately,
 * relative to today's midnight. Every alarm goes through createPendingIntent, so its action string
 * identifies it.
 */
package com.dravilix.topvideo.core.active;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.setting.SettingHelper;

import java.util.Calendar;
import java.util.Date;

/**
 * 激活控制器
 */
public class ActiveController {

    public static final String ACTIVE_TYPE_A = "bd1";
    public static final String ACTIVE_TYPE_B = "bd2";
    public static final String ACTIVE_TYPE_AUTO_TASK = "bd3";

    private static final String TAG = "ActiveController";

    private static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000L;// 一天的毫秒数。不考虑闰秒
    private static final int CYCLE_DAYS = 11;// 每周期天数（包括激活模型天数在内）

    // 模型应该触发的时候：第三天18点30分，第四天21点30分，第八天18点30分，第九天21点30分
    private static final int MODEL_DAYS_A = 3;// 第三天
    private static final int MODEL_DAYS_B = 4;// 第四天
    private static final int MODEL_DAYS_C = 8;// 第八天
    private static final int MODEL_DAYS_D = 9;// 第九天
    // 当天的激活时刻：18点30分或21点30分
    private static final long MODEL_MILLS_A = 18 * 60 * 60 * 1000 + 30 * 60 * 1000L;
    private static final long MODEL_MILLS_B = 21 * 60 * 60 * 1000 + 30 * 60 * 1000L;
    private static final long MODEL_MILLS_C = 18 * 60 * 60 * 1000 + 30 * 60 * 1000L;
    private static final long MODEL_MILLS_D = 21 * 60 * 60 * 1000 + 30 * 60 * 1000L;

    // 自增任务触发时间（距当天零点90小时30分）
    private static final long AUTO_TASK_TRIGGER_OFFSET = 90 * 60 * 60 * 1000L + 30 * 60 * 1000L;

    /**
     * Slots must stay in ascending time order, because the loop in startActiveTimer takes the
     * first slot still in the future. The first and third slots share an action, and so do the
     * second and fourth, so each pair shares a PendingIntent and a notification text.
     */
    private static ActiveModel[] MODELS = {
            new ActiveModel("com.dravilix.topvideo.ACTIVE_APP_A", MODEL_DAYS_A, MODEL_MILLS_A),
            new ActiveModel("com.dravilix.topvideo.ACTIVE_APP_B", MODEL_DAYS_B, MODEL_MILLS_B),
            new ActiveModel("com.dravilix.topvideo.ACTIVE_APP_A", MODEL_DAYS_C, MODEL_MILLS_C),
            new ActiveModel("com.dravilix.topvideo.ACTIVE_APP_B", MODEL_DAYS_D, MODEL_MILLS_D),
    };

    /**
     * 安排激活定时器
     *
     * @param context
     */
    public static void startActiveTimer(Context context) {
        long lastLaunchTS = SettingHelper.getLastLaunchTs(context);
        Log.d(TAG, "startActiveTimer lastLaunchTS: " + lastLaunchTS);
        // With no recorded launch (zero or less), nothing is cancelled or scheduled.
        if (lastLaunchTS > 0) {
            cancelActiveTimer(context);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(lastLaunchTS);
            // Only hours and minutes are counted, so lastLaunchTS minus this value is the launch
            // day's midnight plus the launch's seconds and milliseconds; every slot is measured
            // from that base.
            long lastLaunchDayMills = (calendar.get(Calendar.HOUR_OF_DAY) * 60
                    + calendar.get(Calendar.MINUTE)) * 60 * 1000;
            long currTime = System.currentTimeMillis();
            int days = (int) ((currTime - lastLaunchTS) / ONE_DAY_MILLIS);
            // Index of the current 11-day cycle. Example: 25 whole days since launch gives
            // multiple 2, so the slots start 22 days after the launch day.
            int multiple = days / CYCLE_DAYS;
            Log.d(TAG, "startActiveTimer lastLaunchDayMills: " + lastLaunchDayMills
                    + " currTime: " + currTime + " active currTime: " + new Date(currTime)
                    + " days: " + days + " multiple: " + multiple);

            long activeTime = 0;
            ActiveModel targetModel = null;
            for (int i = 0; i < MODELS.length; i++) {
                targetModel = MODELS[i];
                // Example: launch on Monday at 14:05, slot A → Monday midnight + 3 days + 18:30 =
                // Thursday 18:30; with multiple 1 the same slot falls 11 days later.
                activeTime = lastLaunchTS + targetModel.millsOfDay
                        + (targetModel.days + multiple * CYCLE_DAYS) * ONE_DAY_MILLIS
                        - lastLaunchDayMills;
                Log.d(TAG, "startActiveTimer ActiveModel days: " + targetModel.days
                        + " multiple: " + multiple + " activeMills: " + activeTime);
                if (activeTime - currTime >= 0) {
                    break;
                }
                // 本周期都已过去，从下一周期的第一个模型重新开始
                if (i == MODELS.length - 1) {
                    // Setting i to -1 makes the loop's i++ restart at index 0 in the next cycle.
                    // Each pass moves the slots 11 days later, so the loop ends once a slot lies
                    // after currTime.
                    multiple++;
                    i = -1;
                }
            }
            Log.d(TAG, "startActiveTimer model: " + targetModel
                    + " activeMills: " + activeTime + " active date: " + new Date(activeTime));
            if (targetModel != null) {
                AlarmManager am = (AlarmManager) context
                        .getSystemService(Context.ALARM_SERVICE);
                // RTC uses wall-clock time and does not wake the device, so delivery waits until
                // the device is awake. The alarm fires once, so the next slot needs another call
                // to this method.
                am.set(AlarmManager.RTC, activeTime, createPendingIntent(context, targetModel.action));
            }
        }
    }

    /**
     * 匹配激活的参数
     *
     * @param action
     * @return
     */
    protected static ActiveNotifyParam matchActiveParam(String action) {
        // Checking the first two actions covers all four slots, since the other two reuse those
        // actions. Any other action, null included, yields the auto-task parameters, so a result
        // is always returned.
        if (StringUtils.isEqual(MODELS[0].action, action)) {
            return new ActiveNotifyParam(ACTIVE_TYPE_A, R.string.yf_active_notification_a);
        } else if (StringUtils.isEqual(MODELS[1].action, action)) {
            return new ActiveNotifyParam(ACTIVE_TYPE_B, R.string.yf_active_notification_b);
        } else {
            return new ActiveNotifyParam(ACTIVE_TYPE_AUTO_TASK, R.string.yf_active_notification_auto_task);
        }
    }

    /**
     * 取消激活定时器
     *  @param context
     */
    public static void cancelActiveTimer(Context context) {
        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        // PendingIntent matching compares the action, so each model action is cancelled.
        for (ActiveModel model : MODELS) {
            am.cancel(createPendingIntent(context, model.action));
        }
    }

    /**
     * 开启自增任务激活的定时器
     * @param context
     */
    public static void startAutoTaskActiveTimer(Context context) {
        Log.d(TAG, "startAutoTaskActiveTimer");
        cancelAutoTaskActiveTimer(context);
        scheduleAutoTask(context);
    }

    /**
     * 取消自增任务激活的定时器
     * @param context
     */
    public static void cancelAutoTaskActiveTimer(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(createPendingIntent(context, "com.dravilix.topvideo.ACTIVE_APP_AUTO_TASK"));
    }

    /**
     * 安排自增任务定时器
     * @param context
     */
    private static void scheduleAutoTask(Context context) {
        long triggerTime = calcTriggerTime();
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC, triggerTime,
                createPendingIntent(context, "com.dravilix.topvideo.ACTIVE_APP_AUTO_TASK"));
    }

    /**
     * 触发时间为当天零点之后90小时30分
     */
    private static long calcTriggerTime() {
        long currTime = System.currentTimeMillis();

        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int minute = Calendar.getInstance().get(Calendar.MINUTE);
        // Now minus today's elapsed hours and minutes gives today's midnight plus the current
        // seconds and milliseconds, and 90 h 30 min is 3 days plus 18:30. Example: a call on
        // Monday at 10:15 → Thursday 18:30.
        long triggerMills = currTime + AUTO_TASK_TRIGGER_OFFSET
                - (hour * 60 + minute) * 60 * 1000;
        Log.d(TAG, "calcTriggerTime hour: " + hour + " minute: " + minute
        + " currTime: " + currTime + " triggerMills: " + triggerMills
        + " trigger Date: "+ new Date(triggerMills));
        return triggerMills;
    }

    /**
     * 创建点击定时器触发系统回调的pendingIntent
     *
     * @param context
     * @param action
     * @return
     */
    private static PendingIntent createPendingIntent(Context context, String action) {
        // Request code 0, flags 0 and an action-only Intent make calls with the same action yield
        // matching PendingIntents, which is how cancel and set find the earlier alarm.
        return PendingIntent.getBroadcast(context, 0, new Intent(action), 0);
    }
}
