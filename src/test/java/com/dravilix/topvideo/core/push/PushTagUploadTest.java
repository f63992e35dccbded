package com.dravilix.topvideo.core.push;

import android.content.Context;
import android.os.Build;
import android.os.Looper;

import com.dravilix.base.utils.json.JacksonUtils;
import com.dravilix.topvideo.LoopbackApi;
import com.dravilix.topvideo.core.push.tag.PushTagParam;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The push registration is uploaded when it differs from the last one the server accepted: a
 * rejected upload is tried again, an accepted one is not repeated. On a Xiaomi device the upload
 * carries the MiPush id and the Huawei token that the push stand-ins hand to the manifest's receivers.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTagUploadTest {
    private LoopbackApi api;
    /**
     * volatile because the loopback server's thread reads it while the test thread changes it
     * between uploads.
     */
    private volatile String answer;
    private List<String> uploads;

    @Before
    public void setUp() throws Exception {
        // an upload that an earlier test's application left running never answers into this one
        ReflectionHelpers.setStaticField(PushInstance.class, "uploading", false);
        api = new LoopbackApi(path -> answer);
        uploads = api.requests;
    }

    @After
    public void tearDown() {
        api.stop();
    }

    /**
     * Waits until at least expectedUploads requests are recorded, then idles the main looper 50
     * times with 5 ms sleeps, about a quarter of a second, so the reply reaches the listener
     * before the next check.
     */
    private void checkAndWait(Context context, int expectedUploads) throws Exception {
        PushInstance.checkUploadPushTags(context);
        LoopbackApi.idleUntil(() -> uploads.size() >= expectedUploads);
        // let the answer reach the listener, which releases the upload flag
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @Test
    public void registrationIsUploadedUntilTheServerAcceptsIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        answer = "{\"ok\":false,\"reason\":\"busy\"}";
        // Saved so that the finally block can restore it even if init throws.
        String manufacturer = Build.MANUFACTURER;
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
        // The token read from this property is expected back later as huawei_reg_id in the
        // accepted upload.
        System.setProperty("hwpush.token", "hw-token-1");
        try {
            PushInstance.init(context);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
            System.clearProperty("hwpush.token");
        }
        // the registration receivers start a check of their own as each id arrives: let it be refused
        LoopbackApi.idleUntil(() -> !(Boolean) ReflectionHelpers.getStaticField(PushInstance.class, "uploading"));
        uploads.clear();

        checkAndWait(context, 1);
        String first = uploads.get(0);
        assertEquals("/push/tag", first.substring(0, first.indexOf(' ')));
        PushTagParam sent = JacksonUtils.shareJacksonUtils().parseJson2Obj(
                first.substring(first.indexOf(' ') + 1), PushTagParam.class);
        // A refused answer does not stop the next check from sending the registration again.
        assertNotNull(sent.reg_id);

        answer = "{\"ok\":true,\"reason\":\"\"}";
        // With the answer now accepted, the second upload is expected to carry both device ids.
        checkAndWait(context, 2);
        String second = uploads.get(1);
        PushTagParam accepted = JacksonUtils.shareJacksonUtils().parseJson2Obj(
                second.substring(second.indexOf(' ') + 1), PushTagParam.class);
        assertNotNull(accepted.xiaomi_reg_id);
        assertEquals("hw-token-1", accepted.huawei_reg_id);
        // After acceptance the same registration is not sent again, so the count stays at 2.
        checkAndWait(context, 2);
        assertEquals(2, uploads.size());
    }
}
