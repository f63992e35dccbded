/*
 * Stacks a header indicator, the wrapped view and a footer indicator in a vertical LinearLayout
 * whose negative padding keeps both indicators out of sight, and reveals one by scrolling the
 * whole layout. onInterceptTouchEvent uses the slop and isReadyForPullStart or isReadyForPullEnd
 * to decide whether a move becomes a pull. onTouchEvent then turns the finger distance into a
 * scroll and a State, and on release either parks the indicator and calls the OnRefreshListener2
 * or snaps back. Every change goes through setState, and REFRESHING blocks touch handling until
 * onRefreshComplete.
 */
package com.dravilix.base.widget.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a scrolling view: pulling it down at its start (or up at its end, per {@link Mode}) past
 * the loading indicator's height and letting go starts a refresh, which the
 * {@link OnRefreshListener2} runs; {@link #onRefreshComplete()} ends it.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * The content moves half as far as the finger: a 200 px pull scrolls 100 px.
     */
    private static final float FRICTION = 2.0f;

    /**
     * DISABLED turns off all pulling; BOTH allows either direction, as the helpers below check.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    private final T refreshableView;

    private final LoadingLayout headerView;

    private final LoadingLayout footerView;

    private final int touchSlop;

    /**
     * 48 dp in pixels (96 px at density 2); it is both the indicators' height and the pull
     * distance that arms a refresh.
     */
    private final int indicatorSize;

    private Mode mode = Mode.PULL_FROM_START;

    /**
     * Direction of the pull in progress or of the last one; it picks the indicator, the clamp sign
     * and the listener method.
     */
    private Mode currentPull;

    private State state = State.RESET;

    private boolean beingDragged = false;

    /**
     * initialY anchors the scroll distance for the whole pull, while lastY is the point the slop
     * is measured from.
     */
    private float initialY;

    private float lastY;

    private OnRefreshListener2<T> refreshListener;

    private OnPullEventListener<T> pullEventListener;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        indicatorSize = (int) (48 * context.getResources().getDisplayMetrics().density);

        headerView = new LoadingLayout(context);
        footerView = new LoadingLayout(context);
        // The subclass builds the wrapped view during this constructor, before the subclass's own
        // fields are set.
        refreshableView = createRefreshableView(context, attrs);

        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, indicatorSize, 0));
        // Zero height with weight 1 gives the wrapped view all the space the two indicators leave.
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, indicatorSize, 0));
        headerView.setVisibility(View.INVISIBLE);
        footerView.setVisibility(View.INVISIBLE);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // the indicators stand outside the visible area until pulled in
        setPadding(getPaddingLeft(), -indicatorSize, getPaddingRight(), -indicatorSize);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }

    public State getState() {
        return state;
    }

    public boolean isRefreshing() {
        return state == State.REFRESHING;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        refreshListener = listener;
    }

    /**
     * @return a setter of the labels of the start indicator, the end indicator or both.
     */
    public LoadingLayoutProxy getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        // Each call builds a new proxy over the live indicators, so labels set through it apply
        // from the next state change.
        LoadingLayoutProxy proxy = new LoadingLayoutProxy();
        if (includeStart) {
            proxy.layouts.add(headerView);
        }
        if (includeEnd) {
            proxy.layouts.add(footerView);
        }
        return proxy;
    }

    public void setOnPullEventListener(OnPullEventListener<T> listener) {
        pullEventListener = listener;
    }

    public void onRefreshComplete() {
        // Does nothing when already RESET; otherwise it hides both indicators and jumps back to
        // the unscrolled position without animation.
        if (state != State.RESET) {
            setState(State.RESET);
            headerView.setVisibility(View.INVISIBLE);
            footerView.setVisibility(View.INVISIBLE);
            scrollTo(0, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While refreshing or disabled, touches pass straight to the wrapped view.
        if (mode == Mode.DISABLED || isRefreshing()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = event.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The distance is measured from lastY, which moves once the slop is passed, so a
                // move in a direction that is not allowed just re-bases the check.
                float diff = event.getY() - lastY;
                if (Math.abs(diff) > touchSlop) {
                    if (diff > 0 && mode.permitsPullFromStart() && isReadyForPullStart()) {
                        currentPull = Mode.PULL_FROM_START;
                        beingDragged = true;
                    } else if (diff < 0 && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
                        currentPull = Mode.PULL_FROM_END;
                        beingDragged = true;
                    }
                    lastY = event.getY();
                }
                break;
            default:
                break;
        }
        // Once a pull starts this returns true, which takes the rest of the gesture from the
        // wrapped view and sends it to onTouchEvent.
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || isRefreshing()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = event.getY();
                // Claiming the down keeps the later events of a gesture that no child took.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (beingDragged) {
                    lastY = event.getY();
                    // With a 96 px indicator, a pull from start with initialY 100 and the finger
                    // at 300 gives round(-200 / 2) = -100, and |-100| >= 96 arms the refresh. The
                    // clamp keeps start pulls at or below zero and end pulls at or above, so
                    // reversing past the start never shows the other indicator.
                    int scroll = Math.round((initialY - lastY) / FRICTION);
                    scroll = currentPull == Mode.PULL_FROM_START ? Math.min(0, scroll) : Math.max(0, scroll);
                    scrollTo(0, scroll);
                    (currentPull == Mode.PULL_FROM_START ? headerView : footerView).setVisibility(View.VISIBLE);
                    setState(Math.abs(scroll) >= indicatorSize ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    if (state == State.RELEASE_TO_REFRESH) {
                        // Parks the layout so the active indicator shows at its full height while
                        // the work runs.
                        scrollTo(0, currentPull == Mode.PULL_FROM_START ? -indicatorSize : indicatorSize);
                        setState(State.REFRESHING);
                        if (refreshListener != null) {
                            if (currentPull == Mode.PULL_FROM_START) {
                                refreshListener.onPullDownToRefresh(this);
                            } else {
                                refreshListener.onPullUpToRefresh(this);
                            }
                        }
                    } else {
                        // A pull released short of the threshold just snaps back.
                        onRefreshComplete();
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void setState(State newState) {
        // Repeated equal states from each move are dropped, so the labels and the pull listener
        // change only on a real transition.
        if (state != newState) {
            state = newState;
            // Both indicators are relabelled, the hidden one too.
            headerView.showState(state);
            footerView.showState(state);
            if (pullEventListener != null) {
                pullEventListener.onPullEvent(this, state, currentPull);
            }
        }
    }

    /**
     * Indicator shown while pulling: a progress wheel and a label that follows the state.
     */
    static class LoadingLayout extends LinearLayout {

        private final TextView labelView;

        private CharSequence pullLabel;

        private CharSequence releaseLabel;

        private CharSequence refreshingLabel;

        LoadingLayout(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            addView(new ProgressBar(context));
            labelView = new TextView(context);
            addView(labelView);
        }

        void showState(State state) {
            switch (state) {
                // RESET leaves the label as it was; labels change only here, so one set through
                // the proxy shows at the next state change.
                case PULL_TO_REFRESH:
                    labelView.setText(pullLabel);
                    break;
                case RELEASE_TO_REFRESH:
                    labelView.setText(releaseLabel);
                    break;
                case REFRESHING:
                    labelView.setText(refreshingLabel);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sets the labels of one or both indicators.
     */
    public static class LoadingLayoutProxy {

        /**
         * References to the live indicators, not copies of their labels.
         */
        private final List<LoadingLayout> layouts = new ArrayList<LoadingLayout>();

        public void setPullLabel(CharSequence label) {
            for (LoadingLayout layout : layouts) {
                layout.pullLabel = label;
            }
        }

        public void setReleaseLabel(CharSequence label) {
            for (LoadingLayout layout : layouts) {
                layout.releaseLabel = label;
            }
        }

        public void setRefreshingLabel(CharSequence label) {
            for (LoadingLayout layout : layouts) {
                layout.refreshingLabel = label;
            }
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnPullEventListener<V extends View> {
        void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
    }
}
