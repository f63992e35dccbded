/*
 * Plays media through a native library and reports playback events to listeners on the main
 * thread. The static initializer loads the ffmpeg and player libraries, and the constructor then
 * runs native init and setup. The public PlayerControl methods pass straight to the yf_ natives
 * and mostly drop their integer results. Messages whose what code matches an event constant are
 * handled on the main looper and routed to private callbacks, which notify any registered
 * listener. The crop type is shared state: setVideoCropType sets it, onVideoSizeChange reads it,
 * and stop and reset clear it back to 0.
 */
package com.dravilix.player.core;

import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.dravilix.base.utils.NativeLibUtils;
import com.dravilix.base.utils.Log;

public class NativePlayer implements PlayerControl {

    private static final String TAG = "NativePlayer";

    private static final String SO_NAME_FFMPEG = "ffmpeg";
    private static final String SO_NAME_PLAYER = "player";

    /**
     * Each listener starts as null, and every callback checks for null first, so an event with no
     * listener set is only logged and otherwise dropped.
     */
    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;

    // event type
    private static final int ON_OPENED = 1;
    /**
     * Codes 8 to 12 have no case in EventHandler, so a message with one of those values reaches
     * the default branch and is ignored.
     */
    private static final int ON_CLOSED_FINISH = 2;
    private static final int ON_PLAYBACK_COMPLETION = 3;
    private static final int ON_BEGIN_BUFFERING = 4;
    private static final int ON_END_BUFFERING = 5;
    private static final int ON_BUFFERING = 6;
    private static final int ON_VIDEO_SIZE_CHANGED = 7;
    private static final int ON_ENCOUNTER_ERROR = 13;
    private static final int ON_PLAY_STATE_CHANGE = 14;

    /** data no init/open */
    public static final int PLAY_STATE_NO_INIT = 0;
    /** data stream is opening */
    public static final int PLAY_STATE_NO_PREPARING = 1;
    /** playback stopped */
    public static final int PLAY_STATE_NO_STOP = 2;
    /** playback is playing */
    public static final int PLAY_STATE_NO_PLAYING = 3;
    /** playback paused */
    public static final int PLAY_STATE_NO_PAUSE = 4;
    /** playback is exiting */
    public static final int PLAY_STATE_NO_STOPING = 5;

    /**
     * The handler is bound to the main looper, so listener callbacks run on the main thread no
     * matter which thread posts the message.
     */
    private EventHandler mEventHandler;

    private long mNativePlayerContext;
    private long mNativeSurfaceContext;

    /** current video crop type */
    private int mCropType = 0;

    static {
        // The platform-specific names come from NativeLibUtils; ffmpeg must load before the player
        // library, which links against it.
        String ffName = NativeLibUtils.getLibName(SO_NAME_FFMPEG);
        String playerName = NativeLibUtils.getLibName(SO_NAME_PLAYER);

        Log.d(TAG, "native player init ffmpeg: " + ffName + " player: " + playerName);

        System.loadLibrary(ffName);
        System.loadLibrary(playerName);
    }

    /** holder of the surface that displays the video */
    private SurfaceHolder mSurfaceHolder;

    /**
     * The handler is created before init and setup, so it already exists when the native side is
     * initialised; the return codes of both native calls are ignored.
     */
    public NativePlayer() {
        mEventHandler = new EventHandler(this, Looper.getMainLooper());
        init();
        setup();
    }

    /**
     * Routes each message by its what code to the matching callback of the enclosing player. arg1
     * and arg2 carry the event payload: a percent for ON_BUFFERING, width and height for a size
     * change, an error code and extra for an error, and the old and new state for a state change.
     */
    private class EventHandler extends Handler {
        private NativePlayer player;

