/*
 * Wraps each app setting in a static getter and setter keyed by SettingConstants. Most pairs open
 * a new PreferenceStore on the PREFERENCES_NAME store per call and supply the default returned
 * when a key is unset. Auto-preload values are delegated to DownloadSettings and the transcoding
 * flag to MultiProcessPreferences. The class also stores the last login user id encrypted and
 * measures and clears the cache directories in the background. It switches image blocking from
 * network state and picks a duty writer by day of year.
 */
package com.dravilix.topvideo.core.setting;

import android.content.Context;
import android.text.TextUtils;

import com.dravilix.base.image.ImageLoadConfig;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.utils.FileUtils;
import com.dravilix.base.utils.PreferenceStore;
import com.dravilix.base.utils.storage.AesStorageEncryptor;
import com.dravilix.base.utils.network.NetworkUtils;
import com.dravilix.os.AsyncTask;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.config.AppPaths;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.download.client.DownloadSettings;
import com.dravilix.topvideo.utils.MultiProcessPreferences;

import java.io.File;
import java.util.Calendar;

/**
 * 用于管理所有对外部的Settings 存储，请使用这个Helper 来存取配置项
 */
public class SettingHelper {

    private static final String TAG = "SettingHelper";


    /**
     * A fresh PreferenceStore wrapper is built on every call, so there is no cached instance to
     * keep in sync; each getter and setter pays that cost once.
     */
    private static PreferenceStore getPrefs(Context context) {
        return new PreferenceStore(context, SettingConstants.PREFERENCES_NAME);
    }

    /**
     * 网络可用时，是否自动预加载.
     */
    public static boolean isAutoPreload(Context ctx) {
        // Delegates to DownloadSettings, so the AUTO_PRELOAD_WITH_WIFI key in SettingConstants is
        // not consulted here; auto preload and auto download read the same flag.
        return DownloadSettings.isAutoDownloadEnabled(ctx);
    }

    /**
     * 打开网络可用时，自动预加载
     */
    public static void setAutoPreload(Context context, boolean isAutoPreloadWithWifi) {
        DownloadSettings.setAutoDownloadEnabled(context, isAutoPreloadWithWifi);
    }

    /**
     * 无wifi时是否显示图片
     */
    public static boolean isDisplayImgWithoutWifi(Context context) {
        // Defaults to true, so images show off wifi until this is set to false;
        // checkPreloadNetwork reads this value.
        return getPrefs(context).getBoolean(SettingConstants.DISPLAY_IMG_WITHOUT_WIFI, true);
    }

    /**
     * 设置无wifi时是否显示图片
     */
    public static void setDisplayImgWithoutWifi(Context context, boolean bDisplay) {
        // The result of putBoolean2 is discarded here, unlike the tips setters further down, which
        // return it.
        getPrefs(context).putBoolean2(SettingConstants.DISPLAY_IMG_WITHOUT_WIFI, bDisplay);
    }

    /**
     * 获取用户是否选择过类别
     *
     * @return 选择过-true
     */
    public static boolean isUserTypeSelected(Context context) {
        return getPrefs(context).getBoolean(SettingConstants.IS_USER_TYPE_SELECTED, false);
    }

    /**
     * 设置用户是否选择过类别
     */
    public static void setUserTypeSelected(Context context, boolean bDisplay) {
        getPrefs(context).putBoolean2(SettingConstants.IS_USER_TYPE_SELECTED, bDisplay);
    }

    /**
     * 推送
     */
    public static boolean isPushHighlights(Context context) {
        return getPrefs(context).getBoolean(SettingConstants.PUSH_HIGHLIGHTS, true);
    }

    /**
     * 推送
     */
    public static void setPushHighlights(Context context, boolean bPush) {
        getPrefs(context).putBoolean2(SettingConstants.PUSH_HIGHLIGHTS, bPush);
    }

