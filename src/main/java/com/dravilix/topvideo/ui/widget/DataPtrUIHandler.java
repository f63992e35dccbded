/*
 * Header view for a pull-to-refresh frame. It shows a rotating indicator while the user pulls, a
 * progress bar while the refresh runs, and the time of the last refresh. The frame drives it
 * through the PtrUIHandler callbacks: reset and completion hide both indicators, prepare shows the
 * rotating view and the time, position changes rotate the view, and refresh begin swaps it for the
 * progress bar. The time comes from an optional RefreshTimeProvider.
 */
package com.dravilix.topvideo.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravilix.base.utils.StringUtils;
import com.dravilix.topvideo.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class DataPtrUIHandler extends FrameLayout implements PtrUIHandler {
    private static final String TAG = "DataPtrUIHandler";

    private View rotateView;
    private View progressBar;
    private TextView timeView;

    private RefreshTimeProvider refreshTimeProvider;

    public DataPtrUIHandler(Context context) {
        super(context);
        initView(null);
    }

    public DataPtrUIHandler(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public DataPtrUIHandler(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    /**
     * The layout is inflated into this frame, so the views found here are its own children. Both
     * indicators start hidden.
     */
    protected void initView(AttributeSet attrs) {
        View mHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.yf_view_ptr_home_header, this);
        rotateView = mHeaderView.findViewById(R.id.yf_home_ptr_header_rotate_view);
        progressBar = mHeaderView.findViewById(R.id.yf_home_ptr_header_progressbar);
        timeView = (TextView) mHeaderView.findViewById(R.id.yf_home_ptr_header_txt);
        resetViews();
    }

    public void setRefreshTimeHandler(RefreshTimeProvider refreshTimeHandler) {
        refreshTimeProvider = refreshTimeHandler;
    }

    private void resetViews() {
        resetRotateView();
        progressBar.setVisibility(INVISIBLE);
    }

    private void resetRotateView() {
        // Stops any animation on the rotating view before hiding it.
        rotateView.clearAnimation();
        rotateView.setVisibility(INVISIBLE);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        resetViews();
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        progressBar.setVisibility(INVISIBLE);
        rotateView.setVisibility(VISIBLE);
        // The time line is shown only when a provider is set and returns a positive time; with no
        // provider or a time of 0 it is hidden. The provider is queried twice.
        if (refreshTimeProvider != null && refreshTimeProvider.getRefreshTime() > 0) {
            timeView.setVisibility(VISIBLE);
            String timeStr = StringUtils.formatRelativeTime(getContext(), refreshTimeProvider.getRefreshTime());
            timeView.setText(getContext().getString(R.string.yf_topv_update_time, timeStr));
        } else {
            timeView.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        // Once the refresh starts, the rotating view is hidden and the progress bar stays visible
        // until completion or reset.
        resetRotateView();
        progressBar.setVisibility(VISIBLE);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        resetRotateView();
        progressBar.setVisibility(INVISIBLE);
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        // Rotation follows pull progress: a current percent of 0.5 turns the view 180 degrees, and
        // 1.0 makes a full turn.
        rotateView.setRotation(360F * ptrIndicator.getCurrentPercent());
    }

    /**
     * Supplies the time of the last refresh. A positive value counts as known and is formatted by
     * StringUtils.formatRelativeTime.
     */
    public static interface RefreshTimeProvider {
        long getRefreshTime();
    }

}
