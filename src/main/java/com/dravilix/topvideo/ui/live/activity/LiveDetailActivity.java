/*
 * Runs the live-broadcast detail screen. The live id comes from the launching intent, and a
 * LiveDetailPresenter loads the details. The presenter answers through showLiveDetail or
 * showError: success feeds the model to the video wrapper and both player sources, then starts
 * playback after a delay. A ViewPager holds a detail fragment and a chat room fragment. The chat
 * fragment shares one LiveChatPresenter with the player info source. Lifecycle, key and
 * configuration events are passed to the VideoPlayPresenter, and both presenters are released in
 * onDestroy.
 */
package com.dravilix.topvideo.ui.live.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.flyco.tablayout.SlidingTabLayout;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.RxUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.base.activity.BaseThemeActivity;
import com.dravilix.topvideo.core.live.LiveChatPresenter;
import com.dravilix.topvideo.core.live.LiveDetailListener;
import com.dravilix.topvideo.core.live.LiveDetailPresenter;
import com.dravilix.topvideo.core.live.model.LiveDetailModel;
import com.dravilix.topvideo.core.player.PlayerBuilder;
import com.dravilix.topvideo.core.player.VideoPlayPresenter;
import com.dravilix.topvideo.core.player.source.LivePlayerDataSource;
import com.dravilix.topvideo.core.player.source.LivePlayerInfoSource;
import com.dravilix.topvideo.ui.live.fragment.ChatRoomFragment;
import com.dravilix.topvideo.ui.live.fragment.LiveDetailFragment;
import com.dravilix.topvideo.ui.live.fragment.LiveInputFragment;
import com.dravilix.topvideo.ui.live.widget.LiveVideoViewWrapper;
import com.dravilix.topvideo.ui.widget.EmptyView;
import com.dravilix.topvideo.utils.InputPanelUtil;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action0;

public class LiveDetailActivity extends BaseThemeActivity implements LiveDetailListener, LiveChatPresenter.LiveChatCallback {
	private static final String TAG = "LiveDetailActivity";

	@BindView(R.id.view_pager)
	ViewPager mViewPager;
	@BindView(R.id.pager_indicator)
	SlidingTabLayout mPagerIndicator;
	@BindArray(R.array.live_tab_titles)
	String[] mLiveTabTitles;
	@BindView(R.id.video_view)
	LiveVideoViewWrapper mLiveVideoViewWrapper;
	@BindView(R.id.empty_view)
	EmptyView mEmptyView;

	/**
	 * Pager pages in tab order: index 0 is the detail fragment and index 1 the chat room. The list
	 * is filled in initComponents before the adapter is attached, so getItem and getCount only
	 * read it once it exists.
	 */
	private List<Fragment> fragments;
	private LiveInputFragment inputFragment;
	private LiveDetailPresenter presenter;
	private String liveId;

	private LiveDetailModel liveDetail;
	private VideoPlayPresenter videoPlayPresenter;
	private LivePlayerDataSource playerDataSource;
	private LivePlayerInfoSource playerInfoSource;
	private ChatRoomFragment chatRoomFragment;
	private LiveChatPresenter chatPresenter;
	/**
	 * Only ever set from the URI query, so launches through the plain extra never open the input
	 * right away.
	 */
	private boolean showInput = false;

