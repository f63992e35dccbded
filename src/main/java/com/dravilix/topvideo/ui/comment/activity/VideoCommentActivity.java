/*
 * Shows a video above a paged comment list and lets the user switch the video between a square,
 * screen-width size and a smaller 206dp size by swiping. onCreate builds the views, sizes the
 * video, plays the shared enter transition, and after ANIM_DURATION slides the content in; only
 * when that slide ends does loadTopicComments create the loader and adapter and start a refresh.
 * Loader callbacks are packed into Messages and handled by ResultHandler on the main thread, which
 * fills the adapter, sets the footer and updates hasMore; an idle scroll at the list end with
 * hasMore set requests the next page. Back press pauses playback, runs the exit animations and
 * transition, then finishes with result code 8201 and the current comment count.
 */
package com.dravilix.topvideo.ui.comment.activity;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.transition.activity.core.TransitionHelper;
import com.transition.activity.core.TransitionInfo;
import com.transition.activity.core.TransitionSourceInfo;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.comment.CommentLoader;
import com.dravilix.topvideo.core.comment.model.Comment;
import com.dravilix.topvideo.core.topic.model.TopicMessage;
import com.dravilix.topvideo.ui.comment.VideoSizeState;
import com.dravilix.topvideo.ui.comment.adapter.CommentAdapter;
import com.dravilix.topvideo.ui.comment.fragment.CommentInputFragment;
import com.dravilix.topvideo.ui.comment.CommentInputPanel.CommentChangeListener;
import com.dravilix.topvideo.ui.comment.listener.CommentTaskListener;
import com.dravilix.topvideo.ui.comment.widget.ScrollSwitcherLayout;
import com.dravilix.topvideo.ui.topic.widget.TopicItemVideoView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity showing a video together with its comment list.
 * Scrolling the list switches the video between its large and small size.
 */
public class VideoCommentActivity extends AppCompatActivity implements OnClickListener , OnScrollListener, CommentLoader.CommentLoadListener, CommentTaskListener, CommentChangeListener{
    
    /**
     * A list passed to showComments that is shorter than this is treated as the last page, e.g. 5
     * comments < 8 sets hasMore to false and shows the no-more footer.
     */
    private static final int PAGE_SIZE = 8;
    /**
     * Used for the enter transition, for the delay before the content slides in, and for the
     * container and content animations, so these all run in step.
     */
    private static final int ANIM_DURATION = 300;
	private static final int ANIM_DURATION_MID = 300;
	private static final int ANIM_DURATION_LONG = 300; // ms

    
    /** 视频区域 */
    private RelativeLayout videoArea;
    /** 视频区域的背景 */
    private View videoBg;
    /** 列表数据为空时的提示 */
    private TextView emptyInfoView; 
    /**
     * Starts INVISIBLE, is made VISIBLE when the content slides in, and is set to GONE after the
     * first refresh result or load failure.
     */
    private View loadingView;
    
    
    /** 视频view */
    private TopicItemVideoView videoView;

    /**
     * Lives in the list footer; shown only after a failed load while the list already has items,
     * and clicking it asks for the next page.
     */
    private View retryButton;
    
    /** 底部评论管理 */
    private CommentInputFragment inputFragment;
    
    /** 评论列表 */
    private ObservableListView listView;
    /** 列表的adapter */
    private CommentAdapter commentAdapter;
    /** 列表最后一条：没有更多评论了 */
    private View noMoreView = null;
    /** 加载更多的footer */
    private View footerView = null;
    /** 列表是否滑动到底部 */
    private boolean atListEnd = false;
    
    /** 评论加载器 */
    private CommentLoader commentLoader;
    /** 列表内容部分的滚动布局，用于切换视频大小 */
    private ScrollSwitcherLayout middleArea;
    
    
    private String tag = "VideoCommentActivity";
    
    /** 加载结果处理器 */
    private Handler resultHandler = new ResultHandler();
    
    /** 是否还有更多评论 */
    private boolean hasMore = false;
    
