/*
 * Keeps an in-memory list of banned words for comment text and refreshes it from a server.
 * startLoad runs LoadIllegalWordTask on a new thread. That task copies a bundled zip into storage
 * if none exists, unzips it when the text file is missing or older, decrypts the text and hands it
 * to WordLoadHandler, which splits it into mIllegalWords. Once the words are loaded, if more than
 * UPDATE_INTERVAL has passed since the stored timestamp, CommentApi is asked for version info. A
 * different version triggers a download over the zip, and a successful download unzips, saves the
 * timestamp and reloads.
 */
package com.dravilix.topvideo.core.comment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.EncryptUtils;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.utils.ZipUtils;
import com.dravilix.base.utils.FileUtils;
import com.dravilix.base.utils.http.OnRequestListener;
import com.dravilix.base.utils.http.download.DownloadTask;
import com.dravilix.base.utils.http.download.listener.DownloadListener;
import com.dravilix.topvideo.config.AppPaths;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.comment.api.CommentApi;
import com.dravilix.topvideo.core.comment.api.result.IllegalWordInfoResult;
import com.dravilix.topvideo.core.setting.SettingHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class CommentIllegalWordStore {
    private static final String TAG = "CommentIllegalWordStore" ;

    private static final String COMMENT_DIR = AppPaths.STORAGE_DIR + File.separator + "Comment" + File.separator;
    private static final String ASSET_DIR = "IllegalWord";
    private static final String ZIP_NAME = "illegalword.zip";
    private static final String ZIP_PATH = COMMENT_DIR + File.separator + ZIP_NAME;
    /**
     * Unzipping the archive is expected to produce this file, which is read and decrypted into the
     * word list.
     */
    private static String TXT_PATH = COMMENT_DIR + File.separator + "illegalword.txt";
    /**
     * Seven days in milliseconds: 7*24*60*60*1000 = 604,800,000, which still fits in int
     * arithmetic before being widened to long.
     */
    private static final long UPDATE_INTERVAL = 7 * 24 * 60 * 60 *1000;

    private static CommentIllegalWordStore sInstance = null ;

    private Context mContext ;

    private Handler mHandler ;

    private DownloadTask mDownloadTask;

    /**
     * Null until the first MSG_LOAD_WORDS is handled; a later load replaces the whole array, and a
     * null decrypted string leaves the old one in place.
     */
    private String[] mIllegalWords = null ;

    /**
     * Set when a different server version is found and read by the download callbacks to store
     * that version on success; cleared after either outcome.
     */
    private IllegalWordInfoResult mPendingResult;

    /**
     * Becomes true as soon as startLoad starts the worker thread, so it tells whether loading was
     * started, not whether words are in memory yet.
     */
    private boolean mLoaded = false;

    private CommentIllegalWordStore() {

    }

    private CommentIllegalWordStore(Context applicationContext) {
        this.mContext = applicationContext;
        // The no-argument Handler binds to the Looper of the thread that first calls getInstance,
        // so that thread needs a Looper; worker and download results are applied there through
        // messages.
        mHandler = new WordLoadHandler();
    }

    /**
     * The context is stored only when the instance is created; later calls return the existing
     * store and ignore their argument until release clears it.
     */
    public static CommentIllegalWordStore getInstance(Context applicationContext) {
        if(sInstance == null ) {
            sInstance = new CommentIllegalWordStore(applicationContext);
        }
        return sInstance ;
    }

    public void startLoad(){
        loadInBackground();
        mLoaded = true;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    /**
     * Detaches the download listener so a running download no longer updates this store, and drops
     * the singleton so the next getInstance builds a fresh one.
     */
    public void release() {
        if(mDownloadTask != null) {
            mDownloadTask.setDownloadListener(null);
        }
        sInstance = null;
    }

    /**
     * Each call starts its own thread running LoadIllegalWordTask.
     */
    private void loadInBackground(){
        new Thread(new LoadIllegalWordTask()).start();
    }

    /**
     * Unzips only when isZipOutdated says so. A missing zip surfaces as FileNotFoundException, an
     * IOException, and is only logged here, as is a failing entry check, so the existing text file
     * stays in use.
     */
    private void unzipWords(){
        try {
            boolean needUnzip = isZipOutdated(ZIP_PATH, TXT_PATH);
            if(needUnzip) {
                checkZipEntries(ZIP_PATH, COMMENT_DIR);
                ZipUtils.unzip(ZIP_PATH, COMMENT_DIR);
            } else {
                Log.d(TAG, "Don't need unzip  File!");
            }
        } catch (IOException e) {
            Log.e(TAG, "unZip  File error");
            e.printStackTrace();
        }
    }

    /**
     * Rejects archives with an entry that would land outside destDir. An entry such as ../x
     * resolves above the Comment directory and fails the prefix test, while a.txt resolves to
     * .../Comment/a.txt/ and passes. The first bad entry throws before ZipUtils.unzip runs, and
     * the zip is closed in every case.
     */
    private static void checkZipEntries(String zipPath, String destDir) throws IOException {
        String base = new File(destDir).getCanonicalPath() + File.separator;
        ZipFile zip = new ZipFile(zipPath);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                // Adding the separator here and to base keeps a sibling directory such as Comment2
                // from passing as a prefix match of Comment.
                String path = new File(destDir, name).getCanonicalPath() + File.separator;
                if (!path.startsWith(base)) {
                    throw new IOException("Zip entry outside target dir: " + name);
                }
            }
        } finally {
            zip.close();
        }
    }

	/**
	 * Returns true, meaning unzip, when the text file is missing or not strictly newer than the
	 * zip. For example, a zip modified at 1000 and a text file at 2000 skips the unzip, while
	 * equal times or a freshly downloaded zip unzip again.
	 */
	private boolean isZipOutdated(String zipPath ,String wordsPath ) throws FileNotFoundException {
		boolean isNeedUnzip = true;
		final File zipFile = new File(zipPath);
		final File btolDestFile = new File(wordsPath);
		if (!zipFile.exists()) {
			throw new FileNotFoundException("not unzip file exist!!");
		}
		if (btolDestFile.exists()) {
			if (zipFile.lastModified() < btolDestFile.lastModified()) {
				isNeedUnzip = false;
			}
		}
		return isNeedUnzip;
	}

    private void setWordsIntoMemory(String wordsstr){
        Log.d(TAG,"setWordIntoMemory " + wordsstr);
        if(wordsstr != null){
            // Splits on a literal pipe, since split takes a regex and a bare | would match the
            // empty string. "a||b" gives [a, , b]; containsIllegalWord skips the empty entry, and
            // split drops trailing empty parts.
            mIllegalWords = wordsstr.split("\\|");
        }
    }

    /**
     * Plain substring test that returns true at the first non-empty word found in content, so
     * "bad" also matches inside "badge". Empty or null content returns false at once.
     */
    public boolean containsIllegalWord(String content) {
        boolean hasWord = false;
        if(StringUtils.isEmpty(content)) {
            Log.d(TAG, "illegal word content is null!");
            return hasWord;
        }
        if(mIllegalWords != null) {
            for(String word : mIllegalWords){
                if(!StringUtils.isEmpty(word) && content.contains(word)) {
                    hasWord = true;
                    Log.d(TAG, "illegal word = " + word);
                    break;
                }
            }
        } else {
            Log.d(TAG, "illegal word mIllegalWords is null!");
            // Before any word list is in memory the check returns false and starts another
            // background load.
            loadInBackground();
        }
        return hasWord;
    }

    /**
     * Due when more than UPDATE_INTERVAL has passed since the saved timestamp: a timestamp 8 days
     * old gives 691,200,000 > 604,800,000, so it is due, while 6 days is not. Without a context
     * lastTime equals now and the result is false.
     */
    private boolean isRequestDue() {
        long curTime = System.currentTimeMillis();
        long lastTime = curTime;
        if(mContext != null) {
            lastTime = SettingHelper.getIllegalWordTimestamp(mContext);
        }
        boolean isRequestDue =  (curTime - lastTime) > UPDATE_INTERVAL ? true : false;
        Log.d(TAG, "isNeedRequest " + isRequestDue);
        return isRequestDue;
    }

    private void requestIllegalWords() {
        Log.d(TAG, "requestIllegalWord");
        if(mContext != null) {
            CommentApi.getIllegalWordInfo(mContext, new IllegalWordResponseListener());
        }
    }

    /**
     * Any difference counts, including a server version lower than the local one; without a
     * context the result is false.
     */
    private boolean isVersionChanged(int serverVer) {
        boolean isNeedUpdate = false;
        if(mContext != null) {
            int nativeVer = SettingHelper.getIllegalWordVersion(mContext);
            Log.d(TAG, "isNeedUpdate serverVer="+serverVer+" nativeVer=" + nativeVer);
            isNeedUpdate =  (serverVer != nativeVer);
        }
        return isNeedUpdate;
    }

    /**
     * Writes straight over ZIP_PATH. The old text file stays until onDownloadSuccess unzips the
     * new archive, whose later modification time makes isZipOutdated return true.
     */
    private void downloadWords(IllegalWordInfoResult result) {
        Log.d(TAG, "downloadIllegalWord = " + result.dl);
        mDownloadTask = new DownloadTask(mContext, result.dl, ZIP_PATH);
        mDownloadTask.setDownloadListener(new DownloadListener2());
        mDownloadTask.start();
    }