    /**
     * 清晰度
     */
    public static int getVideoDefinition(Context context) {
        // An unset definition reads as 1.
        return getPrefs(context).getInt(SettingConstants.VIDEO_DEFINITION, 1);
    }

    /**
     * 清晰度
     */
    public static void setVideoDefinition(Context context, int definition) {
        getPrefs(context).putInt2(SettingConstants.VIDEO_DEFINITION, definition);
    }

    /**
     * 获取用户自动预加载网络环境模式
     */
    public static int getAllowPreloadNetType(Context context) {
        // This value is stored as the download network condition, so changing either side affects
        // both.
        return DownloadSettings.getNetworkCondition(context);
    }

    /**
     * 设置用户自动预加载网络环境模式
     */
    public static void setAllowPreloadNetType(Context context, int netType) {
        DownloadSettings.setNetworkCondition(context, netType);
    }

    /**
     * 是否有新版本
     */
    public static boolean hasNewVersion(Context context) {
        return getPrefs(context).getBoolean(SettingConstants.APP_NEW_VERSION, false);
    }

    /**
     * 设置是否有新版本
     */
    public static void setHasNewVersion(Context context, boolean bNewVersion) {
        getPrefs(context).putBoolean2(SettingConstants.APP_NEW_VERSION, bNewVersion);
    }

    /**
     * 敏感词库版本号
     */
    public static int getIllegalWordVersion(Context context) {
        // Both the word list version and its timestamp read 0 when they have never been stored.
        return getPrefs(context).getInt(SettingConstants.ILLEGAL_WORD_VERSION, 0);
    }

    /**
     * 敏感词库版本号
     */
    public static void setIllegalWordVersion(Context context, int itimestamp) {
        getPrefs(context).putInt2(SettingConstants.ILLEGAL_WORD_VERSION, itimestamp);
    }

    /**
     * 敏感词库更新时间戳
     */
    public static long getIllegalWordTimestamp(Context context) {
        return getPrefs(context).getLong(SettingConstants.ILLEGAL_WORD_TIMESTAMP, 0);
    }

    /**
     * 敏感词库更新时间戳
     */
    public static void setIllegalWordTimestamp(Context context, long itimestamp) {
        getPrefs(context).putLong2(SettingConstants.ILLEGAL_WORD_TIMESTAMP, itimestamp);
    }

    /**
     * 是否第一次打开app
     */
    public static boolean isFirstLaunch(Context context) {
        // Defaults to true, so a new install reports a first launch until setFirstLaunch(false) is
        // written.
        return getPrefs(context).getBoolean(SettingConstants.FIRST_LAUNCH, true);
    }

    /**
     * 是否第一次打开app
     */
    public static void setFirstLaunch(Context context, boolean value) {
        getPrefs(context).putBoolean2(SettingConstants.FIRST_LAUNCH, value);
    }

    /**
     * 评论是否同步微博
     */
    public static boolean isCommentSyncWeibo(Context context) {
        // Reads true when the key has never been written.
        return getPrefs(context).getBoolean(SettingConstants.COMMENT_SYNC_WEIBO, true);
    }

    /**
     * 评论是否同步微博
     */
    public static void setCommentSyncWeibo(Context context, boolean value) {
        getPrefs(context).putBoolean2(SettingConstants.COMMENT_SYNC_WEIBO, value);
    }

    /**
     * 首页栏目是否编辑过
     */
    public static boolean isHomeCategoryEdited(Context context) {
        return getPrefs(context).getBoolean(SettingConstants.HOME_CATEGORY_EDITED, false);
    }

    public static void setHomeCategoryEdited(Context context, boolean bEdited) {
        getPrefs(context).putBoolean2(SettingConstants.HOME_CATEGORY_EDITED, bEdited);
    }

    /**
     * 服务器是否更新了类别
     */
    public static boolean isServerCategoryUpdate(Context context) {
        // Defaults to true, so an unset store reports a server category update until
        // setServerCategoryUpdate(false) clears it.
        return getPrefs(context).getBoolean(SettingConstants.SERVER_CATEGORY_UPDATE, true);
    }

