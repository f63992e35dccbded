package com.dravilix.topvideo.core.player.controller;

import android.os.Handler;
import android.os.Message;

public class ScheduleTaskHelper {

    private static final String TAG = "ScheduleTaskHelper";

    private static final int SCHEDULE_ONCE = 0;

    private static final int SCHEDULE_REPEAT = 1;

    private Handler handler;

    private TaskListener listener;

    public ScheduleTaskHelper(TaskListener taskListener) {
        listener = taskListener;
        handler = new TaskHandler();
    }

    public void scheduleDelayed(int task, int delayMs) {
        handler.removeMessages(task);
        Message message = handler.obtainMessage(task);
        message.arg1 = SCHEDULE_ONCE;
        handler.sendMessageDelayed(message, delayMs);
    }

    public void scheduleRepeat(int task, int intervalMs) {
        handler.removeMessages(task);
        Message message = handler.obtainMessage(task);
        message.arg1 = SCHEDULE_REPEAT;
        message.arg2 = intervalMs;
        handler.sendMessage(message);
    }

    public void cancelAll() {
        handler.removeCallbacksAndMessages(null);
    }

    public void cancel(int task) {
        handler.removeMessages(task);
    }


    public class TaskHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            listener.onTask(msg.what);
            if (msg.arg1 == SCHEDULE_REPEAT) {
                handler.removeMessages(msg.what);
                Message message = handler.obtainMessage(msg.what);
                message.arg1 = msg.arg1;
                message.arg2 = msg.arg2;
                handler.sendMessageDelayed(message, msg.arg2);
            }
        }
    }

    public static interface TaskListener {
        void onTask(int msg);
    }
}
