/*
 * Shows a pull-to-refresh, paged list of users for one of four page types read from the arguments,
 * with follow and unfollow actions on each row. onViewCreated builds the data source and then the
 * views: type 3 gets a recommend presenter, and any other type gets a per-user list presenter.
 * onResume then calls requestData, which refreshes over the network or falls back to cached data.
 * Presenter results arrive in dataCallback, which fills the adapter, settles the refresh footer
 * and, when a refresh returns nothing, sets up the empty view. Follow taps pass through a login
 * check, and a follow attempted while logged out is kept in pendingFollowUser and replayed once
 * the next refresh contains that user.
 */
package com.dravilix.topvideo.ui.user.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.network.NetworkUtils;
import com.dravilix.base.widget.list.BaseListViewAdapter;
import com.dravilix.base.widget.list.BaseRecyclerViewAdapter;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.base.fragment.BaseFragment;
import com.dravilix.topvideo.core.data.BaseDataController;
import com.dravilix.topvideo.core.data.DataLoadListener;
import com.dravilix.topvideo.core.data.IDataLoadPresenter;
import com.dravilix.topvideo.core.data.LoadInfo;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.login.model.UserInfo2;
import com.dravilix.topvideo.core.stat.StatEventFactory;
import com.dravilix.topvideo.core.user.UserFollowOperator;
import com.dravilix.topvideo.core.user.UserListPresenter;
import com.dravilix.topvideo.core.user.UserRecommendPresenter;
import com.dravilix.topvideo.core.user.model.BaseUserData;
import com.dravilix.topvideo.core.user.model.UserInfoData;
import com.dravilix.topvideo.ui.login.helper.LoginChecker;
import com.dravilix.topvideo.ui.user.activity.UserHomePageActivity;
import com.dravilix.topvideo.ui.user.activity.UserListActivity;
import com.dravilix.topvideo.ui.user.adapter.UserListAdapter;
import com.dravilix.topvideo.ui.user.view.EmptyView;
import com.dravilix.topvideo.ui.widget.refresh.RefreshLayout;
import com.dravilix.topvideo.ui.widget.refresh.TopvPtrLayout;
import com.dravilix.topvideo.utils.ToastUtil;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

/**
 * 关注列表页用户关注列表界面fragment
 */
public class UserListFragment extends BaseFragment {
	private static final String TAG = "UserListFragment";
	/**
	 * The page type and user id travel as fragment arguments, so readArguments can restore them
	 * whenever the system recreates the fragment.
	 */
	public static UserListFragment newInstance(int pageType,String userId){
		UserListFragment fragment = new UserListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("extra_user_follow_page_type", pageType);
		bundle.putString("extra_user_id", userId);
		fragment.setArguments(bundle);
		return fragment;
	}

