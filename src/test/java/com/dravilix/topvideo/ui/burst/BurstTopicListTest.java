/*
 * Checks how the burst tab's topic list treats destroy_time against the current time. setUp serves
 * /burst/topic with one topic whose destroy_time is an hour past and one an hour ahead, and
 * reports wifi. The test opens TopVideoActivity on tab 1, sub-tab 1, builds each row through the
 * adapter and taps it. It then reads Robolectric's record of started activities.
 */
package com.dravilix.topvideo.ui.burst;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import com.dravilix.topvideo.LoopbackApi;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.init.InitManager;
import com.dravilix.topvideo.ui.video.activity.TopVideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static com.dravilix.topvideo.LoopbackApi.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The burst tab's topic page: the server's destroy_time is in seconds; a topic destroyed an hour ago
 * shows its "destroyed" badge and does not open, one destroyed in an hour shows its countdown and opens.
 */
@RunWith(RobolectricTestRunner.class)
public class BurstTopicListTest {
    private LoopbackApi api;

    @Before
    public void setUp() throws Exception {
        // destroy_time is in seconds, so the time is divided by 1000. For example, if now is
        // 100000, "Gone" gets 96400 and "Live" gets 103600.
        long now = System.currentTimeMillis() / 1000;
        api = new LoopbackApi(path -> path.equals("/burst/topic") ? LoopbackApi.data("{\"total_rows\":2,\"list\":["
                + "{\"id\":7,\"title\":\"Gone\",\"destroy_time\":" + (now - 3600) + "},"
                + "{\"id\":8,\"title\":\"Live\",\"destroy_time\":" + (now + 3600) + "}]}")
                : LoopbackApi.data("{}"));
        InitManager.initBeforeFirstActivityCreate();
        // on wifi the page asks the server as soon as its (empty) cache is read
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        api.stop();
    }

    @Test
    public void destroyedTopicShowsDestroyedAndStaysClosed() {
        TopVideoActivity activity = Robolectric.buildActivity(TopVideoActivity.class, new Intent("com.dravilix.topvideo.MAIN_DATA")
                .putExtra("tab_index", 1).putExtra("sub_tab_index", 1)).setup().get();
        // More than two entries, counting any header rows, means both topics are in the list.
        idleUntil(() -> activity.findViewById(R.id.data_list) != null
                && ((ListView) activity.findViewById(R.id.data_list)).getAdapter().getCount() > 2);
        ListView list = (ListView) activity.findViewById(R.id.data_list);
        // Topic rows start after the headers, so "Gone" is at first and "Live" at first + 1.
        int first = list.getHeaderViewsCount();

        View gone = list.getAdapter().getView(first, null, list);
        assertEquals(View.VISIBLE, gone.findViewById(R.id.destroyed).getVisibility());
        assertEquals(View.GONE, gone.findViewById(R.id.destroy_time).getVisibility());
        list.performItemClick(gone, first, first);
        // A tap on the destroyed topic starts nothing, so Robolectric has no started intent to
        // return.
        assertNull(shadowOf(activity).getNextStartedActivity());

        View live = list.getAdapter().getView(first + 1, null, list);
        assertEquals(View.VISIBLE, live.findViewById(R.id.destroy_time).getVisibility());
        list.performItemClick(live, first + 1, first + 1);
        // getNextStartedActivity consumes what it returns. The earlier call gave null, so this
        // intent comes from the live topic's tap.
        assertEquals("com.dravilix.topvideo.TOPIC_GROUP", shadowOf(activity).getNextStartedActivity().getAction());
    }
}
