/*
 * Wraps its first child with a pull-up load-more footer at the bottom and a text prompt at the
 * top. A mostly vertical upward drag, started while the content cannot scroll further toward its
 * end, is claimed by onInterceptTouchEvent; onTouchEvent then grows the footer by each move's
 * delta and shifts the content up by the same amount. The first time the footer passes half its
 * maximum height, LoadMoreListener.onLoadMore fires, and it cannot fire again until
 * finishLoadMoreDelayed clears the flag and posts a task that collapses the footer and calls
 * onLoadFinished. The show* state methods change the footer text and cancel that pending task, so
 * the footer stays open.
 */
package com.dravilix.topvideo.ui.widget.refresh;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.R;

/**
 * Layout that provides pull-up load more and a prompt shown on top.
 */

public class TopvRefreshLayout extends FrameLayout {
    private static final String TAG = "TopvRefreshLayout";

    /**
     * Footer height in pixels that releaseTouch uses to tell a real pull from a tiny one.
     */
    private static final int MIN_RELEASE_HEIGHT = 4;
    /**
     * Value held by currentAction while an upward pull owns the gesture.
     */
    private static final int ACTION_PULL_UP_LOAD_MORE = 1;// 上拉加载更多

    private Context context;

    /**
     * Set only in onFinishInflate to the first child, so it stays null for a layout built in code
     * without inflation.
     */
    private View contentView;

    /**
     * footer for load more
     */
    private View footerView;

    /**
     * a prompt shows on top of this view.
     */
    private PromptView promptView;

    /**
     * view checked for scrolling and scrolled after load more finishes; the content view is used if it is null.
     */
    private View refreshView;

    /**
     * whether if support load more
     */
    private boolean loadMoreEnabled = true;

    /**
     * Read from the second attribute of the TopvRefreshLayout styleable; when false, no prompt is
     * added at inflation, though setPromptMargins can still add one.
     */
    private boolean promptEnabled = true;

    /**
     * delay before finishing load more
     */
    private int delayMillis = 50;

    /**
     * whether the footer is the default one
     */
    private boolean defaultFooter = true;

    /**
     * whether the footer passed half of its height and load more was triggered
     */
    private boolean thresholdReached = false;

    /**
     * decides whether the content can still scroll up, by default using the refresh view or the content view
     */
    private ScrollUpHandler scrollUpHandler = new ScrollUpHandler() {
        // refreshView takes precedence over contentView; with neither set the answer is false,
        // which lets a pull-up start.
        @Override
        public boolean canScrollUp() {
            if (contentView == null && refreshView == null) {
                return false;
            }
            return refreshView != null ? canViewScrollUp(refreshView) : canViewScrollUp(contentView);
        }
    };

    /**
     * Notified from offsetFooter when the half-height threshold is crossed, and from the task
     * posted by finishLoadMoreDelayed.
     */
    private LoadMoreListener loadMoreListener;

    /**
     * Coordinates of the previous event. Both touch callbacks overwrite them on every move, so dy
     * and dx are per-event deltas, not totals since ACTION_DOWN.
     */
    private float lastY;

    private float lastX;

    /**
     * current touch action, -1 if none
     */
    private int currentAction = -1;

    /**
     * Upper bound for the footer height in pixels, and zero until a footer is added: 42dp for the
     * default footer, or the caller's value through setFooterView.
     */
    private int footerMaxHeight = 0;

    /**
     * Pending collapse task from finishLoadMoreDelayed, kept so later calls and the show* methods
     * can cancel it with removeCallbacks.
     */
    private Runnable delayedTask;


    /**
     * onLoadMore is called once per pull, as soon as the footer passes half of footerMaxHeight,
     * not when the finger is released.
     */
    public interface LoadMoreListener {
        public void onLoadMore();

        public void onLoadFinished();
    }


    /**
     * A handler set here replaces the default refreshView/contentView check; canChildScrollUp
     * decides what happens when it is null.
     */
    public interface ScrollUpHandler {

        /**
         * Return whether it is possible for the child view of this layout to
         * scroll up.
         *
         * @return true if it is possible to scroll up, false otherwise.
         */
        boolean canScrollUp();
    }

