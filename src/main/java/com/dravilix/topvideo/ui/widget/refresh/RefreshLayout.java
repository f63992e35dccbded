/*
 * Wraps one scrolling child in a FrameLayout and adds a load-more footer at the bottom and a
 * prompt view at the top. dispatchTouchEvent records finger direction and gives each gesture a
 * random id. The list passed to setRefreshView calls checkStartLoadMore from its scroll callbacks.
 * When that list cannot scroll further and the finger moves up, the Scroller opens the footer
 * through computeScroll and LoadMoreListener.onLoadMore is called. The caller then shows a footer
 * state or calls finishLoadMore, which collapses the footer 50 ms later; opening means growing the
 * footer's layout height while translating the content up by the same amount.
 */
package com.dravilix.topvideo.ui.widget.refresh;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.R;

import java.util.Random;

public class RefreshLayout extends FrameLayout {
    private static final String TAG = "RefreshLayout";

    private final int loadMoreOffset = 50;
    private final int footerScrollDistance = 50;

    // 是否正在加载更多
    private boolean isLoadingMore;
    // 手指向上滑动时允许展开底部
    private boolean allowScrollFooter;
    // 底部Loading View的高度
    private int footerHeight = 0;

    /**
     * Gets onLoadMore from beginLoadMore and onLoadMoreFinished from the task posted by
     * finishLoadMoreDelayed; while it is null the footer still opens and isLoadingMore is still
     * set, but nobody is told.
     */
    private LoadMoreListener loadMoreListener;

    /**
     * The first inflated child; its translationY goes negative while the footer is open and
     * returns to 0 when the footer collapses.
     */
    private View contentView;
    /**
     * The list given to setRefreshView; when set, it rather than contentView decides whether the
     * end has been reached.
     */
    private View refreshView;
    /**
     * Added at height 0 at the bottom; its layout height is the only record of how far it is open,
     * and isFooterShown reads it.
     */
    private View footerView;
    private ProgressBar loadingBar;
    private TextView loadingText;
    /**
     * Pinned to the top; created in onFinishInflate when promptViewEnable is set, or later by
     * setPromptMargins.
     */
    private PromptView promptView;
    private View footerDivider;
    /**
     * Drives the footer opening from 0 to footerHeight; computeScroll applies its values frame by
     * frame.
     */
    private Scroller scroller;
    private Context context;
    private Random random;

    /**
     * The delayed collapse posted by finishLoadMoreDelayed, kept so a later finish, a new load or
     * a no-more, error or retry state can cancel it.
     */
    private Runnable pendingFinishTask;

    private boolean loadMoreEnable = true;
    private boolean promptViewEnable = true;
    /**
     * Last touch position and per-move deltas, set in dispatchTouchEvent and zeroed on up or
     * cancel.
     */
    private float lastDispatchY;
    private float distanceY;
    private float lastDispatchX;
    private boolean isLastItemVisible;
    /**
     * touchMotionId gets a new random value on each ACTION_DOWN, and handleMotionId copies it once
     * load-more fires, so checkStartLoadMore triggers at most once per gesture; their start values
     * differ, so a check may pass before the first touch.
     */
    private int touchMotionId = -1;
    private int handleMotionId = 0;
    private float distanceX;

    // 默认判断：优先检查 refreshView，否则检查 contentView
    private ScrollUpHandler scrollUpHandler = new ScrollUpHandler() {
        @Override
        public boolean canScrollUp() {

            // With neither view present there is nothing to scroll, so false is returned.
            if (contentView == null && refreshView == null) {
                return false;
            } else if (refreshView != null) {
                return canChildScrollUp(refreshView);
            } else {
                return canChildScrollUp(contentView);
            }
        }
    };

