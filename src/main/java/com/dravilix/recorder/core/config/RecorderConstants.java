/*
 * Shared numeric and string constants for the recorder: state codes, audio channel values, default
 * sizes and rates, preference keys in the recorder_setting store, recorder type codes, and
 * recorder folder file names.
 */
package com.dravilix.recorder.core.config;

import java.io.File;

public class RecorderConstants {
	/**
	 * MediaCodecRecorder returns STATE_IDLE from start and stop when both encoders report in time.
	 */
	public static final int STATE_IDLE = 0;
	public static final int STATE_RUNNING = 1;
	public static final int STATE_ERROR = -1;

	public static final int CHANNEL_ZERO = 0;
	public static final int CHANNEL_ONE = 1;
	/**
	 * CHANNEL_STEREO is the default channel config, and MediaRecorderConfig.getAudioChannelCount
	 * maps it to two channels.
	 */
	public static final int CHANNEL_STEREO = 12;
	public static final int CHANNEL_TWO = 2;

	public static final String SETTINGS_NAME = "recorder_setting";

	public static final int PREVIEW_WIDTH = 640;
	public static final int PREVIEW_HEIGHT = 480;

	public static final int DEFAULT_FRAME_RATE = 15;
	public static final int OUTPUT_WIDTH = 480;
	public static final int OUTPUT_HEIGHT = 480;
	/**
	 * Used as the fallback both for the video bit rate in debug mode and for the transcode bit
	 * rate.
	 */
	public static final int DEFAULT_VIDEO_BIT_RATE = 1024000;
	public static final int DEFAULT_VIDEO_BIT_RATE_LIMIT = 180000;
	public static final int DEFAULT_CHANNEL_CONFIG = CHANNEL_STEREO;
	public static final int DEFAULT_SAMPLE_RATE = 44100;
	public static final int DEFAULT_AUDIO_BIT_RATE = 128000;

	public static final int MIN_AUDIO_BUFFER = 8000;
	public static final int MIN_VIDEO_BUFFER = 8000;
	public static final int MAX_BIT_RATE = 600 * 1000;
	public static final int MAX_FRAME_RATE = 300;

	public static final String FOCUS_MODE_AUTO = "auto";

	public static final String DEBUG_KEY = "recorder_debug";
	public static final String RECORDER_TYPE_KEY = "recorder_type";
	/**
	 * VIDEO_BIT_RATE_PREF_KEY and VIDEO_BIT_RATE_KEY hold the same text, so both address one
	 * preference entry.
	 */
	public static final String VIDEO_BIT_RATE_PREF_KEY = "video_bit_rate";
	public static final String TRANSCODE_DEBUG_KEY = "transcode_debug";
	public static final String TRANSCODE_BIT_RATE_KEY = "transcode_bit_rate";
	public static final String TRANSCODE_FRAME_RATE_KEY = "transcode_frame_rate";
	public static final String TRANSCODE_VIDEO_SIZE_KEY = "transcode_video_size";
	/**
	 * These codes match the deviceType values 0, 1 and 2 in MediaRecorderConfig and the
	 * deviceSupport cases in MediaRecorderSetting.
	 */
	public static final int RECORDER_TYPE_NONE = 0;
	public static final int RECORDER_TYPE_MEDIA_RECORDER = 1;
	public static final int RECORDER_TYPE_MEDIA_CODEC = 2;

	public static final String VIDEO_FRAME_RATE_KEY = "video_frame_rate";
	public static final String VIDEO_BIT_RATE_KEY = "video_bit_rate";
	public static final String AUDIO_SAMPLE_RATE_KEY = "audio_sample_rate";
	public static final String AUDIO_BIT_RATE_KEY = "audio_bit_rate";
	public static final String AUDIO_CHANNEL_CONFIG_KEY = "audio_channel_config";
	public static final String EXPECT_VIDEO_SIZE_KEY = "expect_video_size";
	public static final String CAMERA_FOCUS_MODE_KEY = "camera_focus_mode";

	public static final String RECORDER_DIR = "recorder";
	public static final int ORIENTATION_0 = 0;
	public static final int ORIENTATION_1 = 1;
	public static final int ORIENTATION_2 = 2;

	public static final String RECORDER_DIR_NAME = "recorder";
	public static final String CONFIG_FILE_NAME = "recorder_config.json";

	/**
	 * A relative path built with the platform separator, for example recorder/recorder_config.json
	 * where the separator is a slash.
	 */
	public static final String RECORDER_CONFIG_PATH = RECORDER_DIR_NAME + File.separator + CONFIG_FILE_NAME;
	/**
	 * MediaRecorderConfig resolves this name inside the recorder folder and keeps it only if the
	 * file exists.
	 */
	public static final String TAIL_LOGO_FILE_NAME = "tail_logo.png";
}