    public TopvRefreshLayout(Context context) {
        super(context);
        init(context, null);
    }

    public TopvRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TopvRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TopvRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Reads two booleans by index from the TopvRefreshLayout styleable, both defaulting to true;
     * in edit mode without attributes the field defaults are kept. The footer and prompt
     * themselves are added later, in onFinishInflate.
     */
    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        if (getChildCount() > 1) {
            Log.w(TAG, "TopvRefreshLayout notice child >1");
        }
        if (!(isInEditMode() && attrs == null)) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TopvRefreshLayout);
            loadMoreEnabled = a.getBoolean(0, true);
            promptEnabled = a.getBoolean(1, true);

            a.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Must run before initFooters: the footer and prompt are appended after the content, so
        // the content stays child 0 and FrameLayout draws them over it.
        contentView = getChildAt(0);
        initFooters();
    }


    private void initFooters() {

        if (loadMoreEnabled) {
            addDefaultFooter();
            Log.d(TAG, "addDefaultFooterView");
        }

        if (promptEnabled) {
            addDefaultPromptView();
        }
    }

    private void addDefaultPromptView() {
        addPromptView(0, 0, 0, 0);
    }

    /**
     * The prompt is pinned to the top at full width, and its own content sets its height.
     */
    private void addPromptView(int left, int top, int right, int bottom) {
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.TOP;
        lp.setMargins(left, top, right, bottom);
        promptView = new PromptView(context);
        addView(promptView, lp);
    }

    /**
     * Creates the prompt if it does not exist yet, so margins can be set even when promptEnabled
     * was false.
     */
    public void setPromptMargins(int left, int top, int right, int bottom) {
        if (promptView == null) {
            addPromptView(left, top, right, bottom);
        } else {
            LayoutParams lp = (LayoutParams) promptView.getLayoutParams();
            lp.gravity = Gravity.TOP;
            lp.setMargins(left, top, right, bottom);
            promptView.setLayoutParams(lp);
        }
    }

    /**
     * Returns whether a prompt view received the text. With no prompt view the call goes to the
     * resource overload, which then also returns false.
     */
    public boolean showPrompt(String txt) {
        boolean rst = false;
        if (promptView != null) {
            promptView.show(txt);
            rst = true;
        } else {
            rst=showPrompt(R.string.yf_comment_number_max);
        }
        return rst;
    }

    public boolean showPrompt(int txtId) {
        boolean rst = false;
        if (promptView != null) {
            promptView.show(txtId);
            rst = true;
        }
        return rst;
    }

    private ProgressBar loadingBar;
    private TextView loadingText;

    /**
     * The footer starts at height 0 and offsetFooter grows it; gravity BOTTOM keeps it anchored to
     * the layout's bottom edge as it grows. At density 2, 42dp gives a footerMaxHeight of 84px.
     */
    private void addDefaultFooter() {
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        lp.gravity = Gravity.BOTTOM;
        footerView = LayoutInflater.from(context).inflate(R.layout.yf_view_footer_loading, null);
        loadingBar = (ProgressBar) footerView.findViewById(R.id.yf_loading_bar);
        loadingText = (TextView) footerView.findViewById(R.id.yf_tv_loading);
        footerMaxHeight = DisplayUtils.dipToPx(context, 42.0F);
        defaultFooter = true;
        addView(footerView, lp);
    }

    /**
     * Unlike showLoading, this ignores loadMoreEnabled, and it also collapses the footer and
     * resets the content translation.
     */
    public void startLoading() {
        if (loadingBar != null)
            loadingBar.setVisibility(View.VISIBLE);
        if (loadingText != null) {
            loadingText.setText(R.string.yf_bottom_loading_txt);
            loadingText.setOnClickListener(null);
        }
        restoreFooter();
    }

    public void showLoading() {

        if (this.loadMoreEnabled && loadingBar != null && loadingText != null) {
            loadingBar.setVisibility(View.VISIBLE);
            loadingText.setText(R.string.yf_bottom_loading_txt);
            loadingText.setOnClickListener(null);
        }
    }

    /**
     * The no-more, network-error, retry and message states all cancel a pending
     * finishLoadMoreDelayed task, so the footer stays open to show them and onLoadFinished is not
     * called for that load.
     */
    public void showNoMore() {
        if (this.loadMoreEnabled && loadingBar != null && loadingText != null) {
            loadingBar.setVisibility(View.GONE);
            loadingText.setText(R.string.yf_comment_no_more_txt);
            loadingText.setOnClickListener(null);

            if (null != delayedTask) {
                removeCallbacks(delayedTask);
            }
        }
    }

    public void showNetworkError() {
        if (this.loadMoreEnabled && loadingBar != null && loadingText != null) {
            loadingBar.setVisibility(View.GONE);
            loadingText.setText(R.string.yf_bottom_check_network_txt);
            loadingText.setOnClickListener(null);
            if (null != delayedTask) {
                removeCallbacks(delayedTask);
            }
        }
    }

    /**
     * The listener is attached to the footer text; the loading and no-more states detach it by
     * passing null.
     */
    public void showRetry(final View.OnClickListener onClick) {
        if (this.loadMoreEnabled && loadingBar != null && loadingText != null) {
            loadingBar.setVisibility(View.GONE);
            loadingText.setText(R.string.yf_bottom_retry_txt);
            loadingText.setOnClickListener(onClick);
            if (null != delayedTask) {
                removeCallbacks(delayedTask);
            }
        }
    }

    public void showMessage(Spanned msg, final View.OnClickListener onClick) {
        if (this.loadMoreEnabled && loadingBar != null && loadingText != null) {
            loadingBar.setVisibility(View.GONE);
            loadingText.setText(msg);
            loadingText.setOnClickListener(onClick);
            if (null != delayedTask) {
                removeCallbacks(delayedTask);
            }
        }
    }

    /**
     * Disabling keeps the footer view but collapses it. Enabling adds the default footer only if
     * none exists, then shows the loading state.
     */
    public void setLoadMoreEnabled(boolean load) {
        if (load) {
            this.loadMoreEnabled = true;
            if (footerView == null) {
                addDefaultFooter();
            }
            showLoading();
        } else {
            this.loadMoreEnabled = false;
            restoreFooter();
        }
    }

    /**
     * A null footer is ignored. The replacement starts at height 0 and uses maxHeight as
     * footerMaxHeight.
     */
    public void setFooterView(View customFooter, int maxHeight) {
        if (customFooter != null) {
            if (footerView != null) {
                removeView(footerView);
            }
            defaultFooter = false;
            footerView = customFooter;
            footerMaxHeight = maxHeight;
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
            lp.gravity = Gravity.BOTTOM;
            addView(footerView, lp);
        }
    }

    /**
     * Only stores the view. It is used for the scroll check, and as the target of the post-load
     * scroll in finishLoadMoreDelayed.
     */
    public void setRefreshView(View contentView) {
        Log.d(TAG, "setRefreshView");
        refreshView = contentView;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Log.d(TAG, "dispatchTouchEvent()");
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Log.d(TAG, "onInterceptTouchEvent" + ev);
        // With load more off, this layout never takes touches away from its child.
        if (!loadMoreEnabled) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // ACTION_DOWN is not intercepted, so the child keeps the gesture until a move
                // qualifies.
                lastY = ev.getY();
                lastX = ev.getX();
                return super.onInterceptTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                float eventY = ev.getY();
                float eventX = ev.getX();
                float dy = eventY - lastY;
                float dx = eventX - lastX;
                lastY = eventY;
                lastX = eventX;
                Log.d(TAG, "dy=" + dy + "canChildScrollUp()=" + canChildScrollUp() + "mLoadMoreEnable=" + loadMoreEnabled);
                // A pull-up starts only for an upward move larger than the touch slop, more
                // vertical than horizontal, while the child cannot scroll further. Example: dy =
                // -20 with dx = 5 passes the angle test because 5 - 20 < 0, while dy = -20 with dx
                // = 25 fails it.
                if (dy < -ViewConfiguration.getTouchSlop() && Math.abs(dx) - Math.abs(dy) < 0 && !canChildScrollUp()
                        && loadMoreEnabled) {
                    currentAction = ACTION_PULL_UP_LOAD_MORE;
                    Log.d(TAG, " mCurrentAction = ACTION_PULL_UP_LOAD_MORE");
                } else {
                    currentAction = -1;
                    // A downward move of more than a tenth of footerMaxHeight collapses the
                    // footer; with an 84px maximum that is more than 8.4px.
                    if (dy > (footerMaxHeight * 0.1)) {
                        // the user wants to scroll down, and the footer View is about to gone
                        Log.d(TAG, "try to remove footerview dy" + dy);
                        restoreFooter();
                    }
                }
                if (currentAction == -1) {
                    return super.onInterceptTouchEvent(ev);
                }
                break;
            default:
                return super.onInterceptTouchEvent(ev);
        }
        // Returning true takes over the gesture: the child gets a cancel event and later events go
        // to onTouchEvent.
        return true;
    }


    /**
     * offsetFooter with +footerMaxHeight subtracts the full maximum, which the clamp turns into
     * height 0 from any current height; because of that, this path can never cross the load
     * threshold.
     */
    private void restoreFooter() {
        if (footerView != null){
            offsetFooter(footerMaxHeight);
        }
        if (contentView != null) {
            contentView.setTranslationY(0);
        }
    }

    private void raiseFooter() {
        if (footerView != null){
           offsetFooter(-footerMaxHeight);
        }
        contentView.setTranslationY(footerMaxHeight);
    }

    public void resetFooter() {
        restoreFooter();
    }

    public void finishLoadMore() {
        finishLoadMoreDelayed(false);
    }

    /**
     * call this method after job has done.
     *
     * @param scroll whether to scroll the refresh view by the footer height after
     *               {@link LoadMoreListener#onLoadFinished()} is called.
     */
    public void finishLoadMoreDelayed(final boolean scroll) {
        // Cleared at once, so the next pull past half height can call onLoadMore again even before
        // the delayed task runs.
        thresholdReached = false;
        if (delayedTask != null) {
            removeCallbacks(delayedTask);
        }
        // Runs after delayMillis. It collapses the footer, then notifies the listener; the
        // optional scroll by the footer's measured height happens only when a listener is set.
        delayedTask = new Runnable() {
            @Override
            public void run() {
                restoreFooter();
                if (loadMoreListener != null) {
                    loadMoreListener.onLoadFinished();
                    if (scroll && refreshView != null && footerView != null) {
                        //scroll up after job done
                        RefreshUtil.scrollViewBy(refreshView, footerView.getMeasuredHeight());
                    }
                }
            }
        };
        postDelayed(delayedTask, delayMillis);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Log.d(TAG, "onTouchEvent" + ev);
        // Returning false means this layout consumes no touches while load more is off.
        if (!loadMoreEnabled) {
            return false;
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                return releaseTouch();
            case MotionEvent.ACTION_MOVE:
                float eventY = ev.getY();
                float eventX = ev.getX();
                float dy = eventY - lastY;
                float dx = eventX - lastX;
                lastY = eventY;
                lastX = eventX;
                // Move events are consumed even when no footer exists, so the gesture stays with
                // this layout once intercepted.
                if (loadMoreEnabled && footerView != null) {
                    handleScroll(dy);
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    /**
     * 根据控制view滑动的规则来滑动
     */
    private boolean handleScroll(float dy) {
        Log.d(TAG, "handleScroll()" + dy);
        boolean isHandle = false;
        // The footer grows only while an intercepted pull-up is active and the child still cannot
        // scroll further, and the content is translated up by the new footer height. The result
        // tells whether the footer is visible.
        if (!canChildScrollUp() && currentAction == ACTION_PULL_UP_LOAD_MORE && loadMoreEnabled) {
            LayoutParams lp = offsetFooter(dy);
            adjustContentHeight(-lp.height);
            isHandle = lp.height > 0;
        }
        return isHandle;
    }

    @NonNull
    private LayoutParams offsetFooter(float moveY) {
        Log.d(TAG, "offsetFooterY()" + moveY);
        LayoutParams lp = (LayoutParams) footerView.getLayoutParams();
        // Subtracting moveY makes an upward finger move (negative dy) grow the footer and a
        // downward one shrink it, clamped to [0, footerMaxHeight]. Example with an 84px maximum:
        // from height 0, moves of -30 then -20 give 30 then 50, and 50 exceeds 42, so onLoadMore
        // fires.
        lp.height = (int) (lp.height - moveY);
        if (lp.height < 0) {
            lp.height = 0;
        } else if (lp.height > footerMaxHeight) {
            lp.height = footerMaxHeight;
        }
        // thresholdReached is set even without a listener, so a listener added mid-pull is not
        // called until finishLoadMoreDelayed clears the flag.
        if (!thresholdReached && lp.height > footerMaxHeight * 0.5) {
            thresholdReached = true;
            if (loadMoreListener != null) {
                Log.d(TAG,"");
                // A collapse still pending from an earlier load is cancelled, so it cannot shrink
                // the footer during the new load.
                if (null != delayedTask) {
                    removeCallbacks(delayedTask);
                }
                loadMoreListener.onLoadMore();
            }
        }
        Log.d(TAG, "footerview lp.height=" + lp.height);
        footerView.setLayoutParams(lp);
        return lp;
    }


    private void adjustContentHeight(float moveY) {
        Log.d(TAG, "adjustContentViewHeight()" + moveY);
        contentView.setTranslationY(moveY);
    }

    /**
     * Without a handler the child counts as always scrollable, which blocks every pull-up.
     */
    private boolean canChildScrollUp() {
        Log.d(TAG, "canChildScrollUp()");
        if (scrollUpHandler != null) {
            return scrollUpHandler.canScrollUp();
        }
        return true;
    }

    /**
     * Only an active pull-up counts, and the footer size is left as it is in every case. A height
     * above 4px returns true, exactly 4 also returns true through the second branch, and heights 0
     * to 3 return false.
     */
    private boolean releaseTouch() {
        boolean isReleased = false;
        Log.d(TAG, "releaseTouch()");
        if (loadMoreEnabled && footerView != null && currentAction == ACTION_PULL_UP_LOAD_MORE) {

            LayoutParams lp = (LayoutParams) footerView.getLayoutParams();
            if (lp.height > MIN_RELEASE_HEIGHT) {
                startPullUpLoadMore(lp.height);
                isReleased = true;
            } else if (lp.height > 0) {
                resetPullUpLoadMore(lp.height);
                isReleased = lp.height >= MIN_RELEASE_HEIGHT;
            } else {
                resetPullLoadState();
            }
        }
        return isReleased;
    }


    private void resetPullLoadState() {
        Log.d(TAG, "resetPullLoadState()");
    }

    private void resetPullUpLoadMore(int height) {
        Log.d(TAG, "resetPullUpLoadMore()");
    }

    private void startPullUpLoadMore(int height) {
        Log.d(TAG, "startPullUpLoadMore()" + height);
    }

    /**
     * Passing null makes canChildScrollUp return true, which turns pull-up off.
     */
    public void setScrollUpHandler(ScrollUpHandler scrollUpHandler) {
        this.scrollUpHandler = scrollUpHandler;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * From API 14 this is canScrollVertically(v, 1), which is true while v has content further
     * toward its end; below that, lists are judged by their last child's position.
     */
    private boolean canViewScrollUp(View v) {
        boolean isViewCanSrollUp = false;
        Log.d(TAG, "isViewCanSrollUp()");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (v instanceof AbsListView) {
                // 对于小于14版本的ListView，通过getChildCount来判断
                final AbsListView absListView = (AbsListView) v;

                if (absListView.getChildCount() > 0) {
                    // 大于0说明有item
                    int lastChildBottom = absListView.getChildAt(absListView.getChildCount() - 1).getBottom();
                    // 最后一个item可见，并且它的bottom不超过ListView的高度
                    isViewCanSrollUp = absListView.getLastVisiblePosition() == (absListView.getAdapter().getCount() - 1)
                            && lastChildBottom <= absListView.getMeasuredHeight();
                }

            } else {
                //其他的View，比如RecyclerView,ScrollView，直接判断能否继续滑动
                isViewCanSrollUp = ViewCompat.canScrollVertically(v, 1) || contentView.getScrollY() > 0;
            }
        } else {
            isViewCanSrollUp = ViewCompat.canScrollVertically(v, 1);
        }
        return isViewCanSrollUp;
    }
}