	private String userId;
	/**
	 * Page type as mapped in getPageName: 1 follow, 2 fans, 3 hotfollow, 4 hotmedia. It defaults
	 * to 3 when no argument is given.
	 */
	private int loadType = 3;
	/**
	 * True only when userId equals the logged-in user's name. It is recomputed after a login in
	 * toggleFollow.
	 */
	private boolean isSelf = false;
    /**
     * User the visitor tried to follow while logged out. It is cleared on login cancel and on any
     * follow result, and is read in onRefreshDataLoaded.
     */
    private BaseUserData pendingFollowUser;
    private BaseDataController dataLoader;
    private UserListAdapter adapter;
    private UserFollowOperator followManager;
    private TopvPtrLayout ptrLayout;
    private RefreshLayout refreshLayout;
	private EmptyView emptyView;
    private LoginChecker loginChecker;
    private ListView listView;
    private View headerView;
	private UserRecommendFragment recommendFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments must be read here, before onViewCreated, because initDataSource chooses the
		// presenter from loadType.
		readArguments();
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.yf_frag_user_list, container, false);
        return view;
    }

	private void readArguments(){
		Bundle args = getArguments();
		if(args != null) {
			loadType = args.getInt("extra_user_follow_page_type", 3);
			userId = args.getString("extra_user_id");
		}
		// A null userId gives false, so a missing argument never counts as the viewer's own page.
		isSelf = (userId != null && userId.equals(LoginManager.getInstance(getActivity()).getUserName()));
		loginChecker = new LoginChecker();
	}

    private void initDataSource() {
        Log.d(TAG, "init mUserId:" + userId + " mIsSelf: " + isSelf + " mLoadType:" + loadType);
        // Type 3 ignores userId; every other type passes both loadType and userId to
        // UserListPresenter.
        if(loadType == 3) {
			dataLoader = new UserRecommendPresenter(getActivity());
		} else {
			UserListPresenter presenter = new UserListPresenter(getActivity(), loadType);
			presenter.setUserId(userId);
			dataLoader = presenter;
		}
        // dataLoader and followManager must exist before initViews, whose refresh, load-more and
        // item listeners call them.
        dataLoader.setListener(dataCallback);
        followManager = new UserFollowOperator(getActivity());
        followManager.setListener(followCallback);
    }

	/**
	 * The recommendation header appears only on the viewer's own follow list (type 1).
	 */
	private boolean isRecommendVisible(){
		return isSelf && loadType == 1;
	}

	/**
	 * When offline, cached data is read instead, and onCacheDataLoaded falls back to refreshData
	 * if the cache is empty.
	 */
	private void requestData() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            dataLoader.refreshData();
		} else {
            dataLoader.loadCacheData();
		}
	}

    // 初始化控件，listeners
    private void initViews(View view) {
        ptrLayout = (TopvPtrLayout) view.findViewById(R.id.ptr_frame_layout);
		ptrLayout.setRefreshListener(new TopvPtrLayout.RefreshListener() {
            @Override
            public void onRefresh(PtrFrameLayout frame) {
				requestData();
				// recommendFragment is non-null only when initRecommendHeader ran, so a pull also
				// reloads the header's recommendations.
				if(recommendFragment != null){
					recommendFragment.requestData();
				}
            }
        });

		emptyView = (EmptyView)view.findViewById(R.id.empty_view);
        adapter = new UserListAdapter(getActivity(), loadType);
		adapter.setEmptyView(emptyView);
		emptyView.setAdapter(adapter);

		listView = (ListView) view.findViewById(R.id.data_list);
		ptrLayout.dispatchChildScroll(listView);
		adapter.setListView(listView);
        adapter.setOnListItemClickListener(itemClickListener);

		refreshLayout = (RefreshLayout) view.findViewById(R.id.refresh_layout);
		refreshLayout.setRefreshView(listView);
		refreshLayout.setLoadMoreListener(new RefreshLayout.LoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The loading footer shows before the request; updateLoadState finishes it when
				// the next page arrives.
				refreshLayout.showLoadingFooter();
				dataLoader.loadMoreData();
			}

			@Override
			public void onLoadMoreFinished() {

			}
		});
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initDataSource();
		initViews(view);

		// The header is added before setAdapter below, which ListView on older Android versions
		// requires.
		if (isRecommendVisible()) {
			initRecommendHeader();
		}

		listView.setAdapter(adapter);
	}

	/**
	 * Picks the image, tip and button for the empty state from loadType and isSelf. For example,
	 * the viewer's own fans page (type 2, isSelf) gets the fans image and a visible button that
	 * opens the recorder with source "fans".
	 */
	private void updateEmptyView(){
		if(2 == loadType){
			emptyView.setImageDrawable(getResources().getDrawable(R.drawable.yf_ic_empty_fans));
		}else{
			emptyView.setImageDrawable(getResources().getDrawable(R.drawable.yf_ic_empty_follow));
		}
		// Recommendation pages (3 and 4) never show a button, whoever is viewing.
		if (loadType == 3 ||
				loadType == 4) {
			emptyView.setButtonVisible(false);
			emptyView.setTipText(getString(R.string.yf_empty_recomment_user));
		}else if(isSelf){
			emptyView.setButtonVisible(true);
			if (loadType == 1) {
				emptyView.setTipText(getString(R.string.yf_empty_follow_list_self));
				emptyView.setButtonText(getString(R.string.yf_goto_follow));
				emptyView.setButtonOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(getActivity(), UserListActivity.class);
						// On the viewer's own empty follow list, the button opens the same list
						// activity with page type 3.
						intent.putExtra("extra_user_follow_page_type", 3);
						startActivity(intent);
					}
				});
			}
			else {
				emptyView.setTipText(getString(R.string.yf_empty_fans_list_self));
				emptyView.setButtonText(getString(R.string.yf_homepage_goto_record));
				emptyView.setButtonOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent("com.dravilix.topvideo.MEDIA_RECORDER");
						intent.putExtra("publish_stat_src", "fans");
						startActivity(intent);
					}
				});
			}
		}
		else {
			emptyView.setButtonVisible(false);
			// On another user's page, type 1 uses the follow-list text and any other type uses the
			// fans-list text.
			final int tipStrId = loadType == 1 ? R.string.yf_empty_follow_list : R.string.yf_empty_fans_list;
			emptyView.setTipText(getString(tipStrId));
		}
	}

    /**
     * Settles the footer after any load. pageIndex above 1 (a more-page) finishes with a delay,
     * while the first page finishes at once. Offline always shows the network prompt and a nonzero
     * resultCode shows retry. The no-more footer appears only on success, when canLoadMore is
     * false and newCount is 0.
     */
    private void updateLoadState(LoadInfo loadInfo) {
		boolean isNetworkUseful = NetworkUtils.isNetworkAvailable(getActivity());
		ptrLayout.startRefreshIfIdle();
		if (loadInfo.pageIndex > 1) {
			refreshLayout.finishLoadMoreDelayed(true);
		} else {
			refreshLayout.finishLoadMore();
		}

		if (!isNetworkUseful) {
			refreshLayout.setPromptTextRes(R.string.yf_check_network);
		} else {
			if (loadInfo.resultCode != 0) {
				refreshLayout.setPromptTextRes(R.string.yf_load_fail_retry);
			} else if (!loadInfo.canLoadMore) {
				if (loadInfo.newCount == 0) {
					refreshLayout.showNoMoreFooter();
				}
			}
		}
    }

	/**
	 * Runs only when a refresh returned a null or empty list. resultCode 0 shows the page-specific
	 * empty state. Any other code shows the error image and a retry button that shows loading and
	 * calls requestData again. showEmpty runs in both cases.
	 */
	private void handleLoadResult(LoadInfo loadInfo){
		int resultCode = loadInfo.resultCode;
		Log.i(TAG, "resultCode : " + resultCode);
		if (resultCode == 0) {
			// The viewer's own follow list drops the empty view's background; every other page
			// restores it.
			if (isSelf && 1 == loadType) {
				emptyView.setBackgroundDrawable(null);
			} else {
				emptyView.restoreBackground();
			}
			updateEmptyView();
		} else {
			emptyView.restoreBackground();
			emptyView.setImageDrawable(getResources().getDrawable(R.drawable.yf_ic_empty_error));
			emptyView.setTipText(getString(R.string.yf_error_visit_ui));
			emptyView.setButtonText(getString(R.string.yf_error_click_retry));
			emptyView.setButtonVisible(true);
			emptyView.setButtonOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					emptyView.showLoading();
					requestData();
				}
			});
		}
		emptyView.showEmpty();
	}

	private DataLoadListener<BaseUserData> dataCallback = new DataLoadListener<BaseUserData>() {
		@Override
		public void onCacheDataLoaded(IDataLoadPresenter presenter, List<BaseUserData> data, LoadInfo loadInfo, Object extra) {
			Log.d(TAG, "onCacheDataLoaded data: " + data + " loadInfo： " + loadInfo + " otherInfo： " + extra);
			adapter.setData(data);
			adapter.notifyDataSetChanged();
			updateLoadState(loadInfo);

			// 如果没有缓存，则请求数据
			if (data == null || data.size() <= 0) {
				dataLoader.refreshData();
			}
		}

		@Override
		public void onAllDataLoaded(IDataLoadPresenter presenter,List<BaseUserData> data, LoadInfo loadInfo, Object extra) {
			Log.d(TAG, "onAllDataLoaded data: " + data + " loadInfo： " + loadInfo);
		}

		@Override
		public void onRefreshDataLoaded(IDataLoadPresenter presenter,List<BaseUserData> data, LoadInfo loadInfo, Object extra) {
			Log.d(TAG, "onDataRefreshed data: " + data + " loadInfo： " + loadInfo + " otherInfo： " + extra);
			adapter.setData(data);
			adapter.notifyDataSetChanged();
			updateLoadState(loadInfo);
			// Only a non-empty refresh can replay a pending follow; an empty one goes to
			// handleLoadResult instead.
			if (data != null && data.size() > 0) {
				if (pendingFollowUser != null) { // 登录后关注此前因未登录而搁置的用户
					BaseUserData userData= null;
					for (BaseUserData user : data) {
						// The pending user is matched by userId in the fresh list, so the follow
						// acts on the object the adapter now shows. It is skipped if that user is
						// already followed.
						if (!TextUtils.isEmpty(user.userId) && user.userId.equals(pendingFollowUser.userId)) {
							userData = user;
							break;
						}
					}

					if (userData != null && !userData.followByMe) {
						followManager.followUser(userData);
					}
				}
			} else {
				handleLoadResult(loadInfo);
			}
		}

		@Override
		public void onMoreDataLoaded(IDataLoadPresenter presenter, List<BaseUserData> otherInfo, LoadInfo loadInfo, Object extra) {
			Log.d(TAG, "onMoreDataLoaded data: " + otherInfo + " loadInfo： " + loadInfo + " otherInfo： "+ extra);
			// Unlike a refresh, an empty more-page does not run handleLoadResult.
			updateLoadState(loadInfo);
			adapter.setData(otherInfo);
			adapter.notifyDataSetChanged();
		}

	};

    /**
     * Per the log tags, onResultWithMessage handles follow results and shows the returned message
     * on failure. onResult handles unfollow results, where result 258 selects the network-failure
     * string and any other failure the generic cancel-failed string.
     */
    private UserFollowOperator.FollowResultListener followCallback = new UserFollowOperator.FollowResultListener() {

        @Override
        public void onResultWithMessage(BaseUserData userModel, int result, String message) {
            Log.d(TAG, "onAddFollow userModel: " + userModel + " result： " + result);
            // Any follow result clears pendingFollowUser, so a later refresh does not send the
            // follow again.
            pendingFollowUser = null;
            if (userModel != null && result == 0) {
                // The flag is set on the list's own object, so notifyDataSetChanged redraws the
                // row without reloading.
                userModel.followByMe = true;
                adapter.notifyDataSetChanged();
            } else {
                ToastUtil.createToast(getActivity(), message, Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onResult(BaseUserData userModel, int result) {
            Log.d(TAG, "onCancelFollow userModel: " + userModel + " result： " + result);
            if (userModel != null && result == 0) {
                userModel.followByMe = false;
                adapter.notifyDataSetChanged();
            } else {
                ToastUtil.createToast(getActivity(),
						result == 258 ? R.string.yf_follow_fail_network : R.string.yf_cancel_follow_fail,
						Toast.LENGTH_SHORT);
            }
        }
    };

    private BaseRecyclerViewAdapter.OnLoadMoreListener loadMoreCallback = new BaseRecyclerViewAdapter.OnLoadMoreListener() {

        @Override
        public void onLoadMore() {
            Log.d(TAG, "onLoadMore ");
            dataLoader.loadMoreData();
        }
    };

    /**
     * A tap on the operate view toggles follow, a tap on the row layout opens the user's home, and
     * other views do nothing.
     */
    private BaseListViewAdapter.OnListItemClickListener<BaseUserData> itemClickListener = new BaseListViewAdapter.OnListItemClickListener<BaseUserData>() {

        @Override
        public void onListItemClick(View view, int position, final BaseUserData itemData, BaseListViewAdapter.ListViewHolder holder) {
            switch (view.getId()) {
                case R.id.operate:
                    toggleFollow(itemData);
                    break;
                case R.id.item_layout:
					openUserHome(itemData);
				default:
					break;
            }
        }
    };

	/**
	 * Only id, nick, avatar and sign are copied into the UserInfoData passed to the home page; a
	 * row without a userId does nothing.
	 */
	private void openUserHome(BaseUserData data){
		if (data != null && data.userId != null) {
			final UserInfoData userInfoData = new UserInfoData();
			userInfoData.userId = data.userId;
			userInfoData.nick = data.nick;
			userInfoData.avatar = data.avatar;
			userInfoData.sign = data.sign;
			Intent intent = new Intent(getActivity(), UserHomePageActivity.class);
			intent.putExtra("extra_user_info_data", userInfoData);
			startActivity(intent);
		}
	}

    /**
     * A stat event (1 to follow, 2 to unfollow, chosen from the current followByMe) is sent before
     * the login check, so it fires even if login is then cancelled. LoginChecker then runs
     * onLogined, calling onPreLogin first when a login is needed.
     */
    public void toggleFollow(final BaseUserData userModel) {
        Log.d(TAG, "onItemOperateClick item: " + userModel);
        Log.d(TAG, "operate userId: " + LoginManager.getInstance(getActivity()).getUserName());

        final FragmentActivity activity = getActivity();
        if (activity != null) {
            if (!userModel.followByMe) {
                StatEventFactory.triggerInteractionEvent(activity, userModel.userId, getPageName(), "", "follow", 1);
            } else {
                StatEventFactory.triggerInteractionEvent(activity, userModel.userId, getPageName(), "", "follow", 2);
            }
        }
        loginChecker.checkLogin(this, new LoginChecker.LoginCallback() {
            // Per-tap flag, true when this tap had to go through the login prompt.
            boolean loginPrompted = false;

            @Override
            public void onPreLogin() {
                pendingFollowUser = userModel;
                loginPrompted = true;
                ToastUtil.createToast(getActivity(), R.string.yf_login_first, Toast.LENGTH_SHORT);
            }

            @Override
            public void onCancel() {
                pendingFollowUser = null;
            }

            @Override
            public void onLogined(UserInfo2 userInfo) {
                String loginName = LoginManager.getInstance(getActivity()).getUserName();
                isSelf = userId != null && userId.equals(loginName);
                // A row that is the logged-in user clears the pending user and sends nothing.
                if (TextUtils.isEmpty(userModel.userId) || !userModel.userId.equals(loginName)) {
                    Log.i(TAG, "here delayFollowUser:" + pendingFollowUser);
                    // After a login prompt with pendingFollowUser still set, no request is sent
                    // here; the follow is left for the replay in onRefreshDataLoaded. Otherwise
                    // the current followByMe decides between unfollow and follow.
                    if (!loginPrompted || pendingFollowUser == null) {
                        if (userModel.followByMe) {
                            followManager.unfollowUser(userModel);
                        } else {
                            followManager.followUser(userModel);
                        }
                    }
                } else {
                    pendingFollowUser = null;
                }
            }
        });
    }

    /**
     * Page name used for stats; an unknown type returns null.
     */
    @Override
    public String getPageName() {
		if (1 == loadType) {
			return "follow";
		} else if(2 == loadType){
			return "fans";
        } else if (3 == loadType) {
			return "hotfollow";
		} else if (4 == loadType) {
			return "hotmedia";
		} else {
			return null;
		}
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so LoginChecker can read the login screen's result and call back into
        // toggleFollow's callback.
        if (loginChecker != null) {
            loginChecker.onActivityResult(requestCode, resultCode, data);
        }
    }

	private void initRecommendHeader(){
		headerView = LayoutInflater.from(getActivity()).inflate(R.layout.yf_view_recommend_frag, null);
		listView.addHeaderView(headerView);
		recommendFragment = (UserRecommendFragment) getFragmentManager().findFragmentById(R.id.recommend_frg);
		recommendFragment.setOnRecommendStateListener(new UserRecommendFragment.OnRecommendStateListener() {

			// Starts true, so the header is re-shown only on a false-to-true change; every false
			// hides it.
			boolean lastHasData = true;
			@Override
			public void onHasDataChanged(boolean hasData) {
				if(hasData && !lastHasData){
					headerView.setVisibility(View.VISIBLE);
				}else if(!hasData){
					headerView.setVisibility(View.GONE);
				}
                lastHasData = hasData;
			}
		});
		// Keeps the empty view below the header. On each layout, the bottom of the last header
		// child sets the empty view's top margin, and its height becomes the list height minus
		// that bottom. For example, a 1200 px list with a header bottom of 400 gives a top margin
		// of 400 and a height of 800. Params are reapplied only when the bottom changes, since
		// setLayoutParams requests another layout.
		listView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

			int lastBottom = 0;
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				ViewGroup.LayoutParams lp = emptyView.getLayoutParams();
				int height = listView.getHeight();
				int bffom = 0;
				int headerViews = listView.getHeaderViewsCount();
				if(headerViews > 0){
					View lastHeader = listView.getChildAt(headerViews-1);
					if (lastHeader != null) {
						bffom = lastHeader.getBottom();
					}
				}
				if (bffom != lastBottom) {
					lp.height = height - bffom;
					if (lp instanceof FrameLayout.LayoutParams) {
						((FrameLayout.LayoutParams) lp).topMargin = bffom;
					}
					emptyView.setLayoutParams(lp);
					lastBottom = bffom;
				}
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		// Runs on every resume, so returning to the page reloads the list.
		requestData();
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
		Log.d(TAG, "onDestroy");
        if (dataLoader != null) {
			// Cache is saved before release so the next offline open can read it through
			// loadCacheData.
			dataLoader.saveCacheData();
            dataLoader.release();
        }
    }
}
