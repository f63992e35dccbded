/*
 * Shows one video's detail page: a resizable video area above a comment list whose two header rows
 * hold a video-info widget and a comment-count title. onCreate works out screen-based heights and
 * then reads the play bean from the arguments. onCreateView and onActivityCreated bind views,
 * choose the header widget and wire up presenters. tryPrepareData starts the detail and comment
 * loads once, after the views exist and any enter transition has finished. Presenter callbacks
 * then swap list footers, while swipes and comment input animate the video between a 16:9 minimum
 * and a ratio-based maximum height. Back and close go through handleBack, which may resize and
 * fade out before handing the player back to list mode or finishing the activity; stats are sent
 * in onDestroy.
 */
package com.dravilix.topvideo.ui.player.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravilix.base.utils.ClipboardUtils;
import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.utils.ViewUtils;
import com.dravilix.stat.common.ActiveStatEvent;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.base.fragment.BaseFragment;
import com.dravilix.topvideo.core.comment.CommentHelper;
import com.dravilix.topvideo.core.comment.VideoDetailPresenter;
import com.dravilix.topvideo.core.comment.model.Comment;
import com.dravilix.topvideo.core.comment.model.VideoDetailInfo;
import com.dravilix.topvideo.core.comment.model.VideoShareInfo;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.login.LoginPromptHelper;
import com.dravilix.topvideo.core.player.PlayConditionController;
import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.core.player.VideoPlayerPresenter;
import com.dravilix.topvideo.core.setting.SettingHelper;
import com.dravilix.topvideo.core.stat.StatEventFactory;
import com.dravilix.topvideo.core.stat.VideoExtraStatInfo;
import com.dravilix.topvideo.core.user.UserPraiseController;
import com.dravilix.topvideo.core.user.model.UserInfoData;
import com.dravilix.topvideo.ui.comment.VideoDetailPageConfig;
import com.dravilix.topvideo.ui.comment.VideoExtraDetailInfo;
import com.dravilix.topvideo.ui.comment.VideoSizeState;
import com.dravilix.topvideo.ui.comment.adapter.CommentDisplayAdapter;
import com.dravilix.topvideo.ui.comment.listener.PlaybackListener;
import com.dravilix.topvideo.ui.comment.listener.RetryListener;
import com.dravilix.topvideo.ui.comment.fragment.CommentInputFakeFragment;
import com.dravilix.topvideo.ui.comment.presenter.CommentDisplayPresenter;
import com.dravilix.topvideo.ui.comment.widget.AbsVideoDetailView;
import com.dravilix.topvideo.ui.comment.widget.BurstVideoDetailView;
import com.dravilix.topvideo.ui.comment.widget.ScrollSwitcherLayout;
import com.dravilix.topvideo.ui.comment.widget.TopVideoDetailView;
import com.dravilix.topvideo.ui.complaint.ComplaintLauncher;
import com.dravilix.topvideo.ui.player.widget.VideoDetailViewWrapper;
import com.dravilix.topvideo.ui.user.activity.UserHomePageActivity;
import com.dravilix.topvideo.utils.CommentInputUtils;
import com.dravilix.topvideo.utils.DeviceUtils;
import com.dravilix.topvideo.utils.SchemeHandler;
import com.dravilix.topvideo.utils.ToastUtil;

import java.util.List;

/**
 * Implements every callback interface its collaborators need, so the presenters, the comment
 * helper, the fake input fragment and the header widget all call back into this one object;
 * onDestroy removes most of these registrations again.
 */