    /** 视频的小尺寸 */
    private int videoSmallSize = 0;
    /** 视频区域的全屏大小 */
    private int videoLargeSize = 0;
    /** 视频尺寸改变的动画 */
    private ValueAnimator sizeAnimator = null;
    /**
     * Returned by the enter transition in onCreate and filled by setupTransitionParams just before
     * the exit transition, so it must be set before back is pressed.
     */
    private TransitionInfo transitionInfo = null;

	/**
	 * Starts at the topic's cq value, goes up by one for each comment added here, and is handed
	 * back to the caller as the "comment_count" extra.
	 */
	private int commentCount = 0;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.yf_act_video_comment);
        
        // initViews must run before initVideo, which reads videoArea, middleArea and videoBg.
        initViews();

        initVideo();

		Bundle bundle = getIntent().getExtras();
		// Runs after initVideo because the transition animates videoView, which initVideo creates.
		transitionInfo = TransitionHelper.playEnterTransition(this, videoView, bundle, savedInstanceState, ANIM_DURATION, new DecelerateInterpolator());
        // The delay equals the transition length, so the comment area slides in only after the
        // video has reached its place; the Runnable runs directly and never reaches handleMessage.
        resultHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateContentIn();
            }
        }, ANIM_DURATION);
    }
    
    private void initViews() {
        videoArea = (RelativeLayout) findViewById(R.id.yf_video_comment_video_area);
        videoBg = findViewById(R.id.yf_video_comment_video_bg);
        // The back button goes through onClick to onBackPressed, so it plays the same exit
        // sequence as the system back key.
        findViewById(R.id.yf_video_comment_back).setOnClickListener(this);

        listView = (ObservableListView) findViewById(R.id.yf_video_comment_list_view);
        listView.setOnScrollListener(this);
        
        // The footer is inflated without a parent, so its XML root layout params are not applied;
        // a full-width, 42dp-high AbsListView params is set by hand.
        footerView = LayoutInflater.from(this).inflate(R.layout.yf_view_footer_loading, null);
        footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(this, 42)));
        // The no-more label and the retry button both sit inside the footer and are switched by
        // showComments, showLoadMoreEnd and the failure branch of ResultHandler.
        noMoreView = footerView.findViewById(R.id.yf_load_more_none);
        retryButton = footerView.findViewById(R.id.yf_load_more_retry_btn);
        retryButton.setOnClickListener(this);
        // The footer is added now, while the adapter is only set later in loadTopicComments; on
        // older platforms, footers have to be added before setAdapter.
        listView.addFooterView(footerView);
        
        loadingView = findViewById(R.id.yf_video_comment_loading);
        // INVISIBLE rather than GONE, so the later toggleLoading(true, true) still sees "not
        // VISIBLE" and shows it.
        loadingView.setVisibility(View.INVISIBLE);
        
        emptyInfoView = (TextView) findViewById(R.id.yf_video_comment_empty_info);
        
        FragmentManager fManager = getSupportFragmentManager();  
        inputFragment = (CommentInputFragment) fManager.findFragmentById(R.id.yf_comment_input_frag);
        
        middleArea = (ScrollSwitcherLayout) findViewById(R.id.yf_video_comment_middle_area);
        // A downward swipe grows the video to screen width and an upward swipe shrinks it to the
        // small size.
        middleArea.setVideoSizeChangeListener(new ScrollSwitcherLayout.ScrollSwitchListener() {
            @Override
            public void onSwipeDown() {
                expandVideo();
            }
            
            @Override
            public void onSwipeUp() {
                shrinkVideo();
            }
        });
        // Scales and fades in the whole page container at the same time as the video transition.
        playEnterAnimation();
    }
    
    private void initVideo() {
        /** 获取尺寸 */
        videoSmallSize = DisplayUtils.dipToPx(this, 206f);
        videoLargeSize = DisplayUtils.getScreenWidth(this);
        
        /** 视频view */
        videoView = new TopicItemVideoView(this);
        
        // The video, the middle area's top margin and the background height all start at the large
        // size, so the list begins right below the video; animateVideoSize keeps these three
        // equal.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(videoLargeSize, videoLargeSize);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        videoArea.addView(videoView, params);
        
        /** middle area */
        RelativeLayout.LayoutParams middleParams = (RelativeLayout.LayoutParams) middleArea.getLayoutParams();
        middleParams.topMargin = videoLargeSize;
        middleArea.setLayoutParams(middleParams);
        
        /** background of video area */
        RelativeLayout.LayoutParams bgParams = (RelativeLayout.LayoutParams) videoBg.getLayoutParams();
        bgParams.height = videoLargeSize;
        videoBg.setLayoutParams(bgParams);
        
        // The listener is never removed, so it runs after every layout pass; if the video is laid
        // out non-square, e.g. 720x600, it is shrunk to the small size, and shrinkVideo's own
        // check stops repeats once the layout is small.
        videoView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (videoView.getHeight() != videoView.getWidth()) {
                    shrinkVideo();
                }
            }
        });
        
        
        // 开始播放
        Bundle bundle = getIntent().getExtras();
		// Without a topic message the video is left without a source and nothing plays.
		TopicMessage topicMessage = (TopicMessage)bundle.getSerializable("topic_message");
		if ( topicMessage != null ) {
		    final int topicId = bundle.getInt("topic_id");
		    Log.d(tag, "topicMessage.getTitle()=" + topicMessage.getTitle() + " path =" + topicMessage.path);
		    
		    videoView.setActualUrlParams(topicMessage.getTitle(), 
					   topicMessage.md, 
					   topicMessage.vd, 
					   topicMessage.getRefUrl(),
					   topicMessage.getPicUrl(),
					   topicMessage.length * 1000, 
					   0,
					   topicMessage.path, 
					   topicId,
					   topicMessage.rotationAngle);
		    // destroy_time is in seconds (isVideoExpired compares it times 1000 with
		    // currentTimeMillis), so it is scaled to milliseconds here.
		    videoView.setDestroyTime(topicMessage.destroy_time * 1000L);
			ImageLoader.getInstance().displayImage(topicMessage.getPicUrl(), videoView.getThumbnailView());
			((TextView) videoView.findViewById(R.id.title)).setText(topicMessage.msg);
			
			// An expired video keeps its thumbnail and title but is not started.
			if(!isVideoExpired(topicMessage.destroy_time)) {
				videoView.restartVideo();
			}
		}
    }
    
	/**
	 * isVideoExpired:(视频是否过期已经不能播放)
	 */
	private boolean isVideoExpired(long destryTime) {
		// A value of zero or below means no expiry; otherwise the seconds value is compared in
		// milliseconds, e.g. 100 becomes 100000 ms, which is long past, so it counts as expired.
		if(destryTime > 0) {
			if(destryTime * 1000 <= System.currentTimeMillis()) {
				return true;
			}
		}
		return false;
	}
    
    /** 进入本页面的动画 */
    private void playEnterAnimation() {
        // Grows the page container from 10% scale while fading it in.
        View container = findViewById(R.id.yf_video_comment_bg);
        AnimatorSet animSet = new AnimatorSet();
        ObjectAnimator animAlpha = ObjectAnimator.ofFloat(container, View.ALPHA, 0.f, 1.f);
        ObjectAnimator animScaleX = ObjectAnimator.ofFloat(container, View.SCALE_X, 0.1f, 1.f);
        ObjectAnimator animScaleY = ObjectAnimator.ofFloat(container, View.SCALE_Y, 0.1f, 1.f);
        
        animSet.setDuration(ANIM_DURATION);
        animSet.playTogether(animAlpha, animScaleX, animScaleY);
        animSet.start();
    }
    
    /** 退出本页面的动画 */
    private void playExitAnimation() {
        // Mirrors playEnterAnimation: shrinks the container back to 10% scale while fading it out.
        View container = findViewById(R.id.yf_video_comment_bg);
        AnimatorSet animSet = new AnimatorSet();
        ObjectAnimator animAlpha = ObjectAnimator.ofFloat(container, View.ALPHA, 1.f, 0.f);
        ObjectAnimator animScaleX = ObjectAnimator.ofFloat(container, View.SCALE_X, 1.f, 0.1f);
        ObjectAnimator animScaleY = ObjectAnimator.ofFloat(container, View.SCALE_Y, 1.f, 0.1f);
        
        animSet.setDuration(ANIM_DURATION);
        animSet.playTogether(animAlpha, animScaleX, animScaleY);
        animSet.start();
    }
    
    /** 进入时的动画，结束后开始加载评论 */
    private void animateContentIn() {
        final View middleArea = findViewById(R.id.yf_video_comment_middle_area);
        final View bottomArea = findViewById(R.id.yf_comment_input_container);
        
        // Only shows the spinner here; the fade inside toggleLoading applies only when hiding.
        toggleLoading(true, true);
        
        middleArea.setVisibility(View.VISIBLE);
        bottomArea.setVisibility(View.VISIBLE);
        
        AnimatorSet animSet = new AnimatorSet();
        ObjectAnimator animMiddleAlpha = ObjectAnimator.ofFloat(middleArea, View.ALPHA, 0.f, 1.f);
        // Both the middle and bottom areas start one middle-area height below their place and rise
        // to zero while fading in.
        ObjectAnimator animMiddleTranslationY = ObjectAnimator.ofFloat(middleArea, View.TRANSLATION_Y, middleArea.getHeight(), 0);
        ObjectAnimator animBottomAlpha = ObjectAnimator.ofFloat(bottomArea, View.ALPHA, 0.f, 1.f);
        ObjectAnimator animBottomTranslationY = ObjectAnimator.ofFloat(bottomArea, View.TRANSLATION_Y, middleArea.getHeight(), 0);
        
        animSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animSet.setDuration(ANIM_DURATION);
        animSet.playTogether(animMiddleAlpha, animMiddleTranslationY, animBottomAlpha, animBottomTranslationY);
        
        animSet.addListener(new AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {
                
            }
            
            @Override
            public void onAnimationRepeat(Animator arg0) {
                
            }
            
            // onAnimationEnd also fires after a cancel, so the comments still load even if this
            // slide is cut short.
            @Override
            public void onAnimationEnd(Animator arg0) {
                // The loader, the adapter and the input fragment listeners are all created here,
                // so anything that runs before this point finds commentLoader still null.
                loadTopicComments();
            }
            
            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });
        animSet.start();
    }
    
    /** 退出时的动画 */
    private void animateContentOut() {
        // Looks up the middle area again as a plain View; it is the same view as the field.
        final View middleArea = findViewById(R.id.yf_video_comment_middle_area);
        final View bottomArea = findViewById(R.id.yf_comment_input_container);
        
        
        AnimatorSet animSet = new AnimatorSet();
        animSet.setDuration(ANIM_DURATION);
        
        ObjectAnimator animMiddleAlpha = ObjectAnimator.ofFloat(middleArea, View.ALPHA, 1.f, 0.f);
        // The middle area and the list slide down by the middle area's height while fading out,
        // and the video background fades at the same time.
        ObjectAnimator animMiddleTranslationY = ObjectAnimator.ofFloat(middleArea, View.TRANSLATION_Y, 0, middleArea.getHeight());
        
        ObjectAnimator animListAlpha = ObjectAnimator.ofFloat(listView, View.ALPHA, 1.f, 0.f);
        ObjectAnimator animListTranslationY = ObjectAnimator.ofFloat(listView, View.TRANSLATION_Y, 0, middleArea.getHeight());
        
        ObjectAnimator animVideoBgAlpha = ObjectAnimator.ofFloat(videoBg, View.ALPHA, 1.f, 0.f);
        animVideoBgAlpha.setDuration(ANIM_DURATION_LONG / 3);
        
        animSet.setInterpolator(new AccelerateInterpolator());
        animSet.addListener(new AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {
            }
            
            @Override
            public void onAnimationRepeat(Animator arg0) {
            }
            
            @Override
            public void onAnimationEnd(Animator arg0) {
                // INVISIBLE keeps the areas in the layout, so the video does not move while the
                // exit transition is running.
                middleArea.setVisibility(View.INVISIBLE);
                bottomArea.setVisibility(View.INVISIBLE);
            }
            
            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });
        animSet.playTogether(animMiddleAlpha, animMiddleTranslationY, animListAlpha, 
                             animListTranslationY, animVideoBgAlpha);
        animSet.start();
    }
    
    /**
     * Works out how to move and scale the video from where it is now back to the source rect
     * passed in the intent. For example, with the source at (40,300) at 200x200 and the video at
     * (0,100) at 720x720, delta is (40,200) and scale is about 0.28.
     */
    private void setupTransitionParams() {
    	Bundle bundle = getIntent().getExtras();
		TransitionSourceInfo hostInfo = new TransitionSourceInfo(this, bundle);
    	
    	int[] location = new int[2];
    	videoView.getLocationOnScreen(location);

    	transitionInfo.deltaX = hostInfo.left - location[0];
    	transitionInfo.deltaY = hostInfo.top - location[1];
    	
    	transitionInfo.scaleX = (float) hostInfo.width / videoView.getWidth();
    	transitionInfo.scaleY = (float) hostInfo.height / videoView.getHeight();
    	
    	transitionInfo.targetView = videoView;
    }

	/**
	 * Pausing here stops playback whenever the page leaves the foreground, not only on back.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		/** 停止播放 */
		TopicItemVideoView.pauseLastVideoView(true, true);
	}

    @Override
    public void onBackPressed() {
    	/** 停止播放 */
		TopicItemVideoView.pauseLastVideoView(true, true);
		
        // The content and container animations run alongside the shared exit transition; the
        // transition params are taken from the video's current position and size, which may be
        // large or small.
        animateContentOut();
        playExitAnimation();

        setupTransitionParams();
        // The result is set and finish is called only once the exit transition's callback runs, so
        // the video is seen flying back before the page closes.
        TransitionHelper.playExitTransition(transitionInfo, new Runnable() {
					@Override
					public void run() {
						
						Intent intent = new Intent();
						intent.putExtra("comment_count", commentCount);
						Log.d(tag,  "onBackPressed  mCommentCount=" + commentCount);
						setResult(8201, intent);
						finish();
						// Zero animations stop the default window animation from playing on top of
						// the custom exit.
						overridePendingTransition(0, 0);
					}
				});
    }
    
    /** 弹回小屏 */
    private void shrinkVideo() {
    	// Skips the call when already small; the state becomes SCALE_2_SMALL while animating and
    	// SMALL at the end, and starting from the current height lets a reversal mid-animation
    	// continue smoothly.
    	if ( !middleArea.isSmallSize() ) {
	        animateVideoSize(videoView.getHeight(), videoSmallSize, new AnimatorListener() {
	            
	            @Override
	            public void onAnimationStart(Animator animation) {
	                middleArea.setVideoSizeState(VideoSizeState.SCALE_2_SMALL);
	            }
	            
	            @Override
	            public void onAnimationRepeat(Animator animation) {
	            }
	            
	            @Override
	            public void onAnimationEnd(Animator animation) {
	                middleArea.setVideoSizeState(VideoSizeState.SMALL);
	            }
	            
	            @Override
	            public void onAnimationCancel(Animator animation) {
	            }
	        });
    	}
    }
    
    /** 改变视频尺寸的动画 */
    private void animateVideoSize(int fromSize, int toSize, AnimatorListener listener) {
        // Cancelling the previous animator fires its onAnimationEnd, which sets that animator's
        // final state; the new animator's onAnimationStart then sets the new in-between state, so
        // the last state written is the correct one.
        if (sizeAnimator != null) {
            sizeAnimator.cancel();
        }
        // The animation runs over 200 ms with acceleration, going from the current height to the
        // target, e.g. 720 to 412px when shrinking at density 2.
        sizeAnimator = ValueAnimator.ofInt(fromSize, toSize);
        sizeAnimator.setDuration(200l);
        sizeAnimator.setInterpolator(new AccelerateInterpolator());
        if (listener != null) {
            sizeAnimator.addListener(listener);
        }
        
        sizeAnimator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // On every frame, the video's width and height are set to the same value, which
                // keeps it square so the global layout listener does not shrink it again; the
                // middle area's margin and the background height follow the same value.
                int currentSize = (Integer) animation.getAnimatedValue();
                Log.d(tag, "onAnimationUpdate currentSize=" + currentSize);
                // 调整高度
                RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
                videoParams.height = currentSize;
                videoParams.width = currentSize;
                videoView.setLayoutParams(videoParams);
                videoView.invalidate();
                
                RelativeLayout.LayoutParams topMarginParams = (RelativeLayout.LayoutParams) middleArea.getLayoutParams();
                topMarginParams.topMargin = currentSize;
                middleArea.setLayoutParams(topMarginParams);
                middleArea.invalidate();
                
                // 视频背景的高度
                RelativeLayout.LayoutParams videoBgParams = (RelativeLayout.LayoutParams) videoBg.getLayoutParams();
                videoBgParams.height = currentSize;
                videoBg.setLayoutParams(videoBgParams);
                videoBg.invalidate();
            }
        });
        sizeAnimator.start();
    }
    
    /** 扩大视频区域到全屏 */
    private void expandVideo() {
    	// Skips the call when already large; the state becomes SCALE_2_LARGE during the growth and
    	// LARGE at the end.
    	if ( !middleArea.isLargeSize() ) {
	        animateVideoSize(videoView.getHeight(), videoLargeSize, new AnimatorListener() {
	            
	            @Override
	            public void onAnimationStart(Animator animation) {
	                middleArea.setVideoSizeState(VideoSizeState.SCALE_2_LARGE);
	            }
	            
	            @Override
	            public void onAnimationRepeat(Animator animation) {
	            }
	            
	            @Override
	            public void onAnimationEnd(Animator animation) {
	                middleArea.setVideoSizeState(VideoSizeState.LARGE);
	            }
	            
	            @Override
	            public void onAnimationCancel(Animator animation) {
	            }
	        });
    	}
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The next page is asked for only when scrolling stops at the end and the last result was
        // a full page.
        if (scrollState == SCROLL_STATE_IDLE) {
            if (atListEnd && hasMore) {
                loadMoreComments();
            }
        }
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        Log.d(tag, "onScroll firstVisibleItem=" + firstVisibleItem + " visibleItemCount=" + visibleItemCount
                + " totalItemCount=" + totalItemCount);
        // totalItemCount includes the footer, so the end counts as reached once the last comment
        // is on screen. Example: 8 comments plus the footer makes 9; firstVisibleItem 3 and 5
        // visible gives 3+5=8 >= 8, which is true.
        atListEnd = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
        // Only when the first row is on screen does it report whether the list sits exactly at its
        // top; if that row is off screen, no call is made.
        if (firstVisibleItem == 0 && middleArea != null) {
            View childView = view.getChildAt(0);
            if (childView != null)
            {
                Log.d(tag, "firstView.getTop()=" + childView.getTop());
                middleArea.setChildListViewTop(childView.getTop() == 0);
            }
        }
    }
    
    /**
     * 开始加载评论列表
     */
    private void loadTopicComments() {
    	// This registers the activity for comment task start and end, which hide and show the
    	// input fragment.
    	inputFragment.setCommentTaskListener(this);
    	
        commentLoader = new CommentLoader(this);
        commentLoader.setLoadListener(this);
        
        commentAdapter = new CommentAdapter(this);
        listView.setAdapter(commentAdapter);
        
        
        Bundle bundle = getIntent().getExtras();
        TopicMessage topicMessage = (TopicMessage)bundle.getSerializable("topic_message");
		if ( topicMessage != null ) 
		{
		    Log.d(tag, "topicMessage.getTitle()=" + topicMessage.getTitle());
		    
		    // The count starts from the topic's cq value and is changed afterwards only by
		    // onCommentAdded.
		    commentCount = topicMessage.cq;
		    inputFragment.setVideoInfo(topicMessage);
		    inputFragment.setCommentChangeListener(this);
		    // 重置列表
		    commentAdapter.setData(null);
		    commentAdapter.notifyDataSetChanged();
		    
		    // 开始加载
		    commentLoader.setMd(topicMessage.getMd());
		    // The loader fetches comments for this topic's md; its results arrive through
		    // onRefresh, onLoadMore or onLoadFailed.
		    commentLoader.refresh();
		    // The video background is shown only when a topic is present.
		    videoBg.setVisibility(View.VISIBLE);
		}
    }
    
    /**
     *  评论加载回调----------
     */
    
    /** 刷新列表的结果 */
    @Override
    public void onRefresh(int resultCode, List<Comment> displayList) {
        // Each callback's result is passed as a Message, so the adapter and views are changed only
        // in handleMessage on the main thread.
        Message message = resultHandler.obtainMessage(ResultHandler.MSG_REFRESH_LIST);
        message.arg1 = resultCode;
        Bundle data = new Bundle();
        data.putSerializable(ResultHandler.DISPLAY_LIST_KEY, (Serializable)displayList);
        message.setData(data);
        message.sendToTarget();
    }

    /** 加载更多 */
    @Override
    public void onLoadMore(int resultCode, List<Comment> displayList, int addLineCount) {
        // addLineCount goes under DISPLAY_MORE_KEY; the handler treats zero or less as "no new
        // comments".
        Message message = resultHandler.obtainMessage(ResultHandler.MSG_LOAD_MORE_LIST);
        message.arg1 = resultCode;
        Bundle data = new Bundle();
        data.putInt(ResultHandler.DISPLAY_MORE_KEY, addLineCount);
        data.putSerializable(ResultHandler.DISPLAY_LIST_KEY, (Serializable)displayList);
        message.setData(data);
        message.sendToTarget();
    }
    
    /** 加载失败 */
    @Override
    public void onLoadFailed(int resultCode) {
        // No data Bundle is attached, so handleMessage gets an empty Bundle and a null list for
        // this message.
        Message message = resultHandler.obtainMessage(ResultHandler.MSG_LOAD_FAILED);
        message.arg1 = resultCode;
        message.sendToTarget();
    }

	/**
	 * ResultHandler:(加载结果处理器，运行在UI线程)
	 */
    public class ResultHandler extends Handler {
        /**
         * The what codes for the three loader callbacks; the two keys name the entries in each
         * message's data Bundle.
         */
        public static final int MSG_REFRESH_LIST = 1;
        public static final int MSG_LOAD_MORE_LIST = 2;
        public static final int MSG_LOAD_FAILED = 3;
        public static final String DISPLAY_LIST_KEY = "display_list";
        public static final String DISPLAY_MORE_KEY = "display_more";
        
        @Override
        public void handleMessage(Message msg) {
            // 结果代码和集合，结果代码 1 为成功，2 为失败
            List<Comment> displayList = (ArrayList<Comment>)msg.getData().getSerializable(DISPLAY_LIST_KEY);
            int resultCode = msg.arg1;
            Log.d(tag, "resultCode=" + resultCode 
                       + " list size=" + (displayList == null ? 0 : displayList.size()));
            switch(msg.what) {
                case MSG_REFRESH_LIST:
                    // A refresh that succeeds with items shows them and scrolls to the top; result
                    // code 2 shows the error text; any other outcome, such as success with no
                    // items, clears the list and shows the empty text.
                    if (resultCode == 1 
                    		&& displayList != null && displayList.size() > 0) {
                        showComments(displayList);
                        listView.setSelection(0);
                    } else {
                    	if (resultCode == 2) {
                    		showErrorInfo();
                    	} else {
                    		if (commentAdapter.getCount() != 0) {
                    			commentAdapter.setData(null);
                    			commentAdapter.notifyDataSetChanged();
                    		}
                    		showEmptyInfo();
                    	}
                    }
                    // The spinner is hidden whichever branch ran, and the list fades in.
                    toggleLoading(false, false);
                    break;
                case MSG_LOAD_MORE_LIST:
                    // 加载更多的条数
                    int displayCount = msg.getData().getInt(DISPLAY_MORE_KEY);
                    // A next-page result with new lines shows the list it carries; result code 2
                    // keeps the list and shows a toast; any other case marks the end of the list.
                    if (resultCode == 1 && displayCount > 0) {
                        showComments(displayList);
                    } else {
                    	if (resultCode == 2) {
                    		showToast(R.string.yf_comment_net_error);
                    	} else {
                    		showLoadMoreEnd();
                    	}
                    }
                    break;
                case MSG_LOAD_FAILED:
                    // With no rows, the error text takes the list's place; with rows, the footer
                    // switches to the retry button so the user can ask again.
                    if (commentAdapter.getCount() == 0) {
                        showErrorInfo();
                    } else {
                        noMoreView.setVisibility(View.INVISIBLE);
                        retryButton.setVisibility(View.VISIBLE);
                    }
                    toggleLoading(false, false);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }
    
    /**
     * 将数据展示到列表
     * @param displayList   要显示的列表，可能是全部数据，也可能是加载更多的数据
     */
    private void showComments(List<Comment> displayList) {
        // A null or empty list changes nothing: the current rows, footer and hasMore are all kept.
        if (displayList == null || displayList.size() < 1) {
            return;
        }
        Log.d(tag, "setDatas size=" + displayList.size());
        emptyInfoView.setVisibility(View.GONE);
        // setData replaces the adapter's contents with this list rather than adding to them.
        commentAdapter.setData(displayList);
        commentAdapter.notifyDataSetChanged();

        /** 结果少于一页时，认为没有更多评论 */
        if (displayList.size() < PAGE_SIZE) {
            // A short list shows the no-more label and stops idle-scroll loading; a full page
            // hides the footer controls and allows one more page.
            noMoreView.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.INVISIBLE);
            hasMore = false;
        } else {
            noMoreView.setVisibility(View.INVISIBLE);
            retryButton.setVisibility(View.INVISIBLE);
            hasMore = true;
        }
    }

    /**
     *  监听编辑评论部分的显示隐藏
     */
    @Override
    public void onCommentTaskEnd() {
        // Shows the bottom input fragment again when the comment task ends; onCommentTaskStart
        // hides it while the task runs.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.show(inputFragment);
        transaction.commit();
    }
    
    @Override
    public void onCommentTaskStart() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(inputFragment);
        transaction.commit();
    }
    
    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.yf_video_comment_back:
                onBackPressed();
                break;
            case R.id.yf_load_more_retry_btn:
            	/** 加载更多 */
                loadMoreComments();
                break;
            default:
                break;
        }
    }
    
    /** 加载更多 */
    private void loadMoreComments() {
    	// The loader exists only after the content slide ends, so retry clicks or scrolls before
    	// then do nothing.
    	if (commentLoader != null) {
    		commentLoader.loadMore();
    	}
    }

    /** 刷新评论 */
    private void refreshComments() {
    	if (commentLoader != null) {
    		commentLoader.refresh();
    	}
    }

    /** 评论发送成功，刷新列表 */
	@Override
	public void onCommentAdded() {
		// The count is raised before the reload, and the whole list is refreshed so the new
		// comment appears.
		commentCount ++;
		Log.d(tag,  "onCommentSendSuc  mCommentCount=" + commentCount);
		refreshComments();
	}
    
    /** 没有评论 */
    private void showEmptyInfo() {
        // The same text view serves both the empty and the error message; showComments hides it
        // again once rows arrive.
        emptyInfoView.setVisibility(View.VISIBLE);
        emptyInfoView.setText(R.string.yf_comment_null_txt);
    }
    
    /** 加载出错 */
    private void showErrorInfo() {
        emptyInfoView.setVisibility(View.VISIBLE);
        emptyInfoView.setText(R.string.yf_comment_error_txt);
    }
    
    /** 显示消息 */
    private void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }
    
    /** 没有更多评论 */
    private void showLoadMoreEnd() {
        // Clearing hasMore stops onScrollStateChanged from asking for further pages.
        hasMore = false;
        retryButton.setVisibility(View.INVISIBLE);
        noMoreView.setVisibility(View.VISIBLE);
    }

    private void toggleLoading(boolean toShow, boolean showAnim) {
        // Because && binds tighter than ||, this acts only when the state would change: showing
        // when not VISIBLE, or hiding when not GONE, so a second hide call is a no-op.
        if (toShow && loadingView.getVisibility() != View.VISIBLE
                || (!toShow) && loadingView.getVisibility() != View.GONE) {
            loadingView.setVisibility(toShow ? View.VISIBLE : View.GONE);
            
            // The fade is used only when hiding with showAnim false: the spinner fades out over
            // 1000 ms while the list fades in over 1200 ms and is made visible.
            if (!showAnim && !toShow) {
                Animation alphaOut = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
                alphaOut.setDuration(1000);
                Animation alphaIn = AnimationUtils.loadAnimation(this, R.anim.alpha_in);
                alphaIn.setDuration(1200);
                loadingView.startAnimation(alphaOut);
                listView.startAnimation(alphaIn);
                listView.setVisibility(View.VISIBLE);
            }
        }
    }
}
