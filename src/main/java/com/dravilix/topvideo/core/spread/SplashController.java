/*
 * Keeps the launch-splash list in step with the server and picks one splash to show at startup.
 * saveSplashes stores the list in SplashDao, deletes folders and rows no longer listed, then
 * starts a background SplashDownloader. The downloader fetches missing or MD5-mismatched files and
 * unzips type 3 packages. loadSplash works in a background task: it resumes the rotation after the
 * last shown splash and checks expiry, files and show limits. It records the show in the database
 * and hands the choice to the listener. Files live under AppPaths.SPLASH_DIR in one folder per
 * vertify value, named through toPathSegment.
 */
package com.dravilix.topvideo.core.spread;

import android.content.Context;

import com.dravilix.os.AsyncTask;
import com.dravilix.base.utils.BackgroundTask;
import com.dravilix.base.utils.FileUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.ZipUtils;
import com.dravilix.base.utils.http.download.DownloadBean;
import com.dravilix.base.utils.http.download.DownloadTaskManager;
import com.dravilix.topvideo.config.AppPaths;
import com.dravilix.topvideo.core.spread.db.SplashDao;
import com.dravilix.topvideo.core.spread.model.SplashInfo;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * 启动屏幕管理类
 */
public class SplashController {

	private static final String TAG = "SplashController";

	/**
	 * The application context is kept so this controller holds no activity.
	 */
	private Context context;
    private SplashDao splashDao;

    /**
     * Receives the picked splash, or null when none passes isSplashValid.
     */
    public interface SplashListener {
		public void onSplashReady(SplashInfo splashInfo);
	}

	public SplashController(Context context) {
		this.context = context.getApplicationContext();
		splashDao = new SplashDao(this.context);
	}

    /**
     * A null or empty list wipes every stored row and the whole splash directory and starts no
     * download.
     */
    public void saveSplashes(List<SplashInfo> splashInfos) {
        Log.i(TAG, "save splashInfos:" + splashInfos);
        if (splashInfos == null || splashInfos.isEmpty()) {
            splashDao.deleteAll();
            FileUtils.deleteFile(getSplashDir(null));
            return;
        }

        splashDao.saveAll(splashInfos);

        String splashDir = getSplashDir(null);
        File splashFileDir = new File(splashDir);

        // Starts as every entry in the splash directory; each entry that is a kept splash's folder
        // is taken out, leaving only what must be deleted.
        List<File> delFiles = new ArrayList<File>();  //要删除的文件夹
        //将性存在的数据加入删去列表
        if (splashFileDir.exists() && splashFileDir.isDirectory()) {
            File[] files = splashFileDir.listFiles();
            if (files != null) {
                delFiles.addAll(Arrays.asList(files));
            }
        }
        // Ids of all listed splashes, used to drop database rows for any other id.
        long[] keepFile = new long[splashInfos.size()];
        for (int i = 0; i < splashInfos.size(); i++) {
            SplashInfo info = splashInfos.get(i);
            keepFile[i] = info.id;
            if(!delFiles.isEmpty()) {
                // new File drops the trailing separator that getSplashDir appends, so this path
                // can equal an entry from listFiles, as File.equals compares paths. Splashes
                // sharing a vertify share one folder and keep it together.
                File file = new File(getSplashDir(info));
                if (delFiles.contains(file)) {
                    delFiles.remove(file);
                }
            }
        }

        //删除不存在的文件
        if(delFiles != null && !delFiles.isEmpty()) {
            for (File delFile : delFiles) {
                FileUtils.deleteFile(delFile.getAbsoluteFile());
            }
        }
        Log.i(TAG, "delFiles:" + delFiles);
        //删除数据库内不存在的数据
        splashDao.deleteNotInId(keepFile);
        // Runs after cleanup; SplashDownloader skips ids already queued and files already present
        // with a matching MD5.
        downloadSplashes(splashInfos);
    }

    /**
     * The listener must be non-null; it is called from onPostExecute, even when the result is
     * null.
     */
    public void loadSplash(final SplashListener listener) {
        new AsyncTask<Void, Void, SplashInfo>() {

            @Override
            protected SplashInfo doInBackground(Void... params) {
                //拷贝html页面
                if(!FileUtils.exists(AppPaths.GIF_HTML_PATH)){
                    FileUtils.copyAsset(context, "gif.html",AppPaths.HTML_DIR);
                }
                long appTime = System.currentTimeMillis();
                SplashInfo lastShowSplashInfo = splashDao.getLastSplash(appTime);
                List<SplashInfo> splashInfos = splashDao.queryAll();
                // Index of the first splash whose id exceeds the last shown id, else 0. For ids
                // [3, 5, 9], last shown 5 gives index 2 (id 9), and last shown 9 gives 0, wrapping
                // to the start.
                int startIndex = 0;
                if (lastShowSplashInfo != null && splashInfos != null && !splashInfos.isEmpty()) {
                    long lastShowId = lastShowSplashInfo.id;
                    for (int i = 0; i < splashInfos.size(); i++) {
                        if(splashInfos.get(i).id > lastShowId){
                            startIndex = i;
                            break;
                        }
                    }
                }
                return pickSplash(startIndex, splashInfos, appTime);
            }

            @Override
            protected void onPostExecute(SplashInfo splashInfo) {
                listener.onSplashReady(splashInfo);
            }
        }.execute();
	}

