/*
 * Draws the pull-to-refresh header: an arrow that turns as the pull grows, a spinner while
 * refreshing, and a line telling when the last refresh happened. It answers the PtrUIHandler
 * callbacks: prepare shows the arrow and the time text, position changes rotate the arrow, begin
 * swaps the arrow for the spinner, and reset hides both. The time comes from a RefreshTimeProvider
 * that by default reads lastRefreshTime, which prepare and updateRefreshTime set to the current
 * time.
 */
package com.dravilix.topvideo.ui.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravilix.base.utils.StringUtils;
import com.dravilix.topvideo.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class TopvPtrUIHandler extends FrameLayout implements PtrUIHandler {
    private static final String TAG = "DataPtrUIHandler";
    private ImageView arrowView;
    private ProgressBar progressBar;
    private TextView timeTextView;
    private Context context;
    private RefreshTimeProvider refreshTimeHandler;
    /**
     * 0 means no refresh yet and hides the time text; otherwise it holds System.currentTimeMillis
     * from the last update.
     */
    private long lastRefreshTime = 0;

    public TopvPtrUIHandler(Context context) {
        super(context);
        this.context = context;
        // The default provider reads the field live, so later updates show without replacing it.
        refreshTimeHandler = new RefreshTimeProvider() {
            @Override
            public long getLastRefreshTime() {
                return lastRefreshTime;
            }
        };
        initView(null);
    }

    public TopvPtrUIHandler(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshTimeHandler = new RefreshTimeProvider() {
            @Override
            public long getLastRefreshTime() {
                return lastRefreshTime;
            }
        };
        this.context = context;
        initView(attrs);
    }

    public TopvPtrUIHandler(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        refreshTimeHandler = new RefreshTimeProvider() {
            @Override
            public long getLastRefreshTime() {
                return lastRefreshTime;
            }
        };
        this.context = context;
        initView(attrs);
    }

    protected void initView(AttributeSet attrs) {
        // Inflating with this as root attaches the layout here; getContext is used, so this works
        // even though two constructors set the context field afterwards.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.yf_view_ptr_home_header, this);
        arrowView = (ImageView) view.findViewById(R.id.yf_home_ptr_header_rotate_view);
        progressBar = (ProgressBar) view.findViewById(R.id.yf_home_ptr_header_progressbar);
        timeTextView = (TextView) view.findViewById(R.id.yf_home_ptr_header_txt);
        resetHeaderViews();
    }

    /**
     * A custom provider replaces the field reader; lastRefreshTime still changes but is then not
     * shown.
     */
    public void setRefreshTimeHandler(RefreshTimeProvider handler) {
        refreshTimeHandler = handler;
    }

    private void resetHeaderViews() {
        hideArrow();
        // INVISIBLE rather than GONE keeps the header's layout space unchanged.
        progressBar.setVisibility(View.INVISIBLE);
    }

    private void hideArrow() {
        // clearAnimation stops any running arrow animation before the arrow is hidden.
        arrowView.clearAnimation();
        arrowView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        resetHeaderViews();
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        progressBar.setVisibility(View.INVISIBLE);
        arrowView.setVisibility(View.VISIBLE);
        // The time is read before lastRefreshTime is set to now below, so a pull shows when the
        // previous pull was prepared or updateRefreshTime last ran.
        if (refreshTimeHandler != null && refreshTimeHandler.getLastRefreshTime() > 0) {
            timeTextView.setVisibility(View.VISIBLE);
            String timeStr = StringUtils.formatRelativeTime(getContext(), refreshTimeHandler.getLastRefreshTime());
            timeTextView.setText(getContext().getString(R.string.yf_topv_update_time, timeStr));
        } else {
            timeTextView.setVisibility(View.INVISIBLE);
        }
        lastRefreshTime = System.currentTimeMillis();
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        hideArrow();
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves the spinner showing; onUIReset hides it.
     */
    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        float percent = ptrIndicator.getCurrentPercent();
        // Rotation follows the indicator's percent: 0.25 gives 90 degrees and 1 a full turn.
        this.arrowView.setRotation(360 * percent);
    }

    public void updateRefreshTime() {
        lastRefreshTime = System.currentTimeMillis();
    }


    public interface RefreshTimeProvider {
        long getLastRefreshTime();
    }
}
