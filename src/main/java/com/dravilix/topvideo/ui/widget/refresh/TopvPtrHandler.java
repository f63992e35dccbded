package com.dravilix.topvideo.ui.widget.refresh;

import android.view.View;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * enhance PtrHandler to provide unique view to determine if it can scroll up or scroll down.
 */
public abstract class TopvPtrHandler extends PtrDefaultHandler {
    private static final String TAG = "TopvPtrHandler";

    private View targetView;

    private boolean enabled = true;


    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        boolean canScrollUp = false;
        if (targetView != null) {
            // The refresh check is made against targetView if set, else the frame's content; a
            // disabled handler never allows refresh.
            canScrollUp = enabled && super.checkCanDoRefresh(frame, targetView, header);
        } else {
            canScrollUp = enabled && super.checkCanDoRefresh(frame, content, header);
        }
        return canScrollUp;
    }

    public boolean isEnabled() {
        return enabled;
    }


    /**
     * set the unique view which will determine ptr can operate the whole layout, or just the specified view.
     * The content view is used if it is null.
     */
    public void setTargetView(View targetView) {
        this.targetView = targetView;
    }


    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


}
