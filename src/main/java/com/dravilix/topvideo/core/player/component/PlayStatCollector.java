/*
 * Collects per-video playback statistics from player events and reports them through
 * StatEventFactory. One process-wide instance keeps a map from each video's md to a PlayStatBean.
 * onBeginPlay creates the bean, the parse-finish and buffer-end callbacks fill it in, and
 * onEndPlay or onError read it and remove it after computing first-buffer delay and play duration.
 * Play durations are summed across videos, and once the sum reaches 25 minutes a "watch" currency
 * request goes to BurstCurrencyManager; its answer comes back through onResult and may show a
 * toast on the main thread. A separate flag lets the enter-app-to-first-play stagnation event fire
 * once per resetEnterAppFirstPlay.
 */
package com.dravilix.topvideo.core.player.component;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.stat.common.ActiveStatEvent;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.burst.BurstCurrencyManager;
import com.dravilix.topvideo.core.burst.model.ToastModel;
import com.dravilix.topvideo.core.player.PlayBufferData;
import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.core.stat.StatEventFactory;
import com.dravilix.topvideo.core.stat.VideoExtraStatInfo;
import com.dravilix.topvideo.core.videoparse.parser.ParseState;
import com.dravilix.topvideo.ui.user.statistics.UserVideoHelper;
import com.dravilix.topvideo.utils.ToastUtil;

import java.util.HashMap;

public class PlayStatCollector implements BurstCurrencyManager.CurrencyCallback, PlayerEventListener {
    private static final String LOG_TAG = "PlayStatCollector";

    /**
     * End-reason codes passed to triggerVideoPlayEvent: onEndPlay uses COMPLETED or SWITCHED, and
     * onError chooses ERROR, STOPPED or OTHER from the error code.
     */
    public static final int END_REASON_COMPLETED = 0;
    public static final int END_REASON_STOPPED = 1;
    public static final int END_REASON_SWITCHED = 2;
    public static final int END_REASON_ERROR = 3;
    public static final int END_REASON_OTHER = 4;

    /**
     * Buffer-reason codes that recordBufferEnd writes into each bean's comma-separated reason
     * list.
     */
    public static final int BUFFER_REASON_SEEK = 1;
    public static final int BUFFER_REASON_NORMAL_PLAY = 2;

    /**
     * Play-type code that statPlay picks from statInfo.autoPlay.
     */
    public static final int PLAY_TYPE_MANUAL = 1;
    public static final int PLAY_TYPE_AUTO = 2;

    // accumulated play time after which the "watch" currency is granted
    private static final long MAX_TOTAL_PLAY_TIME = 25 * 60 * 1000;

    /**
     * Set by getInstance and cleared by release, so the next getInstance builds a fresh collector
     * with a new BurstCurrencyManager and zeroed counters.
     */
    private static PlayStatCollector instance;
    private Context appContext;
    /**
     * Keyed by VideoPlayBean.md, with one entry per started video that has not yet ended;
     * releaseResources sets it to null, which is why the record methods check it.
     */
    private HashMap<String, PlayStatBean> playStatBeans;
    /**
     * Becomes true after the first recordBeginPlay and nothing here resets it, so only the first
     * bean recorded by this instance gets firstPlay = true.
     */
    private boolean hasStartedPlay = false;
    /**
     * Guards the stagnation event; statStagnatePlayTime sets it and resetEnterAppFirstPlay clears
     * it.
     */
    private boolean recordedEnterAppFirstPlay = false;
    /**
     * Milliseconds of play summed since the last currency request; statPlay adds to it and zeroes
     * it.
     */
    private long totalPlayTime = 0;
    private BurstCurrencyManager burstManager;

    private PlayStatCollector(Context context) {
        appContext = context.getApplicationContext();
        playStatBeans = new HashMap<String, PlayStatBean>();
        burstManager = new BurstCurrencyManager(appContext);
    }

    /**
     * The context is used only when the instance is first built; later calls ignore their
     * argument.
     */
    public static PlayStatCollector getInstance(Context context) {
        if (instance == null) {
            instance = new PlayStatCollector(context);
        }
        return instance;
    }

