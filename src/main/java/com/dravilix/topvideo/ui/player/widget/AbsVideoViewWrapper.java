/*
 * Hosts a video in a FrameLayout that stacks, bottom to top, a themed background image, an
 * optional pre-play cover and an optional end cover, the last two supplied by subclasses during
 * construction. The current VideoPlayBean drives the background image and the end cover, and
 * replacing it with a different bean notifies the presenter and resets the covers to the pre-play
 * state. Play requests either go straight to the presenter through toPlayMode or first pass
 * through PlayConditionController, whose answer comes back in onCheckFinish and leads to in-app
 * play or a browser launch with stat reporting. Cover visibility is switched by the show and hide
 * methods, and play errors become short toasts.
 */
package com.dravilix.topvideo.ui.player.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.dravilix.base.image.ImageLoader;
import com.dravilix.base.utils.Log;
import com.dravilix.stat.common.ActiveStatEvent;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.player.ParseErrorCodes;
import com.dravilix.topvideo.core.player.PlayConditionController;
import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.core.player.VideoPlayerPresenter;
import com.dravilix.topvideo.core.player.controller.BasePlayCover;
import com.dravilix.topvideo.core.stat.StatEventFactory;
import com.dravilix.topvideo.core.stat.VideoExtraStatInfo;
import com.dravilix.topvideo.utils.ToastUtil;

import io.github.telbevel.theme.ThemeManager;
import io.github.telbevel.theme.widget.ViewThemeHandler;

/**
 * 视频播放容器基类
 */
public abstract class AbsVideoViewWrapper extends FrameLayout implements PlayConditionController.CheckCallback, BasePlayCover.CoverListener {
	
	/**
	 * Also used as this view's tag, which init sets.
	 */
	public static final String TAG = "AbsVideoViewWrapper";
	/** 背景图 */
	protected ImageView videoBackground;
	/** 封面View */
	private View coverView;
	/** 结束封面 */
	private View endCoverView;
	/** 结束封面 */
	private BasePlayCover endCoverCreator;
	/** 待播放的视频 */
	private VideoPlayBean videoPlayBean;
	/**
	 * Receives play, attach and detach notices; it stays null until setVideoPlayPresenter is
	 * called, and each forwarding method skips its call while it is null.
	 */
	private VideoPlayerPresenter playPresenter;
	protected Context context;
	public AbsVideoViewWrapper(Context context) {
		super(context);
		init(context);
	}

