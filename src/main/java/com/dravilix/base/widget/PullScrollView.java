/*
 * A vertically scrollable frame that moves its own content, the first child, which must be a
 * ViewGroup, with scrollTo, and offers pull-down-to-refresh through a head view inserted at the
 * top of that content. After inflation the content's top and bottom padding leave room to drag
 * past either end, and mRefreshScrollTop is the resting scroll position that keeps the head hidden
 * above the viewport. Touch moves scroll the view and switch the head between the pull-more and
 * release states. On release a Scroller animation snaps back or holds the head open, and a release
 * in STATE_RELEASE shows the progress bar and calls the OnRefreshListener. Callers end a refresh
 * with finishRefresh, and computeScroll advances every Scroller animation and fling frame by
 * frame.
 */
package com.dravilix.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.dravilix.base.R;
import com.dravilix.base.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * PullScrollView,User can drag this viewgroup up and down when some content not can be displayed
 * in this view.And must have a child,others view will not be display
 * We show refresh view,when refresh_pull attribute is set to true.
 */
public class PullScrollView extends FrameLayout {

    /**
     * The states advance from NORMAL to PULL_MORE or RELEASE during a drag, to LOADING on release,
     * and back to NORMAL through resetHeadState.
     */
    public static final int STATE_NORMAL = 1; //normal state,or call it init state
    public static final int STATE_PULL_MORE = 2;//intent user will pull more data or intent pull back
    public static final int STATE_RELEASE = 3;//release first,we will change to pulling refresh state
    public static final int STATE_LOADING = 4;//refreshing,just wait some times

    private static final String TAG = "PullScrollView";
    private int mLoadHeadViewId;
    private int mArrowImageRes = R.drawable.arrow_loading;
    protected ProgressBar mProgressBar;
    protected ImageView mArrowImage;
    protected TextView mTipText;
    /**
     * Holds one of the STATE_ constants above; touch handling, the header display methods and
     * getFilingBottom all read it.
     */
    private int mRefreshState;
    private String mPullMoreText;
    private String mReleaseMoreText;
    private String mPullRefreshingText;
    private String mLoadCompleteText;
    private View mLoadHeadView; //loading head view
    private ViewGroup mContentView;//content for scroll view, the first child
    private AbsListView mContentListView; //a AbsListView instance inside the content
    private int mContentListViewId;//id of the AbsListView inside mContentView
    private View mAutoFitView; //auto fit content if content be set auto_fit tag!
    private Scroller mScroller;
    private int mTouchSlop;
    private boolean mRefreshPull = true;
    /**
     * Resting scrollY: the top padding plus whatever part of the head should stay hidden. Pulling
     * down moves scrollY below this value.
     */
    private int mRefreshScrollTop;
    /**
     * Shared by onInterceptTouchEvent, dispatchTouchEvent and onTouchEvent, so each move delta is
     * measured from the latest recorded Y.
     */
    private float mLastTouchY;
    /**
     * Set once a move passes the touch slop; after that, moves are intercepted without rechecking
     * until up or cancel.
     */
    private boolean mIntercepting = false;
    private float mDensity;
    private Animation mRotateArrowAnimation;
    private Animation mReverseArrowAnimation;
    private boolean mShowRefresh;
    private VelocityTracker mVelocityTracker;
    private int mMinFlingVelocity;
    private int mMaxFlingVelocity;
    private boolean mCanRefreshed = true;
    private boolean mRefreshOnlyHideHead = false;
    private String mHeadTip;
    private List<OnScrollListener> mScrollListeners;
    private OnRefreshListener mRefreshListener;

    private int mDefaultMarginDp = 165;

    /**
     * True while a refresh was started in code through refreshWithTip; calculateRefreshPosition
     * then rests at padding plus top margin.
     */
    private boolean mLoadingMore;
    private boolean mSingleSupportRefresh;
    /**
     * Extra scroll distance below the top padding that marks the refresh threshold and the
     * held-open head position.
     */
    private int mTopMargin;

    private boolean mCanPull = true;

    /**
     * When false, a drag cannot pull past the rest position and skips the head state updates in
     * onTouchEvent.
     */
    private boolean mPullScroll = true;

    private boolean mDispatchRecordLastTouch;
    /**
     * Set when a release holds the head open; getFilingBottom then stops counting the head as
     * hidden.
     */
    private boolean mHoldHead;

    private int mScrollDuration = 500;
    private boolean mSupportUserHead;
    private float mPullThreshold = 300f;

    /**
     * Set at the end of onFinishInflate; setShowRefresh only adds or removes the head view after
     * this is true.
     */
    private boolean mInitialized;

    private int mRefreshPosOffset; //offset added to the refresh position

