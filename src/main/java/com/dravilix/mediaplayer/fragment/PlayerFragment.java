/*
 * Hosts a SurfaceView inside a SurfaceContainerView and drives a FunctionPlayer against it,
 * forwarding every player callback to an optional PlayerListener. Callers set a MediaItem
 * (directly or from a path) and then call startPlay; startPlay makes sure the player is using this
 * fragment's SurfaceHolder, then either resumes the open item or resets and opens the new one.
 * onPause and onResume run pauseToBackground and resumeFromBackground, which use the shared
 * wasPlaying flag to restore the state the user left. On API 18 and later the SurfaceView is taken
 * off on pause and replaced with a new one on resume, sized from the dimensions stored in
 * onPlayPrepared.
 */
package com.dravilix.mediaplayer.fragment;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.dravilix.mediaplayer.core.FunctionPlayer;
import com.dravilix.mediaplayer.core.bean.MediaItem;
import com.dravilix.mediaplayer.core.PlayerListener;
import com.dravilix.mediaplayer.util.Logger;
import com.dravilix.mediaplayer.widget.SurfaceContainerView;

import java.util.BitSet;

/**
 * 显示播放视频surface的frag，嵌入宿主页面显示。<br/><br/>

 * hardwareDecode:默认为软解<br/><br/>

 * ratioMode:surface显示比例设置<br/><br/><br/>

 * AutoSaveProgress:true if cache current progress before pause<br/><br/>

 * Listener:PlayerListener<br/><br/><br/>
 * 
 */
public class PlayerFragment extends Fragment implements SurfaceHolder.Callback, PlayerListener {

	public final static String TAG = "PlayerFragment";
	
	private SurfaceContainerView containerView;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private boolean surfaceCreated = false;

	private FunctionPlayer playerCore;
	/**
	 * Nothing in this class assigns this field after its declaration. While it is false, getPlayer
	 * returns the shared instance, and teardown only releases the surface.
	 */
	private boolean ownsPlayer = false;	//使用embeded的mediaplayer 或者使用singleton的mediaplayer。
	private boolean hardwareDecode = false;	// default software decode
	/**
	 * Passed unchanged to containerView.setRatioMode in onCreateView; its meaning is defined by
	 * SurfaceContainerView.
	 */
	private int ratioMode = 100;
	private boolean autoSaveProgress = true;
	
