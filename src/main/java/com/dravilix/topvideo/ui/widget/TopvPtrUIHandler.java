/*
 * Acts as the header of a cube-views pull-to-refresh frame by implementing its PtrUIHandler
 * callbacks. It inflates a layout holding a rotating indicator and a progress bar, then switches
 * between them as the frame moves through its states. On prepare the indicator is shown, and each
 * position change turns it in step with the pull percent. On refresh begin the indicator gives way
 * to the progress bar, and complete or reset hides both. init must finish before any callback,
 * because every callback uses the two looked-up views.
 */
package com.dravilix.topvideo.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.dravilix.topvideo.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class TopvPtrUIHandler extends FrameLayout implements PtrUIHandler {

    private static final String TAG = "TopvPtrUIHandler";

    private View rotateView;
    private View progressBar;

    public TopvPtrUIHandler(Context context) {
        super(context);
        init(null);
    }

    public TopvPtrUIHandler(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TopvPtrUIHandler(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    protected void init(AttributeSet attrs) {
        // Passing this as the root attaches the inflated children to this FrameLayout, and the
        // returned view is this view itself, so the lookups below search its new children.
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.yf_view_ptr_custom_header, this);
        rotateView = layout.findViewById(R.id.yf_ptr_header_rotate_view);
        progressBar = layout.findViewById(R.id.yf_ptr_header_progressbar);
        // Both views start invisible, so nothing shows until the frame calls onUIRefreshPrepare.
        resetViews();
    }

    private void resetViews() {
        hideRotateView();
        progressBar.setVisibility(View.INVISIBLE);

    }

    private void hideRotateView() {
        // Any animation set on the indicator is cleared before it is hidden, so a running one does
        // not keep going on an invisible view.
        rotateView.clearAnimation();
        rotateView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        resetViews();
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        progressBar.setVisibility(View.INVISIBLE);
        rotateView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        hideRotateView();
        progressBar.setVisibility(View.VISIBLE);


    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        hideRotateView();
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        final float percent = ptrIndicator.getCurrentPercent();
        // The pull percent maps to degrees, e.g. 0.5 gives 180 degrees and 1.0 a full turn; larger
        // values keep turning past one turn.
        rotateView.setRotation(percent * 360);

    }
}
