/*
 * Keeps VISIBLE_CARDS reusable card views, bound by an adapter to the items from showingIndex
 * onward, with cards[0] as the top card. layoutStack shrinks and lowers the other cards behind it.
 * A drag is taken from the children once it passes the touch slop, and onTouchEvent then moves and
 * tilts the top card while raising the cards behind it in proportion. On release, a drag of at
 * least a third of the width runs flyOut, whose end recycles the top view to the back through
 * removeTopCard; a shorter drag runs springBack. Touch positions are raw screen coordinates
 * measured from the down event.
 */
package com.dravilix.base.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.dravilix.base.widget.adapter.ItemViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A stack of cards from an {@link ItemViewAdapter}: the card at the showing index on top, the
 * next ones smaller and lower behind it. The top card can be dragged; let go far enough it flies
 * out the way it was dragged (left, right, or right and down) and the next card comes up, else it
 * springs back. The last card stays. A tap on the top card is an item click.
 */
public class SwipeCardsView extends ViewGroup {

    /**
     * Number of card views made by setAdapter, however many items the adapter has.
     */
    private static final int VISIBLE_CARDS = 3;

    /**
     * Each place further back shrinks a card by 5 percent.
     */
    private static final float SCALE_STEP = 0.05f;

    private static final long ANIMATION_DURATION = 300;

    public enum SlideType {
        LEFT, RIGHT, RIGHT_BOTTOM
    }

    private ItemViewAdapter adapter;

    /**
     * Card views from the top down.
     */
    private final List<View> cards = new ArrayList<View>();

    /**
     * Adapter position bound to cards[0]; cards[i] shows position showingIndex + i.
     */
    private int showingIndex = 0;

    private CardsSlideListener slideListener;

    private final int touchSlop;

    private float downX;

    private float downY;

    /**
     * True from the moment a drag passes the touch slop until it is released or cancelled.
     */
    private boolean sliding = false;

    /**
     * The running spring-back or fly-out animation; while it runs, canSlide refuses new drags.
     */
    private ValueAnimator animator;

    public SwipeCardsView(Context context) {
        this(context, null);
    }

    public SwipeCardsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setCardsSlideListener(CardsSlideListener listener) {
        slideListener = listener;
    }

    public void setAdapter(ItemViewAdapter adapter) {
        this.adapter = adapter;
        // Recreates all cards from scratch. The cards list holds them top first, while the child
        // order is the reverse.
        removeAllViews();
        cards.clear();
        for (int i = 0; i < VISIBLE_CARDS; i++) {
            View card = adapter.createItemView(this);
            cards.add(card);
            // the top card is drawn last
            addView(card, 0);
        }
        refreshCards();
    }

    public int getShowingIndex() {
        return showingIndex;
    }

    public void setShowingIndex(int index) {
        // Only the field changes; the cards show the new index after the next refreshCards.
        showingIndex = index;
    }

    public boolean isSliding() {
        return sliding;
    }

    public boolean isAnimating() {
        return animator != null && animator.isRunning();
    }

    public View getTopView() {
        return cards.isEmpty() ? null : cards.get(0);
    }