    /**
     * 从 startIndex 开始往后找可显示的启动图，找不到再从头找到 startIndex 之前
     */
    private SplashInfo pickSplash(int startIndex, List<SplashInfo> splashInfos, long appTime) {
        // Reset to null after each failing candidate, so null after both loops means no splash
        // qualified. isSplashValid may delete an expired splash's files along the way.
        SplashInfo splash = null;
        if (splashInfos != null && !splashInfos.isEmpty()) {
            for (int i = startIndex; i < splashInfos.size(); i++) {
                splash = splashInfos.get(i);
                if (isSplashValid(splash, appTime)) {
                    break;
                }
                splash = null;
            }
            if(splash == null){
                for(int i = 0; i < startIndex; i++) {
                    splash = splashInfos.get(i);
                    if (isSplashValid(splash, appTime)) {
                        break;
                    }
                    splash = null;
                }
            }
            // The show is counted before display; if isSplashValid just reset indeedShowtimes for
            // a new cycle, the count becomes 1.
            if(splash != null){
                splash.lastShowTime = appTime;
                splash.indeedShowtimes++;
                splashDao.updateLastShowTime(splash.id, appTime, splash.indeedShowtimes);
            }
            Log.i(TAG, "show info:" + splash);
        }
        return splash;
    }

    /**
     * Has side effects besides the result: it sets localFile, may delete an expired splash's
     * folder, and may reset indeedShowtimes to 0.
     */
    private boolean isSplashValid(SplashInfo splash, long appTime) {
        boolean isValid = true;

        // Compares expire scaled to milliseconds against a millisecond clock; when the test is true the
        // files are removed and the splash is skipped.
        if (splash.expire * 1000L < appTime) {
            Log.i(TAG, "Has past time, delete file.");
            FileUtils.deleteFile(getSplashDir(splash));
            isValid = false;
        } else {
            // type 3 为 h5 压缩包，入口为解压目录下的 index.html
            if(3 != splash.type) {
                splash.localFile = getSplashFilePath(splash);
            }else{
                splash.localFile = getSplashDir(splash) + File.separator + "index.html";
            }
            // The MD5 is always checked on the downloaded file, which for type 3 is the package
            // rather than index.html.
            if (!FileUtils.exists(splash.localFile)
                    || !FileUtils.checkMd5(splash.vertify, getSplashFilePath(splash))) {
                isValid = false;
            } else {
                // Show limits apply only when all three values are positive; otherwise a splash
                // whose files check out stays valid.
                if(splash.lastShowTime > 0 && splash.showcycle > 0 && splash.showtimes > 0) {
                    // showcycle is in hours; for example showcycle 24 gives 86,400,000 ms. The
                    // product is long arithmetic.
                    long cycleTime = splash.showcycle * 1000L * 60 * 60;
                    // With showcycle 24 and the last show 25 hours ago, the counter resets and the
                    // splash is valid. Shown 10 hours ago with indeedShowtimes 3 and showtimes 3,
                    // it is invalid.
                    if(appTime - splash.lastShowTime > cycleTime) {
                        splash.indeedShowtimes = 0;
                        isValid = true;
                    } else {
                        if(splash.indeedShowtimes >= splash.showtimes){
                            isValid = false;
                        } else {
                            isValid = true;
                        }
                    }
                }
            }
        }
        return isValid;
	}

    /**
     * 下载启动图，只下载不存在的
     */
    private void downloadSplashes(List<SplashInfo> splashInfoList) {
        if (splashInfoList != null && !splashInfoList.isEmpty()) {
            new BackgroundTask(new SplashDownloader(context, splashInfoList)).start();
        }
    }

    /**
     * All instances share one DownloadTaskManager through a static SoftReference. Once the garbage
     * collector clears it a new one is made, carrying the callback of the instance that created
     * it.
     */
    private static class SplashDownloader implements Runnable {

        private static SoftReference<DownloadTaskManager> managerRef;
        private List<SplashInfo> pending = new ArrayList<SplashInfo>();
        private Context context;

