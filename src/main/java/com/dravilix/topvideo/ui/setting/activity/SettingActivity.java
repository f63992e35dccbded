/*
 * Activity showing the settings fragment under an action bar with an up arrow; it acts as the
 * fragment's AboutListener and starts the about page by intent action.
 */
package com.dravilix.topvideo.ui.setting.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.base.activity.BaseToolBarActivity;
import com.dravilix.topvideo.config.IntentConstants;
import com.dravilix.topvideo.ui.setting.fragment.SettingFragment;

/**
 * Settings screen (action com.dravilix.topv.SETTING): hosts SettingFragment and opens the about
 * page for it.
 */
public class SettingActivity extends BaseToolBarActivity implements SettingFragment.AboutListener {
    private static final String TAG = "SettingActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yf_act_setting);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(R.string.yf_setting_title);
        // On recreation the fragment manager restores the fragment itself, so adding it only on a
        // fresh start avoids a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.yf_act_setting_container, new SettingFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow simply finishes this activity; other items fall through to the base class.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showAbout() {
        try {
            startActivity(new Intent(IntentConstants.ACTION_ABOUT));
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "showAbout no about page", e);
        }
    }
}
