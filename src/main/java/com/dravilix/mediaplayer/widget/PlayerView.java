/*
 * Shows video from a FunctionPlayer in its own SurfaceView and relays every PlayerListener
 * callback to an optional listener. The player is either the shared FunctionPlayer.getInstance or
 * a private one, depending on useLocalPlayer. Start, resume and pause are gated by
 * canControlPlayer, which holds when this view's mediaItem has the same path as the player's item,
 * unless the call is forced. flagPlayerIsStarted records whether playback is wanted, and the
 * SurfaceHolder callbacks use it to pause when the surface goes away and resume when it returns.
 * The view type decides what surface loss and detaching do: the player type pauses and releases,
 * the avatar type leaves the player running.
 */
package com.dravilix.mediaplayer.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.dravilix.mediaplayer.core.FunctionPlayer;
import com.dravilix.mediaplayer.core.PlayerListener;
import com.dravilix.mediaplayer.core.bean.MediaItem;
import com.dravilix.mediaplayer.util.Logger;

import java.util.BitSet;

/**
 * 播放器View,管理SurfaceView并转发FunctionPlayer的回调
 */
public class PlayerView extends SurfaceContainerView implements SurfaceHolder.Callback,

PlayerListener{

	private final static String TAG4 = "PlayerView";

	/**
	 * Values for type: TYPE_PLAYER reacts to surface loss and detaching; TYPE_AVATAR is left alone
	 * on surface loss.
	 */
	public static final int TYPE_PLAYER = 0; 	//播放播放器
	public static final int TYPE_AVATAR = 1;	//播放头像
	
	/**
	 * Created only when useLocalPlayer is true; otherwise it stays null and the shared instance is
	 * used.
	 */
	private FunctionPlayer innerPlayer;
	/**
	 * Downstream listener; while null, all forwarded callbacks are dropped.
	 */
	private PlayerListener playerListener;

	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed; the shown code reads it only for
	 * logging.
	 */
	private boolean surfaceReady = false;

	/**
	 * 是否使用自己内部的不共享的player
	 * true:使用的是自己内部的player
	 * false:使用的是共享underlying的player
	 */
	private boolean useLocalPlayer = false;
	
	private int videoWidth;//真实视频的宽度
	private int videoHeight;//真实视频的高度
	// 是否硬解码
	private boolean hardDecode = false;
	/**
	 * Passed unchanged to setRatioMode when the surface is built.
	 */
	private int defaultRatioMode = 100;
	/**
	 * When true, pausePlay writes the current position into the player's MediaItem as its start
	 * position.
	 */
	private boolean saveStartPosition = true;

	private MediaItem mediaItem = null;
	/**
	 * Whether playback is wanted. Surface recovery reads it to decide between resuming and staying
	 * paused.
	 */
	private boolean flagPlayerIsStarted = false;

	//View类型
	private int type=TYPE_PLAYER;
	
	public PlayerView(Context context) {
		super(context);
		initPlayer();
	}

	public PlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPlayer();

	}

	public PlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPlayer();

	}

	/**
	 * 初始化操作
	 */
	private void initPlayer() {
		// Field initializers run before the constructor body, so this reads the declared value of
		// useLocalPlayer.
		if (useLocalPlayer) {
			innerPlayer = new FunctionPlayer(getContext(), false);
			innerPlayer.setHardwareDecode(hardDecode);
		}
		// Makes this view the player's listener; attachAndPlay and resumePlay register it again.
		getFunctionPlayer().setPlayerListener(this);
		initSurface();
	}

	
	private void initSurface(){
		// Every call builds a new SurfaceView and holder, registers this view as holder callback
		// and keeps the screen on while the view is shown.
		surfaceView = new SurfaceView(getContext());
		this.surfaceHolder = surfaceView.getHolder();
		this.surfaceHolder.addCallback(this);
		super.addSurfaceView(surfaceView);
		super.setKeepScreenOn(true);
		super.setRatioMode(defaultRatioMode);
	}

	/**
	 * 重新attach播放器,MediaItem与播放器不一致时暂停
	 */
	public void attachAndPlay(){
		getFunctionPlayer().setPlayerListener(this);
		// If the player holds a different item, it is paused with force, because canControlPlayer
		// would fail for a mismatched item.
		if (!isSameMediaItemWithPlayer()) {
			pausePlay(true);
		}
	}
	
	/**
	 * 设置surfaceView是否显示
	 */
	public void setSurfaceViewVisible(boolean isVisible) {
		if (isVisible) {
			surfaceView.setVisibility(View.VISIBLE);
		} else {
			surfaceView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * surfaceView是否显示
	 */
	public boolean isSurfaceViewVisible() {
		boolean flag = false;
		// Returns false when there is no surface as well as when it is hidden.
		if (getSurfaceView() == null) {
			Logger.warn(TAG4, "isSurfaceViewVisible>>> no surface.");
		} else {
			if (getSurfaceView().getVisibility() == View.VISIBLE) {
				flag = true;
			} else {
				flag = false;
			}
		}
		return flag;
	}

	/**
	 * 开始播放
	 * 
	 * @param position
	 *            多媒体播放的开始位置
	 */
	public void startPlay(final int position) {
		if(surfaceHolder==null){
			Logger.error(TAG4,"startPlay>>>mSurfaceHolder==null");
		}
		this.flagPlayerIsStarted = true;
		// Reconciles holders: if the player has none, or has another view's holder, the foreign
		// one is released and this view's holder is attached, so video renders here.
		SurfaceHolder playerSurfaceHolder = getFunctionPlayer().getSurfaceHolder();
		if (playerSurfaceHolder == null) {
			//Player未设置surface
			Logger.warn(TAG4, "startPlay>>>playerSurfaceHolder==null");
			surfaceHolder.addCallback(this);
			getFunctionPlayer().setSurfaceHolder(surfaceHolder);
		} else if (playerSurfaceHolder != surfaceHolder) {
			//Player设置的不是自己的SurfaceHolder
			Logger.warn(TAG4, "startPlay>>>SurfaceHolders are NOT match...");
			getFunctionPlayer().releaseSurface();
			surfaceHolder.addCallback(this);
			getFunctionPlayer().setSurfaceHolder(surfaceHolder);
		}

		// A player that is already prepared is resumed through resumePlay(true); otherwise it is
		// reset and opens mediaItem, starting once prepared.
		if (getFunctionPlayer().isReadyToPlay()) {
			//replay
			Logger.debug(TAG4, "startPlay>>>resumePlay");
			resumePlay(true);
		} else {
			//stop前一个，start新的
			getFunctionPlayer().reset();
			Logger.debug(TAG4, "startPlay>>>startPlay");
			getFunctionPlayer().setPlayWhenReady(true);
			getFunctionPlayer().open(mediaItem);
		}
	}
	/**
	 * 开始播放
	 */
	public void startPlayByControl(boolean isForceControl) {
		Logger.debug(TAG4, "startPlay>>>isForceControl="+isForceControl);
		// The same flag is checked here and again inside resumePlay.
		if(!this.allowControlByParam(isForceControl)){
			 Logger.warn(TAG4, "startPlay>>>fail to start, return.");
			 return;
		 }
	
		resumePlay(isForceControl);
	}
	
	
	/**
	 * 暂停播放
	 */	
	public void pausePlay(boolean isForceControl) {
		Logger.debug(TAG4, "pausePlay>>>isForceControl="+isForceControl);
		 if(!this.allowControlByParam(isForceControl)){
			 Logger.warn(TAG4, "pausePlay>>>fail to pause, return.");
			 return;
		 }
		 
		// Cleared before pausing so the surface callbacks will not resume playback.
		this.flagPlayerIsStarted = false;
		
		//pause stop to back
		this.pauseInternal();
		
		if (saveStartPosition) {
			// The position goes into the player's item, which may be a different object from this
			// view's mediaItem even when their paths match.
			MediaItem media = getFunctionPlayer().getMediaItem();
			if (media != null) {
				final int currentPos = getFunctionPlayer().getCurrentPosition();
				media.setStartPosition(currentPos);
			}
		}
	}

	public void resumePlay(boolean isForceControl) {
		Logger.debug(TAG4, "resumePlay>>>isForceControl="+isForceControl);
		 if(!this.allowControlByParam(isForceControl)){
			 Logger.warn(TAG4, "resumePlay>>>fail to resume, return.");
			 return;
		 }
		 
		getFunctionPlayer().setPlayerListener(this);
		// An invalid item stops resumePlay before the holder check and before any open call.
		boolean isMediaItemValid = isMediaItemValid(mediaItem);
		if (!isMediaItemValid) {
			Logger.error(TAG4,"resumePlay>>>mMediaItem is invalid,return");
			return;
		}

		if(surfaceHolder==null){
			Logger.error(TAG4,"resumePlay>>>mSurfaceHolder==null");
		}
		// 检查surfaceHolder是否正确
		SurfaceHolder playerSurfaceHolder = getFunctionPlayer().getSurfaceHolder();
		// Same holder reconciliation as startPlay, so a resume after another view used the shared
		// player renders here.
		if (playerSurfaceHolder == null) {
			//Player未设置surface
			Logger.warn(TAG4, "resumePlay>>>playerSurfaceHolder==null");
			surfaceHolder.addCallback(this);
			getFunctionPlayer().setSurfaceHolder(surfaceHolder);
		} else if (playerSurfaceHolder != surfaceHolder) {
			//Player设置的不是自己的SurfaceHolder
			Logger.warn(TAG4, "startPlay>>>SurfaceHolders are NOT match...");
			getFunctionPlayer().releaseSurface();
			surfaceHolder.addCallback(this);
			getFunctionPlayer().setSurfaceHolder(surfaceHolder);
		}

		// resume
		boolean isSameMediaItemWithPlayerOne = isSameMediaItemWithPlayer();
		if (isSameMediaItemWithPlayerOne) {
			if (getFunctionPlayer().isReadyToPlay()) {
				if (this.isPlaying()) {
					this.flagPlayerIsStarted = true;
					Logger.warn(TAG4, "resumePlay>>>already playing,return");
					return;
				} else {
					getFunctionPlayer().resume();
				}
			} else {
				getFunctionPlayer().setPlayWhenReady(true);
			}
		} else {
			// change
			Logger.warn(TAG4, "resumePlay>>>isSameMediaItemWithPlayerOne is false. Change playing item to player.");
			//pause
			if (this.isPlaying()) {
				pausePlay(true);
				this.flagPlayerIsStarted = true;
			}
			getFunctionPlayer().reset();
			// replay
			getFunctionPlayer().setPlayWhenReady(true);
			Logger.debug(TAG4, "resumePlay>>>startPlay");
			getFunctionPlayer().open(mediaItem);
		}
		
		// Every path that reaches the end marks playback as wanted.
		this.flagPlayerIsStarted = true;
	}
	
	 /**
	  * Forced calls always pass; otherwise this view's item path must equal the player's item
	  * path.
	  */
	 private boolean allowControlByParam(boolean isForceControl){
		 boolean flag=true;
		 if(!isForceControl){
			 boolean canControlPlayer=canControlPlayer();
			 if(!canControlPlayer){
				 Logger.warn(TAG4, "allowControlByParam>>>isForceControl="+ isForceControl+",canControlPlayer="+canControlPlayer+",return false.");
				 return false;
			 }
		 }
		 
		 return flag;
	 }
	/**
	 * 返回当前播放器的起播标志位
	 * 
	 * @return
	 */
	public boolean getFlagPlayerIsStarted() {
		return this.flagPlayerIsStarted;
	}

	public FunctionPlayer getPlayer() {
		return getFunctionPlayer();
	}

	/**
	 * 获取播放器内的instance
	 * 
	 * @return
	 */
	public FunctionPlayer getFunctionPlayer() {
		if (useLocalPlayer) {
			return innerPlayer;
		} else {
			// Fetched again on each call; hardDecode is passed as the decode flag.
			return FunctionPlayer.getInstance(getContext(), hardDecode);
		}
	}

	/**
	 * 标识播放器当前是否处于播放状态
	 * 
	 * @return true播放，false暂停或者停止
	 */
	public boolean isPlaying() {
		FunctionPlayer player = getFunctionPlayer();
		return player.isPlaying();
	}

	/**
	 * 暂停播放
	 */
	private void pauseInternal() {
		FunctionPlayer   mPlayer=getFunctionPlayer();
		Logger.verbose(TAG4, "pause>>>isReadyToPlay="+mPlayer.isReadyToPlay());
		// A prepared player is paused; an unprepared one just loses playWhenReady, so a pending
		// prepare will not start on its own.
		if (mPlayer.isReadyToPlay()) {
			mPlayer.pause();
		} else {
			mPlayer.setPlayWhenReady(false);
		}

	}

	/**
	 * 播放视频
	 * 
	 * @param media
	 *            多媒体信息
	 * @param position
	 *            多媒体的开始播放位置
	 */
	public void playMediaItem(MediaItem media, int position) {
		// 这张方式会自己控制播放不管该View是否为层级顶部
		this.applyMediaItem(media, true);
		// applyMediaItem with force pauses a player that holds another item, then this forced
		// start opens the new one.
		this.startPlayByControl(true);
		
	}

	/**
	 * 设置要播放视频的全路径
	 * 
	 * @param path
	 *            视频路径
	 * @param position
	 *            多媒体播放开始位置
	 */
	public void playPathAtPosition(String path, int position) {
		// 这张方式会自己控制播放不管该View是否为层级顶部
		this.playPath(path, true);
		this.startPlayByControl(true);
	}

	/**
	 * 设置要播放的MediaItem,能控制播放器时一并控制
	 * 
	 * @param media
	 */
	public void setMediaItemAndControlIfCan(MediaItem media) {
		// canControlPlayer is evaluated before mediaItem is replaced, so it reflects the old item.
		applyMediaItem(media, canControlPlayer());
	}

	/**
	 * 设置部连续的MediaItem
	 */
	public void applyMediaItem(MediaItem media, boolean isForceControl) {
		// Example: the player plays "a.mp4" and media is "b.mp4". isSameMediaItemWithPlayer is
		// false and pausePlay runs; when not forced, canControlPlayer compares "b.mp4" with
		// "a.mp4", fails, and the player keeps playing.
		mediaItem = media;
		if (!isSameMediaItemWithPlayer()) {
			this.pausePlay(isForceControl);
		}
	}

	public void playPath(String str, boolean isForceControl) {
		this.playPathFrom(str, 0, isForceControl);
	}

	/**
	 * 设置要播放视频的全路径
	 * 
	 * @param start
	 *            要从startPosition开始播放
	 */
	public void playPathFrom(String str, int start, boolean isForceControl) {
		// playFlag is always 0 on this path.
		setMediaParam(str, start, 0, isForceControl);
	}

	public void setMediaParam(String str, int start,
			int playFlag, boolean isForceControl) {
		Logger.verbose(TAG4, "setMediaParam>>>play path: " + str + " mSurfaceCreated: "
				+ surfaceReady);

		// A null path is ignored and the current item is kept.
		if (str != null) {
			MediaItem media = new MediaItem();
			media.setPath(str);
			media.setStartPosition(start);
			media.playFlag = playFlag;
			this.applyMediaItem(media, isForceControl);
		}
	}

	/**
	 * 获取当前的MediaItem
	 * 
	 * @return
	 */
	public MediaItem getCurrentMediaItem() {
		return mediaItem;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Logger.verbose(TAG4, "onConfigurationChanged>>>");
		// Rebinds the player to the current holder after a configuration change.
		recreateSurfaceHolder();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Logger.debug(TAG4, "surfaceCreated>>>holder="+holder);
		surfaceReady = true;
		// Adopts the holder given by the callback before deciding whether to resume.
		this.surfaceHolder = holder;
		this.surfaceHolder.addCallback(this);
		// TODO:当是Avatar类型的时候怎么处理？？？
		if(canControlPlayer()){
			if(isTypePlayer()){
				resumeFromBackground();
			}else if(isTypeAvatar()){
				Logger.debug(TAG4, "surfaceCreated>>>isTypeAvatar");
				resumeFromBackground();
			}
		}

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Logger.debug(TAG4, "surfaceChanged>>>holder="+holder+","+width+"x"+height);
		// A size or format change rebinds the holder only for the view that controls the player.
		if(canControlPlayer()){
			recreateSurfaceHolder();}

	}

	private void recreateSurfaceHolder() {
		// Takes the holder of the existing surfaceView, not the one passed to the callback, and
		// attaches it to the player.
		this.surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		getFunctionPlayer().setSurfaceHolder(surfaceHolder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Logger.debug(TAG4, "surfaceDestroyed>>>holder="+holder);
		surfaceReady = false;
		// TODO:当是Avatar类型的时候怎么处理？？？
		if(canControlPlayer()){
			Logger.debug(TAG4, "surfaceDestroyed>>>canControlPlayer");
			if(isTypePlayer() ){
				Logger.debug(TAG4, "surfaceDestroyed>>>pauseToBackground");
				pauseToBackground();
			}else if(isTypeAvatar() ){
				Logger.debug(TAG4, "surfaceDestroyed>>>isTypeAvatar, do nothing");
			}
		}
	}

	/**
	 * 是否需要重新创建surface
	 */
	private boolean needsSurfaceReinit() {
		return false;
	}

	/**
	 * 从后台恢复
	 */
	private void resumeFromBackground() {
		Logger.verbose(TAG4, "resumeFromBackground>>>isReadyToPlay="+getFunctionPlayer().isReadyToPlay()+",mFlagPlayerIsStarted="+this.flagPlayerIsStarted);
		
		//去除非surfaceHolder
		SurfaceHolder playerSurfaceHolder = getFunctionPlayer().getSurfaceHolder();
		// Drops a holder that belongs to another view before attaching this one.
		if ((playerSurfaceHolder != null) && (playerSurfaceHolder != surfaceHolder)) {
			Logger.warn(TAG4, "resumeFromBackground>>>removeSurfaceHolder");
			getFunctionPlayer().releaseSurface();
		}
		if (getFunctionPlayer().isReadyToPlay()) {
			if (needsSurfaceReinit()) {
				reInitSurface();
			}
			// onResume
			surfaceHolder.addCallback(this);
			getFunctionPlayer().setSurfaceHolder(surfaceHolder);
			// A prepared player is resumed only if playback was wanted before the surface went
			// away.
			if (this.flagPlayerIsStarted) {
				this.resumePlay(true);
			}
		} else {
			// Resume
			surfaceHolder.addCallback(this);
			getFunctionPlayer().setSurfaceHolder(surfaceHolder);
			// An unprepared player gets playWhenReady equal to the flag, so it starts after
			// preparing only if playback was wanted.
			getFunctionPlayer().setPlayWhenReady(this.flagPlayerIsStarted);
		}
	}

	/**
	 * 返回后台操作
	 */
	private void pauseToBackground() {
		Logger.verbose(TAG4, "pauseToBackground>>>isReadyToPlay="+getFunctionPlayer().isReadyToPlay());
		this.flagPlayerIsStarted = getFunctionPlayer().isPlaying();
		// Prepared: pause and detach the player's surface. Unprepared: only cancel auto-start.
		if (getFunctionPlayer().isReadyToPlay()) {
			this.pausePlay(true);
			getFunctionPlayer().releaseSurface();
			if (needsSurfaceReinit()) {
				releaseSurface();
			}
		} else {
			getFunctionPlayer().setPlayWhenReady(false);
		}
	}

	/**
	 * 重新create surface
	 */
	private void reInitSurface() {
		{
			// Unhooks the old holder, builds a new SurfaceView with the current ratio mode and
			// cached video size, and attaches its holder to the player.
			if(surfaceHolder!=null){
				surfaceHolder.removeCallback(this);
			}else{
				Logger.warn(TAG4, "reInitSurface>>>mSurfaceHolder should NOT be null.");
			}
			surfaceView = new SurfaceView(getContext());
			this.surfaceHolder = surfaceView.getHolder();
			super.addSurfaceView(surfaceView,super.getRatioMode(), videoWidth, videoHeight);
			surfaceHolder.addCallback(this);
			getFunctionPlayer().setSurfaceHolder(surfaceHolder);

		}
	}

	/**
	 * 释放surfaceView
	 */
	private void releaseSurface() {
		// Removes the surface from the container and unhooks this view's callbacks.
		super.removeSurfaceView();
		surfaceHolder.removeCallback(this);
	}

	/**
	 * 用于FunctionPlayer回调
	 */
	public void setIFunctionPlayerListener(PlayerListener listener) {
		playerListener = listener;
	}

	/**
	 * 释放播放器
	 */
	private void destroyPlayer() {
		Logger.debug(TAG4, "onDestroy>>>begin");
		// A local player is fully released and destroyed; the shared one only loses its surface,
		// so other views can keep using it.
		surfaceHolder.removeCallback(this);
		//如果要处理uri等，需要stopInternalPlayers
		if(useLocalPlayer){
			getFunctionPlayer().releaseSurface();
			getFunctionPlayer().release(true);
			getFunctionPlayer().destroy();
		}else{
			getFunctionPlayer().releaseSurface();
		}		
		
		Logger.debug(TAG4, "onDestroy>>>end");
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		Logger.error(TAG4, "onWindowVisibilityChanged>>>visibility="+visibility);
		super.onWindowVisibilityChanged(visibility);
	}

	@Override
	protected void onDetachedFromWindow() {
		Logger.error(TAG4, "onDetachedFromWindow>>>");
		// Only a player-type view whose item matches the player releases it on detach.
		if(canControlPlayer() && isTypePlayer()){
			destroyPlayer();
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		Logger.error(TAG4, "onVisibilityChanged>>>visibility="+visibility);
		super.onVisibilityChanged(changedView, visibility);
	}

	public void setVideoSize(int width, int height) {
		// The cached size is also used when a surface is rebuilt in reInitSurface.
		this.videoWidth=width;
		this.videoHeight=height;
		super.setSurfaceSize(videoWidth, videoHeight);
		
	}
	
	public void setType(int type){
		Logger.debug(TAG4, "setType>>>type="+type);
		this.type=type;
	}
	
	public int getType(){
		return this.type;
	}
	
	public boolean isTypePlayer(){
		return this.type==TYPE_PLAYER;
	}
	public boolean isTypeAvatar(){
		return this.type==TYPE_AVATAR;
	}

	@Override
	public void onPlayProgress(int progress) {
		// Each callback below is forwarded only while a listener is set.
		if (playerListener != null) {
			playerListener.onPlayProgress(progress);
		}
	}

	@Override
	public void onPlayPrepared(int videoWidth, int videoHeight, int duration) {
		Logger.verbose(TAG4, "onPlayPrepared>>>width="+videoWidth+" height="+videoHeight);
		// Caches the video size and writes duration and size into this view's mediaItem before
		// resizing the surface and forwarding.
		this.videoHeight=videoHeight;
		this.videoWidth=videoWidth;
		if (mediaItem != null) {
			mediaItem.duration = duration;
			mediaItem.mediaWidth = videoWidth;
			mediaItem.mediaHeight = videoHeight;
		}
		super.setSurfaceSize(videoWidth, videoHeight);
		if (playerListener != null) {
			playerListener.onPlayPrepared(videoWidth, videoHeight, duration);
		}
	}

	@Override
	public void onPlayFinished(int current) {
		if (playerListener != null) {
			playerListener.onPlayFinished(current);
		}
	}

	@Override
	public void onPlayStarted() {
		if (playerListener != null) {
			playerListener.onPlayStarted();
		}
	}

	@Override
	public void onPlayPaused() {
		if (playerListener != null) {
			playerListener.onPlayPaused();
		}

	}
	

	@Override
	public void onBufferUpdate(int what, int extra, int bufind) {
		if (playerListener != null) {
			playerListener.onBufferUpdate(what, extra, bufind);
		}
	}

	@Override
	public void onTrackInfoChanged(BitSet errorStatus, int playType) {
		if (playerListener != null) {
			playerListener.onTrackInfoChanged(errorStatus, playType);
		}
	}
	
	@Override
	public void onPlayError(int timeMs) { 
		if (playerListener != null) {
			playerListener.onPlayError(timeMs);
		}
	}

	@Override
	public void onVideoSizeChanged(int what, int arg1, int arg2) {
		if (playerListener != null) {
			playerListener.onVideoSizeChanged(what, arg1, arg2);
		}
	}

	@Override
	 public void onPlayerClosed() {
		if (playerListener != null) {
			playerListener.onPlayerClosed();
		}
	} 

	

	/**
	 * 是否同样的MediaItem
	 * @return
	 */
	public boolean isSameMediaItemWithPlayer() {
		// Compares this view's item with the player's current item by path.
		MediaItem media = getFunctionPlayer().getMediaItem();
		return isMediaItemSameSource(mediaItem, media);
	}
	
	 /**
	  * 是否允许控制player
	  * @return
	  */
	 public boolean canControlPlayer(){
		 // Control is allowed only while this view and the player hold the same path.
		 return isSameMediaItemWithPlayer();
	 }

	 /**
	  * Item是否可用
	  * @param mediaItem
	  * @return
	  */
	 public static boolean isMediaItemValid(MediaItem mediaItem) {
			boolean flag = false;

			// Valid means a non-null item with a non-null getPlayPath.
			if (mediaItem == null) {
				Logger.warn(TAG4, "isMediaItemValid>>>mediaItem==null,return");
			} else if (mediaItem.getPlayPath() == null) {
				Logger.warn(TAG4, "isMediaItemValid>>>mediaItem.getPlayPath()==null,return");
			} else {
				flag = true;
			}

			return flag;
		}
	 
	 /**
	  * 是否为同一个媒体source
	  * @param mediaItem1
	  * @param mediaItem2
	  * @return
	  */
	 public static boolean isMediaItemSameSource(MediaItem mediaItem1, MediaItem mediaItem2){
		 boolean flag=false;
		 // Both items and both paths must be non-null; two null items count as different sources.
		 if(mediaItem1!=null
				 && mediaItem2!=null
				 && mediaItem1.getPath()!=null
				 && mediaItem2.getPath()!=null){
			 flag=mediaItem1.getPath().equals(mediaItem2.getPath());
		 }
		 if(!flag){
			 Logger.warn(TAG4,"isMediaItemSameSource>>>mediaItem1="+mediaItem1+",mediaItem2="+mediaItem2);
		 }
		 return flag;
	 }
}
