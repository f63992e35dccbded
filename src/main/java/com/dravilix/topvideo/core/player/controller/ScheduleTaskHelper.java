package com.dravilix.topvideo.core.player.controller;

import android.os.Handler;
import android.os.Message;

public class ScheduleTaskHelper {

    private static final String TAG = "ScheduleTaskHelper";

    private static final int SCHEDULE_ONCE = 0;

    private static final int SCHEDULE_REPEAT = 1;

    private Handler handler;

    private TaskListener listener;

    public ScheduleTaskHelper(TaskListener paramOnTaskListener) {
        listener = paramOnTaskListener;
        handler = new TaskHandler();
    }

    public void scheduleDelayed(int paramInt1, int paramInt2) {
        handler.removeMessages(paramInt1);
        Message localMessage = handler.obtainMessage(paramInt1);
        localMessage.arg1 = SCHEDULE_ONCE;
        handler.sendMessageDelayed(localMessage, paramInt2);
    }

    public void scheduleRepeat(int paramInt1, int paramInt2) {
        handler.removeMessages(paramInt1);
        Message localMessage = handler.obtainMessage(paramInt1);
        localMessage.arg1 = SCHEDULE_REPEAT;
        localMessage.arg2 = paramInt2;
        handler.sendMessage(localMessage);
    }

    public void cancelAll() {
        handler.removeCallbacksAndMessages(null);
    }

    public void cancel(int paramInt) {
        handler.removeMessages(paramInt);
    }


    public class TaskHandler extends Handler {
        @Override
        public void handleMessage(Message paramMessage) {
            listener.onTask(paramMessage.what);
            if (paramMessage.arg1 == SCHEDULE_REPEAT) {
                handler.removeMessages(paramMessage.what);
                Message localMessage = handler.obtainMessage(paramMessage.what);
                localMessage.arg1 = paramMessage.arg1;
                localMessage.arg2 = paramMessage.arg2;
                handler.sendMessageDelayed(localMessage, paramMessage.arg2);
            }
        }
    }

    public static interface TaskListener {
        void onTask(int msg);
    }
}
