package com.dravilix.topvideo.ui.user;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.dravilix.topvideo.LoopbackApi;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.init.InitManager;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.login.SessionManager;
import com.dravilix.topvideo.core.user.model.UserInfoData;
import com.dravilix.topvideo.ui.user.activity.UserHomePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.dravilix.topvideo.LoopbackApi.idleUntil;
import static org.junit.Assert.assertTrue;

/**
 * Another user's home page shows whether I follow that user (fbyme) on its follow button; a tap
 * follows, the next one unfollows, each sent to the server for me (user 100).
 */
@RunWith(RobolectricTestRunner.class)
public class UserHomePageFollowTest {

    @Test
    public void followButtonFollowsAndUnfollows() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LoopbackApi api = new LoopbackApi(path -> path.endsWith("login/mobile") ? LoopbackApi.data(LoopbackApi.loginData())
                : path.endsWith("homepage/info") ? LoopbackApi.data("{\"user_id\":\"201\",\"nick\":\"Ann\",\"fbyme\":0}")
                : path.endsWith("homepage/video") ? LoopbackApi.data("{\"count\":0,\"list\":[]}")
                : "{\"ok\":true}");
        InitManager.initBeforeFirstActivityCreate();
        LoopbackApi.logIn();
        UserInfoData ann = new UserInfoData();
        ann.userId = "201";
        ann.followByMe = true;
        UserHomePageActivity page = Robolectric.buildActivity(UserHomePageActivity.class,
                new Intent(context, UserHomePageActivity.class).putExtra("extra_user_info_data", ann)).setup().get();
        TextView follow = (TextView) page.findViewById(R.id.home_page_follow);
        String add = context.getString(R.string.yf_add_follow);
        String followed = context.getString(R.string.yf_already_follow);
        idleUntil(() -> add.equals(follow.getText().toString()) && follow.isShown());

        follow.performClick();
        idleUntil(() -> followed.equals(follow.getText().toString()));
        String sent = api.bodies("follow/add").get(0);
        assertTrue(sent, sent.contains("\"user_id\":\"201\"") && sent.contains("\"fans_userid\":\"100\""));

        follow.performClick();
        idleUntil(() -> add.equals(follow.getText().toString()));
        sent = api.bodies("follow/cancel").get(0);
        assertTrue(sent, sent.contains("\"user_id\":\"100\"") && sent.contains("\"follow_userid\":\"201\""));
        LoginManager.getInstance(context).logout();
        SessionManager.release();
        api.stop();
    }
}
