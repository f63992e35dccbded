/*
 * Drives the app from the home feed to a live page and back again, against the shared stub server.
 * The test seeds the category database with one selected home category and clears its cached rows.
 * It then launches the main activity, waits for a feed row whose adapter item is a TopLiveModel,
 * and clicks that row's more-info link. The captured intent is opened twice as LiveDetailActivity.
 * The helpers find the chat room fragment, judge its loading by the pull-to-refresh layout, and
 * read its messages from the RecyclerView adapter. A login between the two openings lets a message
 * be sent, and the @After logout keeps that login from reaching later tests.
 */
package com.dravilix.topvideo.ui.live;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dravilix.topvideo.LoopbackApi;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.config.AppPaths;
import com.dravilix.topvideo.core.category.db.CategoryDao;
import com.dravilix.topvideo.core.category.model.Category;
import com.dravilix.topvideo.core.init.InitManager;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.login.provider.LoginProvider;
import com.dravilix.topvideo.core.video.model.TopLiveModel;
import com.dravilix.topvideo.ui.live.activity.LiveDetailActivity;
import com.dravilix.topvideo.ui.live.adapter.LiveMsgAdapter;
import com.dravilix.topvideo.ui.live.fragment.ChatRoomFragment;
import com.dravilix.topvideo.ui.video.activity.TopVideoActivity;
import com.dravilix.topvideo.ui.widget.refresh.TopvPtrLayout;
import com.dravilix.topvideo.utils.InputPanelUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import stubserver.StubServer;

