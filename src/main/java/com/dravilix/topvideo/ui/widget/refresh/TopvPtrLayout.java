/*
 * Extends the library's pull-to-refresh frame, and every constructor wires in this package's
 * header and refresh handler. Touch moves are split by direction, so mostly horizontal ones skip
 * the pull handling. A started refresh is forwarded to the RefreshListener, and the owner ends it
 * with startRefreshIfIdle, which completes it only while refreshing.
 */
package com.dravilix.topvideo.ui.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;

public class TopvPtrLayout extends PtrClassicFrameLayout {
    private static final String TAG = "TopvPtrLayout";
    private Context context;
    private TopvPtrUIHandler headerView;
    private TopvPtrHandler ptrHandler;
    private RefreshListener refreshListener;

    /**
     * The previous move position, used only to compare horizontal against vertical motion.
     */
    private float lastY;
    private float lastX;

    public TopvPtrLayout(Context context) {
        super(context);
        this.context = context;
        initHandlers();

    }

    public TopvPtrLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initHandlers();

    }

    public TopvPtrLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initHandlers();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handle = false;
        int actionMasked = ev.getActionMasked();
        switch (actionMasked) {
            case MotionEvent.ACTION_MOVE:
                float currentY = ev.getY();
                float curX = ev.getX();

                float distanceY = currentY - lastY;
                float distanceX = curX - lastX;

                lastY = currentY;
                lastX = curX;

                // Mostly horizontal moves call dispatchTouchEventSupper(ev) from the base class, which lets the event go
                // to children past the pull-to-refresh handling; vertical moves go through the
                // normal pull handling.
                boolean isFollowContentScroll = Math.abs(distanceX) > Math.abs(distanceY);
                if (isFollowContentScroll) {
                    handle = dispatchTouchEventSupper(ev);
                } else {
                    handle = super.dispatchTouchEvent(ev);
                }
                break;
            default:
                handle = super.dispatchTouchEvent(ev);
        }

        return handle;
    }

    /**
     * The header is set as the header view and also registered as a UI handler, so it is laid out
     * above the content and also receives the reset, prepare, begin and position callbacks.
     */
    private void initHandlers() {
        headerView = new TopvPtrUIHandler(context);
        ptrHandler = new TopvPtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                // With no listener the refresh still starts, and nothing loads until
                // startRefreshIfIdle ends it.
                if (refreshListener != null) {
                    refreshListener.onRefresh(ptrFrameLayout);
                }
            }
        };
        setHeaderView(headerView);
        addPtrUIHandler((PtrUIHandler) headerView);
        setPtrHandler(ptrHandler);
    }

    /**
     * Every constructor sets ptrHandler, so false means only that view was null; the view goes to
     * TopvPtrHandler.setTargetView.
     */
    public boolean dispatchChildScroll(View view) {
        if (ptrHandler != null && view != null) {
            ptrHandler.setTargetView(view);
            return true;
        }
        return false;
    }

    public void setRefreshListener(RefreshListener listener) {
        refreshListener = listener;
    }

    public void setPullToRefreshEnable(boolean enable) {
        ptrHandler.setEnabled(enable);
    }

    public void startRefreshIfIdle() {
        // Ends a running refresh: completes it only when the layout is refreshing.
        if (isRefreshing()) {
            refreshComplete();
        }
    }

    /**
     * Marks now as the last refresh time, which the header shows on the next pull.
     */
    public void updateHeaderTime() {
        headerView.updateRefreshTime();
    }

    public interface RefreshListener {
        void onRefresh(PtrFrameLayout ptrFrameLayout);
    }
}
