package com.dravilix.topvideo.ui.audio.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dravilix.topvideo.LoopbackApi;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.init.InitManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.dravilix.topvideo.LoopbackApi.idleUntil;

/**
 * An album link opens the album page: its detail and the first page of its audios come from the
 * server, and the sort button asks for the list again in the other order.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumDetailActivityTest {
    private LoopbackApi api;
    private List<String> requests;

    @Before
    public void setUp() throws Exception {
        api = new LoopbackApi(path -> path.endsWith("/detail")
                ? LoopbackApi.data("{\"md\":\"alb1\",\"album_title\":\"Morning talks\",\"img\":\"\",\"playtimes\":12,"
                + "\"pt\":1500000000,\"desc\":\"\",\"current_audio_id\":\"a2\",\"current_audio_title\":\"Second\","
                + "\"current_audio_source\":\"http://127.0.0.1/a2.mp3\",\"ly\":\"Radio\"}")
                : LoopbackApi.data("[{\"audio_id\":\"a1\",\"title\":\"First\",\"duration\":61},"
                + "{\"audio_id\":\"a2\",\"title\":\"Second\",\"duration\":75}]"));
        requests = api.requests;
        InitManager.initBeforeFirstActivityCreate();
    }

    @After
    public void tearDown() {
        api.stop();
    }

    @Test
    public void albumLinkShowsDetailAndAudioList() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("yftv://audio?album_md=alb1"));
        final AlbumDetailActivity activity = Robolectric.buildActivity(AlbumDetailActivity.class, intent).setup().get();
        final Toolbar toolbar = (Toolbar) activity.findViewById(R.id.yfToolBar);
        final ListView list = (ListView) activity.findViewById(R.id.yfListView);
        idleUntil(() -> "Morning talks".equals(toolbar.getTitle()) && list.getAdapter().getCount() > 2);

        assertEquals("Morning talks", toolbar.getTitle());
        assertEquals("Radio", ((TextView) activity.findViewById(R.id.yfAlbumLyView)).getText().toString());
        assertEquals(2, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
        assertTrue(requests.toString(), requests.toString().contains("\"album_md\":\"alb1\""));
        assertTrue(requests.toString(), requests.toString().contains("\"order\":\"desc\""));

        activity.findViewById(R.id.yfSortBtn).performClick();
        idleUntil(() -> requests.toString().contains("\"order\":\"asc\"")
                && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 2);
        assertTrue(requests.toString(), requests.toString().contains("\"order\":\"asc\""));
        assertEquals(2, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
    }
}