	public AbsVideoViewWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AbsVideoViewWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}
	
	/**
	 * Runs from all three constructors, so it executes inside the superclass constructor of any
	 * subclass: createCoverView and createEndCoverView are called before the subclass's own fields
	 * and constructor body are set up. Children are added in z-order: background first at the
	 * bottom, then the cover, then the end cover on top.
	 */
	private void init(Context context) {
		setTag(TAG);
		this.context = context;
		videoBackground = new ImageView(context);
		videoBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Binds the background to the bg_video_img_color theme attribute rather than to a fixed
		// color.
		ViewThemeHandler t = ThemeManager.getViewTheme(videoBackground);
		final int id = R.attr.bg_video_img_color;
		ThemeManager.refreshViewTheme(videoBackground);
		t.setBackground(videoBackground, id);
		addView(videoBackground, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		coverView = createCoverView(context, this);
		if(coverView != null) {
			// The night overlay is only added when the cover is a ViewGroup, where it is appended
			// as the last, topmost child; a plain View cover gets no overlay.
			if(coverView instanceof ViewGroup) {
				View nightView = LayoutInflater.from(context).inflate(R.layout.yf_video_night_cover, null);
				((ViewGroup)coverView).addView(nightView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
			}
			addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}

		// The end cover starts GONE and receives this wrapper as its CoverListener.
		endCoverCreator = createEndCoverView(context);
		if(endCoverCreator != null) {
			endCoverCreator.setCoverListener(this);
			this.endCoverView = endCoverCreator.createView(this);
			endCoverView.setVisibility(View.GONE);
			addView(endCoverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * 播放之前显示的封面View
	 * @param context 上下文
	 * @param parent 父容器
	 * @return 封面View
	 */
	protected abstract View createCoverView(Context context, ViewGroup parent);
	/** 当前播放结束之后显示的封面 */
	protected abstract BasePlayCover createEndCoverView(Context context);
	
	/**
	 * 设置待播放的视频信息
	 * @param videoPlayBean 待播放的视频信息
	 * @param needLoadImage 是否需要加载背景图
	 * @param picWidth 视频预览图片的宽度
	 * @param picHeight 视频预览图片的高度
	 */
	public void applyVideoPlayBeanWithSize(VideoPlayBean videoPlayBean, boolean needLoadImage, int picWidth, int picHeight) {
		Log.d(TAG, "setVideoPlayBean needLoadImage: " + needLoadImage  
				+ " videoPlayBean: " + videoPlayBean  
				+ " mVideoPlayBean: " + this.videoPlayBean
		        + "picWidth=" + picWidth + "picHeight=" + picHeight);
		// The previous bean is kept so a change can be detected after the field is replaced. A
		// reset happens only when a previous bean existed and differs by equals: the first bean
		// ever set triggers no presenter notice, re-applying an equal bean leaves the covers as
		// they are, and passing null over an existing bean does reset.
		VideoPlayBean oldBean = this.videoPlayBean;
		this.videoPlayBean = videoPlayBean;
		// A picWidth and picHeight of 0, as both convenience overloads pass, load the image
		// without a size override.
		if(this.videoPlayBean != null && videoBackground != null && needLoadImage) {
			loadBackgroundImage(this.videoPlayBean.picUrl, picWidth, picHeight);
		}
		if(oldBean != null && !oldBean.equals(videoPlayBean)) {
			Log.d(TAG, "setVideoPlayBean reset oldBean: " + oldBean + " mVideoPlayBean: " + this.videoPlayBean);
			if(playPresenter != null) {
				playPresenter.notifyWrapperDataChanged(this);
			}
			// Covers are only reset when an end cover exists; then the pre-play cover is made
			// visible again so the new video starts from its cover.
			if(endCoverView != null) {
				endCoverView.setVisibility(View.GONE);
				if(coverView != null) {
					coverView.setVisibility(View.VISIBLE);
				}
			}
		}
		// The end cover always gets the latest bean, changed or not, including null.
		if(endCoverCreator != null) {
			endCoverCreator.setPlayBean(videoPlayBean);
		}
	}
	

	/**
	 * 
	 * @param videoPlayBean 待播放的视频信息
	 */
	public void setVideoPlayBean(VideoPlayBean videoPlayBean) {
		applyVideoPlayBeanWithSize(videoPlayBean, true, 0, 0);
	}
	
	/**
	 * @param videoPlayBean 待播放的视频信息
	 * @param needLoadImage 是否需要加载背景图
	 */
	protected void applyVideoPlayBean(VideoPlayBean videoPlayBean, boolean needLoadImage) {
		applyVideoPlayBeanWithSize(videoPlayBean, needLoadImage, 0, 0);
	}

	/**
	 * 加载背景图
	 */
	protected void loadBackgroundImage(String url, int picWidth, int picHeight) {
		// Both sizes must be positive for the override; otherwise the loader sizes the image
		// itself. The same default drawable serves as placeholder and as error image.
		if ( picHeight>0 && picWidth>0 ) {
			ImageLoader.with(context).load(url).placeholder(R.drawable.yf_bg_video_default)
					.error(R.drawable.yf_bg_video_default).dontAnimate()
					.override(picWidth, picHeight)
					.into(videoBackground);
		} else {
			ImageLoader.with(context).load(url).placeholder(R.drawable.yf_bg_video_default)
					.error(R.drawable.yf_bg_video_default).dontAnimate().into(videoBackground);
		}
	}
	
	/**
	 * 获取待播放的视频信息
     */
	public VideoPlayBean getVideoPlayBean() {
		return videoPlayBean;
	}
	
	/**
	 * 设置控制播放的Presenter对象
	 * @param playPresenter 播放器
	 */
	public void setVideoPlayPresenter(VideoPlayerPresenter playPresenter) {
		this.playPresenter = playPresenter;
		// The presenter also becomes the end cover's callback, when an end cover exists.
		if(endCoverCreator != null) {
			endCoverCreator.setCoverCallback(playPresenter);
		}
	}

	/**
	 * 确定是否是全屏播放状态
	 * @return true，全屏；false非全屏
     */
	public boolean isFullscreen() {
		// The base wrapper always reports non-fullscreen; a subclass may override this.
		return false;
	}

	/**
	 * 交由Presenter在当前容器中播放
	 */
	public void toPlayMode(boolean newPlayer) {
		Log.d(TAG, "toPlayMode");
		// newPlayer is passed through unchanged; onCheckFinish and onReplay both pass true.
		if(playPresenter != null) {
			playPresenter.playInWrapper(this, newPlayer);
		}
	}

	/**
	 * 检查播放条件，检查结果通过{@link #onCheckFinish}回调
	 * @param checkFlag 检查标志
	 */
	protected void checkToPlay(int checkFlag) {
		// Preconditions: the view's context must be an Activity and videoPlayBean must be
		// non-null, or the cast or getIntTag throws. The play mode comes from the bean's
		// vpb_play_mode tag, defaulting to 0, and the result is delivered to onCheckFinish because
		// this wrapper is passed as the callback.
		Activity activity = (Activity)getContext();
		int playMode = videoPlayBean.getIntTag("vpb_play_mode", 0);
		Log.d(TAG, "checkToPlay playMode: " + playMode + " checkFlag: " + checkFlag);
		PlayConditionController.getInstance(getContext()).checkPlayCondition(activity, this, checkFlag, videoPlayBean, playMode);
	}

	/** 通知Presenter当前容器已关联 */
	public void requestFullscreen() {
		// Only hands this wrapper to the presenter as attached; no layout or mode change happens
		// here.
		if(playPresenter != null) {
			playPresenter.notifyWrapperViewAttached(this);
		}
	}
	
	/**
	 * 通知Presenter当前容器已解除关联
	 */
	public void requestPause() {
		// Only hands this wrapper to the presenter as detached; nothing else changes here.
		if(playPresenter != null) {
			playPresenter.notifyWrapperViewDetached(this);
		}
	}
	
	/**
	 * 隐藏背景图
	 */
	public void hideBackgroundImage() {
		if(videoBackground != null) {
			videoBackground.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 显示背景图
	 */
	public void showBackgroundImage() {
		if(videoBackground != null) {
			videoBackground.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 设置背景图
	 * @param bitmap 替换的背景图
	 */
	public void setBackgroundImage(Bitmap bitmap) {
		if(videoBackground != null) {
			videoBackground.setImageBitmap(bitmap);
		}
	}
	
	/**
	 * 隐藏封面和结束封面
	 */
	public void hideCovers() {
		if(coverView != null) {
			coverView.setVisibility(View.GONE);
		}
		if(endCoverView != null) {
			endCoverView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 显示开始播放前的封面
	 */
	public void showCoverView() {
		Log.d(TAG, "showCoverView mEndCoverView: " + endCoverView + " mCoverView: " + coverView);
		// With no pre-play cover nothing changes, not even the end cover's visibility.
		if(coverView != null) {
			coverView.setVisibility(View.VISIBLE);
			if(endCoverView != null) {
				endCoverView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 显示播放结束封面
	 */
	public void showEndCoverView() {
		Log.d(TAG, "showEndCoverView mEndCoverView: " + endCoverView + " mCoverView: " + coverView);
		// The end cover takes priority; with none, the pre-play cover is shown instead and no stat
		// event fires. The show event is reported every time the end cover is shown while a bean
		// is set.
		if(endCoverView != null) {
			endCoverView.setVisibility(View.VISIBLE);
			if(coverView != null) {
				coverView.setVisibility(View.GONE);
			}
			if(videoPlayBean != null) {
				StatEventFactory.triggerPlayEndEvent(context, StatEventFactory.OPERATE_SHOW, videoPlayBean.md);
			}
		} else if(coverView != null){
			coverView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCheckFinish(PlayConditionController.CheckResult result) {
		// Results other than PlayByApp and PlayByBrowser are ignored. In-app play always asks for
		// a new player.
		if(result == PlayConditionController.CheckResult.PlayByApp) {
			toPlayMode(true);
		} else if(result == PlayConditionController.CheckResult.PlayByBrowser) {
			// Browser play also requires an Activity context; the browser intent is started before
			// the stats are reported.
			Activity activity = (Activity)getContext();
			activity.startActivity(PlayConditionController.createBrowserIntent(activity, videoPlayBean));
			statPlayRateNetworkFail();
		}
	}

	/**
	 * 转到浏览器播放时上报播放及来源点击统计
	 */
	private void statPlayRateNetworkFail() {
		// Stats need a bean with a non-null md and statInfo; otherwise nothing is reported.
		if(videoPlayBean != null && videoPlayBean.md != null) {
			VideoExtraStatInfo statInfo = videoPlayBean.statInfo;
			Log.d(TAG, "statPlayRateNetworkFail statInfo: " + statInfo);
			if(statInfo != null) {
				// Start and end timestamps are both the current time in whole seconds and the
				// play-length arguments are zero, since no in-app playback took place; autoPlay
				// maps to 2 and a manual play to 1.
				int curTs = (int)(System.currentTimeMillis() / 1000);
				StatEventFactory.triggerVideoPlayEvent(getContext(), videoPlayBean.md, statInfo.page, statInfo.pageId, statInfo.sourceName
						, statInfo.autoPlay ? 2 : 1, ActiveStatEvent.getNetworkTypeValue(getContext()), statInfo.suggestType
						, 0, 0, curTs, curTs, 0);
				StatEventFactory.triggerVideoSourceClick(getContext(), videoPlayBean.md, statInfo.page, statInfo.pageId, 2, videoPlayBean.refUrl, statInfo.sourceName);
			}
		}
	}

	@Override
	public void onReplay() {
		// Replays in this wrapper with a new player.
		toPlayMode(true);
	}
	
	public ImageView getVideoBackground() {
		return videoBackground;
	}

	private void showErrorToast(int errorCode, int error_extra) {
		Log.d(TAG, "showErrorToast errorCode: " + errorCode + " errorExtra: " + error_extra);
		// Picks one of three messages. Example: errorCode 2 with NOT_APPROVED_CODE gives the
		// verify hint; errorCode 2 with any extra other than the parser, server or timeout codes
		// gives the general error hint; any other code, or code 2 with one of those three extras,
		// keeps the default play-error hint.
		String errorHint = getResources().getString(R.string.yf_play_toast_error_play);
		if(errorCode == 2
				&& error_extra == ParseErrorCodes.NOT_APPROVED_CODE) {
			errorHint = getResources().getString(R.string.yf_play_toast_error_verify);
		} else if(errorCode == 2
				&& error_extra != ParseErrorCodes.PARSER_ERROR_CODE
				&& error_extra != ParseErrorCodes.SERVER_ERROR_CODE
				&& error_extra != ParseErrorCodes.TIME_OUT_CODE) {
			errorHint = getResources().getString(R.string.yf_play_toast_error);
		}
		ToastUtil.createToast(getContext(), errorHint, Toast.LENGTH_SHORT);
	}


	/**
	 * Public entry for playback errors; every error becomes a short toast.
	 */
	public void onPlayError(int errorCode, int errorExtra) {
		showErrorToast(errorCode, errorExtra);
	}

}
