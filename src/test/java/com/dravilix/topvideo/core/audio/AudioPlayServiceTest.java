/*
 * Drives AudioPlayService through its binder under Robolectric and checks the album queue by
 * recording every listener callback as a short string in events. setUp marks the active network as
 * connected Wi-Fi, creates the service and registers one callback that writes "start id@url",
 * "pause id", "resume id" or "error id". Each test issues a command and then idles the main
 * looper, so the playback work and callbacks it queued have run before the asserts read events,
 * the current audio and the playing flag. The url that onStart receives is the album url given to
 * playAlbumList, not the file path.
 */
package com.dravilix.topvideo.core.audio;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dravilix.topvideo.TestMp4;
import com.dravilix.topvideo.core.audio.player.AudioModel;
import com.dravilix.topvideo.core.audio.service.AudioPlayBinder;
import com.dravilix.topvideo.core.audio.service.AudioPlayService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * The album queue of the audio service: next/previous, going on at the end of an audio, pause and
 * resume, with the listeners told of each step; an audio that can't be played is an error.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayServiceTest {

    /**
     * Only the single listener registered in setUp writes here, so the order of entries is the
     * order of callbacks; JUnit builds a new test instance per test, so each test starts with an
     * empty list.
     */
    private final List<String> events = new ArrayList<String>();
    private AudioPlayBinder service;

    /** An audio of 5 s in a file of its own. */
    private AudioModel audio(String id) throws Exception {
        // Each id gets a file of its own in the cache directory, so every queue entry has a
        // distinct path; the 5000 is the 5 s length that the end-of-audio step later waits out.
        File file = TestMp4.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), id + ".mp4"), 5000, 0, 0);
        return new AudioModel(id, "title " + id, file.getPath(), "source", "cover");
    }

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // get() returns the created service object itself, held as an AudioPlayBinder; the service
        // is only created, never bound or started.
        service = Robolectric.buildService(AudioPlayService.class).create().get();
        // The callback only records what happened; the tests compare whole lists, so an unexpected
        // extra callback fails them too.
        service.addListener(new AudioPlayerCallback() {
            @Override
            public void onStart(AudioModel model, String url) {
                events.add("start " + model.getAudioId() + "@" + url);
            }

            @Override
            public void onPause(AudioModel model, String url) {
                events.add("pause " + model.getAudioId());
            }

            @Override
            public void onResume(AudioModel model, String url) {
                events.add("resume " + model.getAudioId());
            }

            @Override
            public void onError(AudioModel model, String url, int errorCode) {
                events.add("error " + model.getAudioId());
            }
        });
    }

    @Test
    public void albumQueueGoesForwardAndBack() throws Exception {
        // The start index 1 picks the second entry, so playback begins at "b" and not at "a".
        service.playAlbumList("album1", "cover", false, 1, Arrays.asList(audio("a"), audio("b"), audio("c")));
        shadowOf(getMainLooper()).idle();
        assertEquals("b", service.getCurrentAudio().getAudioId());
        assertEquals("album1", service.getCurrentUrl());
        assertTrue(service.isPlaying());

        service.playNext();
        shadowOf(getMainLooper()).idle();
        service.playPrevious();
        shadowOf(getMainLooper()).idle();
        service.playPrevious();
        shadowOf(getMainLooper()).idle();
        // nothing before the first audio
        service.playPrevious();
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("start b@album1", "start c@album1", "start b@album1", "start a@album1"), events);

        // the end of an audio starts the next one
        shadowOf(getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertEquals("b", service.getCurrentAudio().getAudioId());

        service.pause();
        assertFalse(service.isPlaying());
        // Pause and resume are checked without idling the looper, so their state change and
        // callbacks happen within the call itself.
        service.resume();
        assertTrue(service.isPlaying());
        // subList(4, 7) skips the four navigation starts and takes the automatic start plus the
        // pause and resume that follow it.
        assertEquals(Arrays.asList("start b@album1", "pause b", "resume b"), events.subList(4, 7));
    }

    /** An address where nothing answers ends in the player's error, which the listeners hear. */
    @Test
    public void unreachableAudioIsAnError() {
        // Port 1 on the loopback address has nothing listening, so loading the only entry fails
        // and gives one error event with no start before it.
        service.playAlbumList("album2", "cover", false, 0, Arrays.asList(
                new AudioModel("x", "title x", "http://127.0.0.1:1/x.mp4", "source", "cover")));
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("error x"), events);
        assertFalse(service.isPlaying());
    }
}
