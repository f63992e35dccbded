/*
 * Image view that shows an animated GIF or a still bitmap from a local path, a file URI or a
 * network URL. setUri maps a network URL to a cache file named by the MD5 of the URL. If that file
 * is missing, it queues a download on a shared, lazily built DownloadTaskManager and returns.
 * After a successful download, the static listener calls setUri again with the saved path. File
 * bytes are applied on the view's message queue through setBytes, which chooses GIF playback or
 * bitmap decoding from the first bytes and then tells the load listener. currentUri ensures that
 * only the most recently requested source is shown.
 */
package com.dravilix.topvideo.ui.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.URLUtil;

import com.felipecsl.gifimageview.library.GifImageView;
import com.dravilix.base.utils.FileUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.Md5Util;
import com.dravilix.base.utils.http.download.DownloadBean;
import com.dravilix.base.utils.http.download.DownloadTaskManager;
import com.dravilix.topvideo.config.AppPaths;
import com.dravilix.topvideo.utils.ThreadUtils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Arrays;

public class GifImageLoadView extends GifImageView {
    private static final String TAG = "GifImageView";

    /**
     * Soft reference, so the manager can be reclaimed under memory pressure;
     * getDownloadTaskManager then builds a new one.
     */
    private static SoftReference<DownloadTaskManager> downloadManagerRef;
    /**
     * One listener is shared by every view: each bean's tag names the view that asked for it.
     * Every event other than success is ignored.
     */
    private static DownloadTaskManager.DownloadListener downloadListener = new DownloadTaskManager.DownloadListener() {
        @Override
        public void onDownloadSuccess(DownloadBean downloadBean) {
            Log.i(TAG, "onDownloadSuccess. tag:" + downloadBean.tag);
            try {
                if (downloadBean.tag != null && downloadBean.tag instanceof GifImageLoadView) {
                    final GifImageLoadView host = (GifImageLoadView) downloadBean.tag;
                    Log.i(TAG, "onDownloadSuccess. downloadBean.savePath:" + downloadBean.savePath);
                    ThreadUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Drops the result if the view has asked for a different URI since the
                            // download began. The comparison uses the original URL, not the save
                            // path.
                            if (!TextUtils.equals(downloadBean.downloadUrl, host.currentUri)) {
                                return;
                            }
                            Log.i(TAG, "start load:" + downloadBean.savePath);
                            // The save path is local, so this call reads and shows the file
                            // without starting another download.
                            host.setUri(downloadBean.savePath);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDownloadStart(DownloadBean downloadBean) {
        }

        @Override
        public void onDownloadUpdate(int downloadId, DownloadBean downloadBean) {
        }

        @Override
        public void onDownloadError(int downloadId, DownloadBean downloadBean) {
        }

        @Override
        public void onDownloadPaused(DownloadBean downloadBean) {
        }

        @Override
        public void onDownloadCanceled(DownloadBean downloadBean) {
        }
    };

    private boolean isGif;
    private boolean imageLoaded;
    /**
     * Volatile because setUri writes it while the download listener's runnable and the posted
     * runnable read it, possibly on other threads.
     */
    private volatile String currentUri;

    private GifLoadListener gifLoadListener;

    public GifImageLoadView(Context context) {
        this(context, null);
    }

    public GifImageLoadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifImageLoadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
    }

    public void setUri(String uri) {
        Log.i(TAG, "uri:" + uri);
        // Recorded before loading so that older pending loads see a mismatch and are discarded. A
        // null or empty uri clears it and loads nothing.
        currentUri = uri;
        if (!TextUtils.isEmpty(uri)) {
            String filePath = null;
            if (URLUtil.isNetworkUrl(uri)) {
                // 判断cache里面有没有
                File cacheFile = new File(getCachePath(uri));
                if (!cacheFile.exists()) {
                    DownloadBean downloadBean = new DownloadBean();
                    downloadBean.downloadUrl = uri;
                    downloadBean.tag = this;
                    downloadBean.savePath = getCachePath(uri);
                    Log.i(TAG, "savePath:" + downloadBean.savePath);
                    DownloadTaskManager downloadTaskManager = getDownloadTaskManager();
                    downloadTaskManager.addTask(downloadBean);
                    downloadTaskManager.start(getContext(), null);
                } else {
                    filePath = cacheFile.getPath();
                }
            } else {
                // 本地文件
                filePath = uri.startsWith("file://") ? uri.substring(uri.indexOf("file://") + "file://".length(), uri.length()) : uri;
            }

            Log.i(TAG, "filePath:" + filePath);
            // filePath stays null while a download is pending, so nothing is read now.
            if (!TextUtils.isEmpty(filePath)) {
                byte[] bytes = FileUtils.readBytes(new File(filePath));
                if (bytes != null) {
                    // Try to make sure we are in UiThread.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // Skipped if a newer setUri call arrived before this ran.
                            if (TextUtils.equals(uri, currentUri)) {
                                setBytes(bytes);
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void setBytes(byte[] bytes) {
        Log.d(TAG, "GifImageLoadView setBytes()");
        isGif = isGifData(bytes);
        imageLoaded = true;
        if (isGif) {
            Log.i(TAG, "isGif.");
            super.setBytes(bytes);
            start();
        } else {
            // decodeByteArray returns null for data it cannot decode, which leaves the view
            // without an image.
            setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        }

        // The listener is told for GIF and bitmap data alike.
        if (imageLoaded && gifLoadListener != null) {
            gifLoadListener.onGifLoaded(this);
        }

    }

    public void setGifLoadListener(GifLoadListener gifLoadListener) {
        this.gifLoadListener = gifLoadListener;
    }

    public void clearGifLoadListener() {
        this.gifLoadListener = null;
    }

    @Override
    public void start() {
        Log.d(TAG, "GifImageLoadView startAnimation isImageLoaded:" + imageLoaded);
        // Playback calls are forwarded only for GIF data, so start and stop do nothing for a
        // bitmap.
        if (isGif) {
            super.start();
        }
    }

    @Override
    public void stop() {
        if (isGif) {
            super.stop();
        }
    }

    /**
     * True only after GIF data has been set through setBytes.
     */
    public boolean isGifLoaded() {
        return isGif;
    }

    private boolean isGifData(byte[] bytes) {
        boolean isGif = false;
        try {
            // copyOf pads with zero bytes when the input is shorter than 5, so short data does not
            // throw. Only the first three characters need to read GIF, in any case. A null array
            // throws inside the try and counts as not a GIF.
            byte[] headerBytes = Arrays.copyOf(bytes, 5);
            String file = new String(headerBytes);
            Log.i(TAG, "file :" + file);
            isGif = file.toUpperCase().startsWith("GIF");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isGif;
    }

    private String getCachePath(String key) {
        // All cached files sit in one directory under the MD5 of the full key, so the same URL
        // always maps to the same file.
        return AppPaths.IMAGES_DIR + File.separator + Md5Util.hashString(key);
    }

    private DownloadTaskManager getDownloadTaskManager() {
        // Locks on the class so that views calling from different threads share a single manager.
        synchronized (GifImageLoadView.class) {
            DownloadTaskManager downloadTaskManager = null;
            if (downloadManagerRef != null) {
                downloadTaskManager = downloadManagerRef.get();
            }

            if (downloadTaskManager == null) {
                downloadTaskManager = new DownloadTaskManager();
                downloadTaskManager.setEnabled(true);
                downloadTaskManager.setDownloadListener(downloadListener);
                downloadManagerRef = new SoftReference<>(downloadTaskManager);
            }
            return downloadTaskManager;
        }
    }

    public static interface GifLoadListener {
        void onGifLoaded(GifImageLoadView gifImageView);
    }

}
