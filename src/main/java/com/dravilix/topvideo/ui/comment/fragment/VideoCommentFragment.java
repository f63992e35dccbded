/*
 * Shows a comment panel over a video and loads its comments. On view creation it plays an enter
 * transition, sizes the video area and borrows the player view from a VideoAreaController. It then
 * animates the background and the content in, and only when the content animation ends does it
 * create the CommentLoader and adapter and request the first page. Loader callbacks are not
 * applied directly: they are packed into Messages and applied by ResultHandler, which updates the
 * list, the footer and the empty or error text. Scrolling to the bottom while idle requests more
 * pages, gated by the shared atBottom and hasMoreData flags. The back key or back button animates
 * everything out, hands the video view back, notifies the controller and runs the exit transition.
 */
package com.dravilix.topvideo.ui.comment.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.dravilix.base.fragment.BaseFragment;
import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.comment.CommentLoader;
import com.dravilix.topvideo.core.comment.model.Comment;
import com.dravilix.topvideo.ui.comment.ICommentData;
import com.dravilix.topvideo.ui.comment.VideoAreaController;
import com.dravilix.topvideo.ui.comment.adapter.CommentAdapter;
import com.dravilix.topvideo.ui.comment.listener.CommentLoadListener;
import com.dravilix.topvideo.ui.comment.listener.CommentTaskListener;
import com.dravilix.topvideo.ui.player.widget.ManageVideoView;
import com.dravilix.topvideo.ui.widget.transition.CommentExitTransition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click, scroll, loader and input-fragment listener, so every callback lands on
 * this instance and works on the same view fields.
 */
public class VideoCommentFragment extends BaseFragment  implements View.OnClickListener, AbsListView.OnScrollListener, CommentLoader.CommentListener, CommentLoadListener, CommentTaskListener{
    private String TAG10 = "VideoCommentFragment";
    
    /**
     * Durations in milliseconds; this one is used for the background scale and fade and for the
     * enter transition.
     */
    private static final int ANIM_DURATION = 300;
    /**
     * Used for the content slide in and out, so on exit the content finishes before the background
     * does.
     */
    private static final int ANIM_DURATION_SHORT = 200;
    /**
     * Delay before the content animation starts, matching the background animation that initViews
     * starts at once.
     */
    private static final int INIT_DELAY = 300;
    
    /**
     * Every loader result is posted here, so list, footer and loading-view changes all happen
     * inside handleMessage.
     */
    private Handler handler = new ResultHandler();
    
    private View backButton;
    private ObservableListView listView;
    private View loadingView;
    
    private ManageVideoView videoView;
    
    private CommentAdapter adapter;
    private CommentLoader loader;
    
    private com.transition.activity.core.TransitionInfo enterTransition;
    private CommentInputFragment inputFragment;
    private TextView emptyInfo;
    
    /**
     * Footer views are created in initViews; noMoreView and retryButton are children of
     * footerView.
     */
    private View noMoreView = null;
    private View retryButton;
    private View footerView = null;
    
    /**
     * Written by onScroll and read by onScrollStateChanged to decide whether to load the next
     * page.
     */
    private boolean atBottom = false;
    /**
     * Set by appendComments from the size of the last batch; while false, scrolling never triggers
     * loadMoreComments.
     */
    private boolean hasMoreData = false;
    
    /**
     * A batch smaller than this is taken as the last page: 5 comments show the no-more footer and
     * clear hasMoreData, 8 or more keep loading enabled.
     */
    private static final int PAGE_SIZE = 8;
    
    /**
     * Minimum video-area height in pixels (206dp), set in onCreate.
     */
    private int minVideoHeight = 0;
    private int screenHeight = 0;
    /**
     * Divisor for the video-area height; setArguments sets it to 1.
     */
    private double videoRatio = 0;
    
    private VideoAreaController videoController;
    private ViewGroup videoArea;
    private int videoAreaHeight = 0;
    
    public class ResultHandler extends Handler{

        /** 系列用来区分消息的 "what"*/
        /** 第一页的评论读取完毕，包括刷新的。 */
        public static final int MSG_COMMENTS_LOADED = 1;
        /** 追加评论。参见 onMoreCommentsLoaded(int, List, int) */
        public static final int MSG_MORE_LOADED = 2;
        /** 读取错误，包括读取第一页或者读取更多 */
        public static final int MSG_ERROR = 3;
        
        /** 显示列表 */
        public static final String KEY_DISPLAY_LIST = "display_list";
        /** 追加的评论个数 */
        public static final String KEY_DISPLAY_MORE = "display_more";
        
