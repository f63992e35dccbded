/*
 * Binds one view to the shared PlayerManager singleton and its single player. The view's MediaItem
 * lives in BasePlayerView, and each control call first compares it, and this view, against the
 * manager's current item and current view. resumePlay either resumes the manager's player in place
 * or stops, resets and hands this view to PlayerManager.startPlay to open it fresh.
 * syncPlayerStatus works the other way: it reads the manager's state and pushes finished, start or
 * pause notifications into the base view. Every construction initialises the manager with its
 * context.
 */
package com.dravilix.mediaplayer.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import com.dravilix.mediaplayer.core.FunctionPlayer;
import com.dravilix.mediaplayer.core.PlayerManager;
import com.dravilix.mediaplayer.core.bean.MediaItem;
import com.dravilix.mediaplayer.util.Logger;

/**
 * 播放器公用界面
 */
public class PlayerVideoView extends BasePlayerView {

	private static final String TAG = "PlayerVideoView";

	private static final int MSG_FIRST = 10;
	private static final int MSG_SECOND = 11;
	private static final int MSG_THIRD = 12;

	public PlayerVideoView(Context context) {
		this(context,null);
	}

	public PlayerVideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PlayerVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Runs on every construction, so any instance of this view passes its context to the
		// shared manager.
		PlayerManager.getInstance().init(context);
	}

	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
		}
		
	};


	/**
	 * This is the manager's player, shared by every PlayerVideoView, not one owned by this view.
	 */
	public FunctionPlayer getPlayer(){
		return PlayerManager.getInstance().getPlayer();
	}

	@Override
	public void setMediaItem(MediaItem media){
		super.setMediaItem(media);
	}

	public void init() {
		Logger.debug(TAG, "play>>>");
		// Forced control skips the same-source check, so init always reaches the media validity
		// test.
		resumePlay(true);
	}

	/**
	 * 继续播放
	 * @param isForceControl 是否强制控制
	 */
	public void resumePlay(boolean isForceControl){
		Logger.debug(TAG, "resumePlay>>>isForceControl="+isForceControl);
		// A non-forced call goes on only when this view's item has the same path as the manager's
		// current item.
		if(!this.allowControl(isForceControl)){
			Logger.warn(TAG, "resumePlay>>>fail to resume, return.");
			return;
		}

		if(!PlayerVideoView.isMediaItemValid(getMediaItem())){
			Logger.error(TAG,"resumePlay>>>mMediaItem is invalid,return");
			return;
		}

		boolean isPlayNewOne=false;
		// Resuming in place needs both conditions. Two views holding the same path still differ
		// here: the one that is not the manager's current view takes the restart branch.
		if(isCurrentView() && isSameSource()){
			Logger.debug(TAG,"resumePlay>>>resumePlay");
			if(PlayerManager.getInstance().isCompleted()){
				// Completed playback is rewound to 0 before resuming, so it replays from the start
				// instead of resuming at the end.
				PlayerManager.getInstance().getPlayer().seekTo(0);//快进到开始
				PlayerManager.getInstance().resume();
			}else{
				Logger.debug(TAG,"resumePlay>>>to resumePlay");
				PlayerManager.getInstance().resume();
			}
		}else{
			isPlayNewOne=true;
		}

		Logger.debug(TAG,"resumePlay>>>isPlayNewOne="+isPlayNewOne);
		if(isPlayNewOne){
			//初始和变换新的播放视频
			PlayerManager.getInstance().stop();
			PlayerManager.getInstance().getPlayer().reset();
			PlayerManager.getInstance().getPlayer().setPlayWhenReady(true);
			
			// The surface is created lazily, only when the base view has none yet.
			if(getSurfaceView() == null){
				super.initSurface();
			}
			PlayerManager.getInstance().startPlay(this);
		}
	}

	/**
	 * 停止播放
	 */
	public boolean stopPlay(){
		boolean stop=false;
		// Only the manager's current view may stop playback; any other view gets false and
		// playback is left alone.
		if(isCurrentView()){
			PlayerManager.getInstance().stop();
			stop=true;;
		}
		return stop;
	}

	/**
	 * 是否正在播放
	 * @return
	 */
	public boolean isPlaying(){
		boolean playing=false;
		if(isCurrentView()){
			playing=PlayerManager.getInstance().getPlayer().isPlaying();
		}

		return playing;
	}


	/**
	 * 同步播放器的状态
	 * @param needSameView
	 */
	public boolean syncPlayerStatus(boolean needSameView){
		Logger.debug(TAG,"upToPlayerStatus>>>needSameView="+needSameView);
		boolean flag=false;
		// The checks run in order and the first failure returns false without any notification.
		// With needSameView false, a view that is not current can still sync if its path matches.
		if(needSameView && !isCurrentView()){
			Logger.warn(TAG,"upToPlayerStatus>>>needSameView="+needSameView+", but they are NOT same.return.");
			flag=false;
		}else if(getMediaItem()==null){
			Logger.warn(TAG,"upToPlayerStatus>>>getMediaItem()==null,return.");
			flag=false;
		}else if(!isSameSource()){
			Logger.warn(TAG,"upToPlayerStatus>>>needSameView="+needSameView+", not same MediaItem,return.");
			flag=false;
		}else if(getPlayer()==null){
			Logger.warn(TAG,"upToPlayerStatus>>>getPlayer()==null,return.");
			flag=false;
		}else{
			// The item is reloaded into the base view before the state notification, so the
			// notification applies to the current item.
			super.loadMediaItem(getMediaItem());

			if(PlayerManager.getInstance().isCompleted()){
				// When playback has completed, the player's duration is reported as the finished
				// position.
				super.notifyPlayFinished(getPlayer().getDuration());
				flag=true;
			}else{
				boolean isPlayingStatus=PlayerManager.getInstance().isPlaying();
				Logger.debug(TAG,"upToPlayerStatus>>>isPlayingStatus="+isPlayingStatus);
				if(isPlayingStatus){
					super.notifyStart();
				}else{
					super.notifyPause();
				}
				flag=true;
			}
		}
		
		return flag;
	}
	
	public void refreshStatus(){
		syncPlayerStatus(true);
	}

	/**
	 * 控制条件检查
	 * @param isForceControl
	 * @return
	 */
	private boolean allowControl(boolean isForceControl){
		boolean flag=true;
		// A forced call is always allowed; otherwise the result is canControlPlayer.
		if(!isForceControl){
			 boolean canControlPlayer=canControlPlayer();
			 if(!canControlPlayer){
				 Logger.warn(TAG, "allowControlByParam>>>isForceControl="+ isForceControl+",canControlPlayer="+canControlPlayer+",return false.");
				 return false;
			 }
		}

		return flag;
	}

	/**
	 * 当前是否为控制的播放窗口
	 * @return
	 */
	public boolean isCurrentView(){
		return PlayerManager.getInstance().getCurrentView()==this;
	}
	/**
	 * 是否同一个播放源
	 * @return
	 */
	public boolean isSameSource(){
		// Only the paths are compared; canControlPlayer therefore does not check whether this view
		// is the manager's current view.
		return PlayerVideoView.isMediaItemSameSource(getMediaItem(), PlayerManager.getInstance().getCurrentMediaItem());
	}
	/**
	 * 是否允许控制player
	 * @return
	 */
	public boolean canControlPlayer(){
		return isSameSource();
	}


	/**
	 * Item是否可用
	 * @param mediaItem
	 * @return
	 */
	public static boolean isMediaItemValid(MediaItem mediaItem) {
		boolean flag = false;

		// Validity needs a non-null item and a non-null getPlayPath; source matching uses getPath,
		// a separate getter.
		if (mediaItem == null) {
			Logger.warn(TAG, "isMediaItemValid>>>mediaItem==null,return");
		} else if (mediaItem.getPlayPath() == null) {
			Logger.warn(TAG, "isMediaItemValid>>>mediaItem.getPlayPath()==null,return");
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
		// Both items and both paths must be non-null, so two null items count as different
		// sources. Example: "a.mp4" and "a.mp4" match by String.equals.
		if(mediaItem1!=null
				&& mediaItem2!=null
				&& mediaItem1.getPath()!=null
				&& mediaItem2.getPath()!=null){
			flag=mediaItem1.getPath().equals(mediaItem2.getPath());
		}

		if(!flag){
			Logger.warn(TAG,"isMediaItemSameSource>>>mediaItem1="+mediaItem1+",mediaItem2="+mediaItem2);
		}

		return flag;
	}
}