    public static void setServerCategoryUpdate(Context context, boolean bUpdate) {
        getPrefs(context).putBoolean2(SettingConstants.SERVER_CATEGORY_UPDATE, bUpdate);
    }

    /**
     * 用户是否领取了值班总编奖励
     */
    public static boolean isAwardWriter(Context context) {
        return getPrefs(context).getBoolean(SettingConstants.AWARD_WRITER, false);
    }

    public static void setAwardWriter(Context context, boolean bUpdate) {
        getPrefs(context).putBoolean2(SettingConstants.AWARD_WRITER, bUpdate);
    }

    /**
     * Each view-hint flag here defaults to false, matching the "hint shown" meaning given in
     * SettingConstants.
     */
    public static boolean isTopicViewHint(Context context) {
        return getPrefs(context).getBoolean(SettingConstants.TOPIC_VIEW_HINT, false);
    }

    public static void setTopicViewHint(Context context, boolean value) {
        getPrefs(context).putBoolean2(SettingConstants.TOPIC_VIEW_HINT, value);
    }

    public static boolean isAnonymityViewHint(Context context) {
        return getPrefs(context).getBoolean(SettingConstants.ANONYMITY_VIEW_HINT, false);
    }

    public static void setAnonymityViewHint(Context context, boolean value) {
        getPrefs(context).putBoolean2(SettingConstants.ANONYMITY_VIEW_HINT, value);
    }

    public static boolean isAutoDestroyViewHint(Context context) {
        return getPrefs(context).getBoolean(SettingConstants.AUTO_DESTROY_VIEW_HINT, false);
    }

    public static void setAutoDestroyViewHint(Context context, boolean value) {
        getPrefs(context).putBoolean2(SettingConstants.AUTO_DESTROY_VIEW_HINT, value);
    }

    public static long getShowRecordGuide2Topic(Context context) {
        // Returns -1 until a value is written, so callers can tell a value that was never set from
        // a stored 0.
        return getPrefs(context).getLong(SettingConstants.SHOW_RECORD_GUIDE_2_TOPIC, -1);
    }

    public static void setShowRecordGuide2Topic(Context context, long value) {
        getPrefs(context).putLong2(SettingConstants.SHOW_RECORD_GUIDE_2_TOPIC, value);
    }

    public static long getFirstLaunchTs(Context context) {
        // Launch timestamps read 0 when never written; the unit is whatever the caller stores.
        return getPrefs(context).getLong(SettingConstants.FIRST_LAUNCH_TS, 0);
    }

    public static void setFirstLaunchTs(Context context, long value) {
        getPrefs(context).putLong2(SettingConstants.FIRST_LAUNCH_TS, value);
    }

    public static long getLastLaunchTs(Context context) {
        return getPrefs(context).getLong(SettingConstants.LAST_LAUNCH_TS, 0);
    }

    public static void setLastLaunchTs(Context context, long value) {
        getPrefs(context).putLong2(SettingConstants.LAST_LAUNCH_TS, value);
    }

    public static boolean isNeedShowRecordGuide(Context context) {
        // Defaults to true, so the record guide counts as needed until it is cleared.
        return getPrefs(context).getBoolean(SettingConstants.NEED_SHOW_RECORD_GUIDE, true);
    }

    public static void setNeedShowRecordGuide(Context context, boolean bNeed) {
        getPrefs(context).putBoolean2(SettingConstants.NEED_SHOW_RECORD_GUIDE, bNeed);
    }

    public static String getSpreadVertif(Context context) {
        return getPrefs(context).getString(SettingConstants.SPREAD_VERTIF, "");
    }

    public static void setServerJsVer(Context context, String jsver) {
        getPrefs(context).putString2(SettingConstants.SERVER_JS_VER, jsver);
    }

