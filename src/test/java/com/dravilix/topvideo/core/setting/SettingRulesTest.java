/*
 * Checks SettingHelper.checkPreloadNetwork against the active network type and the setting for
 * showing images without Wi-Fi, reading ImageLoadConfig's blocked flag after each call. Every
 * change of network or setting is followed by another checkPreloadNetwork call before the flag is
 * read.
 */
package com.dravilix.topvideo.core.setting;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dravilix.base.image.ImageLoadConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Images are blocked only off Wi-Fi with "images without Wi-Fi" off.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingRulesTest {

    /**
     * Always reports a connected network of the given type; only the type changes between the
     * steps.
     */
    private static void setNetwork(Context context, int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    @Test
    public void imagesAreBlockedOnlyOffWifiWhenTheUserSaysSo() {
        Context context = RuntimeEnvironment.getApplication();
        setNetwork(context, ConnectivityManager.TYPE_MOBILE);
        // The setting is on by default, so mobile data alone blocks nothing.
        assertTrue(SettingHelper.isDisplayImgWithoutWifi(context));
        SettingHelper.checkPreloadNetwork(context);
        assertFalse(ImageLoadConfig.isImageBlocked());

        SettingHelper.setDisplayImgWithoutWifi(context, false);
        SettingHelper.checkPreloadNetwork(context);
        // Mobile data with the setting off is the one case that blocks images.
        assertTrue(ImageLoadConfig.isImageBlocked());

        setNetwork(context, ConnectivityManager.TYPE_WIFI);
        SettingHelper.checkPreloadNetwork(context);
        // Wi-Fi lifts the block even though the setting is still off.
        assertFalse(ImageLoadConfig.isImageBlocked());
    }
}