        public EventHandler(NativePlayer player, Looper looper) {
            super(looper);
            this.player = player;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ON_OPENED:
                    onVideoOpened();
                    break;
                case ON_CLOSED_FINISH:
                    onClosed();
                    break;
                case ON_PLAYBACK_COMPLETION:
                    onCompleted();
                    break;
                case ON_BEGIN_BUFFERING:
                    onBeginBuffer();
                    break;
                case ON_END_BUFFERING:
                    onEndBuffer();
                    break;
                case ON_BUFFERING:
                    onBuffering(msg.arg1);
                    break;
                case ON_VIDEO_SIZE_CHANGED:
                    onVideoSizeChange(msg.arg1, msg.arg2);
                    break;
                case ON_ENCOUNTER_ERROR:
                    onError(msg.arg1, msg.arg2);
                    break;
                case ON_PLAY_STATE_CHANGE:
                    onPlayStateChange(msg.arg1, msg.arg2);
                    break;
                // Unknown event codes are ignored without logging.
                default:

                    break;
            }
        }
    }

    /**
     * Native finalisation runs when the garbage collector collects this object, after the
     * superclass finalizer returns and separately from any call to release().
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        yf_native_finalize();
    }

    /**
     * The listener receives the error code and extra exactly as the message carried them in arg1
     * and arg2.
     */
    private void onError(int errorCode, int extra) {
        Log.d(TAG, "onError errorCode:" + errorCode + " this: " + this);
        if (mOnErrorListener != null) {
            mOnErrorListener.onError(this, errorCode, extra);
        }
    }

    /**
     * State changes are only logged; no listener is notified of them.
     */
    private void onPlayStateChange(int oldState, int newState) {
        Log.d(TAG, "onPlayStateChange oldState:" + oldState + " newState: " + newState +
                " this: " + this);
    }

    private void onBuffering(int percent) {
        Log.d(TAG, "onBuffering percent:" + percent);
        if (null != mOnBufferingUpdateListener) {
            mOnBufferingUpdateListener.onBufferingUpdate(this, percent);
        }
    }

    /**
     * Start, end and percent updates all go to the same buffering listener, through
     * onBufferingStart, onBufferingEnd and onBufferingUpdate.
     */
    private void onBeginBuffer() {
        Log.d(TAG, "onBeginBuffer");
        if (null != mOnBufferingUpdateListener) {
            mOnBufferingUpdateListener.onBufferingStart(this);
        }
    }

    private void onEndBuffer() {
        Log.d(TAG, "onEndBuffer");
        if (null != mOnBufferingUpdateListener) {
            mOnBufferingUpdateListener.onBufferingEnd(this);
        }
    }

    /**
     * The prepared listener fires only here, when an ON_OPENED message is handled.
     */
    private void onVideoOpened() {
        Log.d(TAG, "onVideoOpened surface: " + mSurfaceHolder + " this: " + this);
        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared(this);
        }
    }

    /**
     * Closing is only logged, along with the thread name, and reaches no listener.
     */
    private void onClosed() {
        Log.d(TAG, "onClosed thread name: " + Thread.currentThread().getName() + " this: " + this);
    }

    private void onCompleted() {
        Log.d(TAG, "onCompleted this: " + this);
        if (null != mOnCompletionListener) {
            mOnCompletionListener.onCompletion(this);
        }
    }

    /**
     * With crop type 1, a non-square frame is cropped to a centered square. For example, 1280x720
     * gives x = (1280 - 720) / 2 = 280, y = 0 and a 720x720 region, and width becomes 720. A
     * 480x640 frame crops at y = 80 to 480x480. Square frames, non-positive sizes and other crop
     * types pass through unchanged.
     */
    private void onVideoSizeChange(int width, int height) {
        Log.d(TAG, "onVideoSizeChange width: " + width + " height:" + height
                + " mCropType: " + mCropType + " this: " + this);

        // crop type 1: crop the video to a centered square
        if (1 == mCropType && width > 0 && height > 0) {
            if (width > height) {
                yf_setVideoCropType((width - height) / 2, 0, height, height);
                width = height;
            } else if (height > width) {
                yf_setVideoCropType(0, (height - width) / 2, width, width);
                height = width;
            }
        }
        // The holder is only present after setDisplay with a non-null holder, because setSurface
        // clears it. A bare Surface is therefore never resized here, but the listener is still
        // told the size.
        if (mSurfaceHolder != null) {
            mSurfaceHolder.setFixedSize(width, height);
        }

        if (mOnVideoSizeChangedListener != null) {
            mOnVideoSizeChangedListener.onVideoSizeChanged(this, width, height);
        }
    }

    /**
     * call native method to init player
     */
    private native int yf_native_init();

    /**
     * The native result is discarded, so a failed init goes unreported to callers.
     */
    private void init() {
        yf_native_init();
    }

    /**
     * call native method to setup player
     */
    private native int yf_native_setup();

    private void setup() {
        yf_native_setup();
    }

    private native void yf_native_finalize();

    private native int yf_prepareAsync();

    private native int yf_start();

    private native int yf_stop();

    private native void yf_release();

    private native void yf_reset();

    private native int yf_pause();

    /**
     * The native result is an int, and isPlaying treats exactly 1 as playing; any other value
     * means not playing.
     */
    private native int yf_isPlaying();

    private native int yf_setDataSource(String source);

    private native int yf_setVideoSurface(Surface surface);

    private native int yf_getDuration();

    private native int yf_getCurrentPosition();

    private native int yf_seekTo(int position);

    private native int yf_setVolume(int volume);

    private native int yf_getVideoWidth();

    private native int yf_getVideoHeight();

    private native int yf_setVideoFlipType(int filpType);

    /**
     * get length of current frame image data
     */
    private native int yf_getCurrentImage();

    /**
     * copy current frame image data into data
     */
    private native int yf_getImageData(byte[] data, int size);


    /**
     * crop the video to the given rectangle
     */
    private native int yf_setVideoCropType(int x, int y, int w, int h);


    /**
     * get stream key frame count
     */
    private native int yf_getVideoKeyFrameCount();

    /**
     * copy frame time to timePosArray
     * @param arrayLen destination array's length
     * @param timePosArray destination array
     */
    private native int yf_getKeyFramePtsArray(int arrayLen, long[] timePosArray);

    /**
     * copy frame start file posion to filePosArray
     * @param arrayLen destination array's length
     * @param filePosArray destination array
     */
    private native int yf_getKeyFramePosArray(int arrayLen, long[] filePosArray);

    /************************************** JAVA PUBLIC INTERFACE ************************************/
    public static native void traceLogInfo(int which, int level, int opt);

    /**
     * 获取版本信息
     */
    public static native String getVersionInfo();

    /**
     * 异步准备
     */
    @Override
    public void prepareAsync() {
        // The native status is ignored. Readiness is reported later, only through the ON_OPENED
        // message and onPrepared.
        yf_prepareAsync();
    }

    /**
     * 开始播放
     */
    @Override
    public void start() {
        Log.d(TAG, "start this: " + this);
        yf_start();
    }

    /**
     * 停止播放
     */
    @Override
    public void stop() {
        Log.d(TAG, "stop begin this: " + this);
        // yf_stop runs between the two log lines, so a missing "stop finish" entry shows the
        // native stop did not return.
        yf_stop();
        Log.d(TAG, "stop finish");
        // Clearing the crop type means the next stream is not cropped unless setVideoCropType is
        // called again.
        mCropType = 0;
    }

    /**
     * 释放资源
     */
    @Override
    public void release() {
        Log.d(TAG, "release begin");
        // stop runs first, which also resets the crop type, and only then are native resources
        // released.
        stop();
        yf_release();
        Log.d(TAG, "release all finish");
    }

    /**
     * 重置播放器
     */
    @Override
    public void reset() {
        yf_reset();
        // reset clears the crop type the same way stop does.
        mCropType = 0;
    }

    /**
     *  method is supposed to pause playback
     */
    @Override
    public void pause() {
        Log.d(TAG, "pause this: " + this);
        yf_pause();
    }

    /**
     * 是否正在播放
     */
    @Override
    public boolean isPlaying() {
        return yf_isPlaying() == 1;
    }

    /**
     * 设置播放源
     */
    @Override
    public void setDataSource(String path) {
        Log.d(TAG, "setDataSource path: " + path + " this: " + this);
        yf_setDataSource(path);
    }

    /**
     * 设置播放视图
     */
    @Override
    public void setDisplay(SurfaceHolder holder) {
        Log.d(TAG, "setVideoSurface surface: " + holder);
        // The holder is kept so that later size changes can call setFixedSize on it. The
        // push-buffer type and the RGBA_8888 format are applied before the surface is passed to
        // native code. A null holder detaches the native surface.
        mSurfaceHolder = holder;
        if (holder != null) {
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            holder.setFormat(PixelFormat.RGBA_8888);
            yf_setVideoSurface(holder.getSurface());
        } else {
            yf_setVideoSurface(null);
        }
    }

    /**
     * Draws into a surface that has no holder (a texture or GL renderer); null detaches it.
     */
    @Override
    public void setSurface(Surface surface) {
        // The old holder is dropped so that onVideoSizeChange no longer resizes a holder that is
        // no longer in use.
        mSurfaceHolder = null;
        yf_setVideoSurface(surface);
    }

    /**
     * 获取当前播放的时间
     */
    @Override
    public long getCurrentPosition() {
        // The native position is an int, widened to long for the interface; getDuration works the
        // same way.
        return yf_getCurrentPosition();
    }

    /**
     * 获取视频总时间
     */
    @Override
    public long getDuration() {
        return yf_getDuration();
    }

    /**
     * 拖动播放进度
     */
    @Override
    public void seekTo(int msec) {
        // The time is passed through in milliseconds, and the native status is ignored.
        yf_seekTo(msec);
    }

    /**
     * 不支持循环播放，空实现
     */
    @Override
    public void setLooping(boolean looping) {

    }

    /**
     * 设置音量
     */
    @Override
    public void setVolume(int volume) {
        // The volume is passed as given, with no range check on the Java side.
        yf_setVolume(volume);
    }

    @Override
    public int getVideoWidth() {
        return yf_getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return yf_getVideoHeight();
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    @Override
    public void setVideoFlipType(int type) {
        yf_setVideoFlipType(type);
    }

    @Override
    public byte[] getCurrentPlayFrame() {
        Log.d(TAG, "getCurrentPlayFrame begin");
        // The frame is fetched in two steps: first ask for its length, then allocate exactly that
        // many bytes and have native code copy into them. The method returns null when the length
        // is zero or negative, or when the copy reports zero or less, so a caller must handle
        // null.
        int len = yf_getCurrentImage();
        Log.d(TAG, "getCurrentPlayFrame len: " + len);
        if (len > 0) {
            byte[] data = new byte[len];
            int ret = yf_getImageData(data, len);
            Log.d(TAG, "getCurrentPlayFrame result: " + ret);
            if (ret > 0) {
                return data;
            }
        }
        return null;
    }

    /**
     * set current video crop type, applied on the next video size change
     * @param cropType crop type
     */
    @Override
    public void setVideoCropType(int cropType) {
        // Only value 1 has an effect, a centered square crop, and it applies at the next video
        // size change rather than straight away. stop and reset set it back to 0.
        mCropType = cropType;
    }

    /********************************** native return code *****************************************/
    /** operation fail */
    public static final int E_FAIL = -1;
    /** operation not implement */
    public static final int E_NOIMPL = -2;
    /** meet out of memory */
    public static final int E_OUTOFMEMORY = -3;
    /** meet io error */
    public static final int E_IO = -4;
    /** meet bad stream */
    public static final int E_BADSTREAM = -5;
    /** meet no stream decoder */
    public static final int E_NOCODECS = -6;
    /** operation unsupport */
    public static final int E_UNSUPPORTED = -7;
    /** bad preview stream */
    public static final int E_BADPREVIEW = -8;
    /** operation need to retry */
    public static final int E_RETRY = -9;
    /** operation has been handled */
    public static final int E_HANDLED = -10;
    /** operation need to show next */
    public static final int E_SHOWNEXT = -11;
    /** data no data */
    public static final int E_NODATA = -12;
}
