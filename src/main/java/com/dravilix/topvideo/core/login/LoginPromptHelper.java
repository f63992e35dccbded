/*
 * Decides whether a user who is not logged in should be asked to log in for an action, keeping the
 * state for each action in the "login_notice" preferences. Uploading prompts at most once every 7
 * days using a stored timestamp, while commenting and adding topics use counters; a logged-in user
 * is never prompted. LoginManager resets all three after a successful login.
 */
package com.dravilix.topvideo.core.login;

import android.content.Context;

import com.dravilix.base.utils.PreferenceStore;

/**
 * 未登录时，判断是否需要提示用户登录。
 */
public class LoginPromptHelper {
	private static final String PREFS_NAME = "login_notice";

	private static final String KEY_UPLOAD_VIDEO_TIME = "upload_video_time";
	private static final String KEY_COMMENT_TIMES = "comment_times";
	private static final String KEY_ADD_TOPIC_TIMES = "add_topic_times";
	
	/**
	 * 7 × 24 × 3600 × 1000 = 604,800,000 ms; the L suffix makes the product a long.
	 */
	private static final long ONE_WEEK_MILLIS = 7 * 24 * 3600 * 1000L;
	private static final int PROMPT_LIMIT = 2;
	private static final int LOGIN_PROMPT_LIMIT = PROMPT_LIMIT; //每个需要登录的行为都可操作3次，第二次后提示登录
	
	private static PreferenceStore getPrefs(Context context) {
		return new PreferenceStore(context, PREFS_NAME);
	}

	public static boolean shouldPromptUpload(Context appContext) {
		if (!LoginManager.getInstance(appContext).isLoggedIn()) {
			long lastPromptTime = getPrefs(appContext).getLong(KEY_UPLOAD_VIDEO_TIME, 0);
			long now = System.currentTimeMillis();
			// A stored 0 means never prompted or reset, so the first upload after a login or a
			// fresh install always prompts.
			if (lastPromptTime <= 0 || (now - lastPromptTime) >= ONE_WEEK_MILLIS) {
				getPrefs(appContext).putLong(KEY_UPLOAD_VIDEO_TIME, now);
				return true;
			}
		}
		return false;
	}

	public static boolean shouldPromptComment(Context appContext) {
		if (!LoginManager.getInstance(appContext).isLoggedIn()) {
			int promptTimes = getPrefs(appContext).getInt(KEY_COMMENT_TIMES, 0);
			++promptTimes;
			// The counter stops at LOGIN_PROMPT_LIMIT + 1 = 3, and only the count of 2 prompts:
			// the first call gives false, the second true, the third false, and every later call
			// leaves the count at 3 and gives false until it is reset.
			if (promptTimes <= LOGIN_PROMPT_LIMIT + 1) {
				getPrefs(appContext).putInt(KEY_COMMENT_TIMES, promptTimes);
				if (promptTimes == PROMPT_LIMIT) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean shouldPromptAddTopic(Context appContext) {
		if (!LoginManager.getInstance(appContext).isLoggedIn()) {
			int promptTimes = getPrefs(appContext).getInt(KEY_ADD_TOPIC_TIMES, 0);
			++promptTimes;
			// This uses the same counting as comments, with its own key, so the two actions reach
			// their prompt independently.
			if (promptTimes <= LOGIN_PROMPT_LIMIT + 1) {
				getPrefs(appContext).putInt(KEY_ADD_TOPIC_TIMES, promptTimes);
				if (promptTimes == PROMPT_LIMIT) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	public static void resetPromptCounters(Context context) {
		PreferenceStore pref = getPrefs(context);
		pref.putLong(KEY_UPLOAD_VIDEO_TIME, 0L);
		pref.putInt(KEY_COMMENT_TIMES, 0);
		pref.putInt(KEY_ADD_TOPIC_TIMES, 0);
	}
}
