package com.dravilix.topvideo.ui.setting;

import android.content.Context;
import android.widget.CheckBox;

import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.init.InitManager;
import com.dravilix.topvideo.core.player.PlayConditionController;
import com.dravilix.topvideo.core.player.PlayPreferences;
import com.dravilix.topvideo.ui.setting.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The settings screen shows the stored play options and stores what the user switches.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingScreenTest {

    @Test
    public void playOptionsAreShownAndStored() {
        Context context = RuntimeEnvironment.getApplication();
        PlayConditionController.release();
        // the launch screen, the first activity, has set up the themes
        InitManager.initBeforeFirstActivityCreate();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.getSupportFragmentManager().executePendingTransactions();

        CheckBox autoPlay = (CheckBox) activity.findViewById(R.id.yf_frag_setting_auto_play_cb);
        CheckBox smallScreen = (CheckBox) activity.findViewById(R.id.yf_frag_setting_small_screen);
        assertFalse(autoPlay.isChecked());
        assertTrue(smallScreen.isChecked());

        autoPlay.setChecked(true);
        smallScreen.setChecked(false);
        assertTrue(PlayConditionController.getInstance(context).isAutoPlaySetting());
        assertTrue(PlayPreferences.isAutoPlay(context));
        assertFalse(PlayPreferences.isSmallScreenPlay(context));
    }
}