import static com.dravilix.topvideo.LoopbackApi.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stand-in's home feed has a live row: its link opens the live page, which shows the live's detail; a
 * message sent in its chat is kept by the stand-in and listed when the page is opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveFeedTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the index of the first adapter item that is a TopLiveModel, or -1 if there is none.
     * The null-adapter check lets idleUntil poll this before the feed has any adapter, without
     * throwing.
     */
    private static int liveRow(ListView list) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof TopLiveModel) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Only fragments whose view exists are returned, so callers can call getView().findViewById
     * directly. Null means no chat room is attached yet.
     */
    private static ChatRoomFragment chatRoom(LiveDetailActivity page) {
        for (Fragment fragment : page.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ChatRoomFragment && fragment.getView() != null) {
                return (ChatRoomFragment) fragment;
            }
        }
        return null;
    }

    /** The chat room has its first page (until then it drops what is sent). */
    private static boolean loaded(LiveDetailActivity page) {
        ChatRoomFragment room = chatRoom(page);
        // False while the room is missing. Otherwise true once its refresh layout has stopped
        // refreshing, which marks the first page as in.
        return room != null && !((TopvPtrLayout) room.getView().findViewById(R.id.yf_live_ptr_layout)).isRefreshing();
    }

    /**
     * Appends each message's content followed by a newline; two messages "a" and "b" give
     * "a\nb\n". No room, no adapter or no items all give an empty string, and the empty-view check
     * relies on that.
     */
    private static String messages(LiveDetailActivity page) {
        ChatRoomFragment room = chatRoom(page);
        LiveMsgAdapter adapter = room == null ? null
                : (LiveMsgAdapter) ((RecyclerView) room.getView().findViewById(R.id.yf_rv_live_chat)).getAdapter();
        StringBuilder text = new StringBuilder();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            text.append(adapter.getItem(i).content).append('\n');
        }
        return text.toString();
    }

    private LiveDetailActivity open(Intent link) {
        // Resolving the link through the package manager first proves the captured intent reaches
        // LiveDetailActivity as a link would. Only then is the activity built through create,
        // start and resume.
        assertEquals(LiveDetailActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        return Robolectric.buildActivity(LiveDetailActivity.class, link).setup().get();
    }

    @After
    public void logOut() {
        LoginManager.getInstance(app).logout();
    }

    @Test
    public void theFeedsLiveRowOpensItsPageWhoseChatKeepsASentMessage() throws Exception {
        StubServer server = StubServer.startIfAbsent();
        ApiConfig.init(StubServer.baseUrl());
        // the stand-in's home category as the launch stores it, without the rows an earlier test cached
        Category home = new Category(1, "recommend", null, 1, 0, 0);
        home.selected = 1;
        new CategoryDao(app).overwriteCategoryDb(new ArrayList<Category>(Arrays.asList(home)));
        new File(AppPaths.TOPS_DIR, "cate_1.data").delete();
        InitManager.initBeforeFirstActivityCreate();
        TopVideoActivity main = Robolectric.buildActivity(TopVideoActivity.class,
                new Intent("com.dravilix.topvideo.MAIN_DATA")).setup().get();
        ListView feed = (ListView) main.findViewById(R.id.yf_category_list_view);
        // The feed loads asynchronously, so the test polls until the live row has arrived.
        idleUntil(() -> liveRow(feed) >= 0);
        // The row view is built straight from the adapter, so no ListView layout is needed.
        // Clicking its more-info view starts the live page, whose intent the shadow keeps.
        feed.getAdapter().getView(liveRow(feed), null, feed).findViewById(R.id.more_info).performClick();
        Intent link = shadowOf(main).getNextStartedActivity();
        LiveDetailActivity page = open(link);
        TextView title = (TextView) page.findViewById(R.id.live_title);
        // Sending must wait until both the title has arrived and the room is loaded, since a
        // message sent earlier would be dropped.
        idleUntil(() -> "Night run through the city".equals(title.getText().toString()) && loaded(page));
        assertEquals("Live from the river path", ((TextView) page.findViewById(R.id.live_description)).getText().toString());
        // "No messages yet" shows while the room lists none, and goes once one is listed
        View empty = chatRoom(page).getView().findViewById(R.id.yf_live_msg_empty);
        // Works whether or not the server already lists messages from an earlier run: empty text
        // means the view must be visible, otherwise gone.
        assertEquals(messages(page).isEmpty() ? View.VISIBLE : View.GONE, empty.getVisibility());

        // a logged-in user types in the page's input panel: its answer reaches the chat room
        Robolectric.setupContentProvider(LoginProvider.class, "com.dravilix.topvideo.core.login.provider.LoginProvider");
        String mobile = "13900000400";
        LoopbackApi.logIn(server, mobile);
        page.findViewById(R.id.yf_et_comment_input).performClick();
        // The nanoTime suffix makes the text unique, so contains() cannot match a message left on
        // the shared server by an earlier run.
        String text = "Go runners " + System.nanoTime();
        // The click starts the input panel for a result. The test answers with RESULT_CODE and the
        // extras the panel returns, and comment_input_need_send set to true asks the page to send.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, InputPanelUtil.RESULT_CODE,
                new Intent().putExtra("content_input", text).putExtra("comment_input_need_send", true));
        idleUntil(() -> messages(page).contains(text));
        assertEquals(View.GONE, empty.getVisibility());

        // A second activity opened from the same link has to fetch the chat again, so finding the
        // text there shows the server kept it.
        LiveDetailActivity again = open(link);
        idleUntil(() -> messages(again).contains(text));
        // shown again, the user's message is bound as the user's own and no other is
        LiveMsgAdapter adapter = (LiveMsgAdapter) ((RecyclerView) chatRoom(again).getView().findViewById(R.id.yf_rv_live_chat)).getAdapter();
        // Each item's isMyMsg must equal whether its content is the sent text. One mismatch makes
        // the result false, and idleUntil keeps polling.
        idleUntil(() -> {
            boolean mine = true;
            for (int i = 0; i < adapter.getItemCount(); i++) {
                mine &= text.equals(adapter.getItem(i).content) == adapter.getItem(i).isMyMsg;
            }
            return mine;
        });
        assertEquals(View.GONE, chatRoom(again).getView().findViewById(R.id.yf_live_msg_empty).getVisibility());
    }
}