	private PlayerListener listener;	//播放结果监听接口
	/**
	 * Set by onPlayPrepared and reused by reInitSurface, so a replacement surface gets the video's
	 * size instead of zero.
	 */
	private int videoWidth;
	private int videoHeight;
	private MediaItem mediaItem = null;
	// flag of playing on/off
	private boolean wasPlaying = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug(TAG, "onCreate>>>");
		// A private player is created here with hardwareDecode applied. Otherwise the shared
		// instance is obtained lazily through getPlayer, with hardwareDecode passed on each call.
		if (ownsPlayer) {
			playerCore = new FunctionPlayer(getActivity(), false);
			playerCore.setHardwareDecode(hardwareDecode);	//设置硬件/软件解码
		}
		getPlayer().setPlayerListener(this);
	}

	public FunctionPlayer getPlayer() {
		// Almost every method calls this on each use rather than caching the result, so all of
		// them act on whichever instance ownsPlayer selects.
		return ownsPlayer ? playerCore : FunctionPlayer.getInstance(getActivity(), hardwareDecode);
	}
	
	public void startPlay() {
		if (surfaceHolder == null) {
			Logger.error(TAG, "startPlay>>>mSurfaceHolder==null");
		}
		wasPlaying = true;
		// Compares the player's holder with this fragment's holder by reference. With no holder,
		// this one is attached; with a different one, that surface is released first, so the
		// player never keeps rendering to another view.
		SurfaceHolder playerSurfaceHolder = getPlayer().getSurfaceHolder();
		if (playerSurfaceHolder == null) {
			Logger.warn(TAG, "startPlay>>>playerSurfaceHolder==null");
			getPlayer().setSurfaceHolder(surfaceHolder);
		} else if (playerSurfaceHolder != surfaceHolder) {
			Logger.warn(TAG, "startPlay>>>SurfaceHolders are NOT match...");
			getPlayer().releaseSurface();
			getPlayer().setSurfaceHolder(surfaceHolder);
		}
		//已准备好播放，直接继续播放
		if (getPlayer().isReadyToPlay()) {
			resumePlay();
		} else {	//未准备好播放，reset后重新加载
			Logger.info(TAG, "startPlay>>>reset");
			// Resetting before open clears whatever state the not-ready player was left in, so the
			// new item is opened from a clean state.
			getPlayer().reset();
			getPlayer().open(mediaItem);
		}
	}
	
	public void pausePlayback() {
		wasPlaying = false;
		// The player is paused before its position is read, so the saved start position matches
		// where playback actually stopped.
		pausePlayer();
		/** auto save progress **/
		if (autoSaveProgress && mediaItem != null) {
			// Progress is only stored when a mediaItem has been set.
			mediaItem.setStartPosition(getPlayer().getCurrentPosition());
		}
	}
	
	public void resumePlay() {
		// Registers again here, not only in onCreate, because getPlayer may return a shared
		// instance whose listener other code can replace.
		getPlayer().setPlayerListener(this);
		if (!isMediaItemValid(mediaItem)) {
			Logger.warn(TAG, "resumePlay>>>mMediaItem is invalid,return");
			return;
		}
		//已在播放同一媒体，直接返回。
		if (isPlaying() && isMediaItemSameSource(mediaItem, getPlayer().getMediaItem())) {
			Logger.warn(TAG, "resumePlay>>>already playing,return");
			return;
		}
		//判断mediaparam是否相等，若相等则直接恢复
		if (getPlayer().isReadyToPlay()) {
			MediaItem currentMediaItem = getPlayer().getMediaItem();
			if (isMediaItemSameSource(mediaItem, currentMediaItem)) {
				getPlayer().resume();
			} else {
				Logger.info(TAG, "resumePlay>>>reset");
				getPlayer().reset();
				getPlayer().open(mediaItem);
			}
		} else {
			// When the player is still preparing, this only asks it to start once ready; it does
			// not reopen the item.
			getPlayer().setPlayWhenReady(true);
		}
		// Reached only when the item is valid and not already playing. Both early returns leave
		// wasPlaying unchanged.
		wasPlaying = true;
	}
	
	@Override
	public void onResume() {
		Logger.info(TAG, "onResume>>>" + getTag());
		super.onResume();
		// Runs after super.onResume so the fragment is fully resumed before the surface is rebuilt
		// and playback restarts.
		resumeFromBackground();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.debug(TAG, "onCreateView>>>" + getTag());
		
		containerView = new SurfaceContainerView(getActivity());
		surfaceView = new SurfaceView(getActivity());
		containerView.setBackgroundColor(Color.argb(70, 200, 0, 0));
		surfaceView.setBackgroundColor(Color.argb(70, 0, 200, 0));
		
		// The holder callback keeps surfaceHolder and the player in step with the surface's
		// create, change and destroy events.
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		// 开启屏幕常亮
		containerView.setKeepScreenOn(true);
		//add surfaceview to container
		containerView.addSurfaceView(surfaceView);
		// Applied after the surface is added, so the container's mode covers the view it now
		// holds.
		containerView.setRatioMode(ratioMode);

		return containerView;
	}
	
	@Override
	public void onPause() {
		Logger.info(TAG, "onPause>>>" + getTag());
		super.onPause();
		pauseToBackground();
	}

	@Override
	public void onDestroy() {
		Logger.info(TAG, "onDestroy>>>begin");
		// Removed first so that no surface callback reaches this fragment while the player is
		// released or its surface detached.
		surfaceHolder.removeCallback(this);
		if (ownsPlayer) {
			getPlayer().releaseSurface();
			getPlayer().release(true);
			getPlayer().destroy();
		} else {
			/** just release surface **/
			getPlayer().releaseSurface();
		}
		super.onDestroy();
		Logger.info(TAG, "onDestroy>>>end");
	}
	
	public FunctionPlayer getCurrentPlayer() {
		return getPlayer();
	}
	
	public boolean isPlaying() {
		return getPlayer().isPlaying();
	}
	
	public void playMediaItem(MediaItem mediaItem) {
		this.setMediaItem(mediaItem);
		startPlay();
	}
	
	public void playPath(String path) {
		setMediaPath(path);
		startPlay();
	}
	
	//******************************************************
	//*                                                    *
    //*                      play media                    *
    //*                                                    *
    //******************************************************
	public void setMediaItem(MediaItem mediaItem) {
		this.mediaItem = mediaItem;
	}
	
	public void setMediaPath(String mediaPath) {
		// Starts at position 0 with play flag 0; use setMediaParam to choose either value.
		setMediaPathAt(mediaPath, 0);
	}
	
	public void setMediaPathAt(String mediaPath, int startPosition) {
		setMediaParam(mediaPath, startPosition, 0);
	}
	
	public void setMediaParam(String mediaPath, int startPosition, int playFlag) {
		Logger.debug(TAG, "setMediaParam>>>play path: " + mediaPath + " mSurfaceCreated: " + surfaceCreated);
		// A null path is ignored, and the previously set mediaItem stays in place.
		if (mediaPath != null) {
			MediaItem newMediaItem = new MediaItem();
			newMediaItem.setPath(mediaPath);
			newMediaItem.setStartPosition(startPosition);
			newMediaItem.playFlag = playFlag;
			setMediaItem(newMediaItem);
		}
	}
	
	private void performPlay(String mediaPath, int flag) {
		Logger.debug(TAG, "performPlay>>>" + surfaceCreated);
		MediaItem newMediaItem = new MediaItem();
		newMediaItem.setPath(mediaPath);
		newMediaItem.playFlag = flag;
		Logger.debug(TAG, "performPlay>>>flag=" + flag + ",path" + mediaPath);
		getPlayer().open(newMediaItem);
	}
	
	private void pausePlayer() {
		Logger.debug(TAG, "pause>>>isReadyToPlay=" + getPlayer().isReadyToPlay());
		// Pauses a ready player directly. A player still preparing only has its play-when-ready
		// flag cleared, so it stays paused once ready.
		if (getPlayer().isReadyToPlay()) {
			getPlayer().pause();
		} else {
			getPlayer().setPlayWhenReady(false);
		}
	}
	
	public void resumePlayer(int flag) {
		Logger.debug(TAG, "resume>>isReadyToPlay=" + getPlayer().isReadyToPlay());
		if (getPlayer().isReadyToPlay()) {
			getPlayer().resume();
		} else {
			getPlayer().setPlayWhenReady(true);
		}
	}
	
	public void resetPlayer(int flag) {
		Logger.debug(TAG, "reset");
		if (getPlayer() != null) {
			getPlayer().reset();
		}
	}
	
	public void releasePlayer(int flag) {
		Logger.debug(TAG, "releasePlayer");
		// The callback is detached in every case, but the player itself is released only when this
		// fragment owns it.
		surfaceHolder.removeCallback(this);
		if (ownsPlayer && getPlayer() != null) {
			getPlayer().release(true);
		}
	}
	
	public void setListener(PlayerListener listener) {
		this.listener = listener;
	}
	
	private void refreshSurface() {
		// Re-reads the holder from the current surfaceView, so after reInitSurface the player is
		// given the new view's holder and not a stale one.
		surfaceHolder = surfaceView.getHolder();
		getPlayer().setSurfaceHolder(surfaceHolder);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Logger.debug(TAG, "onConfigurationChanged>>>");
		
		refreshSurface();
	}
	
	public View getContainerView() {
		return containerView;
	}
	
	public void closePlayer(int flag) {
		Logger.debug(TAG, "closePurely");
		if (ownsPlayer && getPlayer() != null) {
			getPlayer().closePurely();
		}
	}
	
	public void reattachSurface(int flag) {
		if (getPlayer() != null) {
			getPlayer().releaseSurface();
			getPlayer().setSurfaceHolder(surfaceHolder);
		}
	}
	
	private boolean isJellyBeanMr2OrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
	}
	
	/** resume (go/come) on background **/
	private void resumeFromBackground() {
		Logger.debug(TAG, "resumeFromBackground>>>isReadyToPlay=" + getPlayer().isReadyToPlay());
		if (getPlayer().isReadyToPlay()) {
			// On API 18 and later the old SurfaceView was removed in pauseToBackground, so a new
			// one must be created before the holder is handed back to the player.
			if (isJellyBeanMr2OrLater()) {
				reInitSurface();
			}
			getPlayer().setSurfaceHolder(surfaceHolder);
			if (wasPlaying) {
				resumePlay();
			}
		} else {
			// When the player is not ready, playback is not forced; it will start on readiness
			// only if it was playing when the fragment paused.
			getPlayer().setPlayWhenReady(wasPlaying);
		}
	}
	
	/*** pause (home/back) to background ***/
	private void pauseToBackground() {
		Logger.debug(TAG, "pauseToBackground>>>isReadyToPlay=" + getPlayer().isReadyToPlay());
		// Sampled before pausing. Otherwise the pause would always record false, and onResume
		// would never resume playback.
		wasPlaying = getPlayer().isPlaying();
		if (getPlayer().isReadyToPlay()) {
			getPlayer().pause();
			getPlayer().releaseSurface();
			// Taking the view off the container on API 18 and later pairs with reInitSurface in
			// resumeFromBackground, which adds a fresh one.
			if (isJellyBeanMr2OrLater()) {
				detachSurface();
			}
		} else {
			getPlayer().setPlayWhenReady(false);
		}
	}
	
	private void reInitSurface() {
		if (surfaceHolder != null) {
			surfaceHolder.removeCallback(this);
		} else {
			Logger.warn(TAG, "reInitSurface>>>mSurfaceHolder should NOT be null.");
		}
		surfaceView = new SurfaceView(getActivity());
		surfaceHolder = surfaceView.getHolder();
		// Keeps the container's current ratio mode and the last prepared video size. Both size
		// values are 0 if onPlayPrepared has not yet run.
		containerView.addSurfaceView(surfaceView, containerView.getRatioMode(), videoWidth, videoHeight);
		surfaceHolder.addCallback(this);
		getPlayer().setSurfaceHolder(surfaceHolder);
	}
	
	private void detachSurface() {
		containerView.removeSurfaceView();
		surfaceHolder.removeCallback(this);
	}
	
	//******************************************************
	//*                                                    *
    //*                   tool & callback                  *
    //*                                                    *
    //******************************************************
	/**
	 * @param mediaItem
	 * @return false if mediaItem is not ready to play
	 */
	protected static boolean isMediaItemValid(MediaItem mediaItem) {
		if (mediaItem == null) {
			Logger.warn(TAG, "isMediaItemValid>>>mediaItem==null,return");
			return false;
		}
		// Validity checks getPlayPath, while isMediaItemSameSource compares getPath. An item can
		// therefore pass one check and fail the other.
		if (mediaItem.getPlayPath() == null) {
			Logger.warn(TAG, "isMediaItemValid>>>mediaItem.getPlayPath()==null,return");
			return false;
		}
		return true;
	}
	
	protected static boolean isMediaItemSameSource(MediaItem mediaItem1, MediaItem mediaItem2) {
		// Returns false when either item or either path is null, so two items with null paths
		// never count as the same source.
		boolean same = mediaItem1 != null
				&& mediaItem2 != null
				&& mediaItem1.getPath() != null
				&& mediaItem2.getPath() != null
				&& mediaItem1.getPath().equals(mediaItem2.getPath());
		if (!same) {
			Logger.warn(TAG, "isMediaItemSameSource>>>mediaItem1="
					+ mediaItem1
					+ ",mediaItem2="
					+ mediaItem2
					+ ",path1="
					+ (mediaItem1 != null ? mediaItem1.getPath() : null)
					+ ",path2="
					+ (mediaItem2 != null ? mediaItem2.getPath() : null));
		}
		return same;
	}
	
	// ******************************************************
	// * *
	// * Callback of SurfaceHolder *
	// * *
	// ******************************************************
    public void surfaceCreated(SurfaceHolder holder) {
    	Logger.debug(TAG, "surfaceCreated>>>tag=" + getTag() + ",holder=" + holder);
    	surfaceCreated = true;
    	// The holder passed in by the system replaces the stored one, so later player calls use
    	// the surface that actually exists.
    	surfaceHolder = holder;
    	getPlayer().setSurfaceHolder(holder);
    }
    
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    	Logger.debug(TAG, "surfaceChanged>>tag=" + getTag() + ",holder=" + holder
                + " format: " + format + " width: " + width + " height: " + height);
    	// Each size or format change re-attaches the holder through refreshSurface.
    	refreshSurface();
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    	Logger.debug(TAG, "surfaceDestroyed>>>tag=" + getTag() + ",holder=" + holder);
    	surfaceCreated = false;
    }


	// ******************************************************
	// * *
	// * Callback of PlayerListener *
	// * *
	// ******************************************************
	@Override
	public void onPlayProgress(int percent) {
		// Every player callback below is passed straight to listener when one is set and dropped
		// otherwise.
		if (listener != null) {
			listener.onPlayProgress(percent);
		}
	}
	
	@Override
	public void onPlayPrepared(int width, int height, int bufferLength) {
    	//根据视频size，设置playerview的size
		Logger.debug(TAG, "onPlayPrepared>>>width=" + width + " height=" + height);
    	videoHeight = height;
    	videoWidth = width;
    	// containerView is null until onCreateView runs. The size is still stored in the fields,
    	// so a surface built later can use it.
    	if (containerView != null) {
    		containerView.setSurfaceSize(width, height);
    	}
		if (listener != null) {
			listener.onPlayPrepared(width, height, bufferLength);
		}
	}
	
	@Override
	public void onPlayFinished(int position) {
		if (listener != null) {
			listener.onPlayFinished(position);
		}
	}

	@Override
	public void onPlayStarted() {
		if (listener != null) {
			listener.onPlayStarted();
		}
	}

	@Override
	public void onPlayPaused() {
		if (listener != null) {
			listener.onPlayPaused();
		}
	}

	@Override
	public void onBufferUpdate(int videoWidth, int videoHeight, int pixWidthHeightRatio) {
		if (listener != null) {
			listener.onBufferUpdate(videoWidth, videoHeight, pixWidthHeightRatio);
		}
	}

	@Override
	public void onTrackInfoChanged(BitSet trackResult, int playPart) {
		if (listener != null) {
			listener.onTrackInfoChanged(trackResult, playPart);
		}
	}

	@Override
	public void onPlayError(int errorCode) {
		if (listener != null) {
			listener.onPlayError(errorCode);
		}
	}

	@Override
	public void onVideoSizeChanged(int infoCode, int playPart, int playStatus) {
		if (listener != null) {
			listener.onVideoSizeChanged(infoCode, playPart, playStatus);
		}
	}

	@Override
	public void onPlayerClosed() {
		if (listener != null) {
			listener.onPlayerClosed();
		}
	}

}