    /**
     * Before dropping state, this emits the stagnation event with empty video fields if none was
     * sent since the last reset.
     */
    public static void release() {
        if (instance != null) {
            instance.releaseResources();
            instance = null;
        }
    }

    private void releaseResources() {
        // With a null bean the event still fires if not yet recorded, carrying null md, page and
        // pageId and a stagnateTime of 0.
        statStagnatePlayTime(null);
        this.appContext = null;
        playStatBeans.clear();
        playStatBeans = null;
    }

    /**
     * Sends the bean's statInfo.vd to UserVideoHelper when it is non-empty; nothing is stored
     * locally.
     */
    private void statBurst(final VideoPlayBean bean) {
        if (bean != null && bean.md != null && playStatBeans != null) {
            final VideoExtraStatInfo statInfo = bean.statInfo;
            final String vd = statInfo != null ? statInfo.vd : null;
            Log.d(LOG_TAG, "statBurst vd: " + vd);
            if (!StringUtils.isEmpty(vd)) {
                UserVideoHelper.sendStatistics(appContext, vd);
            }
        }
    }

    /**
     * Measures milliseconds from ActivityStackManager's enter time to this call: with enter time
     * 1,000,000 and now 1,004,500, stagnateTime is 4500 and the enter time is sent as 1000
     * seconds.
     */
    private void statStagnatePlayTime(VideoPlayBean bean) {
        Log.d(LOG_TAG, "statStagnatePlayTime mRecordedEnterAppFirstPlay: " + recordedEnterAppFirstPlay);
        if (!recordedEnterAppFirstPlay) {
            com.dravilix.base.activity.ActivityStackManager activityManager = com.dravilix.base.activity.ActivityStackManager.getInstance();
            long enterTime = com.dravilix.base.activity.ActivityStackManager.getInstance().getEnterTime();

            Log.d(LOG_TAG, "statStagnatePlayTime activityManager: " + activityManager + " enterTime: " + enterTime);

            String md = null;
            String page = null;
            String pageId = null;
            int stagnateTime = 0;
            if (bean != null) {
                md = bean.md;
                final VideoExtraStatInfo statInfo = bean.statInfo;
                Log.d(LOG_TAG, "statStagnatePlayTime statInfo: " + statInfo);
                if (statInfo != null) {
                    page = statInfo.page;
                    pageId = statInfo.pageId;
                }

                final long currTime = System.currentTimeMillis();
                stagnateTime = (int) (currTime - enterTime);

                Log.d(LOG_TAG, "startStatStagnatePlayTime enterTime: " + enterTime
                        + " currTime: " + currTime + " stagnateTime: " + stagnateTime);
            }

            StatEventFactory.triggerVideoPlayStagnateEvent(appContext, md, page, pageId,
                    enterTime / 1000, stagnateTime);

            // Set even when bean was null, so a call from release uses up the one event.
            recordedEnterAppFirstPlay = true;
        }
    }

    /**
     * Starts a fresh bean for the md and replaces any unfinished one with the same key;
     * beginPlayTime is the start statPlay falls back on when no buffer end was seen.
     */
    private void recordBeginPlay(VideoPlayBean bean) {
        if (bean != null && bean.md != null && this.playStatBeans != null) {
            PlayStatBean statBean = new PlayStatBean();
            statBean.videoKey = bean.md;
            statBean.firstPlay = !hasStartedPlay;
            statBean.beginPlayTime = System.currentTimeMillis();

            this.playStatBeans.put(bean.md, statBean);

            hasStartedPlay = true;
        }
    }

