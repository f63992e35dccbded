/*
 * Drives the follows list, the fans list and a fan's home page against a LoopbackApi that answers
 * each request with a JSON body chosen by the end of its path, and records each request body by
 * path so the test can read back what every screen sent. The steps run in one order and depend on
 * each other: set up and log in, open follows, open fans, follow Ann back, open her home page from
 * the same row, then unfollow there. The closing calls log out, release the session and stop the
 * api, so a later test does not start with this session.
 */
package com.dravilix.topvideo.ui.user;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dravilix.topvideo.LoopbackApi;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.init.InitManager;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.login.SessionManager;
import com.dravilix.topvideo.core.user.model.BaseUserData;
import com.dravilix.topvideo.ui.user.activity.UserHomePageActivity;
import com.dravilix.topvideo.ui.user.activity.UserListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.dravilix.topvideo.LoopbackApi.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My follows, opened as the my page opens them, list the server's follows under the recommended
 * users; my fans list the server's fans; following one back from its
 * row sends the follow and turns its button to "followed"; the row opens the fan's home page, which
 * shows the server's profile and videos of that user, and whose follow button then unfollows.
 */
@RunWith(RobolectricTestRunner.class)
public class UserFollowListTest {

    @Test
    public void fanIsFollowedBackFromItsRow() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The suffixes are tried in order, and any other path, including follow/add and
        // follow/cancel, gets {"ok":true}. Ann (201) has fbyme 0, so her row starts with the
        // add-follow text, while Bob has 1. homepage/info reports fbyme 1, which is why the home
        // page button reads as already followed after the follow-back.
        LoopbackApi api = new LoopbackApi(path -> path.endsWith("login/mobile") ? LoopbackApi.data(LoopbackApi.loginData())
                : path.endsWith("fans/list") ? LoopbackApi.data("{\"count\":2,\"list\":[{\"fans_userid\":\"201\",\"nick\":\"Ann\","
                + "\"fbyme\":0},{\"fans_userid\":\"202\",\"nick\":\"Bob\",\"fbyme\":1}]}")
                : path.endsWith("follow/list") ? LoopbackApi.data("{\"count\":1,\"list\":[{\"follow_userid\":\"202\",\"nick\":\"Bob\"}]}")
                : path.endsWith("recommend/list") ? LoopbackApi.data("{\"count\":1,\"list\":[{\"follow_userid\":\"301\",\"nick\":\"Cid\"}]}")
                : path.endsWith("homepage/info") ? LoopbackApi.data("{\"user_id\":\"201\",\"nick\":\"Ann Lee\",\"sign\":\"hello\","
                + "\"fans\":3,\"follow\":4,\"zan\":5,\"fbyme\":1}")
                : path.endsWith("homepage/video") ? LoopbackApi.data("{\"count\":2,\"list\":[{\"md\":\"v1\",\"title\":\"One\"},"
                + "{\"md\":\"v2\",\"title\":\"Two\"}]}")
                : "{\"ok\":true}");
        // Done before any activity is built, as the app's first activity would; the login that
        // follows gives the screens their session.
        InitManager.initBeforeFirstActivityCreate();
        LoopbackApi.logIn();

        // Page type 1 is the follows list; type 2, built below with the same user id, is the fans
        // list.
        Intent follows = new Intent(context, UserListActivity.class)
                .putExtra("extra_user_follow_page_type", 1).putExtra("extra_user_id", "100");
        // The adapter is set and filled asynchronously, so the wait checks both that it exists and
        // that it holds the header row plus Bob.
        ListView followList = (ListView) Robolectric.buildActivity(UserListActivity.class, follows).setup().get()
                .findViewById(R.id.data_list);
        // the header row of recommended users, then the followed user
        idleUntil(() -> followList.getAdapter() != null && followList.getAdapter().getCount() == 2
                && api.bodies("recommend/list").size() > 0);
        assertEquals("Bob", ((BaseUserData) followList.getAdapter().getItem(1)).nick);

        Intent intent = new Intent(context, UserListActivity.class)
                .putExtra("extra_user_follow_page_type", 2).putExtra("extra_user_id", "100");
        UserListActivity activity = Robolectric.buildActivity(UserListActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.data_list);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The fans request names the listed user taken from extra_user_id, here 100.
        assertTrue(api.bodies("fans/list").get(0).contains("\"user_id\":\"100\""));
        // getView with a null convertView inflates a new row from the adapter's current data, so
        // each call shows the latest state of row 0.
        assertEquals("Ann", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.name)).getText().toString());
        Button follow = (Button) list.getAdapter().getView(0, null, list).findViewById(R.id.operate);
        assertEquals(context.getString(R.string.yf_add_follow), follow.getText().toString());

        // The follow request runs asynchronously; the button text is read again from a freshly
        // built row until it changes, because the view held here may not be rebound.
        follow.performClick();
        idleUntil(() -> context.getString(R.string.yf_already_follow).equals(((Button) list.getAdapter()
                .getView(0, null, list).findViewById(R.id.operate)).getText().toString()));
        // Exactly one follow/add body is expected: it names Ann (201) as the followed user and 100
        // as the fan.
        List<String> sent = api.bodies("follow/add");
        assertEquals(1, sent.size());
        assertTrue(sent.get(0), sent.get(0).contains("\"user_id\":\"201\"") && sent.get(0).contains("\"fans_userid\":\"100\""));

        // Robolectric only records the started intent, so the home page is built by hand from that
        // intent.
        list.getAdapter().getView(0, null, list).findViewById(R.id.item_layout).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        UserHomePageActivity page = Robolectric.buildActivity(UserHomePageActivity.class, home).setup().get();
        RecyclerView videos = (RecyclerView) page.findViewById(R.id.home_page_video_list);
        TextView nick = (TextView) page.findViewById(R.id.home_page_nick);
        // the list shows its rows, the first with its title
        idleUntil(() -> videos.getChildCount() > 0 && "One".equals(((TextView) videos.getChildAt(0).findViewById(R.id.title))
                .getText().toString()) && "Ann Lee".equals(nick.getText().toString()));
        // Both entries of homepage/video, v1 and v2, become rows.
        assertEquals(2, videos.getAdapter().getItemCount());
        assertEquals("hello", ((TextView) page.findViewById(R.id.home_page_sign)).getText().toString());
        // Both home page requests use user 201, taken from the intent the fan row sent.
        assertTrue(api.bodies("homepage/info").get(0).contains("\"user_id\":\"201\""));
        assertTrue(api.bodies("homepage/video").get(0).contains("\"user_id\":\"201\""));
        TextView homeFollow = (TextView) page.findViewById(R.id.home_page_follow);
        assertEquals(context.getString(R.string.yf_already_follow), homeFollow.getText().toString());
        // Because homepage/info said fbyme 1, this click unfollows: the button goes back to the
        // add-follow text and follow/cancel names 201 as follow_userid.
        homeFollow.performClick();
        idleUntil(() -> context.getString(R.string.yf_add_follow).equals(homeFollow.getText().toString()));
        assertTrue(api.bodies("follow/cancel").toString(), api.bodies("follow/cancel").get(0).contains("\"follow_userid\":\"201\""));
        // The cleanup order is logout, then releasing the session, then stopping the api.
        LoginManager.getInstance(context).logout();
        SessionManager.release();
        api.stop();
    }
}
