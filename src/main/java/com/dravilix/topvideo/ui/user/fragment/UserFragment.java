/*
 * Shows the signed-in user's name, avatar, follow, fan and like counts and unread message count,
 * and routes taps on the header and entry rows to other screens. onCreateView binds the views,
 * wires click listeners, creates the UserCenterPresenter and registers a login receiver;
 * onDestroyView undoes all three. showUser runs on every resume and every login broadcast and, for
 * a signed-in user, asks the presenter for counts, which return through onUserCenterResult.
 * Entries other than download, settings, collect and history send a signed-out user to
 * LoginActivity.
 */
package com.dravilix.topvideo.ui.user.fragment;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravilix.base.image.ImageLoader;
import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.config.IntentConstants;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.login.model.UserInfo2;
import com.dravilix.topvideo.core.user.UserCenterCallback;
import com.dravilix.topvideo.core.user.UserCenterPresenter;
import com.dravilix.topvideo.core.user.UserModelConverter;
import com.dravilix.topvideo.core.user.model.UserCenterData;
import com.dravilix.topvideo.core.user.notice.MessageStateManager;
import com.dravilix.topvideo.ui.login.activity.LoginActivity;
import com.dravilix.topvideo.ui.user.activity.UserCollectActivity;
import com.dravilix.topvideo.ui.user.activity.UserHomePageActivity;
import com.dravilix.topvideo.ui.user.activity.UserListActivity;
import com.dravilix.topvideo.ui.user.activity.UserMsgListActivity;
import com.dravilix.topvideo.ui.user.activity.UserPlayHistoryActivity;
import com.dravilix.topvideo.ui.user.activity.UserUploadActivity;
import com.dravilix.topvideo.ui.user.view.UserGotoView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * 我的：登录状态与资料、关注/粉丝/获赞数，以及关注、粉丝、私信、爆料、收藏、播放记录、离线下载和设置入口。
 */
public class UserFragment extends Fragment implements View.OnClickListener, UserCenterCallback {
    private static final String TAG = "UserFragment";

    /**
     * Filled by ButterKnife.bind in onCreateView and nulled on unbind; code that can run outside
     * the view's lifetime checks nickView or countView for null first.
     */
    ImageView avatarView;
    TextView nickView;
    TextView countView;
    UserGotoView followEntry;
    UserGotoView fansEntry;
    UserGotoView messageEntry;
    UserGotoView uploadEntry;
    UserGotoView collectEntry;
    UserGotoView historyEntry;
    UserGotoView downloadEntry;
    UserGotoView settingEntry;

    /**
     * Kept from bind so onDestroyView can clear the fields; null until onCreateView runs.
     */
    private Unbinder unbinder;
    /**
     * Created anew in each onCreateView with this fragment as callback; the callback is cleared in
     * onDestroyView.
     */
    private UserCenterPresenter centerPresenter;

