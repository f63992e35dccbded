/*
 * Stateless helpers that read and write single recorder settings straight from the
 * recorder_setting preferences, so each call sees the latest stored value. Every accessor opens a
 * fresh PreferenceStore and nothing is cached between calls. Numeric settings stored as strings
 * are parsed on read. The recorder-type choice follows device-support rules like those in
 * MediaRecorderConfig, except that the debug-mode default is no recorder.
 */
package com.dravilix.recorder.core.config;

import android.content.Context;
import android.os.Build;
import android.view.Surface;

import com.dravilix.base.utils.PreferenceStore;

public class MediaRecorderSetting {
	public static final String TAG = "MediaRecorderSetting";

	private static PreferenceStore getPrefs(Context context) {
		return new PreferenceStore(context,
				RecorderConstants.SETTINGS_NAME);
	}

	/**
	 * In debug mode the stored type is read, defaulting to none. Otherwise deviceSupport 2 gives
	 * the codec recorder and 1 gives the media recorder only on API 18 and up. Any other value, or
	 * 1 on an older device, gives none.
	 */
	public static int getRecorderType(Context context,
			int deviceSupport) {
		int recorderType = RecorderConstants.RECORDER_TYPE_NONE;
		if (isDebugMode(context)) {
			recorderType = Integer.parseInt(getPrefs(context).getString(
					RecorderConstants.RECORDER_TYPE_KEY,
					String.valueOf(RecorderConstants.RECORDER_TYPE_NONE)));
		} else {
			switch (deviceSupport) {
			case 2:
				recorderType = RecorderConstants.RECORDER_TYPE_MEDIA_CODEC;
				break;
			case 1:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					recorderType = RecorderConstants.RECORDER_TYPE_MEDIA_RECORDER;
				}
				break;
			}
		}
		return recorderType;
	}

	/**
	 * True when no hardware recorder type applies, for example deviceSupport 1 on an API 17 device
	 * outside debug mode.
	 */
	public static boolean isSoftwareRecorder(Context context,
			int deviceSupport) {
		int recordType = getRecorderType(context, deviceSupport);
		return recordType == RecorderConstants.RECORDER_TYPE_NONE;
	}

	public static boolean isDebugMode(Context context) {
		return getPrefs(context).getBoolean(
				RecorderConstants.DEBUG_KEY, false);
	}

	public static boolean isTranscodeDebug(Context context) {
		return getPrefs(context).getBoolean(
				RecorderConstants.TRANSCODE_DEBUG_KEY, false);
	}

	/**
	 * This and the other string-backed getters throw NumberFormatException if the stored text is
	 * not an integer.
	 */
	public static int getTranscodeBitRate(Context context) {
		return Integer.parseInt(getPrefs(context).getString(
				RecorderConstants.TRANSCODE_BIT_RATE_KEY,
				String.valueOf(RecorderConstants.DEFAULT_VIDEO_BIT_RATE)));
	}

	public static int getTranscodeFrameRate(Context context) {
		return Integer.parseInt(getPrefs(context).getString(
				RecorderConstants.TRANSCODE_FRAME_RATE_KEY,
				String.valueOf(RecorderConstants.DEFAULT_FRAME_RATE)));
	}

	/**
	 * Defaults to the output width, 480; the setting is a single number, not a width and a height.
	 */
	public static int getTranscodeVideoSize(Context context) {
		return Integer.parseInt(getPrefs(context).getString(
				RecorderConstants.TRANSCODE_VIDEO_SIZE_KEY,
				String.valueOf(RecorderConstants.OUTPUT_WIDTH)));
	}

	public static String getCameraFocusMode(Context context) {
		return getPrefs(context).getString(
				RecorderConstants.CAMERA_FOCUS_MODE_KEY,
				RecorderConstants.FOCUS_MODE_AUTO);
	}

	public static int getAudioSampleRate(Context context) {
		return getPrefs(context).getInt(
				RecorderConstants.AUDIO_SAMPLE_RATE_KEY,
				RecorderConstants.DEFAULT_SAMPLE_RATE);
	}

	/**
	 * Written through putInt2 and read back with getInt under the same key.
	 */
	public static void setAudioSampleRate(Context context, int sampleRate) {
		getPrefs(context).putInt2(
				RecorderConstants.AUDIO_SAMPLE_RATE_KEY, sampleRate);
	}

	public static int getAudioBitRate(Context context) {
		return getPrefs(context).getInt(
				RecorderConstants.AUDIO_BIT_RATE_KEY,
				RecorderConstants.DEFAULT_AUDIO_BIT_RATE);
	}

	public static void setAudioBitRate(Context context, int bitRate) {
		getPrefs(context).putInt2(RecorderConstants.AUDIO_BIT_RATE_KEY,
				bitRate);
	}

	public static int getAudioChannelConfig(Context context) {
		return getPrefs(context).getInt(
				RecorderConstants.AUDIO_CHANNEL_CONFIG_KEY,
				RecorderConstants.DEFAULT_CHANNEL_CONFIG);
	}

	public static void setAudioChannelConfig(Context context,
			int channelConfig) {
		getPrefs(context).putInt2(
				RecorderConstants.AUDIO_CHANNEL_CONFIG_KEY,
				channelConfig);
	}

	public static int getExpectVideoSize(Context context) {
		return Integer.parseInt(getPrefs(context).getString(
				RecorderConstants.EXPECT_VIDEO_SIZE_KEY,
				RecorderConstants.OUTPUT_WIDTH + ""));
	}

	/**
	 * Only Surface.ROTATION_0 yields 90; every other rotation, including ROTATION_90, yields 0.
	 */
	public static int getDisplayRotation(int cameraRotation) {
		int rotation = 0;
		switch (cameraRotation) {
		case Surface.ROTATION_0:
			rotation = 90;
			break;
		}
		return rotation;
	}
}
