/*
 * Builds a MediaPlayer for an audio resource, sets looping, and attaches listeners that start the
 * player once prepared and release it when playback completes.
 */
package com.dravilix.base.utils;

import android.content.Context;
import android.media.MediaPlayer;

public class SoundUtils {

	private static final String TAG = "SoundUtils";
	
	/**
	 * 创建一个mediaPlayer 播放结束会自己释放
	 * 
	 * @param context
	 *            context
	 * @param resid
	 *            音频资源id
	 * @param looping
	 *            true 为循环播放
	 */
	public static MediaPlayer createLoopingPlayer(Context context, int resid,
			boolean looping) {
		// Returns null both for a null context and when MediaPlayer.create cannot build a player,
		// so callers must check the result.
		if (context == null) {
			return null;
		}
		MediaPlayer mediaPlayer = MediaPlayer.create(context, resid);
		if (null == mediaPlayer) {
			return null;
		}
		
		mediaPlayer.setLooping(looping);
		if (mediaPlayer != null) {
			mediaPlayer
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							mp.start();
						}
					});

			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							// After this release the returned reference must not be used again.
							mp.release();
						}
					});

		}

		return mediaPlayer;
	}

}
