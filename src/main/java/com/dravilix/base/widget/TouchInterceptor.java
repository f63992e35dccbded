package com.dravilix.base.widget;

import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * Lets an outside party take a touch away from a view group before the group intercepts it.
 */
public interface TouchInterceptor {

    /**
     * @return true when the outside party takes the event; the group then does not intercept it.
     */
    boolean intercept(ViewGroup viewGroup, MotionEvent ev);
}