    /**
     * Only takes effect the next time initLoadingView inflates a head, for example from
     * onFinishInflate, setShowRefresh(true) or resetHeadView.
     */
    public void setPullHeadViewId(int headViewId) {
        mLoadHeadViewId = headViewId;
        Log.v(TAG, "setPullHeadViewId");
    }

    /**
     * Inflates a head only when none is attached, so repeated calls do not stack heads. The null
     * root leaves layout params to the content view's addView.
     */
    private void initLoadingView() {
        Log.v(TAG, "initLoadingView");
        if (mLoadHeadView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            View pullHeadView = inflater.inflate(mLoadHeadViewId, null);
            setLoadingView(pullHeadView);
        }
    }

    /**
     * Set view displayed as "pulling refresh", automatically call in {@link #onFinishInflate}}.
     * find three view by id of "pull_refresh_text,pull_refresh_image,pull_refresh_progress"
     *
     * @param headView The loading view showing text like "pulling down...".
     */
    private void setLoadingView(View headView) {
        // add headView for list header
        if (headView != null) {
            // With refresh display off, the head reference is dropped again, so every later null
            // check on mLoadHeadView treats the head as absent.
            mLoadHeadView = headView;

            if (mShowRefresh) {
                //add pull head view only when need to show refresh
                mContentView.addView(mLoadHeadView, 0);

                // A zero spec is UNSPECIFIED with size 0, so the head takes its natural size and
                // getMeasuredHeight can set the rest position before any layout pass.
                mLoadHeadView.measure(0, 0);
                mTipText = (TextView) mLoadHeadView.findViewById(R.id.pull_refresh_text);
                mArrowImage = (ImageView) mLoadHeadView.findViewById(R.id.pull_refresh_image);
                mProgressBar = (ProgressBar) mLoadHeadView.findViewById(R.id.pull_refresh_progress);

                // Keeps an arrow drawable set in the head layout and falls back to the default
                // resource only when none is set.
                if (mArrowImage.getDrawable() == null) {
                    mArrowImage.setImageResource(mArrowImageRes);
                }
                // Recomputes mRefreshScrollTop from the freshly measured head height.
                setRefreshPull(mRefreshPull);

                // Reapplies a tip read from the attributes so the new head's text view shows it
                // and the top margin is set.
                if (mHeadTip != null) {
                    setHeadTip(mHeadTip);
                }
                updateRefreshPosition(false);
            } else {
                mLoadHeadView = null;
            }
        }
    }

    public PullScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public PullScrollView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    /**
     * Simply constructor to use when creating a view from code.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public PullScrollView(Context context) {
        super(context, null);
        init(context, null);
    }

    /**
     * Without attributes, the fields keep their Java defaults, so mShowRefresh starts false while
     * mRefreshPull stays true.
     */
    private void init(Context context, AttributeSet attrs) {
        Log.v(TAG, "init");
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());