    private void recordBufferEnd(VideoPlayBean bean, PlayBufferData bufferData) {
        if (bean != null && bean.md != null && playStatBeans != null) {
            final PlayStatBean statBean = playStatBeans.get(bean.md);
            Log.d(LOG_TAG, "recordBufferEnd statBean: " + statBean + " bufferType: " + bufferData);
            // Buffer types other than Seek and NormalPlay are ignored, as is a buffer end for a
            // video with no bean.
            if (statBean != null && bufferData != null
                    && (bufferData.bufferType == PlayBufferData.BufferType.Seek || bufferData.bufferType == PlayBufferData.BufferType.NormalPlay)) {
                // Keeps the first qualifying buffer end; later buffers only add entries to the
                // lists.
                if (statBean.firstBufferEndTime <= 0) {
                    statBean.firstBufferEndTime = System.currentTimeMillis();
                }
                // Speed is divided by 1024 with integer division, and the buffer time is the ms
                // since bufferBeginTime, or 0 when that is unset; for example, speed 5120 with a
                // buffer that began 800 ms ago appends 2, 5 and 800 to the three lists.
                statBean.appendBufferStat(bufferData.bufferType == PlayBufferData.BufferType.Seek ?
                        BUFFER_REASON_SEEK : BUFFER_REASON_NORMAL_PLAY,
                        bufferData.speed / 1024,
                        bufferData.bufferBeginTime > 0 ? (int) (System.currentTimeMillis() - bufferData.bufferBeginTime) : 0);
            }
        }
    }

    private void recordParseEnd(VideoPlayBean bean) {
        if (bean != null && bean.md != null && playStatBeans != null) {
            final PlayStatBean statBean = playStatBeans.get(bean.md);
            Log.d(LOG_TAG, "recordParseEnd statBean: " + statBean);
            // Only the first successful parse time is kept; onParseFinish calls this only on
            // ParseState.Success.
            if (statBean != null && statBean.parseEndTime <= 0) {
                statBean.parseEndTime = System.currentTimeMillis();
            }
        }
    }

    @Override
    public void onBeginPlay(VideoPlayBean bean) {
        Log.d(LOG_TAG, "onBeginPlay: " + bean);
        statBurst(bean);
        this.recordBeginPlay(bean);
        statStagnatePlayTime(bean);
    }

    /**
     * Lets the next onBeginPlay, or release, emit the stagnation event again.
     */
    public void resetEnterAppFirstPlay() {
        recordedEnterAppFirstPlay = false;
    }

    public void onPlayIdle() {

    }

    @Override
    public void onSmallScreenOpen() {
        Log.d(LOG_TAG, "onSmallScreenOpen ");
        StatEventFactory.triggerSmallScreenOpen(appContext);
    }

    @Override
    public void onSmallScreenClose() {
        Log.d(LOG_TAG, "onSmallScreenClose ");
        StatEventFactory.triggerSmallScreenClose(appContext);
    }

    @Override
    public void onBackToListMode(boolean stopPlay) {
        Log.d(LOG_TAG, "onBackToListMode stopPlay: " + stopPlay);
        if (stopPlay) {
            StatEventFactory.triggerVideoDetailMethodReturnByClick(appContext);
        } else {
            StatEventFactory.triggerVideoDetailMethodReturnByBack(appContext);
        }
    }

    @Override
    public void onEndPlay(VideoPlayBean bean, boolean completed, boolean isSeek, String cdn, int loadingRate, long bitrate) {
        Log.d(LOG_TAG, "onEndPlay isSeek: " + isSeek + " completed: " + completed + " cdn: " + cdn + " loadingRate: " + loadingRate + " bitRate: " + bitrate);
        if (bean != null && !StringUtils.isEmpty(bean.md) && this.playStatBeans != null) {
            final PlayStatBean statBean = playStatBeans.get(bean.md);
            final VideoExtraStatInfo statInfo = bean.statInfo;
            Log.d(LOG_TAG, "onEndPlay statBean: " + statBean + " statInfo: " + statInfo);
            if (statBean != null) {
                final long currTime = System.currentTimeMillis();
                int firstBufferTime = 0;
                // Counts first-buffer time only when both times are set and the buffer ended after
                // parsing: parse end 10,000 and first buffer end 10,650 give 650 ms, and any other
                // case gives 0.
                if (statBean.parseEndTime > 0 && statBean.firstBufferEndTime > statBean.parseEndTime) {
                    firstBufferTime = (int) (statBean.firstBufferEndTime - statBean.parseEndTime);
                }
                Log.d(LOG_TAG, "finishStatPlayDuration currTime: " + currTime + " firstBufferTime: " + firstBufferTime);

                // Both values are divided by 1024 with integer division, so 3000 becomes 2.
                int rate = loadingRate / 1024;
                long bitRateKB = bitrate / 1024;

                Log.d(LOG_TAG, "finishStatPlayDuration rate: " + rate + " bitRateKB: " + bitRateKB);

                StatEventFactory.triggerVideoBufferTimeEvent(
                        appContext, bean.md, statBean.firstPlay, firstBufferTime, cdn, rate,
                        completed, isSeek, bitRateKB,
                        statBean.bufferReasons.toString(),
                        statBean.bufferRates.toString(),
                        statBean.bufferTimes.toString());
                // Without statInfo the play event and the play-time total are skipped, but the
                // bean is still removed below.
                if (statInfo != null) {
                    statPlay(bean.md, statBean, statInfo, completed ? END_REASON_COMPLETED : END_REASON_SWITCHED);
                }
                this.playStatBeans.remove(bean.md);
            }
        }
    }