    public RefreshLayout(Context context) {
        super(context);
        init(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RefreshLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Reads indexes 0 and 1 of TopvRefreshLayout as loadMoreEnable and promptViewEnable, both
     * defaulting to true; in the layout editor without attributes it returns before the scroller
     * and random source are created.
     */
    private void init(Context context, AttributeSet attrs) {
        this.context = context;

        if (getChildCount() > 1) {
            Log.w(TAG, "RefreshLayout notice child >1");
        }
        if (isInEditMode() && attrs == null) {
            return;
        }
        TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.TopvRefreshLayout);
        loadMoreEnable = attr.getBoolean(0, true);
        promptViewEnable = attr.getBoolean(1, true);
        attr.recycle();
        scroller = new Scroller(this.context, new AccelerateDecelerateInterpolator());
        random = new Random();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Read before initFooterViews adds the footer and prompt, so this is the inflated content;
        // with no inflated child it is null.
        contentView = getChildAt(0);

        initFooterViews();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (scroller != null) {
            Log.d(TAG, "computeScroll()" + scroller.isFinished());
            // computeScrollOffset stays true while the animation runs; each frame passes the
            // current y to showFooterView and asks for another frame, so the loop ends when the
            // scroller finishes or is aborted.
            if (scroller.computeScrollOffset()) {
                int curY = scroller.getCurrY();
                showFooterView(curY);
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }
    }

    // ======================================================== 添加加载 Footer 相关的方法 ========================================================

    // 初始化加载 Footer 相关 View
    private void initFooterViews() {
        if (loadMoreEnable) {
            Log.d(TAG, "addDefaultFooterView");
            addFooterView();
        }

        if (promptViewEnable) {
            addDefaultPromptView();
        }
    }

    private void addDefaultPromptView() {
        addPromptView(0, 0, 0, 0);
    }

    private void addPromptView(int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.TOP;
        lp.setMargins(left, top, right, bottom);
        promptView = new PromptView(context);
        addView(promptView, lp);
    }

    /**
     * Creates the prompt with these margins when none exists, which also covers promptViewEnable
     * being false.
     */
    public void setPromptMargins(int left, int top, int right, int bottom) {
        if (promptView == null) {
            addPromptView(left, top, right, bottom);
            return;
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) promptView.getLayoutParams();
        lp.gravity = Gravity.TOP;
        lp.setMargins(left, top, right, bottom);
        promptView.setLayoutParams(lp);
    }

    public boolean setPromptText(String text) {
        if (promptView != null) {
            promptView.show(text);
            return true;
        }
        setPromptTextRes(R.string.yf_comment_number_max);
        return false;
    }

    public boolean setPromptTextRes(int res) {
        if (promptView != null) {
            promptView.show(res);
            return true;
        }
        return false;
    }

    /**
     * 在 RefreshLayout 中添加 FooterView
     */
    private void addFooterView() {
        // Height 0 keeps the footer hidden until offsetFooterY grows it; gravity BOTTOM keeps it
        // under the content.
        FrameLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        lp.gravity = Gravity.BOTTOM;
        footerView = LayoutInflater.from(context).inflate(R.layout.yf_view_footer_loading, null);
        footerDivider = footerView.findViewById(R.id.yf_footer_divider);
        loadingBar = (ProgressBar) footerView.findViewById(R.id.yf_loading_bar);
        loadingText = (TextView) footerView.findViewById(R.id.yf_tv_loading);

        // This value is the full open height: the cap in offsetFooterY and the target of
        // smoothScrollFooter.
        footerHeight = DisplayUtils.dipToPx(context, 42.0F);
        addView(footerView, lp);
    }

    public void setFooterDividerVisible(boolean visible) {
        if (footerDivider != null) {
            footerDivider.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    // ======================================================== 添加加载 Footer 相关的方法 ========================================================

    // ======================================================== 显示不同状态加载 Footer 相关的方法 ========================================================

    // 停止滚动，恢复为加载中的提示状态并收起 FooterView
    public void resetViewStatus() {
        Log.d(TAG, "resetViewStatus()");
        if (scroller != null) {
            Log.d(TAG, "mScroller.abortAnimation()");
            scroller.abortAnimation();
        }

        if (loadingBar != null) {
            loadingBar.setVisibility(View.VISIBLE);
        }

        if (loadingText != null) {
            loadingText.setText(R.string.yf_bottom_loading_txt);
            loadingText.setOnClickListener(null);
        }

        resetFooterHeight();
    }

    /**
     * 显示加载时的FooterView提示状态
     */
    public void showLoadingFooter() {
        // Does nothing while load-more is off or the default footer's bar and text are absent.
        if (loadMoreEnable && loadingBar != null && loadingText != null) {
            loadingBar.setVisibility(View.VISIBLE);
            loadingText.setText(R.string.yf_bottom_loading_txt);
            loadingText.setOnClickListener(null);
        }
    }

    /**
     * 显示已经没有更多数据的FooterView提示状态
     */
    public void showNoMoreFooter() {
        Log.d(TAG, "showLoadingNoMore()");
        if (loadMoreEnable && loadingBar != null && loadingText != null) {
            loadingBar.setVisibility(View.GONE);
            loadingText.setText(R.string.yf_comment_no_more_txt);
            loadingText.setOnClickListener(null);

            // Cancelling the pending collapse keeps the footer open, so the no-more text stays
            // visible.
            if (pendingFinishTask != null) {
                removeCallbacks(pendingFinishTask);
            }
        }
    }

    /**
     * 显示网络错误的FooterView提示状态
     */
    public void showNetworkErrorFooter() {
        if (loadMoreEnable && loadingBar != null && loadingText != null) {
            loadingBar.setVisibility(View.GONE);
            loadingText.setText(R.string.yf_bottom_check_network_txt);
            loadingText.setOnClickListener(null);

            if (pendingFinishTask != null) {
                removeCallbacks(pendingFinishTask);
            }
        }
    }

    /**
     * 显示点击重试的FooterView提示状态
     *
     * @param listener 点击事件
     */
    public void showRetryFooter(OnClickListener listener) {
        if (loadMoreEnable && loadingBar != null && loadingText != null) {
            loadingBar.setVisibility(View.GONE);
            loadingText.setText(R.string.yf_bottom_retry_txt);
            loadingText.setOnClickListener(listener);

            // Here too the pending collapse is cancelled, so the retry text stays on screen to be
            // tapped.
            if (pendingFinishTask != null) {
                removeCallbacks(pendingFinishTask);
            }
        }
    }

    /**
     * 显示自定义格式的FooterView提示状态
     *
     * @param charSequence 显示的文字
     * @param listener     点击事件
     */
    public void showSpannedFooter(Spanned charSequence, View.OnClickListener listener) {
        if (loadMoreEnable && loadingBar != null && loadingText != null) {
            loadingBar.setVisibility(View.GONE);
            loadingText.setText(charSequence);
            loadingText.setOnClickListener(listener);

            if (pendingFinishTask != null) {
                removeCallbacks(pendingFinishTask);
            }
        }
    }

    // ======================================================== 显示不同状态 FooterView 相关的方法 ========================================================

    // ======================================================== 对外提供额方法 ========================================================

    /**
     * 允许或者取消加载更多的功能
     *
     * @param enable 是否允许
     */
    public void setLoadMoreEnable(boolean enable) {
        // Enabling builds the default footer if it was never added; disabling only collapses it
        // and keeps the view, and the load-more checks then skip it.
        if (enable) {
            loadMoreEnable = true;
            if (footerView == null) {
                addFooterView();
            }
            showLoadingFooter();
        } else {
            loadMoreEnable = false;
            resetFooterHeight();
        }
    }

    /**
     * 自定义FooterView
     *
     * @param view           View
     * @param footerViewHeig FooterView 高度
     */
    /**
     * Shows the footer for the list's state: loading while there is more, "no more" once the list
     * has data and nothing more.
     */
    public void setLoadMoreState(boolean hasData, boolean hasMore) {
        // When neither flag is set, the footer is left as it is.
        if (hasMore) {
            showLoadingFooter();
        } else if (hasData) {
            showNoMoreFooter();
        }
    }

    /**
     * A refresh that starts puts the footer back to its resting loading state.
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            resetViewStatus();
        }
    }

    /**
     * The click listener of the footer text (retry); null removes it.
     */
    public void setLoadMoreClickListener(OnClickListener listener) {
        if (loadingText != null) {
            loadingText.setOnClickListener(listener);
        }
    }

    /**
     * Clearing isLoadingMore lets a later gesture at the end call onLoadMore again; the footer
     * stays open with the no-more text.
     */
    public void finishLoadMoreWithNoMoreData() {
        isLoadingMore = false;
        showNoMoreFooter();
    }

    public void finishLoadMoreWithError() {
        isLoadingMore = false;
        showNetworkErrorFooter();
    }

    /**
     * A null view is ignored; the old footer is removed and the new one starts collapsed at the
     * bottom, with footerViewHeig as its open height.
     */
    public void setFooterView(View view, int footerViewHeig) {
        if (view != null) {

            if (this.footerView != null) {
                removeView(this.footerView);
            }

            this.footerView = view;
            this.footerHeight = footerViewHeig;

            FrameLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
            lp.gravity = Gravity.BOTTOM;
            addView(this.footerView, lp);
        }
    }

    /**
     * 添加包含要刷新 View
     *
     * @param view 包含要刷新 View
     */
    public void setRefreshView(View view) {
        Log.d(TAG, "setRefreshView");
        this.refreshView = view;

        if (refreshView != null) {
            // setOnScrollListener replaces any listener already on the ListView, while the
            // RecyclerView gets a listener added beside others; both send every scroll event to
            // checkStartLoadMore.
            if (refreshView instanceof ListView) {
                ((ListView) refreshView).setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        checkStartLoadMore(view);
                        Log.d(TAG, "ListView onScrollStateChanged() mIsLastItemVisible=" + isLastItemVisible + "mAllowScrollFooter" + allowScrollFooter);
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        checkStartLoadMore(view);
                        Log.d(TAG, "ListView onScroll() mIsLastItemVisible=" + isLastItemVisible + "mAllowScrollFooter" + allowScrollFooter);
                    }
                });
            }
            if (refreshView instanceof RecyclerView) {
                ((RecyclerView) refreshView).addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        checkStartLoadMore(recyclerView);
                        Log.d(TAG, "RecyclerView onScroll +mIsLastItemVisible=" + isLastItemVisible);
                    }

                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        checkStartLoadMore(recyclerView);
                        Log.d(TAG, "RecyclerView onScrollStateChanged +mIsLastItemVisible=" + isLastItemVisible);
                    }
                });
            }
        }
    }

    // ======================================================== 实现内置 ListView RecyclerView 滑动监听的方法 ========================================================

    private void checkStartLoadMore(View view) {
        Log.d(TAG, "isStartLoadMore()+ mTouchMotionID=" + touchMotionId + "mHandleMotionID" + handleMotionId);
        // After a trigger, handleMotionId equals touchMotionId until the next ACTION_DOWN, so
        // nothing more happens in this gesture.
        if (touchMotionId != handleMotionId) {
            // True when the view cannot scroll further toward its end.
            isLastItemVisible = !canChildScrollUp(view);
            // All three must hold: load-more on, end reached, and the last move was upward.
            if (loadMoreEnable && isLastItemVisible && allowScrollFooter) {

                handleMotionId = touchMotionId;

                // 触发滑动到底部
                smoothScrollFooter();

                // The footer still opens while a load runs, but onLoadMore is not called again
                // until a finish method clears the flag.
                if (!isLoadingMore) {
                    beginLoadMore();
                }
            }
        }
    }


    private void smoothScrollFooter() {
        // Skipped while an animation runs; startScroll moves y from 0 to footerHeight over 50 ms.
        if (footerView != null && scroller.isFinished()) {
            Log.d(TAG, "smoothScrollFooterView()+ mScroller.abortAnimation()");
            scroller.abortAnimation();
            allowScrollFooter = false;
            scroller.startScroll(0, 0, 0, footerHeight, 50);
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    // ======================================================== 滑动手势监听方法 ========================================================
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Log.d(TAG, "dispatchTouchEvent()");
        // The switch only records motion state; every path below still passes the event to super.
        int action = ev.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastDispatchX = ev.getX();
                lastDispatchY = ev.getY();
                allowScrollFooter = false;
                // A fresh random id marks the gesture for checkStartLoadMore, and
                // allowScrollFooter waits for a move to show direction.
                touchMotionId = random.nextInt();
                break;
            case MotionEvent.ACTION_MOVE:
                float currentY = ev.getY();
                float curX = ev.getX();

                distanceY = currentY - lastDispatchY;
                distanceX = curX - lastDispatchX;

                lastDispatchY = currentY;
                lastDispatchX = curX;
                // A negative dy means the finger moved up, toward the end of the list.
                allowScrollFooter = distanceY < 0;
                Log.d(TAG, "mAllowScrollFooter=" + allowScrollFooter);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastDispatchX = 0;
                lastDispatchY = 0;

                distanceX = 0;
                distanceY = 0;
                break;
        }
        boolean handle = false;
        // Extra handling happens only with load-more on and either the list at its end or the
        // footer open.
        if (loadMoreEnable && (!canChildScrollUp() || isFooterShown())) {
            if (isFooterShown()) {// 底部显示
                Log.d(TAG, "mDistanceY=" + distanceY + "canChildScrollUp()=" + canChildScrollUp() + "mLoadMoreEnable=" + loadMoreEnable);
                // A mostly vertical downward move shrinks the open footer by dy; e.g. a footer at
                // 120 px with dy 30 leaves 90 px and the content translated by -90.
                if (Math.abs(distanceX) - Math.abs(distanceY) < 0 && distanceY > 0) {
                    Log.d(TAG, "列表向下滑动，同时footerView也滑动隐藏+mDistanceY=" + distanceY);
                    handleScroll(distanceY);
                } else {
                    Log.d(TAG, "列表向上滑动" + distanceY);
                }
                return super.dispatchTouchEvent(ev);
            }
            handle = super.dispatchTouchEvent(ev);
        } else {
            Log.d(TAG, "列表正常滑动");
            handle = super.dispatchTouchEvent(ev);
        }

        return handle;
    }

    /**
     * Open means a layout height above 0; a missing footer or missing params count as closed.
     */
    private boolean isFooterShown() {
        boolean shown = false;
        if (footerView != null) {
            ViewGroup.LayoutParams lp = footerView.getLayoutParams();
            if (lp != null) {
                shown = lp.height > 0;
            }
        }
        return shown;
    }

    // ======================================================== 显示 FooterView 相关的方法 ========================================================
    private void resetFooterHeight() {
        // Collapses both parts together: content translation back to 0 and footer height to 0.
        if (contentView != null) {
            contentView.setTranslationY(0);
        }
        if (footerView != null) {
            ViewGroup.LayoutParams lp = footerView.getLayoutParams();
            if (lp != null) {
                lp.height = 0;

                footerView.setLayoutParams(lp);
            }
        }
    }

    // 按滚动位置展开底部，并把内容向上平移相同距离
    private void showFooterView(int curY) {
        // offsetFooterY subtracts its argument, so -curY adds curY to the current height, capped
        // at footerHeight; e.g. from 0 with footerHeight 126, frames with curY 40 then 90 give
        // heights 40 then 126. The content moves up by curY itself.
        Log.d(TAG, "showFooterView()+offsetY" + curY);
        if (footerView != null) {
            offsetFooterY(-curY);
        }

        contentView.setTranslationY(-curY);
    }

    // ======================================================== 底部 FooterView 滑动相关的方法 ========================================================
    /**
     * 恢复 FooterView 的状态
     */
    public void resetFooterState() {
        resetFooterHeight();
    }

    /**
     * 加载更多完成
     */
    public void finishLoadMore() {
        finishLoadMoreDelayed(false);
    }

    // 延迟收起底部并通知加载结束
    public void finishLoadMoreDelayed(final boolean scrollContent) {
        Log.d(TAG, "finishLoadMore()+" + scrollContent);
        isLoadingMore = false;
        // Only the latest finish task survives; isLoadingMore is already cleared while the
        // collapse waits 50 ms.
        if (pendingFinishTask != null) {
            removeCallbacks(pendingFinishTask);
        }

        pendingFinishTask = new Runnable() {
            @Override
            public void run() {
                resetFooterHeight();
                if (loadMoreListener != null) {
                    loadMoreListener.onLoadMoreFinished();
                    // This scroll of refreshView by footerHeight runs only when a listener is set,
                    // since it sits inside that check.
                    if (scrollContent && refreshView != null && footerView != null) {
                        RefreshUtil.scrollViewBy(refreshView, footerHeight);
                    }
                }
            }
        };
        postDelayed(pendingFinishTask, 50);
    }

    private boolean handleScroll(float distanceY) {
        Log.d(TAG, "handleScroll()" + distanceY + "mScroller.abortAnimation()");
        // Aborting stops a running open animation from fighting the finger; the result is true
        // while any of the footer stays open.
        scroller.abortAnimation();
        if (loadMoreEnable) {
            int newFooterHeight = offsetFooterY(distanceY).height;
            // The content moves up by the new height, so its bottom follows the top of the footer.
            adjustContentViewHeight(-newFooterHeight);
            if (newFooterHeight > 0) {
                return true;
            }
        }
        return false;
    }

    @NonNull
    private LayoutParams offsetFooterY(float distanceY) {
        Log.d(TAG, "offsetFooterY()" + distanceY);
        LayoutParams lp = (LayoutParams) footerView.getLayoutParams();
        lp.height -= distanceY;

        if (lp.height < 0) {
            lp.height = 0;
        } else if (lp.height > footerHeight) {
            lp.height = footerHeight;
        }
        Log.d(TAG, "footerview lp.height=" + lp.height);
        footerView.setLayoutParams(lp);
        return lp;
    }

    // 加载更多的事件开始的回调
    private void beginLoadMore() {
        // The flag is set even with no listener, which blocks further calls until a finish method
        // clears it; cancelling a pending collapse keeps the footer open for the new load.
        isLoadingMore = true;

        if (loadMoreListener != null) {
            Log.d(TAG, "onBeginLoadMore()");
            if (pendingFinishTask != null) {
                removeCallbacks(pendingFinishTask);
            }

            loadMoreListener.onLoadMore();
        }
    }

    private void adjustContentViewHeight(float distanceX) {
        Log.d(TAG, "adjustContentViewHeight()" + distanceX);
        contentView.setTranslationY(distanceX);
    }

    /**
     * 通过 ScrollUpHandler 判断是否还能滑动
     *
     * @return true 可以，false 不可以
     */
    private boolean canChildScrollUp() {
        // With no handler the child counts as scrollable, which keeps load-more idle.
        boolean canScroll = true;

        if (scrollUpHandler != null) {
            canScroll = scrollUpHandler.canScrollUp();
        }

        Log.d(TAG, "canChildScrollUp()=" + canScroll);
        return canScroll;
    }

    private void setScrollUpHandler(ScrollUpHandler handler) {
        scrollUpHandler = handler;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * From Ice Cream Sandwich on this is ViewCompat.canScrollVertically with direction 1, true
     * while the view can still scroll toward its end; older versions use a list check for
     * AbsListView and, for other views, also count a positive scrollY of contentView.
     */
    private boolean canChildScrollUp(View view) {
        Log.d(TAG, "isViewCanScrollUp()");
        boolean canScroll = false;
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (view instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) view;
                int childCount = absListView.getChildCount();
                if (childCount > 0) {
                    int lastItemBottom = absListView.getChildAt(childCount - 1).getBottom();
                    canScroll = absListView.getLastVisiblePosition() == absListView.getAdapter().getCount() - 1 && lastItemBottom <= absListView.getMeasuredHeight();
                } else {
                    canScroll = false;
                }
            } else {
                canScroll = ViewCompat.canScrollVertically(view, 1) || contentView.getScrollY() > 0;
            }
        } else {
            canScroll = ViewCompat.canScrollVertically(view, 1);
        }
        return canScroll;
    }

    /**
     * True means the child still has room toward its end, which holds load-more back.
     */
    public interface ScrollUpHandler {
        boolean canScrollUp();
    }

    /**
     * onLoadMore fires when a gesture reaches the end and no load runs; onLoadMoreFinished fires
     * once the delayed collapse has run.
     */
    public interface LoadMoreListener {
        void onLoadMore();

        void onLoadMoreFinished();
    }
}