	private FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	};
	/**
	 * Shows loading again and reloads the same live id; the outcome arrives through showLiveDetail
	 * or showError.
	 */
	private View.OnClickListener retryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mEmptyView.showLoading();
			presenter.loadLiveDetail(liveId);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_act_live_detail);
		// liveId must be parsed before setPageInfo and initComponents use it, and the views must
		// be bound before initComponents touches them.
		parseIntent();
		setPageInfo("ldetail", liveId);
		ButterKnife.bind(this);
		initComponents();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Input panel results go to the chat room fragment; the input fragment opened the panel, so the
		// fragment's index is in the request code's upper bits
		if (InputPanelUtil.isInputResult(requestCode & 0xffff, resultCode) && chatRoomFragment != null) {
			chatRoomFragment.onActivityResult(requestCode & 0xffff, resultCode, data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
			Log.d(TAG, "onActivityResult()");
		}
	}

	private void parseIntent() {
		Intent intent = getIntent();
		liveId = intent.getStringExtra("extra_live_id");
		Uri data = intent.getData();
		// The extra takes priority; the URI is read only when the extra is missing or empty, and
		// only then can show_input turn on.
		if (TextUtils.isEmpty(liveId) && data != null) {//URI
			liveId = data.getQueryParameter("liveId");
			showInput = data.getBooleanQueryParameter("show_input", false);
		}
	}


	private void initComponents() {
		presenter = new LiveDetailPresenter(this);
		presenter.setListener(this);
		// The input fragment comes from the layout, not the pager, so it exists as soon as
		// setContentView returns.
		inputFragment = (LiveInputFragment) getSupportFragmentManager().findFragmentById(R.id.live_input_frag);
		inputFragment.setInputHint(getInputHint());
		inputFragment.setExtraText(getExtraText());
		inputFragment.setPendingShowInput(showInput);
		presenter.setInputFragment(inputFragment);
		fragments = new ArrayList<>();

		LiveDetailFragment fragment = new LiveDetailFragment();
		presenter.setDetailFragment(fragment);
		fragments.add(fragment);

		chatPresenter = new LiveChatPresenter(this, liveId);
		chatPresenter.setCallback(this);
		chatRoomFragment = ChatRoomFragment.newInstance(liveId);
		chatRoomFragment.setLiveService(chatPresenter);
		fragments.add(chatRoomFragment);
		mViewPager.setAdapter(pagerAdapter);
		mPagerIndicator.setViewPager(mViewPager, mLiveTabTitles);
		presenter.loadLiveDetail(liveId);

		playerDataSource = new LivePlayerDataSource(this);
		playerInfoSource = new LivePlayerInfoSource(this);
		playerInfoSource.setChatPresenter(chatPresenter);
		videoPlayPresenter = PlayerBuilder.newBuilder(this)//
				.setDataSource(playerDataSource)//
				.setInfoSource(playerInfoSource, null)//
				.withRootView((ViewGroup) findViewById(R.id.root_view))//
				.withAutoStart(false)//
				.withAllowRotation(false)//
				.build();

		mLiveVideoViewWrapper.setVideoPlayPresenter(videoPlayPresenter);
		mEmptyView.setErrorButtonListener(retryClickListener);

		// Opens on the chat tab (index 1) without a page animation, jumping past the detail tab.
		mViewPager.setCurrentItem(1, false);

		// The detail fragment receives praise events from the input bar; this cast throws
		// ClassCastException if LiveDetailFragment stops implementing PraiseListener.
		inputFragment.addListener((LiveInputFragment.PraiseListener) fragment);
		inputFragment.setPlayerDataSource(playerDataSource);
		inputFragment.setPlayerInfoSource(playerInfoSource);
	}

	/**
	 * The chat input shows the same hint as the comment input.
	 */
	private String getInputHint() {
		return getString(R.string.yf_comment_fake_input_hint);
	}

	/**
	 * No text is put into the input ahead of the user's own.
	 */
	private String getExtraText() {
		return null;
	}

	@Override
	public void showLiveDetail(LiveDetailModel liveDetailModel) {
		Log.d(TAG, "showLiveDetail");
		mEmptyView.setVisibility(View.GONE);
		this.liveDetail = liveDetailModel;
		mLiveVideoViewWrapper.setLiveDetailModel(liveDetailModel);
		playerDataSource.setLiveDetail(liveDetailModel);
		playerInfoSource.setLiveDetail(liveDetailModel);

		// Start present.(Delay start)
		if (liveDetailModel != null) {
			RxUtils.runDelayed(new Action0() {
				@Override
				public void call() {
					// Reads the field rather than the parameter, so if a newer detail arrives
					// within the 500 ms it decides whether to show "ended" or play.
					if (liveDetail.isOver()) {
						mLiveVideoViewWrapper.showEnded();
					} else {
						mLiveVideoViewWrapper.startPlayback();
					}
				}
			}, 500L);
		}
	}

	@Override
	public void onReset() {
		// The empty view already shows loading: from the layout, or from the retry click.
	}

	@Override
	public void showError() {
		Log.d(TAG, "showError");
		mEmptyView.showError();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (videoPlayPresenter != null) {
			videoPlayPresenter.onActivityResume();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		if (videoPlayPresenter != null) {
			videoPlayPresenter.onActivityPause();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The player gets first chance at each key; only keys it does not consume reach the
		// default handling.
		if (videoPlayPresenter.onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (videoPlayPresenter.onKeyUp(keyCode, event)) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (videoPlayPresenter != null) {
			videoPlayPresenter.onConfigurationChanged(newConfig);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
		if (videoPlayPresenter != null) {
			videoPlayPresenter.release();
		}
		if (chatPresenter != null) {
			chatPresenter.release();
		}
	}

	@Override
	public void switchToChatTab(boolean sendOrReply) {
		// Moves to the chat tab, with animation, only after a send or reply and only when it is
		// not already showing.
		if (sendOrReply && mViewPager != null && mViewPager.getCurrentItem() != 1) {
			mViewPager.setCurrentItem(1);
		}
	}
}
