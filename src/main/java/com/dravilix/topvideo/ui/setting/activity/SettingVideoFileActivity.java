/*
 * Settings screen with one checkbox tied to the transcoded-file preference. onCreate binds the
 * views and shows the stored value, and OnCheckedChanged writes each change back through
 * SettingHelper. The binding is released in onDestroy.
 */
package com.dravilix.topvideo.ui.setting.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dravilix.topvideo.R;
import com.dravilix.topvideo.base.activity.BaseToolBarActivity;
import com.dravilix.topvideo.core.setting.SettingHelper;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/**
 * Video file setting: whether the video files made for an upload are kept on the device.
 */
public class SettingVideoFileActivity extends BaseToolBarActivity {

    /**
     * Nothing in this class assigns it, so it is usable only after the binding created in
     * onCreate.
     */
    CheckBox mCheckBox;

    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yf_act_setting_video_file);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(R.string.yf_setting_save_video_file);
        unbinder = new SettingVideoFileBinding<SettingVideoFileActivity>(this, Finder.ACTIVITY, this);
        // Must follow the binding step above, since that step is what makes mCheckBox available.
        mCheckBox.setChecked(SettingHelper.isSaveTranscodingVideoFile(this));
    }

    void OnCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SettingHelper.setSaveTranscodingVideoFile(this, isChecked);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling unbinder after use means a later call skips unbinding instead of unbinding
        // twice.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }
}
