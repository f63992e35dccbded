/*
 * Grid that slides items into place while one item is dragged, then reorders the data through a
 * DragAdapter. animateMove turns adapter positions into child indices and starts a translate
 * animation for each visible child between the two positions, counting them in pendingAnimCount;
 * each slide end lowers the count and the last one calls swapItems. inLayout is raised before
 * swapItems and lowered in onLayout, so DragGridViewLayout can wait until the grid has settled
 * into the new order before asking for another move.
 */
package com.dravilix.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.dravilix.base.R;
import com.dravilix.base.utils.Log;
import com.dravilix.base.widget.adapter.DragAdapter;

public class DragGridView extends GridView {
    private static final String TAG = "DragGridView00";
    /**
     * Length of each slide in milliseconds.
     */
    private static final long ANIM_DURATION = 200;
    private Animation shakeAnimation;
    /**
     * True from the call to swapItems until the next onLayout finishes; reported by isInLayout.
     */
    private boolean inLayout = false;
    /**
     * Slides started by the current animateMove that have not ended yet.
     */
    private int pendingAnimCount;
    /**
     * Adapter positions of the current move, kept for swapItems once the slides end.
     */
    private int fromPos;
    private int toPos;
    
    private DragAdapter mAdapter;
    
    private boolean moveAnimating = false;
    private boolean shaking = false;
    
