package com.dravilix.topvideo.ui.user;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dravilix.topvideo.R;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.core.burst.model.ToastModel;
import com.dravilix.topvideo.core.init.InitManager;
import com.dravilix.topvideo.core.login.LoginCallback;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.login.SessionManager;
import com.dravilix.topvideo.core.login.VerifyControl;
import com.dravilix.topvideo.core.login.constants.LoginType;
import com.dravilix.topvideo.core.login.model.UserInfo2;
import com.dravilix.topvideo.core.login.provider.LoginProvider;
import com.dravilix.topvideo.core.user.model.BaseUserData;
import com.dravilix.topvideo.core.user.model.UserInfoData;
import com.dravilix.topvideo.ui.user.activity.UserHomePageActivity;
import com.dravilix.topvideo.ui.user.activity.UserListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.StubServer;

import static com.dravilix.topvideo.LoopbackApi.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Against the stand-in server: logged in with the verify code the server sent (a wrong one is
 * refused), I follow another user from their home page, my follows list then shows that user, and the
 * button's next tap unfollows.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowedUserListTest {
    private static final String MOBILE = "13800000042";

    @Test
    public void followedUserShowsInMyFollows() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StubServer server = StubServer.startIfAbsent();
        ApiConfig.init(StubServer.baseUrl());
        InitManager.initBeforeFirstActivityCreate();
        Robolectric.setupContentProvider(LoginProvider.class, "com.dravilix.topvideo.core.login.provider.LoginProvider");
        SessionManager.release();
        LoginManager.release();
        new VerifyControl(context).requestVerify(1, MOBILE);
        idleUntil(() -> server.accounts.verifyCode(MOBILE) != null);
        final int[] refusal = {0};
        LoginManager.getInstance(context).setListener(new LoginCallback() {
            public void onLoginStart(LoginType type) {
            }

            public void onLoginSuccess(LoginType type, int toastResId, UserInfo2 userInfo, ToastModel model) {
            }

            public void onLoginError(LoginType type, int code, String reason) {
                refusal[0] = code;
            }

            public void onBindFailure(LoginType type, int toastResId, String reason) {
            }
        });
        // the codes the server sends have six digits from 100000 up
        LoginManager.getInstance(context).loginMobile(MOBILE, "000000");
        idleUntil(() -> refusal[0] != 0);
        assertEquals("refused as a wrong verify code", 9, refusal[0]);
        LoginManager.getInstance(context).setListener(null);
        LoginManager.getInstance(context).loginMobile(MOBILE, server.accounts.verifyCode(MOBILE));
        idleUntil(() -> LoginManager.getInstance(context).isLoggedIn());
        String me = LoginManager.getInstance(context).getUserName();

        UserInfoData bo = new UserInfoData();
        bo.userId = "202";
        UserHomePageActivity page = Robolectric.buildActivity(UserHomePageActivity.class,
                new Intent(context, UserHomePageActivity.class).putExtra("extra_user_info_data", bo)).setup().get();
        TextView follow = (TextView) page.findViewById(R.id.home_page_follow);
        idleUntil(() -> context.getString(R.string.yf_add_follow).equals(follow.getText().toString()) && follow.isShown());
        follow.performClick();
        idleUntil(() -> context.getString(R.string.yf_already_follow).equals(follow.getText().toString()));

        ListView follows = (ListView) Robolectric.buildActivity(UserListActivity.class, new Intent(context, UserListActivity.class)
                .putExtra("extra_user_follow_page_type", 1).putExtra("extra_user_id", me)).setup().get().findViewById(R.id.data_list);
        // under the header row of recommended users
        idleUntil(() -> follows.getAdapter() != null && follows.getAdapter().getCount() > 1);
        assertEquals("Bo Chen", ((BaseUserData) follows.getAdapter().getItem(1)).nick);
        // the next tap unfollows
        follow.performClick();
        idleUntil(() -> context.getString(R.string.yf_add_follow).equals(follow.getText().toString()));
        List<String> cancels = server.bodies("follow/cancel");
        assertTrue(cancels.toString(), cancels.get(cancels.size() - 1).contains("\"follow_userid\":\"202\""));
        LoginManager.getInstance(context).logout();
        SessionManager.release();
    }
}