    public static String getServerJsVer(Context context) {
        // The server and client script versions both fall back to the literal "262" when unset, so
        // two fresh values compare equal.
        return getPrefs(context).getString(SettingConstants.SERVER_JS_VER, "262");
    }

    public static void setClientJsVer(Context context, String jsver) {
        getPrefs(context).putString2(SettingConstants.CLIENT_JS_VER, jsver);
    }

    public static String getClientJsVer(Context context) {
        return getPrefs(context).getString(SettingConstants.CLIENT_JS_VER, "262");
    }

    public static void setSpreadVertif(Context context, String vertif) {
        getPrefs(context).putString2(SettingConstants.SPREAD_VERTIF, vertif);
    }

    public static String getUserMobile(Context context) {
        // The mobile number and the account string both default to empty.
        return getPrefs(context).getString(SettingConstants.USER_MOBILE, "");
    }

    public static void setUserMobile(Context context, String mobile) {
        getPrefs(context).putString2(SettingConstants.USER_MOBILE, mobile);
    }

    public static String getZfbAccount(Context context) {
        return getPrefs(context).getString(SettingConstants.ZFB_ACCOUNT, "");
    }

    public static void setZfbAccount(Context context, String account) {
        getPrefs(context).putString2(SettingConstants.ZFB_ACCOUNT, account);
    }

    /**
     * 获取红包话题引导界面是否查看过
     *
     * @return 查看过返回true
     */
    public static boolean isBonusTopicViewHint(Context context) {
        return getPrefs(context).getBoolean(SettingConstants.BONUS_TOPIC_VIEW_HINT, false);
    }

    /**
     * 设置看过红包话题引导界面标志
     */
    public static void setBonusTopicViewHint(Context context, boolean bHint) {
        getPrefs(context).putBoolean2(SettingConstants.BONUS_TOPIC_VIEW_HINT, bHint);
    }

    public static long getCategoryAdRefresh(Context context) {
        // The ad refresh times read -1 until they are first stored, which separates "never
        // refreshed" from any real stored time.
        return getPrefs(context).getLong(SettingConstants.CATEGORY_AD_REFRESH, -1);
    }

    public static void setCategoryAdRefresh(Context context, long lRefreshTime) {
        getPrefs(context).putLong2(SettingConstants.CATEGORY_AD_REFRESH, lRefreshTime);
    }

    public static long getBurstAdRefresh(Context context) {
        return getPrefs(context).getLong(SettingConstants.BURST_AD_REFRESH, -1);
    }

    public static void setBurstAdRefresh(Context context, long lRefreshTime) {
        getPrefs(context).putLong2(SettingConstants.BURST_AD_REFRESH, lRefreshTime);
    }

    public static int getStatAbTest(Context context) {
        // Reads -1 when no A/B group has been stored.
        return getPrefs(context).getInt(SettingConstants.STAT_AB_TEST, -1);
    }

    public static void setStatAbTest(Context context, int value) {
        getPrefs(context).putInt2(SettingConstants.STAT_AB_TEST, value);
    }

    public static boolean setNewsBgm(Context context, boolean bgm) {
        // Unlike most setters here, this returns whatever putBoolean2 reports for the write.
        return getPrefs(context).putBoolean2(SettingConstants.NEWS_BGM, bgm);
    }

    public static boolean isNewsBgm(Context context) {
        return getPrefs(context).getBoolean(SettingConstants.NEWS_BGM, false);
    }

    /**
     * 获取category data state
     */
    public static int getCategoryDataState(Context context) {
        // An unset category data state reads as 3.
        return getPrefs(context).getInt(SettingConstants.CATEGORY_DATA_STATE, 3);
    }

    /**
     * 设置category data state
     */
    public static void setCategoryDataState(Context context, int state) {
        getPrefs(context).putInt2(SettingConstants.CATEGORY_DATA_STATE, state);
    }