    /**
     * Turns on anti-aliasing and bitmap filtering for every paint used while drawing the grid.
     */
    private DrawFilter drawFilter =  new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    
    public DragGridView(Context context) {
        this(context, null);
    }
    
    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.shake);
    }
    
    private void scrollToVisible(int position) {
        int firstVisiable = getFirstVisiblePosition();
        int lastVisiable = getLastVisiblePosition();
        
        if(position >= firstVisiable && position < firstVisiable + 3) {
            int scrollPos = position - 3;
            if(scrollPos >= 0) {
                setSelection(scrollPos);
            }
        } else if(position > lastVisiable - 3 && position <= lastVisiable) {
            int pos = (position + 3) / 3 * 3;
            if(pos < mAdapter.getCount()) {
                setSelection(pos);
            }
        }
    }
    
    public int computeTargetPosition(int fromPos, int toPos) {
        return 0;
    }
    
    /**
     * Both arguments are child indices, not adapter positions. The offset is the difference of the
     * two children's left and top edges, e.g. a child at left 0 moving onto a neighbour at left
     * 240 gets toX 240. If either child is not laid out, no slide starts and the count stays
     * unchanged.
     */
    private void animMoveChild(int fromPos, int toPos) {
        Log.i(TAG,"animMoveChild fromPos: " + fromPos + " toPos:" + toPos);
        View fromView = getChildAt(fromPos);
        View toView = getChildAt(toPos);
        if(fromView!= null && toView != null) {
            float fromX = 0;
            float toX = toView.getLeft() - fromView.getLeft();
            float fromY = 0;
            float toY = toView.getTop() - fromView.getTop();
            Log.i(TAG,"animMoveChild fromX: " + fromX + " fromY:" + fromY + " toX: " + toX + " toY:"+ toY);
            MoveAnimationListener ma = new MoveAnimationListener(fromX, toX, fromY, toY);
            // Raised for each started slide; onMoveAnimEnd lowers it again.
            pendingAnimCount++;
            ma.startMove(fromView);
        }
    }
    
    /**
     * Stores the adapter positions in the fields, then shifts the local copies by the first
     * visible position to get child indices.
     */
    public void animateMove(int fromPos, int toPos) {
        this.fromPos = fromPos;
        this.toPos = toPos;
        int firstVisiable = getFirstVisiblePosition();
        fromPos -= firstVisiable;
        toPos -= firstVisiable;
        
        Log.e(TAG, "animMove fromPos: " + fromPos + " toPos:" + toPos + " firstVisiable:" + firstVisiable + " childCount: " + getChildCount());
        pendingAnimCount = 0;
        
        // Every item between the two positions moves one cell toward the vacated spot. Example:
        // from 5 to 2 slides children 2, 3, 4 onto the cells of 3, 4, 5; from 2 to 5 slides 5, 4,
        // 3 onto the cells of 4, 3, 2.
        if(fromPos > toPos) {
                for(int i = toPos; i < fromPos; i++) {
                    animMoveChild(i, i + 1);
                }
            } else {
                for(int i = toPos; i > fromPos; i--) {
                    animMoveChild(i, i - 1);
                }
            }
        // When no child could slide, e.g. both positions are off screen, the swap happens at once;
        // equal positions leave the data untouched.
        if(pendingAnimCount == 0 && this.fromPos != this.toPos) {
            inLayout = true;
            mAdapter.swapItems(this.fromPos, this.toPos);
        }
    }
    
    public void clearAnimations() {
        clearChildAnimations();
    }
    
    public boolean isMoveAnimating() {
        return moveAnimating;
    }
    
    private void startShake() {
        for(int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            v.clearAnimation();
            v.startAnimation(shakeAnimation);
        }
    }
    
    private void clearChildAnimations() {
        for(int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            v.clearAnimation();
        }
    }
    
    public void resetShake() {
        clearChildAnimations();
        if(shaking) {
            startShake();
        }
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }
    
    @Override
    public void draw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        super.draw(canvas);
    }
    
    /**
     * Reports the pending swap rather than the framework's layout state; DragGridViewLayout checks
     * it before starting another move.
     */
    @Override
    public boolean isInLayout() {
        return inLayout;
    }
    
    @Override
    protected void layoutChildren() {
        Log.d(TAG, "layoutChildren ");
        super.layoutChildren();
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Log.d(TAG, "onLayout mIsMoveAniming: " + moveAnimating);
        // The layout after swapItems is done, so the grid accepts the next move.
        inLayout = false;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
       boolean ret = super.onTouchEvent(ev);
       switch(ev.getAction()) {
       case MotionEvent.ACTION_DOWN: 
           Log.d(TAG, "onTouchEvent ACTION_DOWN: " + ret);
           break;
       case MotionEvent.ACTION_MOVE:
           Log.d(TAG, "onTouchEvent ACTION_MOVE: " + ret);
           break;
       case MotionEvent.ACTION_UP: 
           Log.d(TAG, "onTouchEvent ACTION_UP: " + ret);
           break;
       case MotionEvent.ACTION_CANCEL:
           Log.d(TAG, "onTouchEvent ACTION_CANCEL: " + ret);
           break;
       }
       return ret;
    }

    /**
     * Runs at each slide start; any one marks the grid as animating.
     */
    private void onMoveAnimStart() {
        Log.i(TAG, "animationStart");
        moveAnimating = true;
    }
    
    /**
     * The last slide to end clears the animating flag and commits the reorder in the adapter.
     */
    private void onMoveAnimEnd() {
        Log.i(TAG, "animationEnd mAnimViewCount: " + pendingAnimCount);
        pendingAnimCount--;
        if(pendingAnimCount == 0) {
            Log.e(TAG, "animationEnd onDrag mFromPos: " + fromPos + " mToPos:" + toPos);
            moveAnimating = false;
            inLayout = true;
            mAdapter.swapItems(fromPos, toPos);
        }
    }
    
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // The cast throws ClassCastException for any adapter that is not a DragAdapter.
        mAdapter = (DragAdapter)adapter;
    }
    
    /**
     * Each instance owns one translate animation and the child it runs on.
     */
    class MoveAnimationListener implements Animation.AnimationListener {
        private Animation animation;
        private View view;
        
        public MoveAnimationListener(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
            animation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
            animation.setDuration(ANIM_DURATION);
            // Fill-before holds the start offset from the first frame; with fill-after off the
            // child goes back to its own cell when the slide ends.
            animation.setFillEnabled(true);
            animation.setFillAfter(false);
            animation.setFillBefore(true);
            animation.setAnimationListener(this);
        }
        
        public Animation getMoveAnimation() {
            return animation;
        }
        
        public void startMove(View view) {
            this.view = view;
            this.view.clearAnimation();
            this.view.startAnimation(animation);
        }
        
        @Override
        public void onAnimationEnd(Animation animation) {
            // Only slide ends count toward pendingAnimCount; the shared shake animation is
            // excluded.
            if(!animation.equals(shakeAnimation)) {
                onMoveAnimEnd();
            }
            view.clearAnimation();
            this.animation.setAnimationListener(null);
            if(shaking) {
                view.startAnimation(shakeAnimation);
            }
        }
        @Override
        public void onAnimationRepeat(Animation animation) {
        }
        @Override
        public void onAnimationStart(Animation animation) {
            onMoveAnimStart();
        }
        
    }
    
}
