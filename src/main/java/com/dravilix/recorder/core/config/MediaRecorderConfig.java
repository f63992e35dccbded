/*
 * Builds the recording parameters once, when the object is constructed, from the recorder_setting
 * preferences and the device's cameras, then serves them through getters. In debug mode the
 * recorder type, audio rates, channel config, frame rate and video bit rate come from preferences.
 * Otherwise the defaults hold, and the recorder type is chosen from the device type and the API
 * level. The encodeSupported flag is computed last from that recorder type and from which cameras
 * exist. Preview size, rotation and mirroring start at defaults and change only through their
 * setters.
 */
package com.dravilix.recorder.core.config;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.PreferenceStore;
import com.dravilix.recorder.core.CameraWrapper;
import com.dravilix.recorder.util.RecorderUtils;

import java.io.File;

public class MediaRecorderConfig {
	public static final String TAG = "MediaRecorderConfig";
	private int sampleRate = RecorderConstants.DEFAULT_SAMPLE_RATE;
	private int audioBitRate = RecorderConstants.DEFAULT_AUDIO_BIT_RATE;
	private int audioChannelConfig = RecorderConstants.DEFAULT_CHANNEL_CONFIG;
	private int videoFrameRate = RecorderConstants.DEFAULT_FRAME_RATE;
	private int videoOutputWidth = RecorderConstants.OUTPUT_WIDTH;
	private int videoOutputHeight = RecorderConstants.OUTPUT_HEIGHT;
	private int videoBitRate = RecorderConstants.DEFAULT_VIDEO_BIT_RATE;
	private int previewWidth = RecorderConstants.PREVIEW_WIDTH;
	private int previewHeight = RecorderConstants.PREVIEW_HEIGHT;
	private int recorderType;
	private int rotation;
	private boolean debugMode;
	private boolean encodeSupported = false;
	private boolean mirrored = false;
	/**
	 * The tail logo in the recorder folder, put after segment recordings; null while it is not
	 * there.
	 */
	private String tailPart;

	/**
	 * deviceType 0 gives no recorder, 1 gives the media recorder (only on API 18 and up), and 2
	 * gives the codec recorder. Any other value leaves recorderType at its zero default, which
	 * equals RECORDER_TYPE_NONE.
	 */
	public MediaRecorderConfig(Context context, int deviceType) {
		String tailLogo = RecorderUtils.getRecorderFilePath(context, RecorderConstants.TAIL_LOGO_FILE_NAME);
		// The tail logo is kept only if the file exists when the config is built; a file added
		// later is not picked up by this instance.
		tailPart = new File(tailLogo).exists() ? tailLogo : null;
		PreferenceStore preferenceStore = new PreferenceStore(context,
				RecorderConstants.SETTINGS_NAME);
		debugMode = preferenceStore.getBoolean(RecorderConstants.DEBUG_KEY,
				false);
		Log.d(TAG, "isDebugMode = " + debugMode);
		if (debugMode) {
			// Recorder type, frame rate and video bit rate are stored as strings and parsed, so a
			// non-numeric stored value throws NumberFormatException out of the constructor. The
			// debug default type is the codec recorder.
			recorderType = Integer.parseInt(preferenceStore.getString(
					RecorderConstants.RECORDER_TYPE_KEY,
					String.valueOf(RecorderConstants.RECORDER_TYPE_MEDIA_CODEC)));
			Log.d(TAG, "mRecorderType = " + recorderType);
			sampleRate = preferenceStore.getInt(
					RecorderConstants.AUDIO_SAMPLE_RATE_KEY,
					RecorderConstants.DEFAULT_SAMPLE_RATE);
			audioBitRate = preferenceStore.getInt(
					RecorderConstants.AUDIO_BIT_RATE_KEY,
					RecorderConstants.DEFAULT_AUDIO_BIT_RATE);
			audioChannelConfig = preferenceStore.getInt(
					RecorderConstants.AUDIO_CHANNEL_CONFIG_KEY,
					RecorderConstants.DEFAULT_CHANNEL_CONFIG);
			videoFrameRate = Integer.parseInt(preferenceStore.getString(
					RecorderConstants.VIDEO_FRAME_RATE_KEY,
					String.valueOf(RecorderConstants.DEFAULT_FRAME_RATE)));
			videoBitRate = Integer.parseInt(preferenceStore.getString(
					RecorderConstants.VIDEO_BIT_RATE_KEY,
					String.valueOf(RecorderConstants.DEFAULT_VIDEO_BIT_RATE)));
			Log.d(TAG, "mVideoBitRate = " + videoBitRate);
		} else {
			switch (deviceType) {
			case 0:
				recorderType = RecorderConstants.RECORDER_TYPE_NONE;
				break;
			case 1:
				recorderType = isApi18OrHigher() ? RecorderConstants.RECORDER_TYPE_MEDIA_RECORDER
						: RecorderConstants.RECORDER_TYPE_NONE;
				break;
			case 2:
				recorderType = RecorderConstants.RECORDER_TYPE_MEDIA_CODEC;
				break;
			}
		}
		// Must run after recorderType is set, since the result depends on it.
		updateEncodeSupported();
	}

