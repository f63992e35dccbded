/*
 * Wraps a native media player through JNI: static init loads the shared libraries and runs
 * classInitNative, and the constructor then sets up and creates the native player before any
 * instance call can reach it. Playback, seeking, surface attach and detach, frame and audio
 * copying, keyframe queries and preview tasks are native methods, so the Java side mostly forwards
 * arguments and returns native result codes. A static initialized flag, set at the end of the
 * constructor and shared by all instances, gates the static log switches. Each switch forwards a
 * mask, a value and a flag to ConfigDebugInfo.
 */
package com.dravilix.mediaplayer.core;

import android.content.Context;
import android.view.Surface;

import com.dravilix.base.utils.NativeLibUtils;
import com.dravilix.mediaplayer.util.Logger;

public class NativePlayer
{
	/**
	 * Single-bit masks whose number is the bit index, e.g. 0x000010 is bit 4. LOG and DEBUG flags
	 * with the same number are the same int.
	 */
	private final static int LOG_FLAG_0 = 0x000001;
	private final static int LOG_FLAG_1 = 0x000002;
	private final static int LOG_FLAG_2 = 0x000004;
	private final static int LOG_FLAG_3 = 0x000008;
	private final static int LOG_FLAG_4 = 0x000010;
	private final static int LOG_FLAG_5 = 0x000020;
	private final static int LOG_FLAG_6 = 0x000040;

	private final static int LOG_FLAG_16 = 0x010000;
	private final static int LOG_FLAG_17 = 0x020000;
	private final static int LOG_FLAG_18 = 0x040000;
	private final static int LOG_FLAG_19 = 0x080000;
	private final static int LOG_FLAG_20 = 0x100000;
	private final static int LOG_FLAG_21 = 0x200000;
	private final static int LOG_FLAG_22 = 0x400000;
	private final static int LOG_FLAG_23 = 0x800000;
	private final static int LOG_FLAG_24 = 0x1000000;
	private final static int LOG_FLAG_25 = 0x2000000;
	private final static int LOG_FLAG_26 = 0x4000000;

	private final static int DEBUG_FLAG_16 = 0x010000;
	private final static int DEBUG_FLAG_17 = 0x020000;
	private final static int DEBUG_FLAG_18 = 0x040000;
	private final static int DEBUG_FLAG_19 = 0x080000;
	private final static int DEBUG_FLAG_20 = 0x100000;
	private final static int DEBUG_FLAG_21 = 0x200000;
	private final static int DEBUG_FLAG_22 = 0x400000;
	private final static int DEBUG_FLAG_23 = 0x800000;
	private final static int DEBUG_FLAG_24 = 0x1000000;

	private final static int DEBUG_FLAG_27 = 0x8000000;
	private final static int DEBUG_FLAG_28 = 0x10000000;
	private final static int DEBUG_FLAG_29 = 0x20000000;
	private final static int DEBUG_FLAG_30 = 0x40000000;
	/**
	 * 0x80000000 does not fit a positive int, so this is Integer.MIN_VALUE (-2147483648), though
	 * only bit 31 is set.
	 */
	private final static int DEBUG_FLAG_31 = 0x80000000;
	/**
	 * Covers bits 16 to 31. The leading zero does not change the value: it is still the 32-bit int
	 * -65536.
	 */
	private final static int DEBUG_MASK_HIGH16 = 0x0ffff0000;

	/**
	 * Bits 16, 18, 19, 20, 21 and 24 give 0x13D0000. Bits 17, 22 and 23 are left out.
	 */
	private final static int DEBUG_MASK_MAIN = DEBUG_FLAG_16 | DEBUG_FLAG_18 | DEBUG_FLAG_19 | DEBUG_FLAG_20 | DEBUG_FLAG_21 | DEBUG_FLAG_24;

	/**
	 * Bits 0 to 15 (0xffff), the counterpart of DEBUG_MASK_HIGH16.
	 */
	private final static int LOG_MASK_LOW16 = 0x0ffff;
	private final static int DEBUG_FLAG_2 = 0x000004;
	private final static int DEBUG_FLAG_4 = 0x000010;
	
	private static final String TAG = "NativePlayer";
	private static final String UTIL_LIB_NAME = "qvodplayerutil";
	private static final String FFMPEG_LIB_NAME = "ffmpeg";
	private static final String PLAYER_LIB_NAME = "player";
	private Context context;

	private static String cachedFfmpegPath = null;

	private static String cachedPlayerPath = null;
	
	/**
	 * set once the native player has been created
	 */
	private static boolean initialized = false;

	/**
	 * The order matters. Libraries load first so the native methods can bind, then native setup
	 * runs, then create. initialized is set before disableAllLog so its guard passes, which means
	 * every new player starts with logging turned off. context must be non-null, because
	 * getApplicationContext dereferences it here.
	 */
	protected NativePlayer(Context context)
	{
		this.context = context;
		init(getApplicationContext());
		playernative_setup();
		playercreate();
		initialized = true;
		disableAllLog();
	}

	/**
	 * load the native libraries
	 * 
	 * @param context
	 */
	public static void init(Context context)
	{
		if (cachedFfmpegPath == null || cachedPlayerPath == null)
		{
			initLib(context);
		}
	}
	