    @Override
    public void onBufferStart(VideoPlayBean bean, PlayBufferData bufferData) {
        Log.d(LOG_TAG, "onBufferStart: " + bean);
    }

    @Override
    public void onBufferUpdate(VideoPlayBean bean, PlayBufferData bufferData) {

    }

    @Override
    public void onBufferEnd(VideoPlayBean bean, PlayBufferData bufferData) {
        Log.d(LOG_TAG, "onBufferEnd: " + bean + " bufferData: " + bufferData);
        this.recordBufferEnd(bean, bufferData);
    }

    @Override
    public void onCompleted(VideoPlayBean bean) {

    }

    @Override
    public void onError(VideoPlayBean bean, int errorCode, int errorExtra) {
        Log.d(LOG_TAG, "onError errorCode: " + errorCode + " extra: " + errorExtra);
        if (bean != null && !StringUtils.isEmpty(bean.md)) {
            final PlayStatBean statBean = this.playStatBeans != null ? playStatBeans.get(bean.md) : null;
            final VideoExtraStatInfo statInfo = bean.statInfo;
            Log.d(LOG_TAG, "onError statBean: " + statBean + " statInfo: " + statInfo);
            if (statBean != null && statInfo != null) {
                int endReason = END_REASON_ERROR;
                if (errorCode == 2) {
                    endReason = END_REASON_STOPPED;
                } else if (errorCode == 3) {
                    endReason = END_REASON_OTHER;
                }
                statPlay(bean.md, statBean, statInfo, endReason);
                this.playStatBeans.remove(bean.md);
            }
        }
    }

    /**
     * Play time runs from the first buffer end if known, otherwise from begin time: a first buffer
     * end of 20,000 and a current time of 95,500 give playTime 75,500 ms and playDuration 75 s.
     */
    private void statPlay(String md, PlayStatBean statBean, VideoExtraStatInfo statInfo, int endReason) {
        final long currTime = System.currentTimeMillis();
        long playTime = 0;
        if (statBean.firstBufferEndTime > 0 && currTime > statBean.firstBufferEndTime) {
            playTime = currTime - statBean.firstBufferEndTime;
        } else if (statBean.beginPlayTime > 0 && currTime > statBean.beginPlayTime) {
            playTime = currTime - statBean.beginPlayTime;
        }

        // Begin, end and duration are sent as whole seconds, truncated to int.
        final int beginTime = (int) (statBean.beginPlayTime / 1000);
        final int endTime = (int) (currTime / 1000);
        final int playDuration = (int) (playTime / 1000);

        Log.d(LOG_TAG, "statPlay md: " + md + " statBean: " + statBean
                + " statInfo: " + statInfo + " playTime: " + playTime + " playDuration: " + playDuration);

        StatEventFactory.triggerVideoPlayEvent(
                appContext, md, statInfo.page, statInfo.pageId, statInfo.sourceName,
                statInfo.autoPlay ? PLAY_TYPE_AUTO : PLAY_TYPE_MANUAL,
                ActiveStatEvent.getNetworkTypeValue(appContext),
                statInfo.suggestType, statInfo.suggestSeriesId,
                endReason, beginTime, endTime, playDuration);

        // For example, 24 minutes stored plus 2 minutes played gives 26 minutes, which reaches the
        // limit, so the currency is requested and the total restarts at 0, dropping the extra
        // minute.
        long currTotalPlayTime = this.totalPlayTime + playTime;
        Log.d(LOG_TAG, "statPlay currTotalPlayTime: " + currTotalPlayTime + " mTotalPlayTime: " + this.totalPlayTime + " MAX_TOTAL_PLAY_TIME: " + MAX_TOTAL_PLAY_TIME);
        if (currTotalPlayTime >= MAX_TOTAL_PLAY_TIME) {
            this.burstManager.addCurrency("watch", this);
            this.totalPlayTime = 0;
        } else {
            this.totalPlayTime = currTotalPlayTime;
        }
    }