    /**
     * Binds the cards again from the showing index and tells the listener which card shows.
     */
    public void refreshCards() {
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < cards.size(); i++) {
            bindCard(i);
        }
        layoutStack(1f);
        // onShow is skipped when the showing index is past the last item.
        if (slideListener != null && showingIndex < adapter.getCount()) {
            slideListener.onShow(showingIndex);
        }
    }

    private void bindCard(int stackIndex) {
        View card = cards.get(stackIndex);
        int position = showingIndex + stackIndex;
        // Positions past the end hide their card, so with fewer items than VISIBLE_CARDS only that
        // many cards show.
        if (position < adapter.getCount()) {
            adapter.bindItemView(position, card);
            card.setVisibility(View.VISIBLE);
        } else {
            card.setVisibility(View.GONE);
        }
        // Clears the horizontal offset and rotation left from earlier use; vertical translation is
        // left to layoutStack and flyOut.
        card.setTranslationX(0);
        card.setRotation(0);
    }

    /**
     * Takes the top card away without animation: it goes to the back of the stack and the next
     * card is on top.
     */
    public void removeTopCard() {
        // Does nothing on the last item, so the last card is never removed.
        if (adapter == null || cards.isEmpty() || showingIndex >= adapter.getCount() - 1) {
            return;
        }
        // The old top view is reused at the back. It moves to the end of cards and to child index
        // 0 so it draws under the others, then is bound to the item that comes into the last
        // place.
        View top = cards.remove(0);
        cards.add(top);
        removeView(top);
        addView(top, 0);
        showingIndex++;
        bindCard(cards.size() - 1);
        // Cards start one place further back so that a following layoutStack(1f) brings them
        // forward.
        layoutStack(0f);
        if (slideListener != null) {
            slideListener.onShow(showingIndex);
        }
    }

    /**
     * Moves the cards under the top card from one place lower (0) to their places (1), as the top
     * card goes away.
     */
    public void setTopCardProgress(View topView, float progress) {
        layoutStack(Math.max(0f, Math.min(1f, progress)));
    }

    /**
     * Cancelling a fly-out skips its end work (see flyOut), so the top card is reset here instead
     * of going to the back.
     */
    public void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        sliding = false;
        View top = getTopView();
        if (top != null) {
            top.setTranslationX(0);
            top.setTranslationY(0);
            top.setRotation(0);
        }
        layoutStack(1f);
    }

    private void layoutStack(float progress) {
        // Vertical gap between places: a fortieth of the view height.
        int offset = getHeight() / 40;
        for (int i = 0; i < cards.size(); i++) {
            View card = cards.get(i);
            // At full progress the top card is set to full size at rest. Below full progress it is
            // moved back too, as removeTopCard does with 0.
            if (i == 0 && progress >= 1f) {
                card.setScaleX(1f);
                card.setScaleY(1f);
                card.setTranslationY(0);
                continue;
            }
            // position i when progress is 1, position i + 1 when it is 0
            float place = i + (1f - progress);
            // Example with progress 0.5: the card at index 1 has place 1.5, so its scale is 0.925
            // and it sits 1.5 gaps lower.
            float scale = 1f - SCALE_STEP * place;
            card.setScaleX(scale);
            card.setScaleY(scale);
            card.setTranslationY(offset * place);
        }
    }

    private boolean canSlide() {
        // No slide on the last item or while a card is animating.
        return adapter != null && showingIndex < adapter.getCount() - 1 && !isAnimating();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Takes the gesture from the children once the finger moves beyond the touch slop
                // in any direction, and keeps the parent from taking it.
                if (canSlide() && Math.hypot(ev.getRawX() - downX, ev.getRawY() - downY) > touchSlop) {
                    sliding = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View top = getTopView();
        if (top == null) {
            return false;
        }
        // Deltas are measured from the down point recorded by onInterceptTouchEvent or by the down
        // case below.
        float dx = ev.getRawX() - downX;
        float dy = ev.getRawY() - downY;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child took the down event. The view then keeps the gesture, and
                // the slop test is repeated in the move case.
                downX = ev.getRawX();
                downY = ev.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!sliding && canSlide() && Math.hypot(dx, dy) > touchSlop) {
                    sliding = true;
                }
                if (sliding) {
                    // The cards behind come forward as the drag nears the threshold. Example:
                    // width 900 gives a threshold of 300, so a 150 pixel drag gives progress 0.5.
                    // The top card is then reset to full size because layoutStack shrinks it below
                    // progress 1.
                    layoutStack(Math.min(1f, (float) Math.hypot(dx, dy) / threshold()));
                    top.setScaleX(1f);
                    top.setScaleY(1f);
                    top.setTranslationX(dx);
                    top.setTranslationY(dy);
                    // Tilts up to 15 degrees when the horizontal drag is as wide as the view,
                    // negative to the left.
                    top.setRotation(dx / getWidth() * 15f);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (sliding) {
                    sliding = false;
                    // The release is decided by straight-line distance, not by direction.
                    if (Math.hypot(dx, dy) >= threshold()) {
                        flyOut(top, dx, dy);
                    } else {
                        springBack(top);
                    }
                } else if (ev.getAction() == MotionEvent.ACTION_UP && slideListener != null) {
                    slideListener.onItemClick(top, showingIndex);
                }
                return true;
            default:
                return false;
        }
    }

    private float threshold() {
        return getWidth() / 3f;
    }

    private void springBack(final View top) {
        final float startX = top.getTranslationX();
        final float startY = top.getTranslationY();
        final float startRotation = top.getRotation();
        // Runs from 1 to 0 so each offset shrinks in proportion toward rest.
        animator = ValueAnimator.ofFloat(1f, 0f);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                top.setTranslationX(startX * f);
                top.setTranslationY(startY * f);
                top.setRotation(startRotation * f);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Puts the cards behind back at their places, since the drag had moved them
                // forward.
                layoutStack(1f);
            }
        });
        animator.start();
    }

    private void flyOut(final View top, float dx, float dy) {
        // Any leftward drag is LEFT. A rightward drag is RIGHT_BOTTOM when dy exceeds half of dx:
        // dx 200 with dy 150 is RIGHT_BOTTOM, while dx 200 with dy 50 is RIGHT.
        final SlideType type = dx < 0 ? SlideType.LEFT : (dy > dx / 2 ? SlideType.RIGHT_BOTTOM : SlideType.RIGHT);
        final float startX = top.getTranslationX();
        final float startY = top.getTranslationY();
        // far enough along the drag direction to leave the view
        double distance = Math.hypot(dx, dy);
        // The end point is the unit drag direction times 1.5 widths. Example: dx 300, dy 400 and
        // width 1000 give distance 500 and an end at 900, 1200.
        final float endX = (float) (dx / distance * getWidth() * 1.5f);
        final float endY = (float) (dy / distance * getWidth() * 1.5f);
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                top.setTranslationX(startX + (endX - startX) * f);
                top.setTranslationY(startY + (endY - startY) * f);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // cancel() on a ValueAnimator calls onAnimationCancel and then onAnimationEnd, so this
            // flag keeps a cancelled fly-out from recycling the card.
            private boolean cancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                // Saved before removeTopCard advances showingIndex.
                int vanished = showingIndex;
                // bindCard resets only the horizontal offset and the rotation, so the vertical
                // offset is cleared here before the view goes to the back.
                top.setTranslationY(0);
                if (slideListener != null) {
                    slideListener.onCardVanish(vanished, type);
                    slideListener.onSlideEnd(type);
                }
                removeTopCard();
                // Undoes the one-place shift left by removeTopCard.
                layoutStack(1f);
                if (slideListener != null) {
                    slideListener.onSlideCardOutFinish(vanished);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            // Every child gets the full measure specs, less its margins.
            measureChildWithMargins(getChildAt(i), widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            // Each card is centred horizontally and all share one top, so the stack offsets come
            // only from translation.
            int left = (width - child.getMeasuredWidth()) / 2;
            int top = getPaddingTop() + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        if (changed) {
            // Stack offsets depend on the height, so they are recomputed when the bounds change.
            layoutStack(1f);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // MarginLayoutParams are required because onLayout casts to them and reads topMargin.
        return p instanceof MarginLayoutParams;
    }

    public interface CardsSlideListener {
        void onShow(int index);

        void onCardVanish(int index, SlideType type);

        void onItemClick(View cardImageView, int index);

        void onSlideEnd(SlideType type);

        void onSlideCardOutFinish(int index);
    }
}