public class VideoDetailFragment extends BaseFragment
		implements View.OnClickListener, CommentHelper.CommentHelperListener, VideoDetailPresenter.DetailCallback,
		PlaybackListener, RetryListener, CommentDisplayPresenter.CommentDisplayView,
		CommentInputFakeFragment.BackToggleListener, AbsVideoDetailView.PraiseCountListener {

	private static final String TAG = "VideoDetailFragment";
	/**
	 * A first page of at least this many comments is treated as proof that more pages exist (see
	 * onCommentsLoaded).
	 */
	private static final int PAGE_SIZE = 20;
	private static final int DISMISS_DELAY_MS = 4 * 1000;//显示弹窗，然后4秒dismiss
	/**
	 * Matches the 300 ms height animation, so work delayed by it starts after a resize has
	 * finished; it also delays auto-play.
	 */
	private static final long DELAY_MS = 300;

	/**点赞数和评论数变化回调*/
	public interface Listener {
		/**
		 * The outer listener is optional and every call to it is null-checked; praise changes come
		 * from the header widget and count changes from the comment helper.
		 */
		void onPraiseCountChanged(int praiseCount);
		void onCommentCountChanged(int commentCount);
	}

	private CommentDisplayAdapter commentAdapter;
	private CommentDisplayPresenter commentPresenter;
	private VideoDetailPresenter commentDataPresenter;
	private AbsVideoDetailView infoWidget;//顶部视频信息控件，可能是普通点赞视频或爆点视频
	private CommentInputFakeFragment commentInputFragment;
	/**
	 * Sends comments, holds the current reply target and the share info, and reports sends and
	 * count changes back to this fragment.
	 */
	private CommentHelper commentController;
	/**
	 * Handle returned by the enter transition, which the exit transition needs to reverse it;
	 * stays null when transitions are disabled.
	 */
	private com.transition.activity.core.TransitionInfo transitionAnimator;
	private View backgroundView;
	private ImageView transitionImage;
	private View rootView;
	private Listener listener;

	private VideoExtraDetailInfo detailInfo;
	private VideoExtraStatInfo statInfo;
	private View errorFooterView;
	private View emptyFooterView;
	private View loadMoreRetryButton;
	private TextView commentCountText;

	/**
	 * Taken when the presenters are built and reported with the open-detail stat in onDestroy.
	 */
	private int openTime;
	/**
	 * prePosition and preTop hold the list scroll position that onBackToggled saves with true and
	 * restores with false.
	 */
	private int prePosition;
	private int preTop;
	//评论输入框文字
	private String pendingInputText;
	private View guideView;
	private View loadingView;
	private VideoPlayerPresenter videoPlayPresenter;

	private VideoDetailViewWrapper videoWrapper;
	private VideoPlayBean videoPlayBean;
	private ViewGroup rootContainer;
	private ScrollSwitcherLayout scrollSwitcher;
	private ListView commentListView;
	private View videoInfoView;
	private View commentTitleView;
	/**
	 * Holds the result of toPageMode; nothing here branches on it.
	 */
	private boolean backToList = false;
	private View loadMoreFooterView = null;
	private View fillFooterView = null;
	/**
	 * Set by onScroll and read when scrolling stops, to decide whether to load the next page.
	 */
	private boolean isListAtBottom = false;

	/**
	 * minVideoHeight is the 16:9 height of the screen width; maxVideoHeight is screen width times
	 * the clamped ratio. Both are in pixels and the video animates only between these two values.
	 */
	private int minVideoHeight = 0;
	private int maxVideoHeight = 0;
	private int screenWidth = 0;
	/**
	 * At most one height animation runs; animateVideoHeight cancels the previous one before
	 * starting another.
	 */
	private ValueAnimator heightAnimator = null;
	/**
	 * Bound to the looper of the thread that builds the fragment; it runs the transition end,
	 * delayed auto-play, the delayed fade-out and the popup auto-dismiss, and exitPage clears
	 * every pending callback on it.
	 */
	private Handler handler = new Handler();
	/**
	 * dataPrepared, viewReady and transitionDone together gate tryPrepareData; exiting keeps
	 * handleBack from running twice.
	 */
	private boolean dataPrepared = false;
	private boolean viewReady = false;
	private boolean transitionDone = false;
	private boolean exiting = false;
	private boolean hasMoreComments = false;
	/**
	 * Default config, replaced in initFragParams when the play bean carries its own.
	 */
	private VideoDetailPageConfig pageConfig = new VideoDetailPageConfig();//跳转动画效果预设

	private PopupWindow optionsPopup = null;
	private Runnable dismissRunnable = null;
	private Comment selectedComment = null;   // 当前被选中评论

	//统计字段
	private boolean videoPlayed = false;  //播放成功
	private boolean hasSimilar = false;
	private int networkTypeValue = 0;

	public VideoDetailFragment() {
		// Passes "6" to BaseFragment and names this page "video_details" for stats.
		super("6");
		setStatPageName("video_details");
	}

	public void setListener(final Listener callback) {
		listener = callback;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initPresenters must run first, because initFragParams needs screenWidth and
		// minVideoHeight. The bean comes from getArguments, not from savedInstanceState, so a
		// recreated fragment reads the same arguments again.
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate savedInstanceState: " + savedInstanceState);
		initPresenters();
		initFragParams(getArguments());
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView savedInstanceState: " + savedInstanceState);
		// Inflated with no parent, so the layout is not attached here; the returned view becomes
		// the fragment's view.
		rootContainer = (ViewGroup) inflater.inflate(R.layout.yf_frag_video_detail, null);
		videoWrapper = (VideoDetailViewWrapper) rootContainer.findViewById(R.id.video_view_wrapper);
		// The wrapper gets the presenter, bean and detail before the views are bound, so it has
		// its data before it is sized.
		videoWrapper.setVideoPlayPresenter(videoPlayPresenter);
		videoWrapper.setVideoPlayBean(videoPlayBean);
		videoWrapper.setVideoDetailInfo(detailInfo);
		videoWrapper.setVideoClickPlayCallBack(videoClickCallback);
		bindCommentViews(rootContainer);
		bindVideoViews(rootContainer);
		// Must follow both bind calls, because setVideoHeight changes the layout params of
		// scrollSwitcher and transitionImage.
		applyVideoHeight();
		if (pageConfig.isTransitionEnable){
			// With a transition, the transition image plays the enter animation while the
			// background fades in; after 500 ms transitionRunnable shows the real root and lets
			// the data load start.
			transitionAnimator = com.transition.fragment.FragmentEnterTransition.with(this).to(transitionImage).interpolator(new OvershootInterpolator()).start(savedInstanceState);
			playFadeInAnim();
			handler.postDelayed(transitionRunnable, 500);
		} else {
			transitionImage.setVisibility(View.GONE);
			rootView.setVisibility(View.VISIBLE);
		}
		return rootContainer;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The guide shows on every resume until dismissGuide saves the flag.
		if(!SettingHelper.isDetailShareTips(getActivity())){
			showGuide();
		}
	}

	private void showGuide() {
			//如果未显示过，显示分享tip
		ViewStub viewSub = (ViewStub)rootContainer.findViewById(R.id.yf_view_sub_guide);
		// Once the stub is inflated it leaves the hierarchy, so later calls find null and do
		// nothing; the guide is inflated once per view.
		if(viewSub != null){
			guideView = viewSub.inflate();
			// Consumes every touch so the page under the guide can't be used until the button is
			// pressed.
			guideView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					Log.d(TAG,"mGuideShareView onTouch");
					return true;
				}
			});
			TextView kownButton = (TextView) guideView.findViewById(R.id.yf_btn_know);
			kownButton.setOnClickListener(this);
		}
	}

	private void dismissGuide() {
		// Saving the flag first keeps onResume from showing the guide again; only the burst widget
		// then schedules its reward tips.
		SettingHelper.setDetailShareTips(getActivity(), true);
		if(guideView!=null) {
			guideView.setVisibility(View.GONE);
		}
		if(infoWidget instanceof BurstVideoDetailView){
			infoWidget.showRewardTipsDelayed();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (infoWidget != null){
			// Lets the header widget react to the fragment stopping.
			infoWidget.onFragmentStop(this);
		}
	}

	/**
	 * 参数初始化,此方法必须在所有布局初始化之前使用
	 */
	private void initFragParams(Bundle savedInstanceState) {
		Log.d(TAG, "initFragParams bundle: " + savedInstanceState);
		// With no arguments nothing is read: the default pageConfig stays, detailInfo and statInfo
		// stay null and maxVideoHeight stays 0.
		if (savedInstanceState != null) {
			videoPlayBean = savedInstanceState.getParcelable("video_play_bean");
			Log.d(TAG, "initFragParams mVideoPlayBean: " + videoPlayBean);
			// 设置窗体大小与跳转动画效果
			VideoDetailPageConfig pageConfig = videoPlayBean.pageConfig;
			// The bean's config replaces the default only when present; the null case keeps the
			// default.
			if (pageConfig != null) {
				this.pageConfig = pageConfig;
			}
			detailInfo = videoPlayBean.detailInfo;
			Log.d(TAG, "initFragParams PageConfig=" + this.pageConfig.toString());
			statInfo = videoPlayBean.statInfo;
			// screenWidth and minVideoHeight must already be set here, which is why onCreate calls
			// initPresenters() before initFragParams().
			maxVideoHeight = computeRatioHeight(this.pageConfig.enterRatio);
			// 视频高度min与max相同且min不等于屏幕宽度时，视频大小不可变
			boolean isFixedSize = maxVideoHeight == minVideoHeight
					&& minVideoHeight != screenWidth;
			// Example on a 1080-pixel screen: minVideoHeight is 607 (1080 × 0.5625 = 607.5,
			// truncated). An enterRatio of 0.5625 gives max 607, equal to min, so the video is
			// fixed in size; an enterRatio of 0.75 gives max 810, so it can scale.
			this.pageConfig.isVideoScalable = !isFixedSize;
			Log.d(TAG, "mVideoMaxHeight = " + maxVideoHeight + ",mVideoMinHeight" + minVideoHeight);
			// The video id becomes the stat page parameter under the "detail" page.
			this.setPageInfo("detail", videoPlayBean.md);
		}
	}

	private void applyVideoHeight() {
		// A scalable video starts at full height in the LARGE state; a fixed one uses the 16:9
		// height and the switcher state is left alone.
		if (pageConfig.isVideoScalable){
			setVideoHeight(maxVideoHeight);
			scrollSwitcher.setVideoSizeState(VideoSizeState.LARGE);
		} else {
			setVideoHeight(minVideoHeight);
		}
		Log.d(TAG, "mVideoMaxHeight = "+maxVideoHeight+",mVideoMinHeight"+minVideoHeight);
	}

	private void bindVideoViews(View rootView) {
		backgroundView = rootView.findViewById(R.id.yf_video_detail_bg);
		transitionImage = (ImageView) rootView.findViewById(R.id.yf_video_detail_transition_img);
		// The parameter shadows the field: the parameter is the whole inflated container, while
		// this.rootView is its inner root, the view that is hidden during the transition and faded
		// on exit.
		this.rootView = rootView.findViewById(R.id.yf_video_detail_root);
	}

	private void playFadeInAnim() {
		// Fades the background in over 400 ms, while the enter transition runs over it.
		ObjectAnimator anim = ObjectAnimator.ofFloat(backgroundView, View.ALPHA, 0f, 1f).setDuration(400);
		anim.setInterpolator(new DecelerateInterpolator());
		anim.start();
	}

	/**
	 * May be called before or after the view exists; if the wrapper is already bound it gets the
	 * presenter at once. onStart and the key handlers call the presenter without a null check, so
	 * it must be set before the fragment starts.
	 */
	public void setVideoPlayPresenter(VideoPlayerPresenter videoPlayPresenter) {
		this.videoPlayPresenter = videoPlayPresenter;
		if (videoWrapper != null) {
			videoWrapper.setVideoPlayPresenter(videoPlayPresenter);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d(TAG, "onConfigurationChanged");
	}

	@Override
	public void onViewCreated(View rootView, Bundle savedInstanceState) {
		super.onViewCreated(rootView, savedInstanceState);
		Log.d(TAG, "onViewCreated mViewWrapper: " + videoWrapper + " mBackToList: " + backToList);
		// Consumes any touch that no child handles, so it does not fall through to the views
		// behind this page.
		rootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "onActivityCreated");

		// A non-empty author nick selects the burst header and is passed to the comment helper;
		// without it the plain header is used, though onDetailLoaded may switch it later.
		if (detailInfo != null && !StringUtils.isEmpty(detailInfo.nick))
		{
			infoWidget = new BurstVideoDetailView(getActivity(), videoInfoView);
			// 是否允许打开话题详情
			((BurstVideoDetailView)infoWidget).setShowTopic(pageConfig.allowGo2Topic);
			commentController.setBurstAuthorNick(detailInfo.nick);
		} else {
			infoWidget = new TopVideoDetailView(getActivity(), videoInfoView);
		}
		infoWidget.setFragment(this);
		infoWidget.setData(videoPlayBean, detailInfo);//设置布局与数据
		infoWidget.setPraiseCountListener(this);
		infoWidget.setPlayActionListener(similarVideoListener);  //设置跳转监听事件
		infoWidget.setDetailUpdateListener(burstAwardListener); // 打赏监听

		// Registered here, after the views exist, so detail results always find infoWidget and the
		// list views ready.
		commentDataPresenter.setCallback(VideoDetailFragment.this);// 设置视频详情回调
		commentPresenter.setVideoId(videoPlayBean.md);// 设置评论列表数据
		// 构建分享的信息
		VideoShareInfo videoInfo = new VideoShareInfo();
		// Share info is copied from the play bean's fields at this point; later changes to the
		// bean are not seen.
		videoInfo.md = videoPlayBean.md;
		videoInfo.duration = videoPlayBean.duration;
		videoInfo.title = videoPlayBean.title;
		videoInfo.picUrl = videoPlayBean.picUrl;
		videoInfo.refUrl = videoPlayBean.refUrl;
		commentController.setVideoInfo(videoInfo); // 设置分享信息
		commentController.setCommentChangeListener(this);// 评论回调

		commentInputFragment.setVideoPlayBean(videoPlayBean);//设置评论信息
		commentInputFragment.setExtraDetailInfo(detailInfo);

		// Marks the views ready and tries the load; if a transition is still running,
		// transitionRunnable starts it later.
		viewReady = true;
		tryPrepareData();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (infoWidget != null){
			infoWidget.onRefresh();
		}
	}

	private void tryPrepareData() {
		// Runs at most once, and only after the views exist (onActivityCreated) and, if the transition is
		// enabled, after transitionRunnable has finished. Both paths call this method, so
		// whichever finishes last triggers the load.
		if (!dataPrepared && viewReady && (transitionDone || !pageConfig.isTransitionEnable)) {
			Log.d(TAG, "prepareData");
			commentDataPresenter.loadVideoDetail(videoPlayBean.md);
			// The adapter is attached only now, after both header views were added in
			// bindCommentViews, so the list stays empty until the data load begins.
			commentListView.setAdapter(commentAdapter);
			// Enter mode 1 on a scalable video starts at max height and shrinks to 16:9 right
			// away; handleBack expands it again before leaving.
			if (pageConfig.isVideoScalable && pageConfig.burstVideoEnterAnim == 1){
				shrinkVideo();
			}
			commentPresenter.loadAllComments();
			if (videoPlayPresenter != null) {
				// toPageMode's result is stored as backToList; only the onViewCreated log
				// reads it.
				boolean handle = videoPlayPresenter.toPageMode(videoWrapper, rootContainer, videoPlayBean);
				Log.d(TAG, "onViewCreated handle: " + handle);
				backToList = handle;
			}
			dataPrepared = true;
			// Auto-play waits DELAY_MS, so it starts after any shrink started just above has
			// finished.
			if (pageConfig.isPlayAfterCreated){
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						videoWrapper.startPlay();
					}
				}, DELAY_MS);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, "onStart");
		// If the player is already busy when the page starts, the visit counts as played and the
		// network type is recorded now; otherwise the play-click callback records it.
		videoPlayed = !videoPlayPresenter.isPlayerIdle();
		if (videoPlayed){
			Log.d(TAG, "setVideoPlayerPresenter isVideoPlayed=" + videoPlayed);
			networkTypeValue =  ActiveStatEvent.getNetworkTypeValue(getActivity());
		}
	}

	private void initPresenters() {
		// Example: a 1080-pixel width gives minVideoHeight (int)(1080 × 0.5625) = 607.
		screenWidth = DisplayUtils.getScreenWidth(getActivity());
		minVideoHeight = (int) (screenWidth*0.5625F);
		commentAdapter = new CommentDisplayAdapter(getActivity());
		commentAdapter.setListener(commentItemListener);// 设置评论回调
		commentPresenter = new CommentDisplayPresenter(getActivity());
		commentPresenter.setView(VideoDetailFragment.this); // 设置评论回调
		commentDataPresenter = new VideoDetailPresenter(getActivity());
		// 初始化评论处理器对象
		commentController = new CommentHelper(getActivity());
		commentController.setCommentInputListener(this);
		// The open time must be taken here, because onDestroy reports it with the stat event.
		openTime = StatEventFactory.getCurrentTime();
	}

	private void bindCommentViews(View rootView) {
		commentListView = (ListView) rootView.findViewById(R.id.yf_video_detail_comment_list_view);
		videoInfoView = LayoutInflater.from(getActivity()).inflate(R.layout.yf_view_video_detail_video_info, null);//点赞视频/爆点视频共用
		commentTitleView = LayoutInflater.from(getActivity()).inflate(R.layout.yf_view_video_detail_comment_title, null);
		commentCountText = (TextView) commentTitleView.findViewById(R.id.yf_tv_comment_detail_num);
		// Header order sets list positions: 0 is the video info and 1 is the comment title, which
		// is why setSelection(1) and smoothScrollToPositionFromTop(1, 0) bring the title to the
		// top.
		commentListView.addHeaderView(videoInfoView);
		commentListView.addHeaderView(commentTitleView);
		loadingView = rootView.findViewById(R.id.yf_video_detail_comment_loading);
		// A swipe down on the switcher grows the video to its max height and a swipe up shrinks it
		// to 16:9.
		scrollSwitcher = (ScrollSwitcherLayout) rootView.findViewById(R.id.yf_video_detail_scroll_switcher);
		scrollSwitcher.setVideoSizeChangeListener(new ScrollSwitcherLayout.ScrollSwitchListener() {
			@Override
			public void onSwipeDown() {
				expandVideo();
			}

			@Override
			public void onSwipeUp() {
				shrinkVideo();
			}
		});
		// 关闭视频窗口Button
		View close = rootView.findViewById(R.id.yf_video_detail_close);
		// The close button goes through onClick to handleBack(true).
		close.setOnClickListener(this);

		commentController.setCommentInputListener(this);// 评论框回调
		// The fake input is a child fragment declared in this layout, so it exists as soon as the
		// layout is inflated.
		commentInputFragment = (CommentInputFakeFragment) getChildFragmentManager().findFragmentById(R.id.yf_fake_comment_input_frag);
		commentInputFragment.setClickListener(new CommentInputFakeFragment.CommentClickListener() {
			@Override
			public void onCommentClick() {
				Log.d(TAG, "onFakeCommentClick()");
				openCommentInput();
			}
		});
		commentInputFragment.setBackToggleListener(this);
		// 设置评论框与评论重试回调
		commentController.setCommentChangeListener(this);
	}

    private void openCommentInput(){
		// Without a bean the stat event gets a null id. The saved draft is passed so text the user
		// left unsent comes back.
		String videoId = null;
		if (videoPlayBean!=null){
			videoId = videoPlayBean.md;
		}
		StatEventFactory.triggerInteractionEvent(getActivity(), videoId, "detail", videoId, "comment");
        CommentInputUtils.startFromFragment(VideoDetailFragment.this, "", pendingInputText);
    }

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		Log.d(TAG, "onActivityResult()");
		// Only a result with data and this request/result code pair is taken as the comment
		// input's reply.
		if (data != null && requestCode == 8210
				&& resultCode == 4098)
		{
			String commentText = data.getStringExtra("content_input");
			boolean needsend = data
					.getBooleanExtra("comment_input_need_send", false);
			// A send request hands the text to the helper and clears the draft; any other return
			// keeps the text as the next draft.
			if (needsend) {
				Log.d(TAG, "send comment=" + commentText);
				commentController.sendComment(commentText);
				pendingInputText = "";
			} else {
				pendingInputText = commentText;
			}
		}
		// Every result, matching or not, is also passed to the header widget for its login flow.
		if (infoWidget != null){
			infoWidget.onLoginActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
		boolean handle = false;
		Log.d(TAG, "onKeyUp keyCode: " + keyCode + " event: " + event);
		// The player handles the key first. A back release is consumed when onKeyDown already
		// started the exit, so the down and up events of one press are both claimed.
		handle = videoPlayPresenter.onKeyUp(keyCode, event);
		if (!handle) {
			if (keyCode == KeyEvent.KEYCODE_BACK && backPressedOnce) {
				backPressedOnce = false;
				handle = true;
			}
		}
        return handle;
	}

	private boolean backPressedOnce = false;

	@Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean handle = false;
		Log.d(TAG, "onKeyDown keyCode: " + keyCode + " event: " + event
				+ " mBackToList: " + backToList);
		// If the player does not take a back press, it starts handleBack without clearing the
		// window and marks the press so onKeyUp consumes its matching release.
		handle = videoPlayPresenter.onKeyDown(keyCode, event);
		if (!handle) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				handleBack(false);
				backPressedOnce = true;
				handle = true;
			}
		}
        return handle;
	}

    /**
     * No action on playback start.
     */
    @Override
    public void onPlay() {

    }

    // PlaybackListener names this onPause, which Fragment.onPause also answers.
    public void onPlayEnd() {

    }

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
		// Drops the callbacks registered on presenters, the helper, the wrapper and the header
		// widget.
		if (commentPresenter != null) {
			commentPresenter.setView(null);
		}
		if (videoPlayPresenter != null) {
			videoPlayPresenter.setPageVisibilityCallback(null);
		}
		if (commentDataPresenter != null){
			commentDataPresenter.setCallback(null);
		}
		if (commentController != null){
			commentController.setCommentChangeListener(null);
		}
		if (videoWrapper != null){
			videoWrapper.setVideoClickPlayCallBack(null);
		}
		if (infoWidget != null){
			infoWidget.setPlayActionListener(null);
			infoWidget.setPraiseCountListener(null);
		}
		if (videoPlayBean != null)
		{
			// With no stat info the open way is reported as 0; the module comes from statInfo and
			// is null when that is null.
			int stateWay = 0;
			if (videoPlayBean.statInfo != null) {
				stateWay = videoPlayBean.statInfo.openDetailWay;
			}
			Log.d(TAG, "onDestroy stat way: " + stateWay);
			StatEventFactory.triggerVideoDetailOpenStatEvent(getActivity(), videoPlayBean, openTime,
					hasSimilar, videoPlayed, networkTypeValue,
					stateWay, statInfo != null ? statInfo.module : null);
		}
	}

	private void handleBack(final boolean clearWindow) {
		// The exiting flag makes later back or close presses no-ops once an exit has started.
		if (!exiting) {
			exiting = true;
			if (pageConfig.isTransitionEnable){
				// Before the fade, the video is put back to a set size: mode 1 expands a small
				// video and mode 2 shrinks a large one, then waits DELAY_MS for the 300 ms height
				// animation to end. In any other case the fade starts at once.
				if (scrollSwitcher.isSmallSize() && pageConfig.burstVideoEnterAnim == 1) {
					expandVideo();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							backWithFade(clearWindow);
						}
					}, DELAY_MS);
				} else if (scrollSwitcher.isLargeSize() && pageConfig.burstVideoEnterAnim == 2) {
					shrinkVideo();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							backWithFade(clearWindow);

						}
					}, DELAY_MS);
				} else {
					backWithFade(clearWindow);
				}
			} else {
				// Without a transition, the page exits with no fade.
				exitPage(clearWindow);
			}
		}
	}

	private void backWithFade(final boolean clearWindow) {
		// Background and root fade while the exit transition runs from the snapshot; exitPage runs
		// after 600 ms, when the longer background fade ends.
		playFadeOutAnim();
		buildTransitionAnimator().start(null);
		handler.postDelayed(new Runnable() {
			public void run() {
				exitPage(clearWindow);
			}
		}, 600);
	}

	private com.transition.fragment.FragmentExitTransition buildTransitionAnimator(){
		com.transition.fragment.FragmentExitTransition trans = new com.transition.fragment.FragmentExitTransition(this, transitionAnimator);
		// Uses the current frame when the player can supply one, then falls back to the wrapper
		// background and finally to the default drawable, so the exit transition always has an
		// image.
		Bitmap imgForTransition = videoPlayPresenter.getCurrentPlayFrame();
		if (imgForTransition != null) {
			float widthRate = imgForTransition.getWidth() * 1.0f / videoWrapper.getWidth();
			float heightRate = imgForTransition.getHeight() * 1.0f / videoWrapper.getHeight();
			Log.d(TAG, " imgForTransition = getCurrentPlayFrame  widthRate = " + widthRate + "   heightRate=" + heightRate);
			// A frame whose aspect ratio differs from the wrapper's by more than 0.01 is
			// letterboxed into a wrapper-sized bitmap, so the transition image is not stretched.
			if (Math.abs(widthRate - heightRate) > 0.01f) {
				Log.d(TAG, "clip img");
				Bitmap rectBmp = null;
				// Filled with color 0, which shows as black in the alpha-less RGB_565 format, so
				// the bars around the scaled frame are black.
				rectBmp =  Bitmap.createBitmap(videoWrapper.getWidth(), videoWrapper.getHeight(), Bitmap.Config.RGB_565); // 存放裁剪后的图片
				Canvas canvas = new Canvas(rectBmp);
				canvas.drawColor(0);
				Rect src = new Rect(0, 0, imgForTransition.getWidth(), imgForTransition.getHeight());
				Rect dst = new Rect();
				if (widthRate > heightRate) {
					dst.left = 0;
					dst.right = videoWrapper.getWidth();
					// Example: a 1280×720 frame in a 1080×810 wrapper gives widthRate 1.185 and
					// heightRate 0.889, so it fits the width. The scaled height is 720 / 1.185 =
					// 607.5; the cast gives 810 − 607.5 = 202, halved to 101, so dst spans 0..1080
					// across and 101..709 down.
					dst.top = (int) (videoWrapper.getHeight() - imgForTransition.getHeight() * 1.0f / widthRate) / 2;
					dst.bottom = videoWrapper.getHeight() - (int) (videoWrapper.getHeight() - imgForTransition.getHeight() * 1.0f / widthRate) / 2;
				} else {
					dst.top = 0;
					dst.bottom = videoWrapper.getHeight();
					dst.left = (int) (videoWrapper.getWidth() - imgForTransition.getWidth() * 1.0f / heightRate) / 2;
					dst.right = videoWrapper.getWidth() - (int) (videoWrapper.getWidth() - imgForTransition.getWidth() * 1.0f / heightRate) / 2;
				}
				Paint paint = new Paint();
				canvas.drawBitmap(imgForTransition, src, dst, paint);
				// The frame is drawn into the new bitmap, so the original is recycled and only the
				// letterboxed copy is used.
				imgForTransition.recycle();
				imgForTransition = rectBmp;
			}
		}
		if (imgForTransition == null) {
			imgForTransition = ViewUtils.toBitmap(videoWrapper.getVideoBackground()); //从详情view获取截图
		}
		if (imgForTransition == null) {
			imgForTransition = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.yf_bg_video_default);
		}
		trans.image(imgForTransition);
		trans.interpolator(new AnticipateInterpolator());
		// Shows the transition image so the animation has a visible target while the real views
		// fade out.
		transitionImage.setVisibility(View.VISIBLE);
		return trans;
	}

	private void exitPage(final boolean clearWindow){
		// Clears every pending handler task: transition end, auto-play, popup auto-dismiss and the
		// fade delay.
		handler.removeCallbacksAndMessages(null);
		// If the presenter does not take the player back to list mode, the activity finishes; with
		// transitions on, the system animation is set to none, because the fragment already
		// animated.
		if (!handleToListMode(clearWindow)) {
			Log.d(TAG, "clickBack handle: false");
			getActivity().finish();
			if (pageConfig.isTransitionEnable){
				getActivity().overridePendingTransition(0, 0);
			}
		} else{
			Log.d(TAG, "clickBack handle: true");
		}
	}

	private Runnable transitionRunnable = new Runnable() {
		@Override
		public void run() {
			// Shows the real page in place of the transition image, then marks the transition done
			// so tryPrepareData can run.
			transitionImage.setVisibility(View.GONE);
			rootView.setVisibility(View.VISIBLE);
			transitionDone = true;
			tryPrepareData();
		}
	};

	private void playFadeOutAnim() {
		// Root fades in 400 ms and background in 600 ms, so the content disappears before the
		// backdrop.
		ObjectAnimator anim = ObjectAnimator.ofFloat(backgroundView, View.ALPHA, 1f, 0f).setDuration(600);
		anim.setInterpolator(new AccelerateInterpolator());
		anim.start();
		anim = ObjectAnimator.ofFloat(rootView, View.ALPHA, 1f, 0f).setDuration(400);
		anim.setInterpolator(new AccelerateInterpolator());
		anim.start();
	}

	private boolean handleToListMode(boolean clearWindow) {
		Log.d(TAG, "handleToListMode stopPlay: " + clearWindow);
		boolean handle = false;
		if (videoPlayPresenter != null) {
			// Returns false when no presenter is set, so exitPage then finishes the activity.
			handle = videoPlayPresenter.toListMode(this, videoPlayBean, clearWindow);
		}
		return handle;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.yf_video_detail_close:
				// Close passes true (clear the window) while the back key passes false.
				handleBack(true);
				break;
			case R.id.yf_btn_know:
				dismissGuide();
				break;
			default:
				break;
		}
	}

	/**
	 * 打开评论所属用户的主页
	 *
	 * @param comment
	 */
	private void openUserHome(final Comment comment) {
		// Opens the profile only when the comment has a user id; name and avatar are copied from
		// the comment.
		if (comment != null && comment.user_id != null) {
			UserInfoData userInfoData = new UserInfoData();
			userInfoData.userId = comment.user_id;
			userInfoData.nick = comment.user_name;
			userInfoData.avatar = comment.user_photo;
			Intent intent = new Intent(getActivity(),
					UserHomePageActivity.class);
			intent.putExtra("extra_user_info_data", userInfoData);
			startActivity(intent);
		}
	}

	private void showCommentOptions(final View anchorView,
			final Comment comment) {
		// Closes any open popup and its timer first, so only one menu exists and selectedComment
		// refers to this comment.
		dismissCommentOptions();
		selectedComment = comment;
		boolean isOwner = isCommentOwner(selectedComment);
		/* 获取视图view */
		View contentView = View.inflate(getActivity(), R.layout.yf_layout_comment_opt,
				null);
		// The content is measured with no size limits before the popup exists, to get its natural
		// size for centering.
		contentView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		View deleteBtn = contentView
				.findViewById(R.id.yf_comment_opt_delete);
		if (isOwner) {
			// Only the owner, as decided by isCommentOwner, sees the delete option.
			deleteBtn.setVisibility(View.VISIBLE);
		} else {
			deleteBtn.setVisibility(View.GONE);
		}
		View replyBtn = contentView.findViewById(R.id.yf_comment_opt_reply);
		View copyBtn = contentView.findViewById(R.id.yf_comment_opt_copy);
		View complaintBtn = contentView
				.findViewById(R.id.yf_comment_opt_complaint);

		deleteBtn.setOnClickListener(commentOptionClickListener);
		replyBtn.setOnClickListener(commentOptionClickListener);
		copyBtn.setOnClickListener(commentOptionClickListener);
		complaintBtn.setOnClickListener(commentOptionClickListener);

		contentView.measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);
		/* 获取宽高 */
		int w = contentView.getMeasuredWidth();
		int h = contentView.getMeasuredHeight();
		int popupWidth = w;
		int popupHeight = h;

		// 创建PopupWindow对象，指定宽度和高度
		optionsPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		// 设置背景与动画
		optionsPopup.setBackgroundDrawable(new BitmapDrawable());
		// A background drawable plus outside-touchable lets a tap outside the popup close it; the
		// popup is also focusable.
		optionsPopup.setAnimationStyle(android.R.style.Animation_Dialog);
		optionsPopup.setOutsideTouchable(true);

		int[] windowPos = new int[2];
		anchorView.getLocationOnScreen(windowPos);
		// The popup is centered on the anchor: an anchor at (0, 500) sized 1080×200 with a 600×120
		// popup gives x = 0 + 540 − 300 = 240 and y = 500 + 100 − 60 = 540.
		int x = windowPos[0] + anchorView.getWidth() / 2 - popupWidth / 2;
		int y = windowPos[1] + anchorView.getHeight() / 2 - popupHeight / 2;
		optionsPopup.showAtLocation(anchorView, Gravity.NO_GRAVITY, x, y);
		// Closes the popup after DISMISS_DELAY_MS if it is still showing; the next
		// showCommentOptions or an option click removes this task first.
		dismissRunnable = new Runnable() {
			@Override
			public void run() {
				if (optionsPopup != null && optionsPopup.isShowing()) {
					optionsPopup.dismiss();
				}
			}
		};
		handler.postDelayed(dismissRunnable, DISMISS_DELAY_MS);
	}

	private boolean isCommentOwner(Comment comment) {
		Context appContext = getActivity().getApplicationContext();
		// && binds tighter than ||, so there are two cases: a comment with a user id belongs to
		// the logged-in user when it equals the login user name; a comment with no user id belongs
		// to this device when its uid equals the device uuid.
		return (StringUtils.isEmpty(comment.user_id) == false)
				&& LoginManager.getInstance(appContext).isLoggedIn()
				&& (comment.user_id.equals(LoginManager
						.getInstance(appContext).getUserName()))
				|| (StringUtils.isEmpty(comment.user_id)
						&& StringUtils.isEmpty(comment.uid) == false && comment.uid
							.equals(DeviceUtils.getUuid(appContext)));
	}

	private void dismissCommentOptions() {
		// selectedComment is cleared only when a dismiss task is still recorded; the option
		// listener calls this method after it has finished using the comment.
		if (dismissRunnable != null) {
			handler.removeCallbacks(dismissRunnable);
			dismissRunnable = null;
			selectedComment = null;
		}
		if (optionsPopup != null && optionsPopup.isShowing()) {
			optionsPopup.dismiss();
			optionsPopup = null;
		}
	}

	private void setLoadingVisible(boolean visible, boolean anim) {
		// Returns early when the view is already in the requested state.
		if (visible && loadingView.getVisibility() == View.VISIBLE || !visible
				&& loadingView.getVisibility() == View.GONE) {
			return;
		}
		loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private void showLoadMoreFooter() {
		// The footer is inflated and added once; later calls only reset it to its loading look,
		// with retry and "none" both hidden.
		if (loadMoreFooterView == null) {
			loadMoreFooterView = LayoutInflater.from(getActivity()).inflate(
					R.layout.yf_view_footer_loading, null);
			commentListView.addFooterView(loadMoreFooterView);
			loadMoreRetryButton = loadMoreFooterView
					.findViewById(R.id.yf_load_more_retry_btn);
			loadMoreRetryButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The retry hides itself and asks for the next page again.
					loadMoreRetryButton.setVisibility(View.GONE);
					commentPresenter.loadMoreComments();
				}
			});
		}
		View noneView = loadMoreFooterView
				.findViewById(R.id.yf_load_more_none);
		loadMoreRetryButton.setVisibility(View.GONE);
		noneView.setVisibility(View.GONE);
	}

	private void showNoMoreComments() {
		View noneView = loadMoreFooterView
				.findViewById(R.id.yf_load_more_none);
		// Uses the footer that showLoadMoreFooter created, so it only works once a full first page
		// has been shown.
		noneView.setVisibility(View.VISIBLE);
	}

	private void showLoadMoreRetry() {
		loadMoreRetryButton.setVisibility(View.VISIBLE);
		View noneView = loadMoreFooterView
				.findViewById(R.id.yf_load_more_none);
		noneView.setVisibility(View.GONE);
	}

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// When scrolling stops at the bottom and more pages exist, the next page is loaded.
			// Any scroll state change also closes the header widget's popup and clears the reply
			// target.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& isListAtBottom && hasMoreComments) {
				commentPresenter.loadMoreComments();
			}
			// 关闭视频爆点View
			if(infoWidget!=null){
				infoWidget.setPopupEnabled(false);
			}
			// 清除回复状态
			commentController.clearReply();
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			Log.d(TAG,
					"mListScrollListener onScroll firstVisibleItem = "+firstVisibleItem);
			// The list counts as at the bottom one row early. Example: 25 total rows, first
			// visible 18, 6 visible gives 24 ≥ 24, so true; footers count toward the total.
			isListAtBottom = totalItemCount > 0
					&& firstVisibleItem + visibleItemCount >= totalItemCount - 1;
			// Only when row 0 is fully at its top edge does the switcher learn the list is at the
			// top, which lets a swipe resize the video instead of scrolling.
			if (firstVisibleItem == 0 && visibleItemCount > 0
					&& view.getChildAt(firstVisibleItem).getTop() == 0) {
				scrollSwitcher.setChildListViewTop(true);
			} else {
				scrollSwitcher.setChildListViewTop(false);
			}
		}
	};

	@Override
	public void onCommentsLoaded(final List<Comment> comments) {
		Log.d(TAG, "refreshCommentData size = " + comments.size());
		commentAdapter.setComments(comments);
		commentAdapter.notifyDataSetChanged();
		// A page of at least PAGE_SIZE items means more may follow: 20 comments show the load-more
		// footer, while 19 set hasMoreComments to false. The fill footer is dropped so the
		// load-more footer is the last row.
		if (comments.size() > PAGE_SIZE - 1) {
			if (fillFooterView != null) {
				commentListView.removeFooterView(fillFooterView);
				fillFooterView = null;
			}
			hasMoreComments = true;
			showLoadMoreFooter();
		} else {
			hasMoreComments = false;
		}
		// A result replaces any empty or error state, so those footers are removed.
		if (emptyFooterView != null) {
			commentListView.removeFooterView(emptyFooterView);
			emptyFooterView = null;
		}
		if (errorFooterView != null) {
			commentListView.removeFooterView(errorFooterView);
			errorFooterView = null;
		}
		setLoadingVisible(false, true);
		// The scroll listener is set only when a first result arrives (or an error or empty
		// state), so paging can't start before the first load ends.
		commentListView.setOnScrollListener(scrollListener);
		// Jumping to header position 1 puts the comment title at the top; the switcher is then
		// told the list is not at the top, so the first swipe scrolls the list instead of
		// resizing.
		if(pageConfig.isFirstShowComment){
			commentListView.setSelection(1);// 目的是显示评论标题,param回调到评论时,最终Y坐标为顶端
			// 如果显示评论则禁止滑动切换窗口大小
			scrollSwitcher.setChildListViewTop(false);
		} else {
			scrollSwitcher.setChildListViewTop(true);
		}
		commentListView.startLayoutAnimation();
	}

	@Override
	public void onMoreCommentsLoaded(final List<Comment> comments) {
		Log.d(TAG, "loadMoreCommentData size = " + comments.size());
		// hasMoreComments is not changed here; it stays true until onLoadMoreEmpty reports the
		// end.
		commentAdapter.setComments(comments);
		commentAdapter.notifyDataSetChanged();
		if (emptyFooterView != null) {
			commentListView.removeFooterView(emptyFooterView);
			emptyFooterView = null;
		}
		if (errorFooterView != null) {
			commentListView.removeFooterView(errorFooterView);
			errorFooterView = null;
		}
		setLoadingVisible(false, true);
	}

	@Override
	public void showError() {
		Log.d(TAG, "showRequestAllError");
		setLoadingVisible(false, true);
		if (emptyFooterView != null) {
			commentListView.removeFooterView(emptyFooterView);
			emptyFooterView = null;
		}
		// The error footer is added once; its retry reloads the whole list, not just the next
		// page.
		if (errorFooterView == null) {
			errorFooterView = View.inflate(getActivity(), R.layout.yf_view_comment_error, null);
			View retryBtnView = errorFooterView.findViewById(R.id.yf_video_detail_comment_retry);
			retryBtnView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (commentPresenter != null){
						commentPresenter.loadAllComments();
					}
				}
			});
			commentListView.addFooterView(errorFooterView);
		}
		commentListView.setOnScrollListener(scrollListener);

		// Same positioning as after a successful load, so the error footer sits under the comment
		// title.
		if (pageConfig.isFirstShowComment){
			commentListView.setSelection(1);// 目的是显示评论标题,param回调到评论时,最终Y坐标为顶端
			scrollSwitcher.setChildListViewTop(false);
		} else {
			scrollSwitcher.setChildListViewTop(true);
		}
	}

	@Override
	public void onLoadMoreError() {
		showLoadMoreRetry();
	}

	@Override
	public void showEmpty() {
		Log.d(TAG, "showCommentNull");
		setLoadingVisible(false, true);
		if (errorFooterView != null) {
			commentListView.removeFooterView(errorFooterView);
			errorFooterView = null;
		}
		// Old comments are cleared only when the adapter holds some, then a single empty footer is
		// added.
		if (commentAdapter.getCount() > 0) {
			commentAdapter.setComments(null);
			commentAdapter.notifyDataSetChanged();
		}
		if (emptyFooterView == null) {
			emptyFooterView = View.inflate(getActivity(), R.layout.yf_view_comment_empty, null);
			commentListView.addFooterView(emptyFooterView);
		}
		commentListView.setOnScrollListener(scrollListener);
		if (pageConfig.isFirstShowComment){
			commentListView.setSelection(1);// 目的是显示评论标题,param回调到评论时,最终Y坐标为顶端
			scrollSwitcher.setChildListViewTop(false);
		} else {
			scrollSwitcher.setChildListViewTop(true);
		}
	}

	@Override
	public void onLoadMoreEmpty() {
		// Stops further paging and shows the "none" row in the load-more footer.
		hasMoreComments = false;
		showNoMoreComments();
	}

	@Override
	public void onCommentCountChanged(int count) {
		// One new count updates the outer listener, the fake input's badge and the title text
		// together.
		if (listener != null) {
			listener.onCommentCountChanged(count);
		}
		commentInputFragment.setCommentCount(count);
		commentCountText.setText(String.valueOf(count));
	}

	@Override
	public void onDeleteResult(boolean success) {
		// A failure toast is shown only while the fragment is not hidden.
		if (!isHidden() && !success) {
			ToastUtil.createToast(getActivity(), R.drawable.yf_ic_pub_failure,
					getString(R.string.yf_comment_delete_fail), 1000);
		}
	}

	private CommentDisplayAdapter.OnCommentActionListener commentItemListener = new CommentDisplayAdapter.OnCommentActionListener() {

		@Override
		public void onPraiseClick(CheckBox zanCheckView, Comment comment) {
			if (comment == null){
				return;
			}
			// Praise happens only if the controller accepts it. The checkbox is then checked and
			// disabled so it can't be pressed again, and the count is changed locally: 99 becomes
			// 100 and shows the "99+" string, while 4 becomes 5 and shows "5".
			boolean praised = UserPraiseController.praiseComment(getActivity(),
					comment._id, videoPlayBean.md, comment.uid, comment.user_id);
			// 执行评论的点赞，并修改当前点赞的状态！！！
			if (praised) {
				zanCheckView.setChecked(true);
				zanCheckView.setEnabled(false);
                comment.zan = comment.zan + 1;
                if(comment.zan > 99){
                    zanCheckView.setText(R.string.yf_comment_reply_99plus);
                }else{
                    zanCheckView.setText(comment.zan>0?String.valueOf(comment.zan):"");
                }
				comment.zanbyme = 1;

				StatEventFactory
						.triggerInteractionEvent(getContext(), comment._id,
                                getPageName(), getPageParam(), "replycom",
								1);
			}
		}

		@Override
		public void onCommentClick(View anchor,
				Comment comment) {
			showCommentOptions(anchor, comment);
		}

		@Override
		public void onUserClick(Comment comment) {
			openUserHome(comment);
		}

		@Override
		public void onReplyClick(Comment comment) {
			if (comment!=null)
			{
				StatEventFactory.triggerInteractionEvent(getContext(),
						String.valueOf(comment._id),
						getPageName(), getPageParam(), "replycom", 6);
				// The reply target is stored in the helper before the input opens, so the text
				// sent from onActivityResult goes out as a reply; the draft starts empty and the
				// hint names the replied-to user.
				commentController.setReply(comment._id, comment.uid, comment.user_id,
						comment.content, comment.user_name);
				String hintText = String.format(
						getString(R.string.yf_comment_reply_hint),
						comment.user_name);
				CommentInputUtils.startFromFragment(VideoDetailFragment.this,
                        hintText, "");
			}
		}
	};

	private View.OnClickListener commentOptionClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each option sends its own interaction code, then acts on selectedComment. The popup
			// is closed after the switch, because closing it can clear selectedComment.
			switch (v.getId()) {
			// 删除
			case R.id.yf_comment_opt_delete:
				Log.d(TAG, "comment opt delete");
				if (selectedComment != null) {
					StatEventFactory
					.triggerInteractionEvent(getContext(),
							String.valueOf(selectedComment._id),
							getPageName(), getPageParam(), "replycom", 5);
					// Delete is sent to the comment presenter; a failure comes back in
					// onDeleteResult.
					commentPresenter.deleteComment(selectedComment._id);
				}
				break;
			// 回复
			case R.id.yf_comment_opt_reply:
				Log.d(TAG, "comment opt reply");
				if (selectedComment != null) {
					StatEventFactory
					.triggerInteractionEvent(getContext(),
							String.valueOf(selectedComment._id),
							getPageName(), getPageParam(), "replycom", 2);
					commentController.setReply(
							selectedComment._id,
							selectedComment.uid,
							selectedComment.user_id,
							selectedComment.content,
							selectedComment.user_name);
					String hintText = String.format(
							getString(R.string.yf_comment_reply_hint),
							selectedComment.user_name);
					CommentInputUtils.startFromFragment(VideoDetailFragment.this, hintText, "");
				}
				break;
			// 复制
			case R.id.yf_comment_opt_copy:
				Log.d(TAG, "comment opt copy");
				if (selectedComment != null) {
					StatEventFactory
					.triggerInteractionEvent(getContext(),
							String.valueOf(selectedComment._id),
							getPageName(), getPageParam(), "replycom", 3);
					// The copied text is formatted from the author's name and the content.
					String copyText = String.format(
							getString(R.string.yf_comment_copy_content),
							selectedComment.user_name,
							selectedComment.content);
					ClipboardUtils.setClipboardText(getActivity(), copyText);
					ToastUtil.createToast(
							getActivity(),
							R.string.yf_comment_copy_ok,
							Toast.LENGTH_SHORT);
				}
				break;
			// 举报
			case R.id.yf_comment_opt_complaint:
				Log.d(TAG, "comment opt complaintVideo");
				if (selectedComment != null) {
					StatEventFactory
					.triggerInteractionEvent(getContext(),
							String.valueOf(selectedComment._id),
							getPageName(), getPageParam(), "replycom", 4);
					// The report carries the video id with the comment's id, content and author.
					ComplaintLauncher.reportComment(getActivity(), videoPlayBean.md, selectedComment._id, selectedComment.content, selectedComment.user_name);
				}
				break;
			default:
				break;
			}
			dismissCommentOptions();
		}
	};

	@Override
	public void onRetry() {
		// Called after a comment is sent: scrolls to the comment title, reloads the full list and
		// may prompt the user to log in.
		Log.d(TAG, "onCommentSendSuc");
		commentListView.setSelection(1);
		commentPresenter.loadAllComments();
		if (LoginPromptHelper.shouldPromptComment(getActivity())) {
			ToastUtil.createCenterToast(getActivity(),
					R.string.yf_tv_login_tip_comment, Toast.LENGTH_LONG);
		}
	}

	private void shrinkVideo() {
		// Does nothing if already small. It animates from the current laid-out height, so a shrink
		// that interrupts an expand starts from where that one stopped.
		if (!scrollSwitcher.isSmallSize()) {
			this.animateVideoHeight(videoWrapper.getHeight(), minVideoHeight, new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
					// The SCALE_2_SMALL state covers the animation and SMALL is set when it ends;
					// a cancelled ValueAnimator still calls onAnimationEnd, so the end state is
					// set even when interrupted.
					scrollSwitcher.setVideoSizeState(VideoSizeState.SCALE_2_SMALL);
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					scrollSwitcher.setVideoSizeState(VideoSizeState.SMALL);
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}
			});
		}
	}

	private void animateVideoHeight(int startHeight, int endHeight, Animator.AnimatorListener listener) {
		if (this.heightAnimator != null) {
			this.heightAnimator.cancel();
		}
		// 300 ms with an accelerate curve; each frame calls setVideoHeight, which lays out again
		// the wrapper, switcher and transition image.
		heightAnimator = ValueAnimator.ofInt(startHeight, endHeight);
		heightAnimator.setDuration(300);
		heightAnimator.setInterpolator(new AccelerateInterpolator());
		if (listener != null) {
			heightAnimator.addListener(listener);
		}
		heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int currentSize = (Integer) animation
						.getAnimatedValue();
				Log.d(TAG, "onAnimationUpdate currentSize=" + currentSize);
				setVideoHeight(currentSize);
			}
		});
		heightAnimator.start();
	}

	private void setVideoHeight(int height) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoWrapper.getLayoutParams();
		lp.height = height;
		videoWrapper.setLayoutParams(lp);
		videoWrapper.invalidate();
		RelativeLayout.LayoutParams slp = (RelativeLayout.LayoutParams) scrollSwitcher.getLayoutParams();
		// The switcher's top margin follows the video while its bottom margin moves the other way,
		// so topMargin + bottomMargin always equals minVideoHeight. Example with min 607 and
		// height 810: top 810, bottom −203.
		slp.topMargin = height;
		slp.bottomMargin = minVideoHeight - height;
		scrollSwitcher.setLayoutParams(slp);
		scrollSwitcher.invalidate();
		FrameLayout.LayoutParams tlp = (FrameLayout.LayoutParams) transitionImage.getLayoutParams();
		// The transition image follows the same height, so enter and exit animations match the
		// current video size.
		tlp.height = height;
		transitionImage.setLayoutParams(tlp);
		transitionImage.invalidate();
	}

	private void expandVideo(){
		// Does nothing if already large; the grow target is the current maxVideoHeight, which
		// onDetailLoaded may have changed.
		if (!scrollSwitcher.isLargeSize()){
			animateVideoHeight(videoWrapper.getHeight(), maxVideoHeight, new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					scrollSwitcher.setVideoSizeState(VideoSizeState.SCALE_2_LARGE);
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					scrollSwitcher.setVideoSizeState(VideoSizeState.LARGE);
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			});
		}
	}

	//在列表底部添加一个透明的填充view，当前未被调用
	private void fillListForScroll(final int fillHeight){
		// Adds at most one transparent, non-interactive footer of at least the given height;
		// onCommentsLoaded removes it when a full page arrives.
		Log.d(TAG, "fillListForScroll fillHeight="+fillHeight);
		if(fillFooterView==null){
			fillFooterView = new View(getActivity());
			fillFooterView.setMinimumHeight(fillHeight);
			fillFooterView.setClickable(false);
			fillFooterView.setEnabled(false);
			fillFooterView.setFocusable(false);
			fillFooterView.setFocusableInTouchMode(false);
			fillFooterView.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
			commentListView.addFooterView(fillFooterView);
		}
	}

	//点赞数变化回调
	@Override
	public void onPraiseCountChanged(int count) {
		// Only forwards the header widget's praise count to the outer listener.
		if (listener != null) {
			listener.onPraiseCountChanged(count);
		}
	}
	//返回详情信息
	@Override
	public void onDetailLoaded(VideoDetailInfo info) {
		// A null detail is ignored. Any similar-videos field marks the visit as having similar
		// videos for the stats.
		if (info != null)
		{
			if (info.similar!=null){
				hasSimilar = true;
			}

			Log.d(TAG, "showVideoDetail detailInfo="+info.toString());
			// Switches to the burst layout only once, when the header widget is still the plain
			// one and the detail carries an avatar. Unlike the setup in onActivityCreated, the praise-count
			// listener is not re-registered on the new widget.
			if (!StringUtils.isEmpty(info.avatar)  && infoWidget instanceof TopVideoDetailView) {
				infoWidget = new BurstVideoDetailView(this.getActivity(), videoInfoView);
				infoWidget.setFragment(this);
				infoWidget.setData(videoPlayBean, detailInfo);
				infoWidget.setPlayActionListener(similarVideoListener);
				infoWidget.setDetailUpdateListener(burstAwardListener);
			}
			// The detail's ratio replaces the enter ratio for max height and scalability; the
			// current height is not changed here, so the new max takes effect at the next expand.
			// Example on 1080 pixels: ratio 0.5625 gives 607, equal to min, so the video becomes
			// fixed.
			maxVideoHeight = computeRatioHeight(info.ratio);
			boolean isFixedSize = this.maxVideoHeight == minVideoHeight
					&& minVideoHeight != screenWidth;
			this.pageConfig.isVideoScalable = !isFixedSize;
			Log.d(TAG, "showVideoDetail maxHeight:"+maxVideoHeight+" minHeight:"+minVideoHeight+" ratio:"+info.ratio);
			// An exact 0.5625 enter ratio means the video was laid out at 16:9, so a now-scalable
			// switcher is set to SMALL to match.
			if (pageConfig.isVideoScalable && pageConfig.enterRatio == 0.5625F){
				scrollSwitcher.setVideoSizeState(VideoSizeState.SMALL);
			}
			commentInputFragment.setCommentCount(info.cq);
			commentInputFragment.setExpireTime(info.destroy_time);
			commentInputFragment.setVideoDetailInfo(info);
			commentCountText.setText(String.valueOf(info.cq));
			infoWidget.onDetailLoaded(info);
			// When the config asks for input, the comment input opens as soon as the detail
			// arrives.
			if (pageConfig.showInput){
				openCommentInput();
			}
		}
	}

	//计算高度,#ratio=height/width
	private int computeRatioHeight(float ratio){
		// The ratio is height over width, clamped to 0.5625..1 before use. On 1080 pixels: 0.4
		// gives 607, 0.75 gives 810 and 1.5 gives 1080.
		if(ratio < 0.5625F){
			ratio = 0.5625F;
		}else if(ratio > 1.0f){
			ratio = 1.0f;
		}
		Log.d(TAG, "computeMaxMinHeight ratio:"+ratio+" ,after:"+ratio);
		return (int) (screenWidth * ratio);
	}

	@Override
	public void onLoadFailed() {

	}

	@Override
	public void onBackToggled(boolean saveOrRestore) {
		if (commentListView != null){
			// true saves the first visible row and its offset from the list padding (a child top
			// of 30 with padding 10 saves 20), then scrolls to the comment title; false restores
			// the saved row and offset.
			if (saveOrRestore){
				prePosition = commentListView.getFirstVisiblePosition();
				View v=commentListView.getChildAt(0);
				preTop=(v==null)?0:v.getTop()-commentListView.getPaddingTop();
				Log.d("test", "mPrePosition=" + prePosition + "mTop=" + preTop);
				commentListView.smoothScrollToPositionFromTop(1, 0);
			}else{
				commentListView.setSelectionFromTop(prePosition,preTop);
			}
		}
	}

	/**
	 * Records whether the video was large when comment input began, so onCommentFinish expands it
	 * only in that case.
	 */
	private boolean scalableBeforeSwitch = false;
	@Override
	public void onCommentStart() {
		// Input shrinks only scalable videos, to give the input more room; fixed videos are left
		// as they are.
		if (pageConfig.isVideoScalable){
			scalableBeforeSwitch = scrollSwitcher.isLargeSize();
			shrinkVideo();
		}
	}

	@Override
	public void onCommentFinish() {
		if (pageConfig.isVideoScalable && scalableBeforeSwitch){
			expandVideo();
		}
	}

	/**
	 * 类AbsVideoDetailView回调监听
	 */
	private AbsVideoDetailView.PlayActionListener similarVideoListener = new AbsVideoDetailView.PlayActionListener(){

		@Override
		public void onPlayBeanSelected(VideoPlayBean videoPlayBean) {
			// A chosen similar video opens a new detail through the play controller; this page
			// stays.
			Log.d(TAG, "openSimilarVideoDetail");
			if (videoPlayBean != null){
				PlayConditionController.getInstance(getActivity()).gotoVideoDetail(VideoDetailFragment.this.getActivity(), videoPlayBean,0,0);
			}
		}

		@Override
		public void onProtocolSelected(String url) {
			boolean ret = false;
			Log.d(TAG, "openSimilarScheme url="+url);
			// A URL the scheme handler accepts leaves at once through exitPage(true), skipping
			// handleBack's animation; unsupported URLs are only logged.
			ret = SchemeHandler.openUrl(getActivity(), url);
			if (ret) {
				exitPage(true);
			}
			else {
				Log.i(TAG, "not support url="+url);
			}
		}
	};

	/**
	 * 打赏监听
	 */
	private AbsVideoDetailView.DetailUpdateListener burstAwardListener = new AbsVideoDetailView.DetailUpdateListener(){

		@Override
		public void onDetailInfoUpdated(VideoDetailInfo detailinfo) {
			// A detail update from the header widget reloads the full comment list.
			Log.d(TAG, "onBurstAward");
			commentPresenter.loadAllComments();
		}
	};

	/**
	 * 视频点击播放事件回调
	 */
	private VideoDetailViewWrapper.VideoClickPlayCallBack videoClickCallback = new VideoDetailViewWrapper.VideoClickPlayCallBack(){

		@Override
		public void onPlayClick() {
			// A manual play marks the visit as played and records the network type for the stat in
			// onDestroy.
			Log.d(TAG, "mVideoClickCallBack click play!");
			videoPlayed = true;
			networkTypeValue =  ActiveStatEvent.getNetworkTypeValue(getActivity());
		}
	};
}