    /**
     * 设置视频推荐tips显示状态
     */
    public static boolean setVideoRecommendTips(Context context, boolean state) {
        // Each tips setter returns putBoolean2's result, and each tips getter defaults to false.
        return getPrefs(context).putBoolean2(SettingConstants.VIDEO_RECOMMEND_TIPS, state);
    }

    /**
     * 获取视频推荐tips显示状态
     */
    public static boolean isVideoRecommendTips(Context context) {
        return getPrefs(context).getBoolean(SettingConstants.VIDEO_RECOMMEND_TIPS, false);
    }

    /**
     * 设置TopVideo订阅tips显示状态
     */
    public static boolean setTopVideoSubscribeTips(Context context, boolean state) {
        return getPrefs(context).putBoolean2(SettingConstants.TOP_VIDEO_SUBSCRIBE_TIPS, state);
    }

    /**
     * 获取TopVideo订阅tips显示状态
     */
    public static boolean isTopVideoSubscribeTips(Context context) {
        return getPrefs(context).getBoolean(SettingConstants.TOP_VIDEO_SUBSCRIBE_TIPS, false);
    }

    /**
     * 设置突发自动播放tips显示状态
     */
    public static boolean setBurstRecommendTips(Context context, boolean state) {
        return getPrefs(context).putBoolean2(SettingConstants.BURST_RECOMMEND_TIPS, state);
    }

    /**
     * 获取突发自动播放tips显示状态
     */
    public static boolean isBurstRecommendTips(Context context) {
        return getPrefs(context).getBoolean(SettingConstants.BURST_RECOMMEND_TIPS, false);
    }

    /**
     * 设置智能任务tips显示状态
     */
    public static boolean setAutoTaskTips(Context context, boolean state) {
        return getPrefs(context).putBoolean2(SettingConstants.AUTO_TASK_TIPS, state);
    }

    /**
     * 获取智能任务tips显示状态
     */
    public static boolean isAutoTaskTips(Context context) {
        return getPrefs(context).getBoolean(SettingConstants.AUTO_TASK_TIPS, false);
    }

    /**
     * 设置突发话题举报提示显示状态
     */
    public static boolean setBurstRewordTips(Context context, boolean state) {
        return getPrefs(context).putBoolean2(SettingConstants.BURST_REWORD_TIPS, state);
    }

    /**
     * 获取突发话题举报提示显示状态
     */
    public static boolean isBurstRewordTips(Context context) {
        return getPrefs(context).getBoolean(SettingConstants.BURST_REWORD_TIPS, false);
    }

    /**
     * 设置突发分享提示显示状态
     */
    public static boolean setBurstShareTips(Context context, boolean state) {
        return getPrefs(context).putBoolean2(SettingConstants.BURST_SHARE_TIPS, state);
    }

    /**
     * 获取突发分享提示显示状态
     */
    public static boolean isBurstShareTips(Context context) {
        return getPrefs(context).getBoolean(SettingConstants.BURST_SHARE_TIPS, false);
    }

    /**
     * 设置详情分享提示显示状态
     */
    public static boolean setDetailShareTips(Context context, boolean state) {
        return getPrefs(context).putBoolean2(SettingConstants.DETAIL_SHARE_TIPS, state);
    }

    /**
     * 获取详情分享提示显示状态
     */
    public static boolean isDetailShareTips(Context context) {
        return getPrefs(context).getBoolean(SettingConstants.DETAIL_SHARE_TIPS, false);
    }

    /**
     * A null or empty id is stored as "" without encryption; any other id is encrypted by
     * AesStorageEncryptor with CryptConfig.secretKey1001 before it is written.
     */
    public static void setLastLoginUserId(Context context, String value) {
        String loginId = "";
        if (!TextUtils.isEmpty(value)) {
            AesStorageEncryptor aes = new AesStorageEncryptor(CryptConfig.secretKey1001);
            loginId = aes.encrypt(value);
        }
        getPrefs(context).putString2(SettingConstants.LAST_LOGIN_USERID, loginId);
    }