        @Override
        public void handleMessage(Message msg) {
            
            // For MSG_ERROR no data bundle is set, so getData() returns an empty Bundle and list
            // is null.
            ArrayList<Comment> list = (ArrayList<Comment>) msg.getData().getSerializable(KEY_DISPLAY_LIST);
            int resultCode = msg.arg1;
            Log.d(TAG10,"resultCode="+resultCode + " list size=" + (list != null? list.size() :0));
            
            // resultCode: 1 成功, 2 出错
            switch (msg.what) {
                case MSG_COMMENTS_LOADED:
                    // A non-empty first page replaces the adapter content and scrolls back to the
                    // top.
                    if(resultCode==1&&list!=null&&list.size()>0){
                        appendComments(list);
                        listView.setSelection(0);
                    }else if(resultCode==2){
                        showErrorInfo();
                    } else {
                        // Success with no comments, or an unexpected code, clears any old list
                        // before showing the empty text.
                        if(adapter.getCount() != 0) {
                            adapter.setComments(null);
                            adapter.notifyDataSetChanged();
                        }
                        showEmptyInfo();
                    }
                    // In every first-page outcome the loading view is faded out and the list faded
                    // in.
                    setLoadingVisible(false, false);
                    break;
                case MSG_MORE_LOADED:
                    int count = msg.getData().getInt(KEY_DISPLAY_MORE);
                    // Code 1 with a count of 0, or any code other than 1 and 2, is treated as the
                    // end of the data.
                    if (resultCode==1&&count>0) {
                        // appendComments passes the list to setComments, so the adapter shows
                        // exactly the list carried by this message.
                        appendComments(list);
                    }else if(resultCode==2){
                        showToast(R.string.yf_comment_net_error);
                    }else{
                        disableLoadMore();
                    }
                    break;
                case MSG_ERROR:
                    // When comments are already shown, an error only raises a toast and keeps the
                    // list; with none shown it shows the error text.
                    if (adapter.getCount() > 0) {
                        showToast(R.string.yf_comment_net_error);
                    } else {
                        showErrorInfo();
                    }
                    setLoadingVisible(false, false);
                    break;
            }
            super.handleMessage(msg);
        }
    };
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Done here, before any view exists, because initVideoLayout reads both values.
        minVideoHeight = DisplayUtils.dipToPx(getActivity(), 206.0F);
        screenHeight = DisplayUtils.screenSize(getActivity());
    }
    
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the returned view is attached by the fragment manager.
        View view = inflater.inflate(R.layout.yf_frag_video_comment, null);
        // The enter transition is started on the video area as soon as the layout exists, before
        // initViews runs.
        setupEnterTransition(view.findViewById(R.id.yf_video_comment_video_area), savedInstanceState);
        return view;
    }
    
    @Override
    public void onViewCreated(View v, Bundle savedState) {
        super.onViewCreated(v, savedState);
        initViews();
        // The controller must be set through setVideoController before the view is created;
        // without one the video steps are skipped.
        if(videoController != null) {
            videoController.onCommentOpen();
        }
        // Runs after INIT_DELAY, once the background animation started in initViews has had its
        // 300ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateContentIn();
            }
        }, INIT_DELAY);
    }
    
    public void setVideoController(VideoAreaController videoController) {
        this.videoController = videoController;
    }
    
    private void initViews() {
        View view = getView();
        if(view != null) {
            videoArea = (ViewGroup) getView().findViewById(R.id.yf_video_comment_video_area);
            backButton = getView().findViewById(R.id.yf_video_comment_back);
            backButton.setOnClickListener(VideoCommentFragment.this);
            
            listView = (ObservableListView) view.findViewById(R.id.yf_video_comment_list_view);
            listView.setOnScrollListener(this);
            // add view footer for load more used
            footerView  = LayoutInflater.from(getActivity()).inflate(R.layout.yf_view_footer_loading, null);
            footerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(getActivity(), 42.0F)));
            noMoreView = footerView.findViewById(R.id.yf_load_more_none);
            retryButton = footerView.findViewById(R.id.yf_load_more_retry_btn);
            retryButton.setOnClickListener(this);
            listView.addFooterView(footerView);
            
            loadingView = view.findViewById(R.id.yf_video_comment_loading);
            // Starts INVISIBLE, neither of the two states setLoadingVisible checks for, so its
            // first call always takes effect.
            loadingView.setVisibility(View.INVISIBLE);
            emptyInfo = (TextView) view.findViewById(R.id.yf_video_comment_empty_info);
            
            inputFragment = (CommentInputFragment) getChildFragmentManager().findFragmentById(R.id.yf_comment_input_frag);
            
            // Needs videoArea, backButton and listView to be assigned already.
            initVideoLayout();
            animateBackgroundIn();
        }
    }
    
    /**
     * The background grows from 10% scale and fades in over 300ms; animateBackgroundOut plays the
     * reverse.
     */
    private void animateBackgroundIn() {
        final View v = getView().findViewById(R.id.yf_video_comment_bg);
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animBgAlpha = ObjectAnimator.ofFloat(v, View.ALPHA, 0f, 1f);
        ObjectAnimator animBgScaleX = ObjectAnimator.ofFloat(v, View.SCALE_X, 0.1f, 1f);
        ObjectAnimator animBgScaleY = ObjectAnimator.ofFloat(v, View.SCALE_Y, 0.1f, 1f);
        animatorSet.setDuration(ANIM_DURATION);
        animatorSet.playTogether(animBgAlpha, animBgScaleX, animBgScaleY);
        animatorSet.start();
    }
    
    private void animateBackgroundOut() {
        final View v = getView().findViewById(R.id.yf_video_comment_bg);
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animBgAlpha = ObjectAnimator.ofFloat(v, View.ALPHA, 1f, 0f);
        ObjectAnimator animBgScaleX = ObjectAnimator.ofFloat(v, View.SCALE_X, 1f, 0.1f);
        ObjectAnimator animBgScaleY = ObjectAnimator.ofFloat(v, View.SCALE_Y, 1f, 0.1f);
        animatorSet.setDuration(ANIM_DURATION);
        animatorSet.playTogether(animBgAlpha, animBgScaleX, animBgScaleY);
        animatorSet.start();
    }
    
    /**
     * Shows the loading view at once, then slides the middle area and input panel up by the middle
     * area's height while fading them in.
     */
    private void animateContentIn() {
        final View v = getView().findViewById(R.id.yf_video_comment_middle_area);
        final View inputPanel = getView().findViewById(R.id.yf_comment_input_container);
        setLoadingVisible(true, true);
        v.setVisibility(View.VISIBLE);
        inputPanel.setVisibility(View.VISIBLE);
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animMiddleAlpha = ObjectAnimator.ofFloat(v, View.ALPHA, 0f, 1f);
        ObjectAnimator animMiddleTranslationY = ObjectAnimator.ofFloat(v, View.TRANSLATION_Y, v.getHeight(), 0f);
        ObjectAnimator animInputAlpha = ObjectAnimator.ofFloat(inputPanel, View.ALPHA, 0f, 1f);
        ObjectAnimator animInputTranslationY = ObjectAnimator.ofFloat(inputPanel, View.TRANSLATION_Y, v.getHeight(), 0);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.setDuration(ANIM_DURATION_SHORT);
        animatorSet.playTogether(animMiddleAlpha, animMiddleTranslationY, animInputAlpha, animInputTranslationY);
        animatorSet.addListener(new Animator.AnimatorListener() {
            
            @Override
            public void onAnimationStart(Animator animation) {
            }
            
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
            
            // The loader and adapter exist only from this point, so loadMoreComments and
            // reloadComments do nothing before it.
            @Override
            public void onAnimationEnd(Animator animation) {
                setupComments();
            }
            
            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        animatorSet.start();
    }
    
    /**
     * Fades and slides the middle area and list down by the middle area's height; its end callback
     * drives the rest of the exit.
     */
    private void animateContentOut() {
        final View v = getView().findViewById(R.id.yf_video_comment_middle_area);
        final View inputPanel = getView().findViewById(R.id.yf_comment_input_container);
        v.setVisibility(View.INVISIBLE);
        inputPanel.setVisibility(View.INVISIBLE);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(ANIM_DURATION_SHORT);
        ObjectAnimator animMiddleAlpha = ObjectAnimator.ofFloat(v, View.ALPHA, 1f, 0f);
        ObjectAnimator animMiddleTranslationY = ObjectAnimator.ofFloat(v, View.TRANSLATION_Y, 0f, v.getHeight());
        ObjectAnimator animListAlpha = ObjectAnimator.ofFloat(listView, View.ALPHA, 1f, 0f);
        ObjectAnimator animListTranslationY = ObjectAnimator.ofFloat(listView, View.TRANSLATION_Y, 0, v.getHeight());
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.addListener(new Animator.AnimatorListener() {
            
            @Override
            public void onAnimationStart(Animator animation) {
            }
            
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
            
            @Override
            public void onAnimationEnd(Animator animation) {
                // detachVideoView needs videoController to be non-null, so it must run before the
                // controller is cleared below.
                detachVideoView();
                if(videoController != null) {
                    videoController.onCommentClose();
                    // Cleared so the controller is not notified or asked for the view again.
                    videoController = null;
                }
                startExitTransition();
            }
            
            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        animatorSet.playTogether(animMiddleAlpha, animMiddleTranslationY, animListAlpha, animListTranslationY);
        animatorSet.start();
    }
    
    /**
     * With videoRatio 1 and a width of 1080 px, height is ceil(1080/1) = 1080, then capped at
     * screenHeight; a width below minVideoHeight forces the minimum height instead.
     */
    private void initVideoLayout() {
        int width = DisplayUtils.screenSize(getActivity());
        // If videoRatio were still 0, width/0.0 is Infinity and the cast gives Integer.MAX_VALUE,
        // which the cap below brings down to screenHeight.
        int height = (int) Math.ceil(width / videoRatio );
        if(height > screenHeight) height = screenHeight;
        if(width < minVideoHeight) height = minVideoHeight;
        Log.d(TAG10, "initVideoLayout videoAreaHeight="+height);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoArea.getLayoutParams();
        params.height = height;
        params.width = width;
        videoAreaHeight = height;
        videoArea.setLayoutParams(params);
        videoArea.invalidate();
        // 在listview的header中插入一个占位view,高度由视频区域高度计算
        View view = new TextView(getActivity());
        // Header placeholder height: with a video height of 1080, a back button of 120 and a
        // minimum of 618, this gives 582 px.
        int headface = height + backButton.getHeight() - minVideoHeight;
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headface));
        listView.addHeaderView(view);
        
        attachVideoView();
    }
    
    /**
     * Takes the player view from the controller and fills the video area with it; does nothing
     * without a controller.
     */
    public void attachVideoView() {
        if(videoController != null) {
            videoView = videoController.takeVideoView();
            videoArea.addView(videoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
    
    /**
     * Acts only when both a controller and a borrowed view exist; clearing videoView makes a
     * second call do nothing.
     */
    private void detachVideoView() {
        if(videoController != null && videoView != null) {
            videoArea.removeView(videoView);
            videoController.returnVideoView(videoView);
            videoView = null;
        }
    }
    
    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        Log.d(TAG10, "setArguments");
        // The video ratio is fixed at 1 whatever the arguments contain, giving a square video
        // area.
        videoRatio = 1;
    }
    
    /**
     * Arguments must be set, since getArguments() is dereferenced; with no comment_data entry the
     * adapter is set but nothing is loaded.
     */
    private void setupComments() {
        inputFragment.setCommentLoadListener((CommentLoadListener) this);
        inputFragment.setCommentTaskListener((CommentTaskListener) this);
        loader = new CommentLoader(getActivity());
        loader.setListener(this);
        
        adapter = new CommentAdapter(getActivity());
        listView.setAdapter(adapter);
        
        ICommentData commentData = (ICommentData)getArguments().getSerializable("comment_data");
        if(commentData != null) {
            inputFragment.setVideoInfo(commentData);
            adapter.setComments(null);
            adapter.notifyDataSetChanged();
            // The loader needs this value before refresh; the result arrives through
            // onCommentsLoaded.
            loader.setMd(commentData.getMd());
            loader.refresh();
            attachVideoView();
        }
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }
    
    @Override
    public boolean dispatchKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back is always consumed and starts the exit animation; any other key's result comes from
        // the base class.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exitComments();
                handled = true;
                break;
        
            default:
                handled = super.dispatchKeyUp(keyCode, event);
                break;
        }
        return handled;
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCommentsLoaded(int resultCode, List<Comment> comments) {
        Message msg = handler.obtainMessage(ResultHandler.MSG_COMMENTS_LOADED);
        msg.arg1 = resultCode;
        Bundle data = new Bundle();
        // The list must be Serializable, and handleMessage casts it back to ArrayList, so any
        // other List type fails there with a ClassCastException.
        data.putSerializable(ResultHandler.KEY_DISPLAY_LIST, (Serializable) comments);
        msg.setData(data);
        msg.sendToTarget();
    }

    @Override
    public void onMoreCommentsLoaded(int resultCode, List<Comment> comments, int displayMore) {
        Message msg = handler.obtainMessage(ResultHandler.MSG_MORE_LOADED);
        msg.arg1 = resultCode;
        Bundle data = new Bundle();
        data.putInt(ResultHandler.KEY_DISPLAY_MORE, displayMore);
        data.putSerializable(ResultHandler.KEY_DISPLAY_LIST, (Serializable) comments);
        msg.setData(data);
        msg.sendToTarget();
    }

    @Override
    public void onCommentLoadError(int resultCode) {
        // No data bundle is attached; handleMessage reads only what and arg1 for this case.
        Message msg = handler.obtainMessage(ResultHandler.MSG_ERROR);
        msg.arg1 = resultCode;
        msg.sendToTarget();
    }
    
    private void appendComments(List<Comment> comments) {
        // An empty or null batch changes nothing, leaving the footer and hasMoreData as they were.
        if (null == comments || comments.size() < 1)
            return;
        adapter.setComments(comments);
        adapter.notifyDataSetChanged();
        
        // 检查刚才获取的数目是否足够
        if (comments.size() < PAGE_SIZE) {
            noMoreView.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.INVISIBLE);
            hasMoreData = false;
        } else {
            noMoreView.setVisibility(View.INVISIBLE);
            retryButton.setVisibility(View.INVISIBLE);
            hasMoreData = true;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The next page is requested only when scrolling stops with the end in view and more data
        // is expected.
        if ((scrollState == SCROLL_STATE_IDLE) 
                && atBottom
                && hasMoreData) {
            loadMoreComments();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        Log.d(TAG10, "onScroll firstVisibleItem="+firstVisibleItem+" visibleItemCount="+visibleItemCount
                +" totalItemCount="+totalItemCount);
        // The total includes the header and footer: with a total of 10, first 4 and 5 visible, 4+5
        // = 9 ≥ 9, so atBottom is true.
        atBottom = ((totalItemCount > 0 ) && (firstVisibleItem + visibleItemCount >= totalItemCount - 1));
    }

    @Override
    public void onCommentTaskEnd() {
        // The input fragment is hidden while a comment task runs and shown again when it ends.
        getChildFragmentManager().beginTransaction().show(inputFragment).commit();
    }

    @Override
    public void onCommentTaskStart() {
        getChildFragmentManager().beginTransaction().hide(inputFragment).commit();
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.yf_video_comment_back:
            exitComments();
            break;
        // The retry button requests the next page directly, without the scroll checks.
        case R.id.yf_load_more_retry_btn:
            loadMoreComments();
            break;
        }
    }
    
    private void setupEnterTransition(View view, Bundle savedInstanceState) {
        // The result is kept so startExitTransition can hand it to CommentExitTransition.
        enterTransition = com.transition.activity.core.TransitionHelper.playEnterTransition(getActivity(), view, getArguments(), savedInstanceState,
                ANIM_DURATION, new DecelerateInterpolator());
    }
    
    private void startExitTransition() {
        new CommentExitTransition(this, enterTransition).start(null);
    }
    
    private void exitComments() {
        // Both exit animations start together; the exit transition waits for the shorter content
        // animation to end.
        animateContentOut();
        animateBackgroundOut();
    }
    
    // 加载更多评论
    private void loadMoreComments() {
        if(loader != null){
            loader.loadMore();
        }
    }
    
    // 刷新，重新从头开始加载
    private void reloadComments() {
        if (null != loader) {
            loader.refresh();
        }
    }
    
    @Override
    public void onRefresh() {
        reloadComments();
    }
    
    /**
     * The empty and error messages share one TextView; the last call decides the text.
     */
    private void showEmptyInfo() {
        emptyInfo.setVisibility(View.VISIBLE);
        emptyInfo.setText(R.string.yf_comment_null_txt);
    }
    
    private void showErrorInfo() {
        emptyInfo.setVisibility(View.VISIBLE);
        emptyInfo.setText(R.string.yf_comment_error_txt);
    }
    
    private void showToast(int resId) {
        Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
    }
    
    private void disableLoadMore() {
        // Removing the scroll listener stops atBottom updates and automatic paging, and nothing in
        // this class reattaches it, even after a refresh.
        listView.setOnScrollListener(null);
        retryButton.setVisibility(View.INVISIBLE);
        noMoreView.setVisibility(View.VISIBLE);
    }
    
    /**
     * Returns early when the view is already VISIBLE or GONE as requested; a non-immediate hide
     * fades the loading view out over 1000ms and the list in over 1200ms.
     */
    private void setLoadingVisible(boolean visible, boolean immediately) {
        if (visible && loadingView.getVisibility() == View.VISIBLE
                || !visible && loadingView.getVisibility() == View.GONE) {
            return;
        }
        
        loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if(!immediately && !visible) {
            Animation out = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_out);
            out.setDuration(1000);
            Animation in = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_in);
            in.setDuration(1200);
            loadingView.startAnimation(out);
            listView.startAnimation(in);
            listView.setVisibility(View.VISIBLE);
        }
    }
    
}
