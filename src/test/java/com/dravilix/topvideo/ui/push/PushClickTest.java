/*
 * Tests the push trampoline, which is started with a push id and a VideoPushExtra and only
 * created, because its work runs in onCreate. With Wi-Fi set as the active network, it must start
 * FullScreenPlayActivity with a bean carrying the push's md and URL. It stays open until that
 * result comes back. With no active network, it starts nothing and finishes at once.
 * PlayConditionController is released first, so no state from earlier tests carries over.
 */
package com.dravilix.topvideo.ui.push;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dravilix.topvideo.core.player.PlayConditionController;
import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.core.push.data.VideoPushExtra;
import com.dravilix.topvideo.ui.player.activity.FullScreenPlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A click on a video push opens the player through the play check and the trampoline closes when
 * the player returns; when the check forbids playing (no network) it closes at once.
 */
@RunWith(RobolectricTestRunner.class)
public class PushClickTest {

    /**
     * Sets the shadow ConnectivityManager's active network; null means there is none.
     */
    private static void setNetwork(Context context, NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /**
     * Builds the intent as a video push click delivers it, with the message id and the video extra
     * under their keys.
     */
    private static Intent pushIntent() {
        VideoPushExtra extra = new VideoPushExtra();
        extra.md = "md-1";
        extra.url = "http://video.example/v/1.html";
        extra.title = "title";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushMsgFakePlayActivity.class);
        intent.putExtra("push_msg_id", "msg-1");
        intent.putExtra("push_msg_extra_info", extra);
        return intent;
    }

    @Test
    public void videoPushOpensThePlayerOrClosesWhenPlayingIsNotAllowed() {
        Context context = RuntimeEnvironment.getApplication();
        PlayConditionController.release();
        setNetwork(context, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        PushMsgFakePlayActivity activity = Robolectric.buildActivity(PushMsgFakePlayActivity.class, pushIntent())
                .create().get();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenPlayActivity.class.getName(), play.getComponent().getClassName());
        VideoPlayBean bean = play.getParcelableExtra("video_play_bean");
        assertEquals("md-1", bean.md);
        assertEquals("http://video.example/v/1.html", bean.refUrl);
        assertFalse(activity.isFinishing());
        // Handing back the player's result is what makes the trampoline finish.
        shadowOf(activity).receiveResult(play, android.app.Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());

        // With the active network removed, the play check refuses, so the second trampoline
        // neither starts the player nor stays open.
        setNetwork(context, null);
        PushMsgFakePlayActivity offline = Robolectric.buildActivity(PushMsgFakePlayActivity.class, pushIntent())
                .create().get();
        assertNull(shadowOf(offline).getNextStartedActivity());
        assertTrue(offline.isFinishing());
    }
}
