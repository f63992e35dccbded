/*
 * Shares one FunctionPlayer among SmartPlayerView instances through static state set up by
 * activity lifecycle calls. onActivityCreatedWithHardDecode stores the player; onActivityPause and
 * onActivityDestroy act on the stored player and view. Only the view held in recentSmartPlayerView
 * reacts to its surface coming and going, resuming the player or closing it.
 * allowPauseToBackground alternates: resumeFromBackground sets it and pauseToBackground clears it,
 * so each resume allows exactly one pause.
 */
package com.dravilix.mediaplayer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.dravilix.mediaplayer.core.FunctionPlayer;
import com.dravilix.mediaplayer.core.bean.MediaItem;
import com.dravilix.mediaplayer.util.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 播放器生命周期的可控view,主要用于滚动view的统一控制（关键：一个开启了播放的SurfaceView不能被他人destory）。 这个view暂时不支持多player播放了。
 */
public class SmartPlayerView extends BaseSmartPlayerView {

	private static final String TAG4 = "SmartPlayerView";

	/**
	 * Decode flag given when the player was stored; the shown code reads it only for logging.
	 */
	private static boolean hardDecodePlayer = false;
	
	/**
	 * Static, so shared by all instances; it starts false, so a pause before any resume is
	 * ignored.
	 */
	private static AtomicBoolean allowPauseToBackground = new AtomicBoolean(false);
	//surface销毁的时候刚好处于播放状态,surface恢复的时候要进行播放
	private boolean isPlayingBeforeSurfaceDestroyed = false;

	private static FunctionPlayer recentFunctionPlayer = null;
	private static SmartPlayerView recentSmartPlayerView = null;

	public SmartPlayerView(Context context) {
		super(context, null);
	}

	public SmartPlayerView(Context context, AttributeSet attrs){
		super(context, attrs, 0);
	}

	public SmartPlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	/**
	 * 从后台恢复
	 */
	private synchronized void resumeFromBackground() {
		// Returns early when no player has been stored or this view has no holder.
		FunctionPlayer fplayer = SmartPlayerView.getCreatedPlayerInstance();
		if (fplayer == null) {
			Logger.warn(TAG4, "resumeFromBackground>>>fplayer==null,return,mIsHardDecodePlayer="+ hardDecodePlayer);
			return;
		}else if(getSurfaceHolder()==null){
			Logger.error(TAG4,"resumeFromBackground>>>getSurfaceHolder()==null,return");
			return;
		}
		
		
		Logger.debug(
				TAG4,
				"resumeFromBackground>>>mIsPlayingBeforeSurfaceDestroyed="
						+ this.isPlayingBeforeSurfaceDestroyed
						+ ",fplayer.isReadyToPlay()=" + fplayer.isReadyToPlay());

		// set holder
		fplayer.setSurfaceHolder(getSurfaceHolder());

		// resume status
		if (fplayer.isReadyToPlay()) {
			if (this.isPlayingBeforeSurfaceDestroyed) {
				fplayer.resume();
			}
		} else {
			// player还未初始化
			fplayer.setPlayWhenReady(this.isPlayingBeforeSurfaceDestroyed);
		}
		
		allowPauseToBackground.set(true);

	}

	/**
	 * 返回后台操作
	 */
	private synchronized void pauseToBackground() {
		
		// Skipped unless a resume has happened since the last pause.
		if(!allowPauseToBackground.get() ){
			Logger.warn(TAG4, "pauseToBackground>>>mAllowPauseToBackground is false");
			return;
		}
		
		FunctionPlayer fplayer = SmartPlayerView.getCreatedPlayerInstance();
		if (fplayer == null) {
			Logger.warn(TAG4,"pauseToBackground>>>fplayer==null,return,mIsHardDecodePlayer="+ hardDecodePlayer);
			return;
		}else if(getSurfaceHolder()==null){
			Logger.error(TAG4,"pauseToBackground>>>getSurfaceHolder()==null,return");
			return;
		}
		
		// Recorded before closing, so resumeFromBackground knows whether to restart.
		this.isPlayingBeforeSurfaceDestroyed = fplayer.isPlaying();

		Logger.debug(
				TAG4,
				"pauseToBackground>>>mIsPlayingBeforeSurfaceDestroyed="
						+ this.isPlayingBeforeSurfaceDestroyed
						+ ",fplayer.isReadyToPlay()=" + fplayer.isReadyToPlay());

		if (fplayer.isReadyToPlay()) {
			// stop
			fplayer.closePurely();
			fplayer.release(true);
		} else {
			fplayer.setPlayWhenReady(false);
		}
		
		allowPauseToBackground.set(false);

	}