    @Override
    public void onPrepare(VideoPlayBean bean) {
        Log.d(LOG_TAG, "onStarted: " + bean);
    }

    @Override
    public void onStart(VideoPlayBean bean) {
        Log.d(LOG_TAG, "onPlayed" + bean);
    }

    @Override
    public void onPaused(VideoPlayBean bean) {
        Log.d(LOG_TAG, "onPaused: " + bean);
    }

    @Override
    public void onStopped(VideoPlayBean bean) {

    }

    @Override
    public void onParseBegin(VideoPlayBean bean) {
        Log.d(LOG_TAG, "onParseStart" + bean);
    }

    @Override
    public void onParseFinish(VideoPlayBean bean, ParseState state) {
        Log.d(LOG_TAG, "onParsed: " + bean + " state: " + state);
        if (state == ParseState.Success) {
            this.recordParseEnd(bean);
        }
    }

    @Override
    public void onResult(boolean success, final ToastModel toastModel) {
        Log.d(LOG_TAG, "showToast success: " + success + " toast: " + toastModel);
        if (success && toastModel != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (toastModel != null) {
                        if (1 == toastModel.toast_type) {
                            ToastUtil.createCenterToast(appContext, R.drawable.ic_toast_baobaobi, toastModel.toast, Toast.LENGTH_SHORT);
                        } else {
                            if (!TextUtils.isEmpty(toastModel.toast)) {
                                ToastUtil.createCenterToast(appContext, toastModel.toast, Toast.LENGTH_SHORT);
                            }

                        }
                    }
                }
            });
        }
    }

    /**
     * Per-video timing record; times are epoch milliseconds, with 0 meaning not yet set.
     */
    class PlayStatBean {
        String videoKey;

        long firstBufferEndTime = 0;

        long parseEndTime = 0;

        long beginPlayTime = 0;

        boolean firstPlay;

        StringBuilder bufferReasons = new StringBuilder();

        StringBuilder bufferRates = new StringBuilder();

        StringBuilder bufferTimes = new StringBuilder();

        @Override
        public String toString() {
            return "PlayStatBean{"
                    + "md='" + videoKey + '\''
                    + ", firstBufferEndTime=" + firstBufferEndTime
                    + ", parseEndTime=" + parseEndTime
                    + ", beginPlayTime=" + beginPlayTime
                    + ", firstPlay=" + firstPlay
                    + ", bufferReason=" + bufferReasons
                    + ", bufferRate=" + bufferRates
                    + ", bufferTime=" + bufferTimes
                    + '}';
        }

        /**
         * Appends to three parallel comma-separated lists so the nth entry of each describes the
         * same buffer event; the calls (1,5,800) and then (2,3,120) leave "1,2", "5,3" and
         * "800,120".
         */
        public void appendBufferStat(int bufferReason, int bufferRate, int bufferTime) {
            if (bufferReasons.length() == 0) {
                bufferReasons.append(bufferReason);
            } else {
                bufferReasons.append(",").append(bufferReason);
            }

            if (bufferRates.length() == 0) {
                bufferRates.append(bufferRate);
            } else {
                bufferRates.append(",").append(bufferRate);
            }

            if (bufferTimes.length() == 0) {
                bufferTimes.append(bufferTime);
            } else {
                bufferTimes.append(",").append(bufferTime);
            }
        }
    }
}