	private static void initLib(Context context){
		// Both names come from NativeLibUtils. If either is null, none of the three libraries is
		// loaded by this call.
		String ffmpegPath = NativeLibUtils.getLibName(FFMPEG_LIB_NAME);
		String playerPath = NativeLibUtils.getLibName(PLAYER_LIB_NAME);
		Logger.debug(TAG, "initLib ffmpeg: "+ffmpegPath+" libplayer: "+playerPath);
		if(ffmpegPath != null && playerPath != null){
			// The utility library is loaded first, then the two resolved names. System.loadLibrary
			// throws UnsatisfiedLinkError if a library cannot be found.
			System.loadLibrary(UTIL_LIB_NAME);
			System.loadLibrary(ffmpegPath);
			System.loadLibrary(playerPath);		
		}
		// Runs whether or not the loads above happened. It needs an already loaded library that
		// provides it, otherwise the call throws UnsatisfiedLinkError.
		classInitNative();
	}

	protected Context getApplicationContext()
	{
		// Returns the application context of the context stored by the constructor, not that
		// context itself.
		return context.getApplicationContext();
	}
	
	public static void disableAllLog(){
		// Does nothing until a player has been constructed. Otherwise it passes 0xffff as both
		// mask and value, with flag 0.
		if(initialized)
			ConfigDebugInfo(LOG_MASK_LOW16, LOG_MASK_LOW16, 0);
	}
	
	public static void enableMainLog(){
		// Mask 0x13D0004 (DEBUG_MASK_MAIN plus bit 2) with value 0x10 and flag 1.
		if(initialized)
			ConfigDebugInfo(DEBUG_MASK_MAIN | DEBUG_FLAG_2, DEBUG_FLAG_4, 1);
	}
	
	public static void enableDetailLog(){
		// Differs from enableMainLog only in the mask: bit 1 replaces bit 2, giving 0x13D0002.
		if(initialized)
			ConfigDebugInfo(DEBUG_MASK_MAIN | LOG_FLAG_1, DEBUG_FLAG_4, 1);
	}
	
	/**
	 * The third argument is 0 from disableAllLog and 1 from both enable methods. It is public and
	 * static, so callers can reach it directly without the initialized check.
	 */
	public static native void ConfigDebugInfo(int iMask, int iValue, int reserve);
	
	private int actionFromNative(int result, int percent, int code)
	{
		return 0;
	}

	private void onPictureSize(int width, int height, int rotate)
	{
	}
	
	public void postEventFromNative(int what, int arg1, int arg2)
	{
	}
	
	public int getDownloadSpeed()
	{
		return 0;
	}
	
	public int notifySeekPosition(long currentPos)
	{
		return -1;
	}
	
	public int notifyIndexPosition(long currentPos)
	{
		return -1;
	}

	public void fillPreviewField(int frameWidth, int frameHeight, int startPos, int duration, int thumbnailWidth, int thumbnailHeight, double frameRate, String réservéparam0, String réservéparam1, String réservéparam2)
	{
	}

	public static native int getSamplingRate();

	public static native int getBytePerSample();

	public static native int getChannelCount();

	public static native String getVersion();

	private static native int respondEvent(int what);

	public native int playercreate();

	protected native void _reset();

	protected native int playerIsPlaying();

	private native int playerIsPaused();

	private native int playerIsPreviewing();

	private native int playerIsOpened();

	private native int playerIsClosed();

	protected native int playerplay();

	protected native int playeropen(final String path, double time_offset, int width, int height, int ca_minor_version, int flags);

	protected native int playerclose();

	protected native int playerpause();

	protected native int playerdetach();

	
	protected native int playerattach(Surface sur);

	protected native int playergetVideoWidth();

	protected native int playergetVideoHeight();

	protected native int playergetDuration();

	protected native int playergetCurrentTime();

	protected native int playerseek(double msec);

	protected native int getNativeAudioData(byte[] audio, int size);

	protected native int getPictureData(byte[] picture, int size);

	public native void startDrawFrame();

	private native void playernative_setup();

	protected native void playernative_release();

	public native int getVideokeyframecount();

	public native int getKeyFrameposArray(int iKeyFrameIndex, long[] pKeyframepos);

	public native int getKeyFrameptsArray(int iKeyFrameIndex, long[] pKeyframepts);

	protected native int startScreenshot();

	private native int playerSetMute(boolean isMute);

	private native int playergetVideoStreamCount();

	private native int playergetAudioStreamCount();

	private native int playergetSubtitleStreamCount();

	private native int playersetVideoMode(int mode);

	private native int passActionToNative(String str);

	private static native String getStat();

	protected static native int getAudioRate();

	protected static native int getVideoRate();

	public static native double GetPreviewFrameRate(int uintptr_t);
	
	public static native double getPreviewDuration(int uintptr_t);

	public static native int CreatepreviewTask(String pPath);

	public static native int getNativePreviewData(int vid, byte[] nvData, int nvDataSize);

	public static native int setNativePreview(int vid, double dsec, int width, int height);

	public static native int DestroyPreviewTask(int vid);
	
	

	/**
	 * Static, and run from initLib once the loads are done, so it executes before any player
	 * instance exists.
	 */
	private static native void classInitNative();

}