    /**
     * Mirrors the setter: an empty stored value comes back as "" without decrypting, and anything
     * else is decrypted with the same key constant, so the setter and the getter must keep using
     * matching keys.
     */
    public static String getLastLoginUserId(Context context) {
        String loginId = getPrefs(context).getString(SettingConstants.LAST_LOGIN_USERID, "");
        if (!TextUtils.isEmpty(loginId)) {
            AesStorageEncryptor aes = new AesStorageEncryptor(CryptConfig.secretKey1001);
            loginId = aes.decrypt(loginId);
        }
        return loginId;
    }

    /**
     * Receives the formatted total from getCacheSize.
     */
    public interface CacheSizeCallback {

        public void onSizeReady(String describedSize);

    }

    /**
     * Sums FileUtils.getFileSize over each CACHE_DIRS entry on a new plain Thread and formats the
     * total with StringUtils.formatSize. onSizeReady is therefore called on that background
     * thread, and a null callback just skips the report.
     */
    public static void getCacheSize(final CacheSizeCallback callback) {
        new Thread() {

            @Override
            public void run() {
                long cachedSize = 0;
                for (int i = 0; i < CACHE_DIRS.length; i++) {
                    cachedSize = cachedSize + FileUtils.getFileSize(CACHE_DIRS[i]);
                }
                Log.d(TAG, "getCachedSize  size " + cachedSize);
                if (callback != null) {
                    String desSize = StringUtils.formatSize(cachedSize);
                    callback.onSizeReady(desSize);
                }
            }
        }.start();
    }

    /**
     * onProgress receives a 0 to 100 percentage, and onFinished receives the byte count summed
     * during deletion.
     */
    public interface ClearCacheListener {

        public void onProgress(int progress);

        public void onFinished(long deletedSize);
    }

    /**
     * CACHE_DIRS is passed as the dirs argument, so doInBackground walks the same list it
     * measured.
     */
    public static void clearCache(ClearCacheListener listener) {
        new ClearCacheTask(listener).execute(CACHE_DIRS);
    }


    /**
     * The static initializer runs when the class is initialized, before any static method, so its
     * position below the methods does not matter.
     */
    private static String[] CACHE_DIRS = {AppPaths.CACHE_DIR};

    /**
     * Deletes each file under the given directories and reports percentage progress. Directories
     * are walked but not removed, so the folder structure stays in place. A new task is created
     * per clearCache call, so its counters always start at zero.
     */
    private static class ClearCacheTask extends AsyncTask<String, Integer, Long> {

        private ClearCacheListener listener = null;
        /**
         * Running sum of the lengths of files handed to delete, each length taken before the
         * delete call.
         */
        private long deletedBytes = 0;
        /**
         * Total size measured up front; it serves as the denominator for progress.
         */
        private long totalBytes = 0;

        public ClearCacheTask(ClearCacheListener listener) {
            this.listener = listener;
        }

        /**
         * Recursion entry: skips null or missing entries, then defers to deleteFileOrDirectory,
         * which calls back here for each child.
         */
        public void deleteEntry(File entry) {
            if (entry != null && entry.exists()) {
                deleteFileOrDirectory(entry);
            }
        }

