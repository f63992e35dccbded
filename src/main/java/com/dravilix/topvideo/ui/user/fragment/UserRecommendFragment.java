/*
 * Shows a list of recommended users and keeps itself hidden until a load returns at least one
 * user. Views and the presenter are set up in onViewCreated. Each onResume then asks the presenter
 * for a network refresh when online, or for its cached list when offline. Cache and refresh
 * results both go to dataCallback, which fills the adapter, shows or hides the root view and
 * reports the result to an optional state listener. Tapping a row opens that user's home page, and
 * the more button opens a user list.
 */
package com.dravilix.topvideo.ui.user.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.network.NetworkUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.base.fragment.BaseFragment;
import com.dravilix.topvideo.core.data.DataLoadListener;
import com.dravilix.topvideo.core.data.IDataLoadPresenter;
import com.dravilix.topvideo.core.data.LoadInfo;
import com.dravilix.topvideo.core.user.UserRecommendPresenter;
import com.dravilix.topvideo.core.user.model.BaseUserData;
import com.dravilix.topvideo.core.user.model.UserInfoData;
import com.dravilix.topvideo.ui.topic.widget.LinearListView;
import com.dravilix.topvideo.ui.user.activity.UserHomePageActivity;
import com.dravilix.topvideo.ui.user.activity.UserListActivity;
import com.dravilix.topvideo.ui.user.adapter.UserRecommendAdapter;

import java.util.List;

public class UserRecommendFragment extends BaseFragment {

    private static final String TAG = "UserRecommendFragment";

    private View contentView;
    private LinearListView recommendList;
    private UserRecommendAdapter recommendAdapter;
    private UserRecommendPresenter presenter;

    /**
     * The host registers this through setOnRecommendStateListener to learn whether the block has
     * anything to show. It gets false for a null or empty result and true otherwise, after every
     * cache or refresh load.
     */
    public interface OnRecommendStateListener{
        public void onHasDataChanged(boolean value);
    }

    /**
     * Optional: each callback checks it for null, so the fragment works without a host listener.
     */
    private OnRecommendStateListener listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        contentView = LayoutInflater.from(getActivity()).inflate(R.layout.yf_frag_recommend_list, container, false);
        // The root starts hidden so an empty block never shows before the first load; only the
        // data callbacks make it visible.
        contentView.setVisibility(View.GONE);

        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
        // Both must finish before onResume calls requestData, and the presenter callbacks write
        // into the recommendAdapter and contentView set up by initViews.
        initPresenter();
    }

    private void initViews(View view) {

        recommendAdapter = new UserRecommendAdapter(getActivity());

        recommendList = (LinearListView) view.findViewById(R.id.recommend_list);
        recommendAdapter = new UserRecommendAdapter(getActivity());
        recommendList.setAdapter(recommendAdapter);
        recommendList.setOnItemClickListener(itemClickListener);

        view.findViewById(R.id.recommend_more).setOnClickListener(moreClickListener);

    }

    private void initPresenter() {
        presenter = new UserRecommendPresenter(getActivity());
        presenter.setListener(dataCallback);
        // Asks for ten users per load. Only refresh and cache results are handled, since
        // onMoreDataLoaded has an empty body.
        presenter.setPageSize(10);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from a profile or from the user list reloads the
        // recommendations.
        requestData();
    }

    /**
     * Public so the host can force a reload; either branch reports back through dataCallback.
     */
    public void requestData() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            presenter.refreshData();
        } else {
            presenter.loadCacheData();
        }
    }

    /**
     * Saves the current list to cache before release, so the offline path in requestData has
     * something to show next time. The null check covers teardown before onViewCreated ran.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.saveCacheData();
            presenter.release();
        }
    }

    public void setOnRecommendStateListener(OnRecommendStateListener callback) {
        listener = callback;
    }

    private View.OnClickListener moreClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), UserListActivity.class);
            intent.putExtra("extra_user_follow_page_type", 3);
            startActivity(intent);
        }
    };

    private LinearListView.OnItemClickListener itemClickListener = new LinearListView.OnItemClickListener() {

        @Override
        public void onItemClick(LinearListView parent, View view, int position, long id) {
            // The adapter item is cast to BaseUserData, and rows without a userId open nothing.
            // Only id, nick, avatar and sign are copied into the UserInfoData sent to the home
            // page.
            BaseUserData baseData = (BaseUserData) recommendAdapter.getItem(position);
            if (baseData != null && baseData.userId != null) {
                UserInfoData user = new UserInfoData();
                user.userId = baseData.userId;
                user.nick = baseData.nick;
                user.avatar = baseData.avatar;
                user.sign = baseData.sign;

                Intent intent = new Intent(getActivity(), UserHomePageActivity.class);
                intent.putExtra("extra_user_info_data", user);
                startActivity(intent);
            }
        }
    };

    /**
     * Raw listener type, so the untyped List is handed to setData under an unchecked warning.
     */
    @SuppressWarnings("rawtypes")
    private DataLoadListener dataCallback = new DataLoadListener() {

        @SuppressWarnings("unchecked")
        @Override
        public void onCacheDataLoaded(IDataLoadPresenter who, List data, LoadInfo loadInfo,
                Object extra) {
            Log.d(TAG, "onRecommendCacheDataLoaded data: " + data);

            // Cache and refresh go through the same steps: replace the data, redraw, then toggle
            // the whole fragment. For example, an empty cache hides it and reports false, and a
            // later refresh with 3 users shows it and reports true.
            recommendAdapter.setData(data);
            recommendAdapter.notifyDataSetChanged();
            if (data == null || data.isEmpty()) {
                contentView.setVisibility(View.GONE);
                if (listener != null) listener.onHasDataChanged(false);
            } else {
                contentView.setVisibility(View.VISIBLE);
                if (listener != null) listener.onHasDataChanged(true);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onRefreshDataLoaded(IDataLoadPresenter who, List data,
                LoadInfo loadInfo, Object extra) {
            Log.d(TAG, "onDataRefreshed data: " + data);

            recommendAdapter.setData(data);
            recommendAdapter.notifyDataSetChanged();
            if (data == null || data.isEmpty()) {
                contentView.setVisibility(View.GONE);
                if (listener != null) listener.onHasDataChanged(false);
            } else {
                contentView.setVisibility(View.VISIBLE);
                if (listener != null) listener.onHasDataChanged(true);
            }
        }

        // No paging is done here, so further pages and the all-loaded signal are ignored.
        @Override
        public void onMoreDataLoaded(IDataLoadPresenter who, List data, LoadInfo loadInfo,
                Object extra) {

        }

        @Override
        public void onAllDataLoaded(IDataLoadPresenter who, List data, LoadInfo loadInfo,
                Object extra) {

        }

    };


}
