/*
 * Returns the app's channel string, read first from a private preferences file and otherwise from
 * the manifest meta-data under the same key, which is then saved to preferences so later calls
 * skip the manifest.
 */
package com.dravilix.topvideo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class ChannelUtils {
	private static final String TAG = "ChannelUtil";
	private static final String PREFERENCE_NAME = "PREFERENCE_CHANNEL";
	public static String CHANNEL_KEY = "channel";

	public static String getChannel(Context ctx) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		String channel = sharedPreferences.getString(CHANNEL_KEY, null);
		if (channel == null) {
			channel = readChannelFromManifest(ctx);
			// commit writes synchronously; when the manifest has no value, putString with null
			// removes the key, so the next call reads the manifest again.
			sharedPreferences.edit().putString(CHANNEL_KEY, channel).commit();
		}
		return channel;
	}

	private static String readChannelFromManifest(Context ctx) {
		String channel = null;
		ApplicationInfo ai = null;
		try {
			ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
		} catch (Exception e1) {
			// A lookup failure is only printed; ai stays null and the method returns null.
			e1.printStackTrace();
		}
		Bundle bundle = ai != null ? ai.metaData : null;
		if (bundle != null) {
			channel = bundle.getString(CHANNEL_KEY);
		}
		return channel;

	}
}
