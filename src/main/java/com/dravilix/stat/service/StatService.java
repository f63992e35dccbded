/*
 * Receives statistics commands as intents and forwards each one to a single shared processor. App
 * start clears stored records, app end flushes them, an event saves one parcelled record, and a
 * report sends by a numeric send type. IntentService handles intents one at a time on a worker
 * thread. The processor is created lazily from the stat URL and AES key extras of the first
 * non-null intent that arrives.
 */
package com.dravilix.stat.service;

import android.app.IntentService;
import android.content.Intent;

import com.dravilix.base.utils.Log;
import com.dravilix.stat.SendType;
import com.dravilix.stat.StatRecord;
import com.dravilix.stat.StatSender;
import com.dravilix.stat.process.RealStatProcess;

/**
 * 统计处理Service
 */
public class StatService extends IntentService {

    /** 上报统计信息 */
    public static final String ACTION_REPORT_STAT_DATA = "ACTION_REPORT_STAT_DATA";

    public static final String KEY_STAT_URL = "KEY_STAT_URL";

    public static final String KEY_AES_KEY = "KEY_AES_KEY";

    private static final String TAG = "StatService";

    public static final String EXTRA_STAT_RECORD = "STAT_RECORD";

    public static final String KEY_SEND_TYPE = "KEY_SEND_TYPE";

    /** APP开始运行. */
    public static final String ACTION_APP_START = "ACTION_ON_APP_START";

    /** APP结束运行. */
    public static final String ACTION_APP_END = "ACTION_ON_APP_END";

    /** 保存一条统计记录 */
    public static final String ACTION_APP_EVENT = "ACTION_ON_APP_EVENT";

    public StatService() {
        super("StatIntentService");
    }

    private static final String INTENT_SERVICE_TAG = "StatIntentService";

    /**
     * Static, so it outlives each service instance; once it is set, the URL and key extras on
     * later intents are never read again.
     */
    private static StatSender statProcessor;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate.");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            if (null != intent) {
                // Double-checked creation under the class lock, so at most one processor is built
                // even if several service instances run.
                if (statProcessor == null) {
                    synchronized (StatService.class) {
                        if (statProcessor == null) {
                            String statUrl = intent.getStringExtra(KEY_STAT_URL);
                            String aesKey = intent.getStringExtra(KEY_AES_KEY);
                            statProcessor =
                                    new RealStatProcess(this, statUrl, aesKey);
                        }
                    }
                }

                Log.i(TAG, "mStatProcessor:" + statProcessor);

                String action = intent.getAction();
                Log.i(TAG, "action:" + action);

                if (ACTION_APP_START.equals(action)) { // APP启动.
                    statProcessor.clearRecords();
                } else if (ACTION_APP_END.equals(action)) { // APP结束.
                    statProcessor.flush();
                } else if (ACTION_APP_EVENT.equals(action)) { // 保存一条统计记录.
                    // A missing extra gives null, which is passed to saveRecord as is.
                    StatRecord statRecord = (StatRecord) intent.getParcelableExtra(EXTRA_STAT_RECORD);
                    statProcessor.saveRecord(statRecord);
                } else if (ACTION_REPORT_STAT_DATA.equals(action)) {// 上报统计数据
                    // An intent without the extra yields -1, and that value is handed to
                    // SendType.valueOf unchanged.
                    int intType = intent.getIntExtra(KEY_SEND_TYPE, -1);
                    statProcessor.sendByType(SendType.valueOf(intType));
                }
            }
        } catch (Exception e) {
            // Any exception from building the processor, reading extras or the processor calls is
            // only printed; that intent is dropped and later intents are still handled.
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy.");
    }

}