	/**
	 * surface被建立的时候，会出发这个回调事件。
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Logger.debug(TAG4, "surfaceCreated>>>holder=" + holder);
		
		// Moves this view's callback from its old holder to the new one.
		if( getSurfaceHolder()!=null && getSurfaceHolder()!=holder){
			getSurfaceHolder().removeCallback(this);
		}
		holder.addCallback(this);
		
		// Only the recorded view restores the player; other views just pass the callback on.
		if (SmartPlayerView.recentSmartPlayerView == this) {
			resumeFromBackground();
		}
		super.surfaceCreated(holder);
	}

	/**
	 * surface被摧毁的时候，会触发这个回调事件。
	 * 
	 * surface改变的时候，先surfaceDestroyed，后surfaceCreated
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Logger.debug(TAG4, "surfaceDestroyed>>>holder=" + holder);

		if (SmartPlayerView.recentSmartPlayerView == this) {
			if (this.isPauseToBackgroundWhenSurfaceDestroyed()) {
				pauseToBackground();
				
				try {
					// Blocks the callback thread for 500 ms after pausing, before
					// super.surfaceDestroyed runs.
					Thread.sleep(500);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		super.surfaceDestroyed(holder);
	}

	public static void onActivityCreated(Context context) {
		onActivityCreatedWithHardDecode(context, false);
	}

	/**
	 * 在oncreate方法中调用
	 */
	public static void onActivityCreatedWithHardDecode(Context context,
			boolean isHardDecode) {
		Logger.error(TAG4, "onActivityCreated>>>");

		// Only the first call stores a player; the decode flag of later calls is ignored until
		// onActivityDestroy clears the reference.
		if (SmartPlayerView.recentFunctionPlayer == null) {
			SmartPlayerView.recentFunctionPlayer = FunctionPlayer.getInstance(context, isHardDecode);
			SmartPlayerView.hardDecodePlayer=isHardDecode;
		}
	}

	public static void init() {
		Logger.error(TAG4, "onActivityResume>>>");
	}

	/**
	 * 在onPause方法中调用
	 */
	public static void onActivityPause() {
		Logger.error(TAG4, "onActivityPause>>>");

		if (SmartPlayerView.recentSmartPlayerView != null
				&& SmartPlayerView.recentSmartPlayerView
						.isPauseToBackgroundWhenActivityPause()) {
			SmartPlayerView.recentSmartPlayerView.pauseToBackground();
		}
	}

	/**
	 * 在onDestroy方法中调用
	 */
	public static void onActivityDestroy() {
		Logger.error(TAG4, "onActivityDestroy>>>");
		// Releases the shared instance and clears the reference, so the next onActivityCreated
		// call fetches a new one.
		FunctionPlayer.releaseInstance();
		SmartPlayerView.recentFunctionPlayer = null;

	}

	public static FunctionPlayer getCreatedPlayerInstance() {

		return SmartPlayerView.recentFunctionPlayer;
	}

	/**
	 * attach的MediaItem是否和播放器一致
	 */
	public static boolean isSameMediaItemAsPlayer(MediaItem mediaItem) {
		// Both id and path must match the player's item; a missing player, item or player item
		// gives false.
		boolean flag = false;
		if (SmartPlayerView.recentFunctionPlayer == null) {
			Logger.warn(TAG4, "isSameMediaItemAsPlayer>>>mRecentFunctionPlayer==null");
		} else if (mediaItem == null) {
			Logger.warn(TAG4, "isSameMediaItemAsPlayer>>>mediaItem==null");
		} else {
			MediaItem playerItem = SmartPlayerView.recentFunctionPlayer.getMediaItem();
			if (playerItem == null) {
				Logger.warn(TAG4, "isSameMediaItemAsPlayer>>>playerItem==null");
			} else {
				if(mediaItem.isMatchId(playerItem) && mediaItem.isMatchPath(playerItem)){
					flag = true;
				}
			}
		}
		return flag;
	}


}
