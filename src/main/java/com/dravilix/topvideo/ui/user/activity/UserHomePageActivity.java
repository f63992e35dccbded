/*
 * Shows one user's profile and published videos, and lets the viewer follow or unfollow that user.
 * onCreate takes the user passed in the intent, draws it at once, and then asks
 * UserHomePagePresenter for fresh profile data and the video list; these come back through the
 * callback methods. A follow tap goes through LoginChecker first and then UserFollowOperator,
 * whose results update user.followByMe and redraw the button. The presenter and the operator are
 * released in onDestroy.
 */
package com.dravilix.topvideo.ui.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.base.activity.BaseToolBarActivity;
import com.dravilix.topvideo.core.data.IDataLoadPresenter;
import com.dravilix.topvideo.core.data.LoadInfo;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.login.model.UserInfo2;
import com.dravilix.topvideo.core.user.UserFollowOperator;
import com.dravilix.topvideo.core.user.UserHomePagePresenter;
import com.dravilix.topvideo.core.user.model.BaseUserData;
import com.dravilix.topvideo.core.user.model.UserHomePageVideo;
import com.dravilix.topvideo.core.user.model.UserInfoData;
import com.dravilix.topvideo.ui.login.helper.LoginChecker;
import com.dravilix.topvideo.ui.user.adapter.UserHomePageVideoAdapter;
import com.dravilix.topvideo.utils.ToastUtil;

import java.util.List;

/**
 * 用户主页：extra "extra_user_info_data" 所指用户的资料（昵称、签名、关注、粉丝、获赞）和他发布的视频；
 * 别人的主页上可以关注/取消关注（fbyme），须先登录。
 */
public class UserHomePageActivity extends BaseToolBarActivity
        implements UserHomePagePresenter.UserHomePageCallback<UserHomePageVideo> {
    private static final String TAG = "UserHomePageActivity";

    private UserHomePagePresenter presenter;
    private UserHomePageVideoAdapter adapter;
    private TextView nickView;
    private TextView signView;
    private TextView countView;
    private TextView followView;
    /**
     * The current profile. Each non-null onUserInfoLoaded replaces it, and the follow logic reads
     * and changes its followByMe flag.
     */
    private UserInfoData user;
    private UserFollowOperator followOperator;
    /**
     * One checker for the activity's whole life, so the results forwarded in onActivityResult
     * reach the same instance that a follow tap used.
     */
    private final LoginChecker loginChecker = new LoginChecker();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserInfoData user = getIntent().getParcelableExtra("extra_user_info_data");
        Log.d(TAG, "onCreate user: " + user);
        // Without a user the activity closes before the layout is set, leaving presenter and
        // followOperator null; onDestroy checks for that.
        if (user == null) {
            finish();
            return;
        }
        setContentView(R.layout.yf_act_user_home_page);
        nickView = (TextView) findViewById(R.id.home_page_nick);
        signView = (TextView) findViewById(R.id.home_page_sign);
        countView = (TextView) findViewById(R.id.home_page_counts);
        followView = (TextView) findViewById(R.id.home_page_follow);
        followView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFollow();
            }
        });
        followOperator = new UserFollowOperator(this);
        followOperator.setListener(new FollowResult());
        RecyclerView listView = (RecyclerView) findViewById(R.id.home_page_video_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new UserHomePageVideoAdapter(this);
        listView.setAdapter(adapter);
        // The passed data fills the header at once, so the page is not blank while the presenter
        // loads.
        onUserInfoLoaded(user);

        presenter = new UserHomePagePresenter(this);
        // The callback and the user id are set before the loads start, so their results have a
        // receiver.
        presenter.setCallback(this);
        presenter.setUserId(user.userId);
        presenter.loadUserInfo();
        presenter.refreshData();
    }

    @Override
    public void onUserInfoLoaded(UserInfoData info) {
        // A null result keeps what is already shown.
        if (info == null) {
            return;
        }
        user = info;
        showFollow();
        setTitle(info.nick);
        nickView.setText(info.nick);
        signView.setText(info.profile);
        countView.setText(getString(R.string.yf_user_home_page_counts, info.followCount, info.fansCount, info.praisedCount));
    }

    private void showFollow() {
        // The viewer's own page hides the button. The shown user id is compared with the logged-in
        // user name, and a null id counts as someone else.
        boolean self = user.userId != null && user.userId.equals(LoginManager.getInstance(this).getUserName());
        followView.setVisibility(self ? View.GONE : View.VISIBLE);
        followView.setText(user.followByMe ? R.string.yf_already_follow : R.string.yf_add_follow);
    }

    private void toggleFollow() {
        // Follow and unfollow run only after LoginChecker reports a login; a cancelled login does
        // nothing.
        loginChecker.checkLogin(this, new LoginChecker.LoginCallback() {
            @Override
            public void onPreLogin() {
            }

            @Override
            public void onLogined(UserInfo2 userInfo) {
                // The action is chosen when the login completes, from the follow state at that
                // moment.
                if (user.followByMe) {
                    followOperator.unfollowUser(user);
                } else {
                    followOperator.followUser(user);
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /** 关注结果：成功（或已关注）后按钮随之变化。 */
    private class FollowResult implements UserFollowOperator.FollowResultListener {
        @Override
        public void onResult(BaseUserData followed, int resultCode) {
            if (resultCode == UserFollowOperator.CODE_OK) {
                user.followByMe = false;
                showFollow();
            }
        }

        @Override
        public void onResultWithMessage(BaseUserData followed, int resultCode, String message) {
            // An already-followed answer is treated like success, so the button shows the followed
            // state. The message is shown as a toast for every result, failures included.
            if (resultCode == UserFollowOperator.CODE_OK || resultCode == UserFollowOperator.CODE_ALREADY_FOLLOWED) {
                user.followByMe = true;
                showFollow();
            }
            ToastUtil.createToast(UserHomePageActivity.this, message, Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed on to LoginChecker.
        loginChecker.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCacheDataLoaded(IDataLoadPresenter presenter, List<UserHomePageVideo> list, LoadInfo loadInfo, Object otherObject) {
        // All four load callbacks replace the whole adapter list with the one passed and redraw
        // every row.
        adapter.setData(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAllDataLoaded(IDataLoadPresenter presenter, List<UserHomePageVideo> list, LoadInfo loadInfo, Object otherObject) {
        adapter.setData(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefreshDataLoaded(IDataLoadPresenter presenter, List<UserHomePageVideo> list, LoadInfo loadInfo, Object otherObject) {
        adapter.setData(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onMoreDataLoaded(IDataLoadPresenter presenter, List<UserHomePageVideo> list, LoadInfo loadInfo, Object otherObject) {
        adapter.setData(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // These guards cover the early finish in onCreate.
        if (presenter != null) {
            presenter.release();
        }
        if (followOperator != null) {
            followOperator.release();
        }
        super.onDestroy();
    }
}
