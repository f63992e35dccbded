/*
 * Drives the album page against StubServer. It points ApiConfig at the server and reports a
 * connected wifi network, then opens the page from a link built from the first album in the
 * server's videos.json. It waits until the title and list fill and checks the request bodies sent
 * since a snapshot of the request log. It then matches the audio notification and toolbar title to
 * the album's current track, pauses it, and finally taps sort. All waits go through idleUntil.
 */
package com.dravilix.topvideo.ui.audio.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dravilix.topvideo.R;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.core.audio.service.AudioNotification;
import com.dravilix.topvideo.core.init.InitManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.dravilix.topvideo.LoopbackApi.idleUntil;

/**
 * An album link opens the album page: its detail and the first page of its audios come from the
 * stand-in server, the album's current audio plays from the stand-in with the audio service's
 * ongoing notification (which its pause button leaves, no longer ongoing), and the sort button asks
 * for the list again in the other order.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumDetailActivityTest {

    @Test
    @SuppressWarnings("unchecked")
    public void albumLinkShowsDetailAudioListAndPlays() throws Exception {
        // startIfAbsent reuses a server that is already running, so its request log can hold
        // entries from earlier tests; that is why an index is taken before the page opens.
        StubServer server = StubServer.startIfAbsent();
        ApiConfig.init(StubServer.baseUrl());
        InitManager.initBeforeFirstActivityCreate();
        Context app = RuntimeEnvironment.getApplication();
        // A connected wifi network is reported before the activity is built, so the page starts
        // with the device looking online.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        // Expected values are read from the same videos.json the server serves, so the assertions
        // follow the data, not fixed strings. The unchecked casts require the top level to be an
        // object whose albums field is an array of objects.
        Map<String, Object> album = (Map<String, Object>) ((List<Object>) ((Map<String, Object>) server.data("videos.json")).get("albums")).get(0);
        List<Object> tracks = (List<Object>) album.get("tracks");
        // Only requests logged after this index are checked, so the substring checks below can't
        // match an earlier test's bodies.
        int from = server.requests.size();

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("yftv://audio?album_md=" + album.get("md")));
        final AlbumDetailActivity activity = Robolectric.buildActivity(AlbumDetailActivity.class, intent).setup().get();
        final Toolbar toolbar = (Toolbar) activity.findViewById(R.id.yfToolBar);
        final ListView list = (ListView) activity.findViewById(R.id.yfListView);
        final TextView title = (TextView) activity.findViewById(R.id.yfAlbumTitleView);
        // The list's adapter wraps header views (it is cast to HeaderViewListAdapter below), so
        // this count includes headers. The exact track count is checked on the wrapped adapter
        // instead.
        idleUntil(() -> album.get("album_title").equals(title.getText().toString()) && list.getAdapter().getCount() > 2);

        assertEquals(album.get("ly"), ((TextView) activity.findViewById(R.id.yfAlbumLyView)).getText().toString());
        assertEquals(tracks.size(), ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
        // The new log entries are joined into one string, so the checks are substring matches on
        // the JSON bodies; the same string is the failure message.
        String requests = server.requests.subList(from, server.requests.size()).toString();
        assertTrue(requests, requests.contains("\"album_md\":\"" + album.get("md") + "\""));
        // The first load asks for descending order; the sort tap at the end must send asc.
        assertTrue(requests, requests.contains("\"order\":\"desc\""));

        // the detail's current audio (the album's current_audio_id) plays: the bar and an ongoing notification show it
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        idleUntil(() -> shadowOf(manager).getNotification(AudioNotification.NOTIFICATION_ID) != null);
        Notification shown = shadowOf(manager).getNotification(AudioNotification.NOTIFICATION_ID);
        // Picks the track whose audio_id equals the album's current_audio_id. findFirst().get()
        // throws if no track matches, which fails the test.
        Object playing = tracks.stream().map(track -> (Map<String, Object>) track)
                .filter(track -> track.get("audio_id").equals(album.get("current_audio_id"))).findFirst().get().get("title");
        assertEquals(playing, shadowOf(shown).getContentTitle().toString());
        // While audio plays, the notification carries FLAG_ONGOING_EVENT.
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(playing, toolbar.getTitle());
        activity.findViewById(R.id.yfAudioPlayBtn).performClick();
        // getNotification must still return a notification here, or the lambda throws. After the
        // play button is tapped again, the notification is kept with the ongoing flag cleared.
        idleUntil(() -> (shadowOf(manager).getNotification(AudioNotification.NOTIFICATION_ID).flags & Notification.FLAG_ONGOING_EVENT) == 0);

        activity.findViewById(R.id.yfSortBtn).performClick();
        // Passes only once an asc request appears among this test's requests and the wrapped
        // adapter again holds every track, so the reload has finished.
        idleUntil(() -> server.requests.subList(from, server.requests.size()).toString().contains("\"order\":\"asc\"")
                && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == tracks.size());
    }
}
