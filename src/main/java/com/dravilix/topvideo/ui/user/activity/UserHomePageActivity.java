package com.dravilix.topvideo.ui.user.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.base.activity.BaseToolBarActivity;
import com.dravilix.topvideo.core.data.IDataLoadPresenter;
import com.dravilix.topvideo.core.data.LoadInfo;
import com.dravilix.topvideo.core.user.UserHomePagePresenter;
import com.dravilix.topvideo.core.user.model.UserHomePageVideo;
import com.dravilix.topvideo.core.user.model.UserInfoData;
import com.dravilix.topvideo.ui.user.adapter.UserHomePageVideoAdapter;

import java.util.List;

/**
 * 用户主页：extra "extra_user_info_data" 所指用户的资料（昵称、签名、关注、粉丝、获赞）和他发布的视频。
 */
public class UserHomePageActivity extends BaseToolBarActivity
        implements UserHomePagePresenter.UserHomePageCallback<UserHomePageVideo> {
    private static final String TAG = "UserHomePageActivity";

    private UserHomePagePresenter presenter;
    private UserHomePageVideoAdapter adapter;
    private TextView nickView;
    private TextView signView;
    private TextView countView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserInfoData user = getIntent().getParcelableExtra("extra_user_info_data");
        Log.d(TAG, "onCreate user: " + user);
        if (user == null) {
            finish();
            return;
        }
        setContentView(R.layout.yf_act_user_home_page);
        nickView = (TextView) findViewById(R.id.home_page_nick);
        signView = (TextView) findViewById(R.id.home_page_sign);
        countView = (TextView) findViewById(R.id.home_page_counts);
        RecyclerView listView = (RecyclerView) findViewById(R.id.home_page_video_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new UserHomePageVideoAdapter(this);
        listView.setAdapter(adapter);
        onUserInfoLoaded(user);

        presenter = new UserHomePagePresenter(this);
        presenter.setCallback(this);
        presenter.setUserId(user.userId);
        presenter.loadUserInfo();
        presenter.refreshData();
    }

    @Override
    public void onUserInfoLoaded(UserInfoData info) {
        if (info == null) {
            return;
        }
        setTitle(info.nick);
        nickView.setText(info.nick);
        signView.setText(info.profile);
        countView.setText(getString(R.string.yf_user_home_page_counts, info.followCount, info.fansCount, info.praisedCount));
    }

    @Override
    public void onCacheDataLoaded(IDataLoadPresenter presenter, List<UserHomePageVideo> list, LoadInfo loadInfo, Object otherObject) {
        adapter.setData(list);
    }

    @Override
    public void onAllDataLoaded(IDataLoadPresenter presenter, List<UserHomePageVideo> list, LoadInfo loadInfo, Object otherObject) {
        adapter.setData(list);
    }

    @Override
    public void onRefreshDataLoaded(IDataLoadPresenter presenter, List<UserHomePageVideo> list, LoadInfo loadInfo, Object otherObject) {
        adapter.setData(list);
    }

    @Override
    public void onMoreDataLoaded(IDataLoadPresenter presenter, List<UserHomePageVideo> list, LoadInfo loadInfo, Object otherObject) {
        adapter.setData(list);
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.release();
        }
        super.onDestroy();
    }
}