        public SplashDownloader(Context context, List<SplashInfo> pending) {
            this.context = context;
            this.pending.addAll(pending);
            List<DownloadBean> downloading = getTaskManager().getTaskList();
            if (downloading != null && !downloading.isEmpty()) {
                for(DownloadBean download: downloading) {
                    Iterator<SplashInfo> iterator =  this.pending.iterator();
                    while (iterator.hasNext()){
                        SplashInfo splash = iterator.next();
                        // Every queued task carries a SplashInfo tag, since run is the only place
                        // tasks are added here; at most one pending entry is removed per queued
                        // task.
                        if (((SplashInfo) download.tag).id == splash.id) {
                            //action exist in download list, don't add in download list again
                            Log.i(TAG, ((SplashInfo) download.tag).id + " has been in down task list.");
                            iterator.remove();
                            break;
                        }
                    }
                }
            }
        }

        private DownloadTaskManager getTaskManager() {
            // Locked on the class because the constructor and run call this from different threads
            // and share managerRef.
            synchronized (SplashDownloader.class) {
                DownloadTaskManager manager = managerRef != null ? managerRef.get() : null;
                if (manager == null) {
                    manager = new DownloadTaskManager();
                    manager.setDownloadListener(callback);
                    managerRef = new SoftReference<DownloadTaskManager>(manager);
                }
                return manager;
            }
        }

        @Override
        public void run() {
            if (pending != null && !pending.isEmpty()) {
                DownloadTaskManager manager = getTaskManager();
                for (SplashInfo itemInfo : pending) {
                    String savePath = getSplashFilePath(itemInfo);
                    // Download is needed when the file is missing or its MD5 does not match
                    // vertify.
                    boolean needDownload = !FileUtils.exists(savePath); //文件不存在需要下载
                    // 文件存在检查是否可用
					if(!needDownload){
						needDownload = !FileUtils.checkMd5(itemInfo.vertify, savePath);
					}

                    if(needDownload) {
                        DownloadBean bean = new DownloadBean();

                        bean.downloadUrl = itemInfo.source;
                        bean.savePath = savePath;
                        bean.tag = itemInfo;
                        manager.addTask(bean);
                    }
                }
                manager.start(context, null);
            }
        }

        private DownloadTaskManager.DownloadListener callback = new DownloadTaskManager.DownloadListener() {

            @Override
            public void onDownloadCanceled(DownloadBean downloadBean) {
            }

            @Override
            public void onDownloadStart(DownloadBean downloadBean) {
            }

            @Override
            public void onDownloadError(int total, DownloadBean downloadBean) {
                Log.i(TAG, ((SplashInfo)downloadBean.tag).id + " onDownloadError" );
            }

            @Override
            public void onDownloadSuccess(DownloadBean downloadBean) {
                try {
					Thread.sleep(3 * 1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
                SplashInfo info = (SplashInfo) downloadBean.tag;
                Log.i(TAG, info.id + " onDownloadSuccess" );
                // A type 3 package is unpacked into its own splash folder, where isSplashValid
                // looks for index.html. On failure that folder, including the downloaded package,
                // is deleted, so the next run downloads it again.
                if (3 == info.type) {
                    String outDir = getSplashDir(info);
                    try {
                        ZipUtils.unzip(downloadBean.savePath, outDir);
                    } catch (Exception e) {
                        e.printStackTrace();
                        FileUtils.deleteFile(outDir);
                    }
                }
            }

            @Override
            public void onDownloadPaused(DownloadBean downloadBean) {
            }

            @Override
            public void onDownloadUpdate(int total, DownloadBean downloadBean) {
            }
        };
    }

    /**
     * Null gives the splash root. Otherwise the result is the vertify folder plus the text after
     * the last "/" in source. A source ending in /x/pic.jpg gives pic.jpg, and a source with no
     * "/" is used whole.
     */
    public static String getSplashFilePath(SplashInfo splashInfo) {
        String splashFilePath;
        if (splashInfo == null) {
            splashFilePath = AppPaths.SPLASH_DIR;
        } else {
            String fileName = splashInfo.source.substring(splashInfo.source.lastIndexOf("/") +1, splashInfo.source.length());
            splashFilePath = AppPaths.SPLASH_DIR + toPathSegment(splashInfo.vertify) + File.separator + toPathSegment(fileName);
        }
        return new File(splashFilePath).getPath();
    }

    /**
     * Null gives the splash root; every result ends with a separator.
     */
    public static String getSplashDir(SplashInfo splashInfo){
        String splashDir;
        if(splashInfo == null){
            splashDir = AppPaths.SPLASH_DIR;
        }else{
            splashDir = AppPaths.SPLASH_DIR + toPathSegment(splashInfo.vertify);
        }
        return new File(splashDir).getPath() + File.separator;
    }

    /**
     * 将服务端下发的名称转换为 SPLASH_DIR 下的单级文件名
     */
    private static String toPathSegment(String name) {
        // String.valueOf turns null into "null"; slashes of both kinds become underscores, so
        // "a/../b" becomes "a_.._b", and a bare "." or ".." becomes "_" or "__".
        String segment = String.valueOf(name).replace('/', '_').replace('\\', '_');
        if (".".equals(segment) || "..".equals(segment)) {
            segment = segment.replace('.', '_');
        }
        return segment;
    }
}
