/*
 * Behaves as SwitchPreference: each of the three constructors hands its arguments unchanged to the
 * matching SwitchPreference constructor, so it can be inflated from preference XML in the same
 * ways.
 */
package com.dravilix.base.widget;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

/**
 * Switch preference of the settings screens.
 */
public class SwitchCompatPreference extends SwitchPreference {

    public SwitchCompatPreference(Context context) {
        super(context);
    }

    public SwitchCompatPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchCompatPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
