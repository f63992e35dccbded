/*
 * Registers each activity with ActivityStackManager on create, marks it current on every resume
 * and removes it on destroy, so the manager tracks exactly the live activities built on this
 * class.
 */
package com.dravilix.base.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Root of the app's activities: keeps {@link ActivityStackManager} up to date and finds views
 * without casts.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStackManager.getInstance().addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityStackManager.getInstance().setCurrentActivity(this);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        // The cast is unchecked; a view of another type fails with ClassCastException where the
        // caller assigns the result.
        return (T) findViewById(id);
    }

    @Override
    protected void onDestroy() {
        ActivityStackManager.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