        // Screen density converts the dp constants used here: the 165dp default top margin, the
        // 1dp clamp in onTouchEvent and the 6dp settle in settleToRefreshPosition.
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(displayMetrics);
        mDensity = displayMetrics.density;

        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.PullScrollView);
            mShowRefresh = typedArray.getBoolean(R.styleable.PullScrollView_show_refresh, true);
            mRefreshPull = typedArray.getBoolean(R.styleable.PullScrollView_refresh_pull, true);
            mDispatchRecordLastTouch = typedArray.getBoolean(R.styleable.PullScrollView_dispatch_record_last_touch,
                    false);
            mHeadTip = typedArray.getString(R.styleable.PullScrollView_head_tip);

            mContentListViewId = typedArray.getResourceId(R.styleable.PullScrollView_content_abs_listview, -1);

            mLoadHeadViewId = typedArray.getResourceId(R.styleable.PullScrollView_load_head_view,
                    R.layout.pull_to_refresh_view);

            typedArray.recycle();
        }

        mPullMoreText = context.getString(R.string.pull_more);
        mReleaseMoreText = context.getString(R.string.release_more);
        mPullRefreshingText = context.getString(R.string.pull_refreshing);
        mLoadCompleteText = context.getString(R.string.pull_load_complete);

        setFocusable(true);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        setWillNotDraw(false);

        mRotateArrowAnimation = getRotateArrowAnimation();
        mReverseArrowAnimation = getReverseArrowAnimation();

        // System fling limits and touch slop, already scaled to pixels, are used by onTouchEvent
        // and onInterceptTouchEvent.
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        mTouchSlop = configuration.getScaledTouchSlop();
        // The snap-back animations ease out with a decelerating curve.
        mScroller = new Scroller(getContext(), new DecelerateInterpolator(2));
        // Starts at the 165dp default, for example 330px at density 2, until a tip or setTopMargin
        // changes it.
        mTopMargin = getDefaultMarginTop();
    }

    @Override
    protected void onFinishInflate() {
        Log.v(TAG, "onFinishInflate");
        int count = getChildCount();
        if (count > 0) {
            if (mContentView == null) {
                // The cast requires the first child to be a ViewGroup, because the head is added
                // into it and its padding frames the scroll range.
                mContentView = (ViewGroup) getChildAt(0);
            }
            // A zero padding is replaced with 500px so the content can be dragged past both ends,
            // while a padding set in layout is kept.
            int bot = mContentView.getPaddingBottom();
            if (bot == 0) {
                bot = 500;
            }
            int top = mContentView.getPaddingTop();
            if (top == 0) {
                top = 500;
            }
            // unnormal padding size
            mContentView.setPadding(mContentView.getPaddingLeft(), top, mContentView.getPaddingRight(), bot);
            if (mShowRefresh) {
                initLoadingView();
                updateRefreshPosition(false);
            } else {
                // Without a head, rest is just the top padding, which lines the content's top up
                // with the viewport's top.
                mRefreshScrollTop = top;
                scrollToRefreshPosition();
            }
            this.setVerticalScrollBarEnabled(false);

            //initiate mContentListView
            if (mContentListViewId != -1) {
                // A missing view also lands in the throwing branch, since null is never an
                // instance of AbsListView.
                View content = findViewById(mContentListViewId);
                if (content instanceof AbsListView) {
                    mContentListView = (AbsListView) content;
                } else {
                    throw new RuntimeException("content_abs_listview must extends AbsListView!");
                }
            }

            // init mAutoFitView
            mAutoFitView = mContentView.findViewWithTag("auto_fit");
        }
        mInitialized = true;
    }

    /**
     * Only delegates; FrameLayout measures its children through the measureChildWithMargins
     * override below, which lets the content grow taller than this view.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Child sizes are recomputed only when this view's bounds changed, not on every layout
        // pass.
        if (changed) {
            adjustChildSizes();
        }
    }

    /**
     * Fits the list view and the auto-fit view to this view's size, so their own scrolling fits
     * inside one screen of the pull area.
     */
    public void adjustChildSizes() {
        if (mContentListView != null) {
            ViewGroup.LayoutParams lp = mContentListView.getLayoutParams();

            if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                lp.width = this.getWidth();
            }
            // Any height other than wrap-content, including match-parent or a fixed size, is
            // forced to this view's height.
            if (lp.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                lp.height = this.getHeight();
            } else if (lp.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                ListAdapter adapter = mContentListView.getAdapter();
                if (adapter == null) {
                    Log.e(TAG, "adapter is null");
                    return;
                }
                // Wrap-content height is estimated from the first row times the item count, capped
                // at this view's height. For example, 60px rows and 5 items give 300. An empty
                // adapter has no row 0, so the height stays wrap-content.
                View child = adapter.isEmpty() ? null : adapter.getView(0, null, null);
                if (child != null) {
                    child.measure(0, 0);
                    int singleHeight = child.getMeasuredHeight();
                    int count = adapter.getCount();
                    int height = 0;
                    // Stops adding rows at the first sum that passes this view's height, so large
                    // counts cost no extra steps.
                    for (int i = 0; i < count; i++) {
                        height += singleHeight;
                        if (height > this.getHeight()) {
                            height = this.getHeight();
                            break;
                        }
                    }
                    lp.height = height;
                } else {
                    Log.e(TAG, "child is null");
                }
            }

            Log.i(TAG, "onLayout - listview Height:" + lp.height + " - width:" + lp.width
                    + " - scrollWidth:" + this.getWidth());
            mContentListView.setLayoutParams(lp);
        }

        if (mAutoFitView != null) {
            ViewGroup.LayoutParams lp = mAutoFitView.getLayoutParams();

            lp.width = this.getWidth();
            lp.height = this.getHeight();

            mAutoFitView.setLayoutParams(lp);
            mAutoFitView.invalidate();
        }
        // Posted to run after the current layout pass; it applies the new layout params and
        // restores the rest scroll position that the relayout might disturb.
        post(new Runnable() {

            @Override
            public void run() {
                requestLayout();
                scrollToRefreshPosition();
            }
        });
    }

    public View getLoadHeadView() {
        return mLoadHeadView;
    }

    /**
     * Posts a scroll to the refresh position.
     */
    public void postScrollToRefreshPosition() {
        // Posting delays the scroll until pending layout work runs, so it uses the position
        // computed now against settled sizes.
        post(new Runnable() {

            @Override
            public void run() {
                scrollToRefreshPosition();
            }
        });
    }

    /**
     * Scrolls the view to the refresh position.
     */
    public void scrollToRefreshPosition() {
        scrollTo(0, mRefreshScrollTop);
    }

    /*
     * Return value of "intercepting".
     */

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        // Starts as true for the early return of an already intercepted move; every other path
        // returns mIntercepting.
        boolean ret = true;

        final int action = event.getAction();

        //has been intercepted,MOVE event will come directly
        if (action == MotionEvent.ACTION_MOVE && mIntercepting)
            return ret;

        final float y = event.getY();

        switch (action) {

            case MotionEvent.ACTION_DOWN: {
                mLastTouchY = y;
                mIntercepting = false;
                // 假如scroller滚动还没有结束，我们直接停止它
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final float dy = y - mLastTouchY;
                // Truncates the delta before comparing it with the slop, so a 7.9px move against
                // an 8px slop still does not intercept.
                if ((int) Math.abs(dy) > mTouchSlop) {
                    mIntercepting = true;//has been intercepted,now will process
                    // Resetting the last Y here keeps the first intercepted move from jumping by
                    // the slop distance.
                    mLastTouchY = y;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mIntercepting = false;
                break;
            default:
                break;
        }

        ret = mIntercepting;

        return ret;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Snaps to the scroller's current position before children see the event, so hit testing
        // matches what is drawn mid-animation.
        if (!mScroller.isFinished()) {
            int currY = mScroller.getCurrY();
            scrollTo(0, currY);
        }

        boolean ret = super.dispatchTouchEvent(ev);
        // When enabled, every dispatched event, even one a child consumes, updates the last Y, so
        // a later intercepted move starts from fresh coordinates.
        if (mDispatchRecordLastTouch) {
            mLastTouchY = ev.getY();
        }
        return ret;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tracker is created lazily and recycled on up or cancel, so each gesture has its own
        // velocity history.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        // The largest scrollY allowed by drags, from getFilingBottom.
        final int headerHeight = getFilingBottom();
        final int scrollY = getScrollY();
        final int loadViewTop = mContentView.getPaddingTop();
        final int topMargin = mTopMargin;
        // Refresh threshold: releasing with scrollY below the top padding plus the top margin
        // triggers a refresh. For example, padding 500 plus margin 100 gives 600.
        final int halfHeadHeight = topMargin + loadViewTop;
        final int curY = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                boolean scrollAnim = false;
                // 如果有编辑头信息头信息，我们用来判断是否显示刷新动画
                if (scrollY != mRefreshScrollTop) {
                    // First case: pulled past the threshold. The head is held and animates to the
                    // threshold plus offset; for example, scrollY 400, threshold 600 and offset 0
                    // give dy 200, ending at 600.
                    if (mRefreshPull && mShowRefresh && scrollY - mRefreshPosOffset < halfHeadHeight) {
                        if (mShowRefresh && mRefreshPull && mRefreshState != STATE_LOADING
                                && mCanRefreshed) {
                            mRefreshState = STATE_RELEASE;
                        }
                        mHoldHead = true;
                        startScrollAnimation(0, scrollY, 0, halfHeadHeight - scrollY + mRefreshPosOffset);
                        invalidate();
                        scrollAnim = true;
                    } else if (mRefreshState != STATE_LOADING && scrollY <= mRefreshScrollTop
                            && !mSingleSupportRefresh) {
                        mHoldHead = false;
                        mRefreshState = STATE_NORMAL;
                        startScrollAnimation(0, scrollY, 0, mRefreshScrollTop - scrollY);
                        invalidate();
                        scrollAnim = true;
                    } else {
                        mHoldHead = false;
                        // Dragged past the bottom limit, it animates back to that limit; for
                        // example, scrollY 1500 with a limit of 1200 gives endy -300.
                        if (scrollY > headerHeight) {
                            int endy = -Math.abs(scrollY - headerHeight);
                            if (mRefreshState != STATE_LOADING) {
                                mRefreshState = STATE_NORMAL;
                            }
                            startScrollAnimation(0, scrollY, 0, endy);
                            invalidate();
                            scrollAnim = true;
                        }
                        // In single-refresh mode with a tip, the head shows only the tip text
                        // instead of the arrow or progress bar.
                        if (mSingleSupportRefresh && mHeadTip != null) {
                            mArrowImage.setVisibility(View.GONE);
                            mProgressBar.setVisibility(View.GONE);
                            mArrowImage.setImageDrawable(null);
                            mTipText.setText(mHeadTip);
                        }
                    }
                }
                int distance_local_copy = 0;

                if (mScrollListeners != null) {
                    // Listeners receive the offset from rest, which is negative while the head is
                    // pulled into view.
                    distance_local_copy = getScrollY() - mRefreshScrollTop;
                    for (OnScrollListener listener : mScrollListeners) {
                        listener.onScroll(distance_local_copy, event, mLastTouchY);
                    }
                }

                // showRefreshing moves the state to LOADING, so a later release cannot call
                // onRefresh again until the state is reset.
                if (mRefreshState == STATE_RELEASE) {
                    showRefreshing(mPullRefreshingText);
                    if (mRefreshListener != null) {
                        Log.e(TAG, "onRefresh");
                        mRefreshListener.onRefresh();
                    }
                }
                // A fling runs only when no snap animation was started, so the two never compete
                // for the scroller.
                if (!scrollAnim) {
                    final VelocityTracker velocityTracker = this.mVelocityTracker;
                    // Units of 1000 give pixels per second, capped at the system maximum. The
                    // velocity is negated because a downward finger movement must reduce scrollY.
                    velocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    final int initialVelocity = (int) velocityTracker.getYVelocity();
                    if ((Math.abs(initialVelocity) > mMinFlingVelocity)) {
                        startFling(-initialVelocity);
                    }
                }
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                // Lets ancestors intercept again once the gesture has ended.
                requestDisallowInterceptTouchEvent(false);
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                int dy = 0;
                // 与本地offset有关的滑动差值
                if (scrollY >= mRefreshScrollTop && scrollY <= headerHeight) {
                    dy = (int) (mLastTouchY - curY);
                } else {
                    dy = (int) ((mLastTouchY - curY) / 1.2f);
                }
                // Restricted mode stops at 1dp short of rest and at the bottom limit. If the view
                // is already pulled past, it pushes back; for example, scrollY 600, rest 620 and
                // density 2 give dy 18.
                if (!mPullScroll) {
                    int wannaY = dy + scrollY;
                    if (wannaY <= mRefreshScrollTop) {
                        dy = mRefreshScrollTop - (int) (mDensity * 1) - scrollY;
                        // A negative result would pull further down, so it is clamped to no
                        // movement.
                        if (dy < 0) {
                            dy = 0;
                        }
                    } else if (wannaY > headerHeight) {
                        dy = headerHeight - scrollY;
                    }
                    if (dy == 0)
                        break;
                    scrollBy(0, dy);
                    requestDisallowInterceptTouchEvent(false);

                    int distance_local_copy = 0;

                    if (mScrollListeners != null) {
                        distance_local_copy = getScrollY() - mRefreshScrollTop;
                        for (OnScrollListener listener : mScrollListeners) {
                            listener.onScroll(distance_local_copy, event, mLastTouchY);
                        }
                    }
                    break;
                }
                // 如果头信息可见，我们更新头信息状态
                if (mShowRefresh && mRefreshPull && mRefreshState != STATE_LOADING) {
                    if (scrollY < halfHeadHeight && mRefreshState != STATE_RELEASE) {
                        showReleaseToRefresh();
                    } else if (scrollY > halfHeadHeight && scrollY < mRefreshScrollTop
                            && mRefreshState != STATE_PULL_MORE) {
                        showPullMore();
                    }
                }

                // With pulling disabled, the target is clamped between rest and the bottom limit,
                // so the head can never be revealed.
                if (!mCanPull) {
                    int wannaY = dy + scrollY;
                    if (wannaY < mRefreshScrollTop) {
                        dy = mRefreshScrollTop - scrollY;
                    } else {
                        if (wannaY > headerHeight) {
                            dy = headerHeight - scrollY;
                        }
                    }
                }

                int wannaY = dy + scrollY;
                //遇到AbsListView时，拖动不能展示部分底部内容
                boolean disScrollBottom = (mContentListView != null && wannaY > mRefreshScrollTop && mRefreshState == STATE_PULL_MORE);

                if (disScrollBottom) {
                    dy = mRefreshScrollTop - scrollY;
                }
                if (dy != Integer.MIN_VALUE) {
                    scrollBy(0, dy);
                }

                int distance_local_copy = 0;

                if (mScrollListeners != null) {
                    distance_local_copy = getScrollY() - mRefreshScrollTop;
                    for (OnScrollListener listener : mScrollListeners) {
                        listener.onScroll(distance_local_copy, event, mLastTouchY);
                    }
                }
            }
            break;
        }
        // Records the Y of every event, including down and up, as the base for the next move
        // delta.
        mLastTouchY = event.getY();
        // Consumes every event so the whole gesture keeps arriving here.
        return true;
    }

    private void startScrollAnimation(int startX, int startY, int dx, int dy) {
        // Runs over mScrollDuration milliseconds; computeScroll applies each frame.
        mScroller.startScroll(startX, startY, dx, dy, mScrollDuration);
    }

    protected void showReleaseToRefresh() {
        mProgressBar.setVisibility(View.GONE);
        mArrowImage.setImageResource(mArrowImageRes);
        mArrowImage.setVisibility(View.VISIBLE);
        mTipText.setVisibility(View.VISIBLE);
        mTipText.setText(mReleaseMoreText);
        // Clearing first restarts the rotation even if a previous arrow animation is still
        // running.
        mArrowImage.clearAnimation();
        if (mRotateArrowAnimation != null) {
            mArrowImage.startAnimation(mRotateArrowAnimation);
        }
        mRefreshState = STATE_RELEASE;
    }

    protected void showPullMore() {
        mProgressBar.setVisibility(View.GONE);
        mArrowImage.setVisibility(View.VISIBLE);
        mTipText.setVisibility(View.VISIBLE);
        mArrowImage.setImageResource(mArrowImageRes);
        mTipText.setText(mPullMoreText);
        mArrowImage.clearAnimation();
        if (mReverseArrowAnimation != null) {
            mArrowImage.startAnimation(mReverseArrowAnimation);
        }
        mRefreshState = STATE_PULL_MORE;
    }

    /**
     * Turns the arrow from -180 back to 0 degrees about its centre in 200ms; fill-after keeps the
     * final angle once it ends.
     */
    protected Animation getReverseArrowAnimation() {
        RotateAnimation anim = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(200);
        anim.setFillAfter(true);

        return anim;
    }

    protected Animation getRotateArrowAnimation() {
        RotateAnimation anim = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(200);
        anim.setFillAfter(true);
        return anim;
    }

    /**
     * Swaps the arrow for the progress bar and enters LOADING. A null title keeps the current tip
     * text.
     */
    public void showRefreshing(String metaSelfTitle) {
        //now loading
        mArrowImage.setVisibility(View.GONE);
        mArrowImage.setImageDrawable(null);
        mProgressBar.clearAnimation();
        mProgressBar.setVisibility(View.VISIBLE);
        if (metaSelfTitle != null) {
            mTipText.setText(metaSelfTitle);
        }
        mRefreshState = STATE_LOADING;//set to loading mode
    }

    /**
     * Resets the head, shows the completion text, and animates back only when the head is still
     * pulled into view.
     */
    public void finishRefresh() {
        resetHeadState();
        showLoadComplete();
        final int scrollY = getScrollY();
        if (scrollY < mRefreshScrollTop) {
            settleToRefreshPosition();
        }
    }

    public void showLoadComplete() {
        if (mTipText != null && mLoadCompleteText != null) {
            mTipText.setText(mLoadCompleteText);
        }
    }

    public void setLoadCompleteText(String loadCompleteText) {
        mLoadCompleteText = loadCompleteText;
    }

    public void setShowLoadText(String loadText) {
        if (mTipText != null) {
            mTipText.setText(loadText);
        }
    }

    public void settleToRefreshPosition() {
        final int scrollY = getScrollY();
        // Ends 6dp short of rest; for example, rest 620 at density 2 settles at 608.
        startScrollAnimation(0, scrollY, 0, mRefreshScrollTop - scrollY - (int) (6f * mDensity));
        invalidate();
        requestDisallowInterceptTouchEvent(false);
    }

    protected void setRefreshState(int refreshState) {
        mRefreshState = refreshState;
    }

    /**
     * Clears the loading, hold and tip flags, so calculateRefreshPosition and getFilingBottom go
     * back to their plain head cases.
     */
    public void resetHeadState() {
        mLoadingMore = false;
        mHoldHead = false;
        mHeadTip = null;
        mRefreshState = STATE_NORMAL;
        mArrowImage.setImageResource(mArrowImageRes);
        mArrowImage.clearAnimation();
        mArrowImage.setVisibility(View.GONE);
        mTipText.setText(mPullMoreText);
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * While loading, the fling stops with the head held open; otherwise it stops at rest. The
     * maximum lines the content's end up with the viewport bottom; for example, content 3000,
     * bottom padding 500 and view 1000 give 1500.
     */
    public void startFling(int startVelocity) {
        int minY;
        if (mRefreshState == STATE_LOADING) {
            minY = mContentView.getPaddingTop() + mTopMargin;
        } else {
            minY = mRefreshScrollTop;
        }
        int maxY = mContentView.getHeight() - mContentView.getPaddingBottom() - getHeight();
        mScroller.fling(0, getScrollY(), 0, startVelocity, 0, 0, minY, maxY);
        invalidate();
    }

    /**
     * Gives the largest scrollY a drag may reach. Content that fits inside this view gets a
     * top-anchored limit chosen by head state; taller content ends at its own end.
     */
    private int getFilingBottom() {
        int contentHeight = mContentView.getHeight() - mContentView.getPaddingBottom()
                - mContentView.getPaddingTop();
        final int scrollHeight = getHeight();
        final int scrollY = getScrollY();
        // A hidden, idle head is not counted as content, so it does not extend the range.
        if (mShowRefresh && mLoadHeadView != null && mHeadTip == null
                && mRefreshState != STATE_LOADING && !mHoldHead) {
            contentHeight -= mLoadHeadView.getHeight();
        }
        if (contentHeight <= scrollHeight) {// 处理高度不够情况
            if (mShowRefresh && mRefreshState == STATE_LOADING) {
                return mContentView.getPaddingTop() + mTopMargin;
            } else if (mShowRefresh && mHeadTip != null || mHoldHead) {
                return mContentView.getPaddingTop() + mTopMargin;
            } else if (mLoadHeadView != null) {
                if (mHeadTip != null) {
                    return mContentView.getPaddingTop() + mTopMargin;
                } else {
                    return mContentView.getPaddingTop() + mLoadHeadView.getHeight();
                }
            } else if (mSupportUserHead) {
                return mContentView.getPaddingTop() + mTopMargin;
            } else {
                return mContentView.getPaddingTop();
            }
        } else {
            // For example, content 2600 with 500 padding on each side has 1600 of real content;
            // against a 1000 view this returns 1100.
            return mContentView.getHeight() - mContentView.getPaddingBottom() - scrollHeight;
        }
    }

    public void setCanPull(boolean isCanPull) {
        this.mCanPull = isCanPull;
    }

    public boolean getCanPull() {
        return mCanPull;
    }

    public void setPullScroll(boolean pullScroll) {
        this.mPullScroll = pullScroll;
    }

    public boolean getIsPullScroll() {
        return mPullScroll;
    }


    public void setSupportUserHead(boolean supportUserHead) {
        this.mSupportUserHead = supportUserHead;
    }

    /**
     * Interface definition for a callback to be invoked when list/grid view
     * should be refreshed.
     */
    public interface OnRefreshListener {
        /**
         * Called when a refresh is triggered
         */
        void onRefresh();
    }

    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        mRefreshListener = refreshListener;
    }

    /**
     * Interface definition for a callback to be invoked when list/grid view is
     * scrolling.
     */
    public interface OnScrollListener {
        /**
         * Called when the user is scrolled
         */
        void onScroll(int scrollOffsetY, MotionEvent event, float lastY);
    }

    public void setOnScrollListener(OnScrollListener l) {
        addScrollListener(l);
    }

    public synchronized void addScrollListener(OnScrollListener l) {
        if (mScrollListeners == null) {
            mScrollListeners = new ArrayList<OnScrollListener>();
        }
        mScrollListeners.add(l);
    }

    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        final ViewGroup.LayoutParams lp = child.getLayoutParams();

        final int childWidthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec,
                getPaddingLeft() + getPaddingRight(), lp.width);
        // An UNSPECIFIED height lets the child measure taller than this view, which is what gives
        // it room to scroll.
        final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec,
                                           int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child
                .getLayoutParams();

        final int childWidthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec,
                getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin + widthUsed,
                lp.width);
        // The mode is UNSPECIFIED, so the margin sum given as the size does not limit the child's
        // height.
        final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
                lp.topMargin + lp.bottomMargin, MeasureSpec.UNSPECIFIED);

        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    /**
     * Turning refresh off also clears single-refresh mode. After inflation it removes the head and
     * resets the rest position to the top padding with no top margin.
     */
    public void setShowRefresh(boolean showRefresh) {
        mShowRefresh = showRefresh;
        mRefreshState = STATE_NORMAL;
        if (!showRefresh) {
            setSingleSupportRefresh(false);
        }
        if (mInitialized) {
            if (mShowRefresh) {
                if (mLoadHeadView == null) {
                    initLoadingView();
                }
            } else {
                if (mLoadHeadView != null) {
                    mContentView.removeView(mLoadHeadView);
                    mLoadHeadView = null;
                    mRefreshScrollTop = mContentView.getPaddingTop();
                    setTopMargin(0);
                }
            }
        }
    }

    public int getDefaultMarginTop() {
        // For example, density 3 gives 495px.
        return (int) (mDefaultMarginDp * mDensity);
    }

    public boolean isShowRefresh() {
        return mShowRefresh;
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    public void setRefreshPull(boolean refreshPull) {
        mRefreshPull = refreshPull;
        if (refreshPull) {
            if (mLoadHeadView != null) {
                // Uses the measured head height, so the head must have been measured first, as
                // setLoadingView does.
                mRefreshScrollTop = mContentView.getPaddingTop() + mLoadHeadView.getMeasuredHeight();
            }
        } else {
            mRefreshScrollTop = mContentView.getPaddingTop();
        }
    }

    public boolean isRefreshPull() {
        return mRefreshPull;
    }

    public void startRefreshing() {
        refreshWithTip(mPullRefreshingText);
    }

    /**
     * Starts a refresh from code and moves to the held-open position after layout; it does not
     * call the refresh listener.
     */
    public void refreshWithTip(String metaTitle) {
        mLoadingMore = true;
        showRefreshing(metaTitle);
        updateRefreshPosition(true);
    }

    public void endLoadingState() {
        mLoadingMore = false;
    }

    public void setHeadTip(String headTip) {
        showHeadTip(headTip, getDefaultMarginTop());
    }

    public void clearHeadTip() {
        // Only clears the field; the tip text and top margin stay as they are.
        mHeadTip = null;
    }

    /**
     * A non-null tip replaces the arrow and progress bar with the text and sets the top margin; a
     * null tip only resets the margin to zero.
     */
    public void showHeadTip(String headTip, int topMargin) {
        mHeadTip = headTip;
        if (headTip != null) {
            mArrowImage.setVisibility(View.GONE);
            mArrowImage.setImageDrawable(null);
            mProgressBar.setVisibility(View.GONE);
            mTipText.setText(headTip);
            mRefreshState = STATE_NORMAL;
            setTopMargin(topMargin);
        } else {
            setTopMargin(0);
        }
    }

    public void setTopMargin(int topMargin) {
        mTopMargin = topMargin;
    }

    public int getTopMargin() {
        return mTopMargin;
    }

    /**
     * Single-refresh mode makes a release keep showing this tip, and calculateRefreshPosition
     * rests with the tip visible.
     */
    public void setTipAndRefresh(String metaTip) {
        setHeadTip(metaTip);
        setSingleSupportRefresh(true);
    }

    public void updateRefreshPosition(boolean isPostToScroll) {
        calculateRefreshPosition();
        if (isPostToScroll) {
            postScrollToRefreshPosition();
        } else {
            scrollToRefreshPosition();
        }
    }

    /**
     * Picks the rest position by priority: user head, hide-only mode, tip or code refresh, single
     * refresh, plain head, then no head. For example, padding 500 with a 120px head rests at 620.
     */
    public void calculateRefreshPosition() {
        if (!mSupportUserHead) {
            if (mShowRefresh) {
                if (mRefreshOnlyHideHead) {
                    mRefreshScrollTop = mContentView.getPaddingTop()
                            + mLoadHeadView.getMeasuredHeight();
                } else {
                    if ((!mRefreshPull && mHeadTip != null) || mLoadingMore) {
                        mRefreshScrollTop = mContentView.getPaddingTop() + mTopMargin + mRefreshPosOffset;// 尺寸+显示高度偏移位置
                    } else if (mShowRefresh && mRefreshPull && mLoadHeadView != null
                            && mSingleSupportRefresh) {
                        mRefreshScrollTop = mContentView.getPaddingTop() + mTopMargin;
                    } else if (mRefreshPull && mLoadHeadView != null) {
                        mRefreshScrollTop = mContentView.getPaddingTop()
                                + mLoadHeadView.getMeasuredHeight();
                    } else {
                        mRefreshScrollTop = mContentView.getPaddingTop();
                    }
                }
            } else {
                mRefreshScrollTop = mContentView.getPaddingTop();
            }
        } else {
            mRefreshScrollTop = mContentView.getPaddingTop() + mTopMargin;
        }
    }

    public int getScrollTop() {
        return mRefreshScrollTop;
    }

    public void setSingleSupportRefresh(boolean singleSupportRefresh) {
        mSingleSupportRefresh = singleSupportRefresh;
    }

    @Override
    public void computeScroll() {
        // Called during drawing; invalidating again keeps frames coming until the scroller
        // finishes.
        if (mScroller.computeScrollOffset()) {
            scrollTo(0, mScroller.getCurrY());
            invalidate();
        }
    }

    public void resetHeadView() {
        if (mLoadHeadView != null) {
            // Removes every child of the content view, not only the head, by repeatedly removing
            // index 0, then inflates a new head.
            int count = mContentView.getChildCount();
            for (int i = 0; i < count; i++) {
                mContentView.removeViewAt(0);
            }
            mLoadHeadView = null;
            initLoadingView();
        } else {
            // With no head, all direct children of this view are removed.
            super.removeAllViews();// 如果无头处理，直接移除全部子视图
        }
    }

    public void addContentView(View child) {
        // Ignored until a content view exists, which is set in onFinishInflate.
        if (mContentView != null) {
            mContentView.addView(child);
        }
    }

    public int getHeadContentPaddingTop() {
        return mContentView.getPaddingTop();
    }

    public int getRefreshState() {
        return mRefreshState;
    }

    public boolean isLoading() {
        return mRefreshState == STATE_LOADING ? true : false;
    }

    public void setCanRefreshed(boolean canRefreshed) {
        mCanRefreshed = canRefreshed;
    }

    public void setRefreshOnlyHideHead(boolean refreshOnlyHideHead) {
        mRefreshOnlyHideHead = refreshOnlyHideHead;
    }

    public void setPullMoreText(String pullMoreText) {
        mPullMoreText = pullMoreText;
    }

    public void setReleaseMoreText(String releaseMoreText) {
        mReleaseMoreText = releaseMoreText;
    }

    public void setPullRefresingText(String pullRefresingText) {
        mPullRefreshingText = pullRefresingText;
    }

    public int getRefreshPosOffset() {
        return mRefreshPosOffset;
    }

    public void setRefreshPosOffset(int refreshPosOffset) {
        mRefreshPosOffset = refreshPosOffset;
    }
}