//---------------------------------- inner class -----------------------------------

    private class LoadIllegalWordTask implements Runnable {

        /**
         * Runs off the handler's thread and ends by posting the decrypted text to mHandler, so
         * mIllegalWords is only assigned on the handler's thread.
         */
        @Override
        public void run() {
            Log.d(TAG, "start LoadIllegalWordTask!");
            try{
                if(!FileUtils.exists(ZIP_PATH)) {
                    Log.w(TAG,"illegalword.zip is not existed!we copy asset zip file.");
                    if(mContext != null) {
                        // Version 0 marks the bundled asset, so any server version other than 0
                        // counts as changed and gets downloaded.
                        SettingHelper.setIllegalWordVersion(mContext, 0);
                        FileUtils.copyFile(mContext, ASSET_DIR + File.separator + ZIP_NAME, ZIP_PATH);
                    }
                }
            } catch(Exception e) {
                Log.e(TAG, "copyAssetsFileToSD error");
                e.printStackTrace();
            }
            // Runs even if the copy failed; a missing zip then only logs an error, and the read
            // below uses whatever text file already exists.
            unzipWords();
            try {
                Log.d(TAG,"start read words string!");
                String words = FileUtils.readString(new File(TXT_PATH));
                Log.d(TAG, "words " + words);
                Message msg = mHandler.obtainMessage(WordLoadHandler.MSG_LOAD_WORDS);
                Bundle bundle = new Bundle();
                bundle.putString("illegal_word", EncryptUtils.decrypt(words, CryptConfig.secretKey1002));
                msg.setData(bundle);
                msg.sendToTarget();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class WordLoadHandler extends Handler {
        public static final int MSG_LOAD_WORDS = 1;
        public static final int MSG_SAVE_TIME = 2;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The server check happens only after words are in memory, so the bundled or
                // stored list can be used while an update is fetched.
                case MSG_LOAD_WORDS: {
                    Log.d(TAG, "加载敏感词完成");
                    String words = msg.getData().getString("illegal_word");
                    setWordsIntoMemory(words);
                    if(isRequestDue()) {
                        requestIllegalWords();
                    }
                    break ;
                }
                // Sent after a successful download. Within this class the timestamp is written
                // only here, so while the version is unchanged every load that finds the interval
                // passed asks the server again. Saving before reloading makes the reload's
                // isRequestDue false.
                case MSG_SAVE_TIME: {
                    if(mContext != null) {
                        SettingHelper.setIllegalWordTimestamp(mContext, System.currentTimeMillis());
                    }
                    loadInBackground();
                    break;
                }
                default:break;
            }
        }
    }

    private class IllegalWordResponseListener implements OnRequestListener {

        @Override
        public void onResponse(String request, int state, Object result, int requestType) {
            // State 1 with a non-null result is handled as success; the result is cast to
            // IllegalWordInfoResult, the parse target CommentApi.getIllegalWordInfo sets, and
            // other states are ignored.
            if (state == 1 && result != null) {
                IllegalWordInfoResult info = (IllegalWordInfoResult) result;
                if(isVersionChanged(info.ver)) {
                    mPendingResult = info;
                    downloadWords(info);
                }
            }
        }
    }


    private class DownloadListener2 implements DownloadListener {

        @Override
        public void onDownloadError(int id) {
            Log.d(TAG,"illegal word download error!");
            mPendingResult = null;
            if(mContext != null) {
                SettingHelper.setIllegalWordVersion(mContext, 0);
            }
        }

        @Override
        public void onDownloadProgress(int progress) {
        }

        @Override
        public void onDownloadSuccess()  {
            Log.d(TAG, "illegal word download success!");
            // The new version is stored before unzipping, so it is kept even if the unzip then
            // fails.
            if(mContext != null && mPendingResult != null) {
                SettingHelper.setIllegalWordVersion(mContext, mPendingResult.ver);
            }
            // The version is logged only while a pending result is still held.
            if(mPendingResult != null) {
                Log.d(TAG, "VideoParse download js file success,we  startLoadFlvcdJs js_Version:" + mPendingResult.ver);
            }
            unzipWords(); ;
            mPendingResult = null;
            // MSG_SAVE_TIME moves the timestamp save and the reload onto the handler's thread,
            // whatever thread this callback runs on.
            mHandler.obtainMessage(WordLoadHandler.MSG_SAVE_TIME).sendToTarget();
        }

        @Override
        public void onDownloadStart() {

        }

        @Override
        public void onDownloadPause() {

        }

        @Override
        public void onDownloadCancel() {

        }
    }
}
