/*
 * Puts every subclass layout inside a shared base layout whose toolbar is set as the action bar,
 * and routes toolbar clicks and double clicks to empty hooks that subclasses can override. Both
 * setContentView overloads redirect into the base container, so they work only after this class's
 * onCreate has assigned it.
 */
package com.dravilix.topvideo.base.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dravilix.base.widget.DoubleClickDetector;
import com.dravilix.topvideo.R;

public class BaseToolBarActivity extends BaseThemeActivity implements DoubleClickDetector.OnDoubleClickListener {

    public static final String TAG = "BaseToolBarActivity";

    private FrameLayout container;

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Calls the super version because this class's own setContentView writes into the
        // container, which is not looked up until the next line.
        super.setContentView(R.layout.yf_act_base);

        container = (FrameLayout) findView(R.id.yf_act_base_container);
        toolbar = (Toolbar) findView(R.id.toolbar);
        new DoubleClickDetector(toolbar).setOnDoubleClickListener(this);

        setSupportActionBar(toolbar);
    }

    @Override
    public void setContentView(int layoutId) {
        setContentView(LayoutInflater.from(this).inflate(layoutId, null));
    }

    @Override
    public void setContentView(View view) {
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    protected void onToolbarDoubleClick() {

    }

    @Override
    public void onDoubleClick(View v) {
        // Only the toolbar id is handled; any other view id is ignored.
        switch (v.getId()) {
            case R.id.toolbar:
                onToolbarDoubleClick();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar:
                onToolbarClick();
                break;
        }
    }

    protected void onToolbarClick() {

    }

    public Toolbar getToolbar() {
        return toolbar;
    }
}
