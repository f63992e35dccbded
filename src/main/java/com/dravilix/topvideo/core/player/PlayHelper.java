/*
 * Static helpers around video playback that share two static RecordPlaylist stores. The
 * RecordPlaylist singleton keeps play records keyed by reference URL: getMediaItemForCache
 * restores a saved position from it or registers a new item, and the setRecord methods update that
 * item. The second store holds items replaced through updateRecordItem, and release clears both
 * stores. Other helpers start LandscapePlayerActivity with an item, switch native player logging
 * and a parse flag, show sample pushes, and, only while switchWritePlayFailure is true, write
 * play-failure reports to numbered log files on a background thread.
 */
package com.dravilix.topvideo.core.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dravilix.base.utils.Log;
import com.dravilix.mediaplayer.core.NativePlayer;
import com.dravilix.mediaplayer.core.bean.MediaItem;
import com.dravilix.mediaplayer.core.playlist.RecordPlaylist;
import com.dravilix.topvideo.config.AppDirs;
import com.dravilix.topvideo.core.push.PushSender;
import com.dravilix.topvideo.core.push.data.VideoPushExtra;
import com.dravilix.topvideo.ui.player.activity.LandscapePlayerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PlayHelper {

    public static final String TAG = "PlayHelper";

    private static final String FILE_PREFIX = "file://";

    private static final String PATH_SEPARATOR = "/";

    /**
     * Separate from RecordPlaylist.getInstance(); only updateRecordItem, getCachedItemCount and
     * release use it.
     */
    private static RecordPlaylist recordPlaylist = new RecordPlaylist();

    /**
     * False by default, so writePlayFailure produces no file until this flag is set to true.
     */
    public static boolean switchWritePlayFailure = false;

    /**
     * Changed only inside nextFailureIndex while holding lock.
     */
    private static int failureFileIndex = 0;

    private static Object lock = new Object();

    private static boolean isParseNormal = true;

    /**
     * When refUrl already has a record, a fresh item receives only its saved position and the
     * stored record is left as it was. Otherwise the new item itself is registered under refUrl,
     * so later setRecordPosition or setRecordComplete calls change this very object. In both cases
     * actualPath becomes the item's path, the actual path is cleared, and flip and clip types are
     * reset to 0.
     */
    public static MediaItem getMediaItemForCache(String refTitle, String md, String refUrl,
            String imageUrl, int duration, String actualPath) {
        int position = 0;
        MediaItem oldItem = RecordPlaylist.getInstance().getItemByKey(refUrl);
        MediaItem mediaItem = null;
        if (oldItem != null) {
            Log.i(TAG, "getMediaItemForCache>>>Record item found.");
            position = oldItem.getPosition();
            mediaItem = new MediaItem(true);
            mediaItem.setPosition(position);
        } else {
            mediaItem = new MediaItem(true);
            RecordPlaylist.getInstance().addItemByKey(refUrl, mediaItem);
        }
        mediaItem.duration = duration;
        mediaItem.name = refTitle;
        mediaItem.refUrl = refUrl;
        mediaItem.refTitle = refTitle;
        mediaItem.md = md;
        mediaItem.imageUrl = imageUrl;
        mediaItem.setPath(actualPath);
        mediaItem.setActualPath(null);
        mediaItem.flipType = 0;
        mediaItem.clipType = 0;
        return mediaItem;
    }

    /**
     * Rebuilds the item through getMediaItemForCache, so the copy takes the recorded position for
     * its refUrl, or becomes the registered record if none exists; fields not passed there are not
     * carried over.
     */
    public static MediaItem copyMediaItem(MediaItem src) {
        if (src == null) {
            return null;
        }
        return getMediaItemForCache(src.refTitle, src.md, src.refUrl, src.imageUrl,
                src.duration, src.getPath());
    }

    public static MediaItem getRecordItem(String url) {
        return RecordPlaylist.getInstance().getItemByKey(url);
    }

    /**
     * Does nothing when no record exists for url.
     */
    public static void setRecordPosition(String url, int position) {
        MediaItem item = RecordPlaylist.getInstance().getItemByKey(url);
        if (item != null) {
            item.setPosition(position);
        }
    }

    public static void setRecordComplete(String url, boolean complete) {
        MediaItem item = RecordPlaylist.getInstance().getItemByKey(url);
        if (item != null) {
            item.setComplete(complete);
        }
    }

    public static void setFirstRecordItem(MediaItem item) {
        RecordPlaylist.getInstance().setFirstItemIfNull(item);
    }

    /**
     * Replaces the entry for the item's refUrl by removing it and putting the item back; a null
     * item or a null refUrl is ignored.
     */
    public static void updateRecordItem(MediaItem item) {
        if (item != null) {
            String key = item.refUrl;
            if (key != null) {
                recordPlaylist.remove(key);
                recordPlaylist.put(key, item);
            }
        }
    }

    /**
     * Drops the singleton and empties the second store, so every saved play position is lost.
     */
    public static void release() {
        RecordPlaylist.releaseInstance();
        recordPlaylist.clearList();
    }

    /**
     * Compares by md only; returns false when there is no first item or its md is null, and item
     * must not be null.
     */
    public static boolean isFirstMediaItem(MediaItem item) {
        MediaItem firstMediaItem = RecordPlaylist.getInstance().getFirstMediaItem();
        if (firstMediaItem != null) {
            if (firstMediaItem.md != null
                    && firstMediaItem.md.equals(item.md)) {
                return true;
            }
        }
        return false;
    }

    public static int getRecordCount() {
        return RecordPlaylist.getInstance().size();
    }

    public static int getCachedItemCount() {
        return recordPlaylist.size();
    }

    public static void gotoOfflineFullScreenPlayer(Context context, MediaItem mediaItem) {
        Log.i(TAG, "gotoFullScreenPlayerActivityFromOffline>>>");
        if (mediaItem == null) {
            Log.w(TAG, "gotoFullScreenPlayerActivityFromOffline>>>mediaItem==null,return");
        } else {
            try {
                Log.i(TAG, "gotoFullScreenPlayerActivityFromOffline>>>mediaItem.getPath()="
                        + mediaItem.getPath());
                Intent intent = new Intent(context, LandscapePlayerActivity.class);
                // Failures from startActivity are only printed, so the caller gets no sign that
                // the player did not open.
                intent.putExtra("KEY_MEDIA_ITEM", mediaItem);
                intent.putExtra("KEY_CALLER", "VALUE_CALLER_OFFLINE_FULL");
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void gotoFullScreenPlayerForResult(Activity activity, MediaItem mediaItem,
            int categoryId, int requestCode) {
        Log.i(TAG, "gotoFullScreenPlayerActivityForResult>>>requestCode=" + requestCode
                + ",categoryId=" + categoryId);
        if (mediaItem == null) {
            Log.w(TAG, "gotoFullScreenPlayerActivityForResult>>>mediaItem==null,return");
        } else {
            try {
                Log.i(TAG, "gotoFullScreenPlayerActivityForResult>>>mediaItem.getPath()="
                        + mediaItem.getPath());
                Intent intent = new Intent(activity, LandscapePlayerActivity.class);
                intent.putExtra("KEY_MEDIA_ITEM", mediaItem);
                // Uses the same caller value as the offline launcher, adds the category id, and
                // returns the player's result to activity under requestCode.
                intent.putExtra("KEY_CALLER", "VALUE_CALLER_OFFLINE_FULL");
                intent.putExtra("KEY_CATEGORY_ID", categoryId);
                activity.startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isLocalPath(String path) {
        boolean result = false;
        if (path != null) {
            result = path.startsWith(FILE_PREFIX) || path.startsWith(PATH_SEPARATOR);
        }
        return result;
    }

    public static void enableMainLog() {
        NativePlayer.enableMainLog();
    }

    public static void enableDetailLog() {
        NativePlayer.enableDetailLog();
    }

    public static void disableAllLog() {
        NativePlayer.disableAllLog();
    }

    /** 切换解析标志 */
    public static void toggleParseFlag(Context context) {
        isParseNormal = !isParseNormal;
        Toast.makeText(context, "switchParseFlag>>>sIsParseNormal=" + isParseNormal,
                Toast.LENGTH_SHORT).show();
    }

    public static boolean isParseNormal() {
        return isParseNormal;
    }


    /**
     * Fills a VideoPushExtra with fixed values and shows it through PushSender, reusing the
     * picture URL as the notification image.
     */
    public static void sendSampleVideoPush(Context context) {
        VideoPushExtra extra = new VideoPushExtra();
        extra.md = "17561512275599958429";
        extra.title = "周海媚48岁生日容貌不老获赞美 新剧爆乳";
        extra.pic = "http://img.example/view/t02927c274a191797d6.jpg";
        extra.url = "http://www.letv.com/ptv/vplay/21402143.html";
        extra.duration = 10000;
        new PushSender().showPush(context, "1110", "视频头条", "This is msg", extra.pic, extra);
    }

    public static void sendSecondSamplePush(Context context) {
        VideoPushExtra extra = new VideoPushExtra();
        extra.md = "8842180739091382574";
        extra.title = "星爷教你春运买车票";
        extra.pic = "http://static.example/upload/sv/201412/548a64d5b1573.jpg";
        extra.url = "http://www.iqiyi.com/v_19rrn7hoig.html";
        extra.duration = 10000;
        new PushSender().showPush(context, "1110", "视频头条", "This is msg", extra.pic, extra);
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
     * one; after 3000 ms both sample pushes are shown in order.
     */
    public static void sendSamplePushesDelayed(final Context context) {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                sendSampleVideoPush(context);
                sendSecondSamplePush(context);
            }
        }.sendEmptyMessageDelayed(0, 3000);
    }


    private static int nextFailureIndex() {
        synchronized (lock) {
            // Resets once the index passes Integer.MAX_VALUE - 10, so the increment never
            // overflows and returned values run from 1 to Integer.MAX_VALUE - 9; the lock stops
            // two writer threads from getting the same index.
            if (failureFileIndex > Integer.MAX_VALUE - 10) {
                failureFileIndex = 0;
            }
            failureFileIndex++;
            return failureFileIndex;
        }

    }

    public static void writePlayFailure(Context context, PlayFailureReason failureName, String vid,
            String playReason, String title, String qvidUrl) {
        // The enum constant's name, such as "Network", becomes the failureName text; a null
        // failureName throws here.
        writePlayFailureInfoInThread(context, failureName.toString(), vid, playReason, title,
                qvidUrl);
    }

    private static void writePlayFailureInfoInThread(final Context context,
            final String failureName, final String vid, final String playReason,
            final String title, final String qvidUrl) {
        Log.d(TAG, "writePlayFailureInfoInThread>>>SWITCH_WRITE_PLAY_FAILURE_INFO="
                + switchWritePlayFailure);
        // When the switch is off, no thread is started; when on, the report is built and written
        // on a new thread so file I/O stays off the caller's thread.
        if (switchWritePlayFailure) {
            new Thread() {
                @Override
                public void run() {
                    StringBuilder builder = new StringBuilder();
                    builder.append("failureName=").append(failureName).append("\n");
                    builder.append("vid=").append(vid).append("\n");
                    builder.append("playReason=").append(playReason).append("\n");
                    builder.append("title=").append(title).append("\n");
                    builder.append("qvidUrl=").append(qvidUrl).append("\n");
                    String info = builder.toString();
                    PlayHelper.writePlayFailureInfo(context, info);
                }
            }.start();
        }
    }

    private static void writePlayFailureInfo(Context context, String info) {
        Log.d(TAG, "writePlayFailureInfo>>>SWITCH_WRITE_PLAY_FAILURE_INFO="
                + switchWritePlayFailure);
        // Checked again on the worker thread, so turning the switch off after scheduling but
        // before the write skips the file.
        if (switchWritePlayFailure) {
            int failureIndex = nextFailureIndex();
            FileOutputStream fos = null;
            try {
                // The index keeps names distinct when two failures share a millisecond, for
                // example PlayFailure_1000_1.log and PlayFailure_1000_2.log.
                String failureFilePath = AppDirs.LOG_DIR + "/PlayFailure_"
                        + System.currentTimeMillis() + "_" + failureIndex + ".log";
                File failureFile = new File(failureFilePath);
                // An existing file is deleted so createNewFile can succeed; otherwise missing
                // parent folders are created first, and if createNewFile still returns false
                // nothing is written.
                if (failureFile.exists()) {
                    failureFile.delete();
                } else {
                    failureFile.getParentFile().mkdirs();
                }
                if (failureFile.createNewFile()) {
                    if (info == null) {
                        info = "null";
                    }
                    fos = new FileOutputStream(failureFile);
                    // getBytes uses the platform default charset.
                    fos.write(info.getBytes());
                    fos.flush();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static enum PlayFailureReason {
        Decode, Network, Parse
    }
}