    /**
     * Ignores the intent's contents: any broadcast on the login filter just redraws the header
     * through showUser.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showUser();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.yf_frag_user, container, false);
        // Binding must come before the listeners below, which use the bound fields.
        unbinder = ButterKnife.bind(this, view);
        avatarView.setOnClickListener(this);
        nickView.setOnClickListener(this);
        followEntry.setOnClickListener(this);
        fansEntry.setOnClickListener(this);
        messageEntry.setOnClickListener(this);
        uploadEntry.setOnClickListener(this);
        collectEntry.setOnClickListener(this);
        historyEntry.setOnClickListener(this);
        downloadEntry.setOnClickListener(this);
        settingEntry.setOnClickListener(this);
        centerPresenter = new UserCenterPresenter(getActivity());
        centerPresenter.setCallback(this);
        // Registered on the activity and paired with the unregister in onDestroyView, so each view
        // lifetime holds one registration.
        IntentFilter loginFilter = new IntentFilter("com.dravilix.topvideo.ACTION_LOGIN_STATUS_CHAGED");
        // From API 33 a receiver of an app broadcast has to say that it is not exported.
        if (Build.VERSION.SDK_INT >= 33) {
            getActivity().registerReceiver(loginReceiver, loginFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(loginReceiver, loginFilter);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming redraws the header, so returning from login or profile screens shows current
        // data and, when signed in, refetches counts.
        showUser();
    }

    private void showUser() {
        // Does nothing while the views are unbound; nickView stands for all bound fields here.
        if (nickView == null) {
            return;
        }
        LoginManager loginManager = LoginManager.getInstance(getActivity());
        UserInfo2 user = loginManager.getUserInfo();
        if (user != null) {
            nickView.setText(user.getNickName());
            ImageLoader.with(getActivity()).load(user.getAvatar()).placeholder(R.drawable.yf_ic_user_logo_default).into(avatarView);
            // The counts arrive later through onUserCenterResult, so the count line keeps its
            // previous text until then.
            centerPresenter.fetch(false);
        } else {
            nickView.setText(R.string.yf_user_click_login);
            avatarView.setImageResource(R.drawable.yf_ic_user_logo_default);
            countView.setText(null);
        }
        // Shown whether or not the user is signed in; 3 unread shows "3", while 0 or less hides
        // the tip.
        int unread = MessageStateManager.getInstance(getActivity()).getUnreadSum("user_messages");
        messageEntry.setTip(unread > 0 ? String.valueOf(unread) : null);
    }

    @Override
    public void onUserCenterResult(boolean isSuccess, UserCenterData data) {
        Log.d(TAG, "onUserCenterResult isSuccess: " + isSuccess);
        // countView is null once the views are unbound, and a failed fetch keeps the current text;
        // for example follow 12, fans 3, zan 40 fill the three format arguments in that order.
        if (isSuccess && data != null && countView != null) {
            countView.setText(getString(R.string.yf_user_home_page_counts, data.follow, data.fans, data.zan));
        }
    }

    @Override
    public void onClick(View v) {
        // Order matters: the four entries tested before the login check work signed out, and every
        // branch after it needs a signed-in user.
        Context context = getActivity();
        LoginManager loginManager = LoginManager.getInstance(context);
        int id = v.getId();
        if (id == R.id.user_goto_download) {
            startAction(IntentConstants.ACTION_DOWNLOAD_TASK);
        } else if (id == R.id.user_goto_setting) {
            startAction(IntentConstants.ACTION_SETTING);
        } else if (id == R.id.user_goto_collect) {
            startActivity(new Intent(context, UserCollectActivity.class));
        } else if (id == R.id.user_goto_history) {
            startActivity(new Intent(context, UserPlayHistoryActivity.class));
        } else if (!loginManager.isLoggedIn()) {
            // The other entries belong to an account.
            startActivity(new Intent(context, LoginActivity.class));
        } else if (id == R.id.user_avatar || id == R.id.user_nick) {
            Intent intent = new Intent(context, UserHomePageActivity.class);
            intent.putExtra("extra_user_info_data", UserModelConverter.userInfoFromLogin(loginManager.getUserInfo()));
            startActivity(intent);
        } else if (id == R.id.user_goto_follow || id == R.id.user_goto_fans) {
            Intent intent = new Intent(context, UserListActivity.class);
            // The page type tells follow (1) from fans (2); both lists are keyed by the login user
            // name.
            intent.putExtra("extra_user_follow_page_type", id == R.id.user_goto_follow ? 1 : 2);
            intent.putExtra("extra_user_id", loginManager.getUserName());
            startActivity(intent);
        } else if (id == R.id.user_goto_message) {
            startActivity(new Intent(context, UserMsgListActivity.class));
        } else if (id == R.id.user_goto_upload) {
            startActivity(new Intent(context, UserUploadActivity.class));
        }
    }

    /**
     * Starts an implicit intent; if no activity handles the action, the exception is printed and
     * the tap does nothing.
     */
    private void startAction(String action) {
        try {
            startActivity(new Intent(action));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver is removed before the fields are nulled below, so no broadcast reaches
        // showUser during teardown.
        getActivity().unregisterReceiver(loginReceiver);
        // Detaches this fragment from the presenter before the views it writes to are unbound.
        centerPresenter.clearCallback();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
