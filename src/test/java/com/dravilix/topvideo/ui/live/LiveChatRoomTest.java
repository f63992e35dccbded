/*
 * Tests the live chat room and the live detail screen against a LoopbackApi. Its handler answers a
 * path from pathAnswers when that path has an entry, otherwise with the next queued answer,
 * otherwise with "{}"; a queued "null" becomes a refusal. openRoom hosts a ChatRoomFragment with a
 * LiveChatPresenter for live L1 in a bare AppCompatActivity and zeroes the pull layout's timings.
 * Tests queue an answer before the action that requests it, wait on the adapter count, and then
 * check the order of contents and the request records, which begin with the path and a space.
 */
package com.dravilix.topvideo.ui.live;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dravilix.topvideo.LoopbackApi;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.live.LiveChatPresenter;
import com.dravilix.topvideo.ui.live.activity.LiveDetailActivity;
import com.dravilix.topvideo.ui.live.adapter.LiveMsgAdapter;
import com.dravilix.topvideo.ui.live.fragment.ChatRoomFragment;
import com.dravilix.topvideo.ui.widget.refresh.TopvPtrLayout;
import com.dravilix.topvideo.utils.InputPanelUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.dravilix.topvideo.LoopbackApi.idleUntil;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat room of a live against a loopback server: opening it loads the newest page (shown
 * oldest first), a pull loads the page before the oldest message and puts it on top, and a sent
 * message is posted and appended at the bottom; the live detail screen opened with an id loads
 * and shows that live.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveChatRoomTest {
    private LoopbackApi api;
    /**
     * The same list as api.requests, so it grows as requests arrive.
     */
    private List<String> bodies;
    private final List<String> answers = new CopyOnWriteArrayList<String>();
    /**
     * Fixed answers by path, which do not depend on the order in which requests are made.
     */
    private final Map<String, String> pathAnswers = new ConcurrentHashMap<String, String>();

    @Before
    public void setUp() throws Exception {
        api = new LoopbackApi(path -> {
            // A path entry wins over the queue, and a path entry is not consumed.
            String json = pathAnswers.containsKey(path) ? pathAnswers.get(path) : answers.isEmpty() ? "{}" : answers.remove(0);
            // a null answer is a refusal of the server
            return json.equals("null") ? "{\"ok\":false,\"reason\":\"busy\"}" : LoopbackApi.data(json);
        });
        bodies = api.requests;
    }

    @After
    public void tearDown() {
        api.stop();
    }

    /**
     * Builds one message whose user id and user name are "u" and "n" followed by the message id.
     */
    private static String message(String id, long time, String text) {
        return "{\"_id\":\"" + id + "\",\"user_id\":\"u" + id + "\",\"user_name\":\"n" + id + "\",\"pub_time\":" + time
                + ",\"content\":\"" + text + "\"}";
    }

    /**
     * Joins the contents in adapter order, so the oldest message comes first.
     */
    private static String contents(LiveMsgAdapter adapter) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            sb.append(adapter.getItem(i).content).append(' ');
        }
        return sb.toString().trim();
    }

    private static ChatRoomFragment openRoom() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        AppCompatActivity activity = controller.get();
        // The theme is set before create so the activity's views are inflated with it.
        activity.setTheme(R.style.TopvAppDayTheme);
        controller.create().start().resume().visible();

        LiveChatPresenter presenter = new LiveChatPresenter(activity, "L1");
        ChatRoomFragment fragment = ChatRoomFragment.newInstance("L1");
        fragment.setLiveService(presenter);
        // commitNow attaches the fragment at once, so its view can be read straight after.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // the header scrolls back at once: a timed scroll would repost itself for ever under the paused looper
        TopvPtrLayout ptr = (TopvPtrLayout) fragment.getView().findViewById(R.id.yf_live_ptr_layout);
        ptr.setDurationToClose(0);
        ptr.setDurationToCloseHeader(0);
        ptr.setLoadingMinTime(0);
        return fragment;
    }

    @Test
    public void roomLoadsPagesAndAppendsSentMessages() throws Exception {
        // the newest page comes newest first; the room shows it oldest first
        answers.add("[" + message("m3", 300, "c") + "," + message("m2", 200, "b") + "]");
        // The opening load consumes the page queued above.
        ChatRoomFragment fragment = openRoom();
        TopvPtrLayout ptr = (TopvPtrLayout) fragment.getView().findViewById(R.id.yf_live_ptr_layout);

        final RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.yf_rv_live_chat);
        final LiveMsgAdapter adapter = (LiveMsgAdapter) list.getAdapter();
        idleUntil(() -> adapter.getItemCount() == 2);
        assertEquals("b c", contents(adapter));
        // The first request carries an empty _id, which asks for the newest page.
        assertTrue(bodies.get(0), bodies.get(0).startsWith("/live/messages ") && bodies.get(0).contains("\"live_id\":\"L1\"")
                && bodies.get(0).contains("\"_id\":\"\""));

        // a pull asks for the page before the oldest message shown and puts it on top
        answers.add("[" + message("m1", 100, "a") + "]");
        // The pull starts only after the opening load's refresh has ended.
        idleUntil(() -> !ptr.isRefreshing());
        ptr.autoRefresh();
        idleUntil(() -> adapter.getItemCount() == 3);
        assertEquals("a b c", contents(adapter));
        // The pull asks for the page before m2, the oldest message shown.
        assertTrue(bodies.get(1), bodies.get(1).contains("\"_id\":\"m2\""));
        // Measuring unspecified and then laying out at 480 by 800 creates a view for all three
        // rows.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(3, list.getChildCount());

        // a message typed in the input panel is sent and appended at the bottom
        answers.add("{\"_id\":\"m4\",\"live_id\":\"L1\",\"user_name\":\"me\"}");
        // These extras mimic the input panel's result, with the send flag set.
        Intent data = new Intent().putExtra("content_input", "hello").putExtra("comment_input_need_send", true);
        // Uses the request and result codes that the fragment expects from InputPanelUtil.
        fragment.onActivityResult(InputPanelUtil.REQUEST_CODE, InputPanelUtil.RESULT_CODE, data);
        idleUntil(() -> adapter.getItemCount() == 4);
        assertEquals("a b c hello", contents(adapter));
        // The content comes from the typed text, while the user name comes from the server's
        // reply.
        assertEquals("me", adapter.getItem(3).user_name);
        assertTrue(bodies.get(2), bodies.get(2).startsWith("/live/message/send ") && bodies.get(2).contains("\"content\":\"hello\"")
                && bodies.get(2).contains("\"live_id\":\"L1\""));
    }

    @Test
    public void aRefusedFirstLoadIsAskedForAgainFromTheNewest() throws Exception {
        // Becomes a refusal through the handler in setUp.
        answers.add("null");
        ChatRoomFragment fragment = openRoom();
        TopvPtrLayout ptr = (TopvPtrLayout) fragment.getView().findViewById(R.id.yf_live_ptr_layout);
        final LiveMsgAdapter adapter = (LiveMsgAdapter) ((RecyclerView) fragment.getView().findViewById(R.id.yf_rv_live_chat)).getAdapter();
        // Waits for exactly one request and for the refresh to end, so the refusal has been
        // handled.
        idleUntil(() -> bodies.size() == 1 && !ptr.isRefreshing());
        assertEquals(0, adapter.getItemCount());

        answers.add("[" + message("m2", 200, "b") + "]");
        ptr.autoRefresh();
        idleUntil(() -> adapter.getItemCount() == 1);
        // Nothing was loaded, so the retry still asks from the newest page with an empty _id.
        assertTrue(bodies.get(1), bodies.get(1).contains("\"_id\":\"\""));
    }

    @Test
    public void theDetailScreenLoadsTheLiveOfItsIdAndShowsIt() throws Exception {
        // The chat messages answer with an empty list, whatever order the requests come in.
        pathAnswers.put("/live/messages", "[]");
        // zanbyme 1 marks the live as praised by the user, and live_status 0 drives the ended-live
        // check below.
        pathAnswers.put("/live/detail", "{\"liveId\":\"L7\",\"title\":\"Night run\",\"description\":\"<b>city</b>\","
                + "\"playtimes\":34,\"zan\":12,\"live_status\":0,\"zanbyme\":1,\"url\":\"http://127.0.0.1:1/l.m3u8\",\"img\":\"\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveDetailActivity.class).putExtra("extra_live_id", "L7");
        LiveDetailActivity activity = Robolectric.buildActivity(LiveDetailActivity.class, intent).setup().get();

        idleUntil(() -> activity.findViewById(R.id.live_title) != null
                && "Night run".equals(((TextView) activity.findViewById(R.id.live_title)).getText().toString()));
        assertEquals("Night run", ((TextView) activity.findViewById(R.id.live_title)).getText().toString());
        // The description's markup is rendered, so only its text "city" is shown.
        assertEquals("city", ((TextView) activity.findViewById(R.id.live_description)).getText().toString());
        assertEquals("12", ((TextView) activity.findViewById(R.id.live_praise_count)).getText().toString());
        assertTrue(bodies.toString(), bodies.stream().anyMatch(b -> b.startsWith("/live/detail ") && b.contains("\"live_id\":\"L7\"")));
        // praised already: the bar's praise button is off
        assertFalse(activity.findViewById(R.id.yf_btn_praise).isEnabled());
        // an ended live keeps its cover without the play button
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // After 600 ms of idling, the play button is gone.
        assertEquals(View.GONE, activity.findViewById(R.id.yf_play).getVisibility());
    }
}