        public void deleteFileOrDirectory(File entry) {
            if (entry != null && entry.exists()) {
                if (entry.isFile()) {
                    deletedBytes += entry.length();
                    // The percentage is computed in long arithmetic before the int cast; for
                    // example, 50 of 200 bytes gives 50 * 100 / 200 = 25. With a zero total it
                    // reports 100, so no division by zero occurs.
                    publishProgress(new Integer[]{totalBytes > 0 ? (int) (deletedBytes * 100 / totalBytes) : 100});
                    entry.delete();
                } else if (entry.isDirectory()) {
                    File[] files = entry.listFiles();
                    // listFiles returns null when the directory cannot be listed, and in that case
                    // nothing under it is deleted.
                    if (files != null) {
                        for (int i = 0; i < files.length; i++) {
                            deleteEntry(files[i]);
                        }
                    }
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // Forwards only the first published value, since every publishProgress call here
            // passes a single element.
            if (listener != null) {
                listener.onProgress(progress[0]);
            }
        }

        @Override
        protected Long doInBackground(String... dirs) {

            // Totals come from CACHE_DIRS before anything is deleted, so the percentage base stays
            // fixed for the whole run.
            for (int i = 0; i < CACHE_DIRS.length; i++) {
                totalBytes = totalBytes + FileUtils.getFileSize(CACHE_DIRS[i]);
            }

            // Any exception ends the walk early but still falls through to the final 100 report
            // and returns the bytes counted so far.
            try {
                for (int i = 0; i < dirs.length; i++) {
                    String dir = dirs[i];
                    // Null or empty entries are skipped instead of being turned into a File.
                    if (dir == null || "".equals(dir)) {
                        continue;
                    }
                    File file = new File(dir);
                    if (file.exists()) {
                        deleteEntry(file);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A closing 100 is always published, so listeners reach completion even when nothing
            // was deleted or totalBytes was 0.
            publishProgress(new Integer[]{100});
            return deletedBytes;
        }

        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
            // onFinished receives the deletedBytes value returned by doInBackground.
            if (listener != null) {
                listener.onFinished(result);
            }
        }

    }

    /**
     * Blocks image loading only when wifi is not connected and the user has turned off images
     * without wifi. For example, wifi off with the default true setting leaves images unblocked.
     */
    public static void checkPreloadNetwork(Context context) {
        boolean offline = !(NetworkUtils.isWifiConnected(context) || isDisplayImgWithoutWifi(context));
        ImageLoadConfig.setImageBlocked(offline);
    }

    /**
     * Number of rotating duty writers; both the names array and the avatar drawables are indexed
     * against it.
     */
    private static final int WRITER_COUNT = 6;

    /**
     * Example: day 45 gives 45 % 6 = 3, and day 366 of a leap year gives 0.
     */
    static private int getWriterIndex() {
        // 按一年中的第几天轮换值班总编
        int writerIndex = Calendar.getInstance().get(Calendar.DAY_OF_YEAR) % WRITER_COUNT;
        return writerIndex;
    }

    public static String getDutyWriterName(Context context) {
        int writerIndex = getWriterIndex();
        // R.array.topv_writer_name must hold at least WRITER_COUNT entries, because the index runs
        // from 0 to 5.
        String names[] = context.getResources().getStringArray(R.array.topv_writer_name);
        String name = names[writerIndex];
        Log.d(TAG, "DutyWriteName name=" + name);
        return name;
    }

    public static int getDutyWriterAvatarResId(Context context) {
        String PKG_NAME = context.getPackageName();

        int writerIndex = getWriterIndex();
        // Drawables are numbered from 1, so index 3 resolves yf_writer_avatar_4; getIdentifier
        // returns 0 if no such drawable exists.
        int resId = context.getResources().getIdentifier("yf_writer_avatar_" + (writerIndex + 1), "drawable", PKG_NAME);
        return resId;
    }

    /**
     * 设置是否保存转码过程的视频文件
     */
    public static void setSaveTranscodingVideoFile(Context context, boolean isSave) {
        // Written through MultiProcessPreferences rather than getPrefs and finished with commit(),
        // so read it back only through isSaveTranscodingVideoFile.
        MultiProcessPreferences.createWriter(context).putBoolean(SettingConstants.SAVE_TRANSCODING_VIDEO_FILE, isSave)
                .commit();
    }

    /**
     * 是否保存转码过程的文件
     * 
     * @return isSave true->保存 false->不保存
     */
    public static boolean isSaveTranscodingVideoFile(Context context) {
        // Defaults to true, so transcoding output is kept until this is set to false.
        return MultiProcessPreferences.createReader(context).getBoolean(SettingConstants.SAVE_TRANSCODING_VIDEO_FILE, true);
    }

}
