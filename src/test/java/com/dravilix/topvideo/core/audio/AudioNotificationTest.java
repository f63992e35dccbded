package com.dravilix.topvideo.core.audio;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dravilix.topvideo.TestMp4;
import com.dravilix.topvideo.core.audio.player.AudioModel;
import com.dravilix.topvideo.core.audio.service.AudioNotification;
import com.dravilix.topvideo.core.audio.service.AudioPlayService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.Collections;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The audio service shows the playing audio in an ongoing notification as it starts; a pause leaves it, no longer ongoing. */
@RunWith(RobolectricTestRunner.class)
public class AudioNotificationTest {

    @Test
    public void startShowsTheAudioAndPauseKeepsIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String url = TestMp4.write(new File(context.getCacheDir(), "n1.mp4"), 60000, 0, 0).getPath();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        AudioPlayService service = Robolectric.buildService(AudioPlayService.class).create().get();

        service.playAlbumList("alb1", "Radio", false, 0,
                Collections.singletonList(new AudioModel("n1", "Night news", url, "Radio", "cover")));
        shadowOf(getMainLooper()).idle();
        Notification shown = shadowOf(manager).getNotification(AudioNotification.NOTIFICATION_ID);
        assertNotNull(shown);
        assertEquals("Night news", shadowOf(shown).getContentTitle().toString());
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        service.pause();
        shown = shadowOf(manager).getNotification(AudioNotification.NOTIFICATION_ID);
        assertNotNull(shown);
        assertEquals(0, shown.flags & Notification.FLAG_ONGOING_EVENT);
    }
}