	/**
	 * Encoding counts as supported only for the two hardware recorder types, and only when both a
	 * front and a back camera exist; a device with one camera gets false.
	 */
	private void updateEncodeSupported() {
		boolean internalSupported = CameraWrapper
				.hasCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
		boolean externalSupported = CameraWrapper
				.hasCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK);

		switch (recorderType) {
		case RecorderConstants.RECORDER_TYPE_NONE:
			encodeSupported = false;
			break;
		case RecorderConstants.RECORDER_TYPE_MEDIA_CODEC:
		case RecorderConstants.RECORDER_TYPE_MEDIA_RECORDER:
			encodeSupported = internalSupported && externalSupported;
			break;
		}
	}

	// 0 when the back camera exists, 1 when only the front one does, -1 when none
	public int getDeviceSupport() {
		boolean internalSupported = CameraWrapper
				.hasCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
		boolean externalSupported = CameraWrapper
				.hasCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
		if (!externalSupported) {
			return internalSupported ? 1 : -1;
		}
		return 0;
	}

	private boolean isApi18OrHigher() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
	}

	public boolean isDebugMode() {
		return debugMode;
	}

	public int getAudioSampleRate() {
		return sampleRate;
	}

	public int getAudioBitRate() {
		return audioBitRate;
	}

	public int getAudioChannelConfig() {
		return audioChannelConfig;
	}

	public int getVideoFrameRate() {
		return videoFrameRate;
	}

	public int getVideoBitRate() {
		return videoBitRate;
	}

	public int getRecorderType() {
		return recorderType;
	}

	/**
	 * Replaces the default 640x480 preview size; nothing else in this class is derived from it.
	 */
	public void setPreviewSize(int previewWidth, int previewHeight) {
		this.previewWidth = previewWidth;
		this.previewHeight = previewHeight;
	}

	public int getPreviewWidth() {
		return previewWidth;
	}

	public int getPreviewHeight() {
		return previewHeight;
	}

	public int getVideoOutputWidth() {
		return videoOutputWidth;
	}

	public int getVideoOutputHeight() {
		return videoOutputHeight;
	}

	public boolean isMirrored() {
		return mirrored;
	}

	public void setMirrored(boolean mirrored) {
		this.mirrored = mirrored;
	}

	public boolean isEncodeSupported() {
		return encodeSupported;
	}

	public String getTailPart() {
		return tailPart;
	}

	public int getRotation() {
		return rotation;
	}
	
	public void setRotation(int rotation){
		this.rotation = rotation;
	}

	/**
	 * Maps the channel config to a count: CHANNEL_STEREO (12) gives 2, the value 16 gives 1, and
	 * anything else gives -1, so callers must check for -1.
	 */
	public int getAudioChannelCount() {
		int nb = -1;
		switch (audioChannelConfig) {
		case RecorderConstants.CHANNEL_STEREO:
			nb = 2;
			break;
		case 16:
			nb = 1;
			break;
		default:
			nb = -1;
			break;
		}
		return nb;
	}
	
	@Override
	public String toString(){
		StringBuilder builder = new StringBuilder();
		builder.append("MediaRecorderConfig=");
		builder.append("mAudioSampleRate").append(this.debugMode).append(",");
		builder.append("mRecorderType=").append(this.recorderType).append(",");
		builder.append("mPreviewHeight=").append(this.previewHeight).append(",");
		builder.append("mPreviewWidth=").append(this.previewWidth).append(",");
		builder.append("mVideoBitRate=").append(this.videoBitRate).append(",");
		builder.append("mVideoOutputHeight=").append(this.videoOutputHeight).append(",");
		builder.append("mVideoOutputWidth=").append(this.videoOutputWidth).append(",");
		builder.append("mAudioChannelConfig=").append(this.audioChannelConfig).append(",");
		builder.append("mAudioBitRate=").append(this.audioBitRate).append(",");
		builder.append("mAudioSampleRate=").append(this.sampleRate);
		builder.append("mVideoOutputFrameRate=").append(this.videoFrameRate);
		return builder.toString();
		
	}

}
