package com.dravilix.topvideo.core.push;

import android.content.Context;
import android.os.Build;
import android.os.Looper;

import com.dravilix.topvideo.utils.DeviceUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The push start on a Xiaomi device: the MiPush and Huawei stand-ins answer by broadcast, which the manifest's
 * receivers get: the Huawei token is stored, and the MiPush register result binds the device id as alias.
 */
@RunWith(RobolectricTestRunner.class)
public class PushReceiversTest {

    @Test
    public void registerBroadcastsReachTheManifestReceivers() {
        Context context = RuntimeEnvironment.getApplication();
        String manufacturer = Build.MANUFACTURER;
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
        System.setProperty("hwpush.token", "hw-token-1");
        try {
            PushInstance.init(context);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("hw-token-1", PushTagStorage.getHwToken(context));
            assertTrue(MiPushClient.getAllAlias(context).contains(DeviceUtils.getUuid(context)));
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
            System.clearProperty("hwpush.token");
        }
    }
}
