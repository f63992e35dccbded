/*
 * Builds the settings screen. onViewCreated fills each row from stored settings, attaches click
 * and check listeners, requests the cache size and prepares logout if a user is logged in. A check
 * change saves the new value through SettingHelper or PlayConditionController and reports a stat
 * event with an option number; the list rows open single-choice dialogs that do the same. Logout
 * runs through a LogoutUserPresenter whose callbacks drive a confirm dialog, a wait dialog and a
 * result toast. onDestroy releases the update manager and detaches the presenter.
 */
package com.dravilix.topvideo.ui.setting.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.base.fragment.BaseFragment;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.login.constants.LoginType;
import com.dravilix.topvideo.core.login.presenter.LogoutCallback;
import com.dravilix.topvideo.core.login.presenter.LogoutUserPresenter;
import com.dravilix.topvideo.core.player.PlayConditionController;
import com.dravilix.topvideo.core.player.VideoPlayerPresenter;
import com.dravilix.topvideo.core.push.PushInstance;
import com.dravilix.topvideo.core.setting.SettingHelper;
import com.dravilix.topvideo.core.stat.StatEventFactory;
import com.dravilix.topvideo.core.strategy.StrategyController;
import com.dravilix.topvideo.core.update.TopvUpdateManager;
import com.dravilix.topvideo.ui.setting.activity.SettingVideoFileActivity;
import com.dravilix.topvideo.ui.setting.activity.ShareToFriendActivity;
import com.dravilix.topvideo.ui.widget.choice.ChoiceListAdapter;
import com.dravilix.topvideo.ui.widget.dialog.DialogHelper;
import com.dravilix.topvideo.ui.widget.dialog.ProgressDialog;
import com.dravilix.topvideo.utils.AppInstallChecker;
import com.dravilix.topvideo.utils.ToastUtil;

public class SettingFragment extends BaseFragment implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, LogoutCallback {

	private static final String TAG = "SettingFragment";

	private static final int REQUEST_CODE_FIRST = 33;
	private static final int REQUEST_CODE_SECOND = 34;

	/**
	 * Written only on the UI thread by cacheSizeListener, once at start and again after each cache
	 * clear.
	 */
	private TextView cachedSizeView;
	private View logoutView;
	/**
	 * Choice names for the definition and preload rows; the stored setting is used as an index
	 * into these, so it must lie between 0 and length minus one.
	 */
	private CharSequence[] definitionNames, preloadNetTypes;
	private TextView definitionView, preloadNetView;

	private TopvUpdateManager appUpdater;
	/**
	 * waitDialog is set while a logout is running and reset to null once it is dismissed.
	 */
	private Dialog alertDialog, waitDialog;
	/**
	 * Created in initLogin only when a user is logged in at view creation; otherwise it stays null
	 * and tapping the logout row does nothing.
	 */
	private LogoutUserPresenter logoutPresenter;

	/**
	 * When the presenter reports this, the fragment asks the user to confirm, and confirming calls
	 * logout().
	 */
	@Override
	public void onLogoutFailed() {
		showLogoutConfirmDialog();
	}

	/**
	 * Shows a blocking wait dialog that onLogoutSuccess or onUnbindFailure later dismisses.
	 */
	@Override
	public void onLogout(LoginType type) {
		showLogoutWaitDialog();
	}

	@Override
	public void onLogoutSuccess() {
		dismissLogoutWaitDialog();
		ToastUtil.createToast(getActivity(), R.string.yf_tv_logout_success,
				Toast.LENGTH_SHORT);
		// The logout row is hidden once no user is logged in.
		logoutView.setVisibility(View.GONE);
	}

	@Override
	public void onUnbindFailure(LoginType type, String errInfo) {
		dismissLogoutWaitDialog();
		ToastUtil.createToast(getActivity(), R.string.yf_tv_logout_fail,
				Toast.LENGTH_SHORT);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatPageName("settings");
		// Loaded here, before onViewCreated runs, because initViews and both choice dialogs index
		// these arrays.
		definitionNames = getActivity().getResources().getTextArray(
				R.array.video_definition);
		preloadNetTypes = getActivity().getResources().getTextArray(
				R.array.allow_preload_net_type);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.yf_frag_setting, null, false);
	}

	private void initViews(View root) {
		root.findViewById(R.id.yf_frag_setting_about).setOnClickListener(this);
		root.findViewById(R.id.yf_frag_setting_share_qrcode).setOnClickListener(this);
        root.findViewById(R.id.yf_setting_video_save_file).setOnClickListener(this);
		// INVISIBLE rather than GONE, so the flag keeps its space in the layout when there is no
		// new version.
		root.findViewById(R.id.yf_frag_setting_update_flag).setVisibility(
				SettingHelper.hasNewVersion(getActivity()) ? View.VISIBLE : View.INVISIBLE);
		root.findViewById(R.id.yf_frag_setting_app_update).setOnClickListener(
				this);
		cachedSizeView = (TextView) root
				.findViewById(R.id.yf_frag_setting_cached_size);
		root.findViewById(R.id.yf_frag_setting_clear_tmp_cache)
				.setOnClickListener(this);
		definitionView = (TextView) root
				.findViewById(R.id.yf_frag_setting_definition_txt);
		int defintionIndex = SettingHelper.getVideoDefinition(getActivity());
		// For example, a stored definition of 1 shows definitionNames[1]; a stored value outside
		// the array throws ArrayIndexOutOfBoundsException.
		definitionView.setText(definitionNames[defintionIndex]);
		root.findViewById(R.id.yf_frag_setting_video_definition)
				.setOnClickListener(this);
		View preloadView = root
				.findViewById(R.id.yf_frag_setting_allow_preload_net_type);
		preloadNetView = (TextView) root
				.findViewById(R.id.yf_frag_setting_preload_net_txt);
		int preloadIndex = SettingHelper.getAllowPreloadNetType(getActivity());
		preloadNetView.setText(preloadNetTypes[preloadIndex]);
		preloadView.setOnClickListener(this);

		// 开启wifi下自动缓存功能
		boolean flag = StrategyController.getInstance(getActivity()).isShowAutoTaskEntry();
		Log.d(TAG, "showAutoTaskEntry: " + flag);

		View layout = root.findViewById(R.id.auto_preload_layout);
		// When the strategy hides the entry, the whole layout is removed and its check box gets no
		// listener, so this screen never changes that setting.
		if (flag) {
			CheckBox autoPreloadCb = (CheckBox) root
					.findViewById(R.id.yf_frag_setting_auto_preload_with_wifi);
			// setChecked runs before the listener is attached, so restoring the saved state does
			// not fire onCheckedChanged or log a stat event; the other check boxes follow the same
			// order.
			autoPreloadCb.setChecked(SettingHelper.isAutoPreload(getActivity()));
			autoPreloadCb.setOnCheckedChangeListener(this);
		} else {
			layout.setVisibility(View.GONE);
		}

		CheckBox displayImageCb = (CheckBox) root
				.findViewById(R.id.yf_frag_setting_display_img_without_wifi);
		displayImageCb.setChecked(SettingHelper.isDisplayImgWithoutWifi(getActivity()));
		displayImageCb.setOnCheckedChangeListener(this);
		CheckBox cbPushHightlights = (CheckBox) root
				.findViewById(R.id.yf_frag_setting_push_highlights);
		cbPushHightlights.setChecked(SettingHelper.isPushHighlights(getActivity()));
		cbPushHightlights.setOnCheckedChangeListener(this);
		root.findViewById(R.id.yf_frag_setting_award)
				.setOnClickListener(this);
		root.findViewById(R.id.yf_frag_setting_feedback).setOnClickListener(
				this);
		CheckBox cb = (CheckBox) root
				.findViewById(R.id.yf_frag_setting_auto_play_cb);
		cb.setChecked(PlayConditionController.getInstance(getActivity()).isAutoPlaySetting());
		cb.setOnCheckedChangeListener(this);
		CheckBox smallScreenCb = (CheckBox) root
				.findViewById(R.id.yf_frag_setting_small_screen);
		smallScreenCb
				.setChecked(PlayConditionController.getInstance(getActivity()).isSmallScreenPlay());
		smallScreenCb.setOnCheckedChangeListener(this);
		root.findViewById(R.id.yf_frag_setting_say_to_product)
				.setOnClickListener(this);
		logoutView = root.findViewById(R.id.yf_setting_logout);
		logoutView.setOnClickListener(this);
		// Visible only for a logged-in user, the same check initLogin uses before it creates the
		// presenter.
		logoutView.setVisibility(LoginManager.getInstance(getActivity().getApplicationContext())
				.isLoggedIn() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {
		// Each case saves the value, then calls triggerOptionSetChange with its own option number:
		// 1 auto-play, 2 auto-preload, 3 images without wifi, 4 push highlights, 5 small-screen
		// play.
		switch (buttonView.getId()) {
		case R.id.yf_frag_setting_auto_preload_with_wifi:
			SettingHelper.setAutoPreload(getActivity(), isCheck);
			StatEventFactory.triggerOptionSetChange(getActivity(), 2, isCheck);
			break;
		case R.id.yf_frag_setting_display_img_without_wifi:
			SettingHelper.setDisplayImgWithoutWifi(getActivity(), isCheck);
			SettingHelper.checkPreloadNetwork(getActivity());
			StatEventFactory.triggerOptionSetChange(getActivity(), 3, isCheck);
			break;
		case R.id.yf_frag_setting_push_highlights:
			SettingHelper.setPushHighlights(getActivity(), isCheck);
			Log.d(TAG, "setPushHighLights onCheckedChanged : " + isCheck);
			// Besides saving the preference, push itself is switched on or off through the
			// application context.
			PushInstance.setEnabled(getActivity().getApplicationContext(), isCheck);
			StatEventFactory.triggerOptionSetChange(getActivity(), 4, isCheck);
			break;
		case R.id.yf_frag_setting_auto_play_cb:
			PlayConditionController.getInstance(getActivity()).setAutoPlaySetting(isCheck);
			StatEventFactory.triggerOptionSetChange(getActivity(), 1, isCheck);
			break;
		case R.id.yf_frag_setting_small_screen:
			PlayConditionController.getInstance(getActivity())
					.setSmallScreenPlay(isCheck);
			StatEventFactory.triggerOptionSetChange(getActivity(), 5, isCheck);
			// Turning small-screen play off also asks VideoPlayerPresenter to stop playing
			// instances; turning it on starts nothing.
			if (!isCheck) {
				VideoPlayerPresenter.stopInstancesPlay(null);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yf_frag_setting_about:
			((AboutListener) getActivity()).showAbout();
			break;
		case R.id.yf_frag_setting_share_qrcode:
			openShareToFriend();
			break;
        case R.id.yf_setting_video_save_file:
            openVideoFileSettings();
            break;
		case R.id.yf_frag_setting_app_update:
			checkAppUpdate();
			break;
		case R.id.yf_frag_setting_award:
			// An implicit intent by action string; startActivity throws ActivityNotFoundException
			// if no activity handles the action.
			Intent awardIntent = new Intent(
					"com.dravilix.intent.AWARD_WRITER");
			getActivity().startActivity(awardIntent);
			break;
		case R.id.yf_frag_setting_feedback:
			Intent feedbackIntent = new Intent(
					"com.dravilix.intent.FEED_BACK");
			getActivity().startActivity(feedbackIntent);
			break;
		case R.id.yf_frag_setting_clear_tmp_cache:
			// Progress is ignored. When clearing finishes, a toast is shown and the cache size is
			// requested again so the row shows the new value.
			SettingHelper.clearCache(new SettingHelper.ClearCacheListener() {
				@Override
				public void onProgress(int progress) {
				}

				@Override
				public void onFinished(long freeSize) {
					ToastUtil.createToast(getActivity(),
							R.string.yf_clear_cache_finish, Toast.LENGTH_SHORT);
					registerCacheSizeListener();
				}
			});
			break;
		case R.id.yf_setting_logout:
			requestLogout();
			break;
		case R.id.yf_frag_setting_say_to_product:
			// A false result is reported to the user as QQ not being installed.
			boolean isGroupInstalled = AppInstallChecker.openQqGroup(getActivity(), "YOUR_QQ_GROUP_KEY");
			if (!isGroupInstalled) {
				ToastUtil.createToast(getActivity(),
						R.string.yf_user_not_install_qq, Toast.LENGTH_LONG);
			}
			break;
		case R.id.yf_frag_setting_video_definition:
			showDefinitionDialog();
			break;
		case R.id.yf_frag_setting_allow_preload_net_type:
			showPreloadNetDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Does nothing if no user was logged in at view creation; otherwise the presenter's callbacks
	 * drive the dialogs below.
	 */
	private void requestLogout() {
		if (logoutPresenter != null) {
			logoutPresenter.startLogout();
		}
	}

	private void showLogoutConfirmDialog() {
		DialogHelper.DialogParams params = new DialogHelper.DialogParams();
		// The confirm text goes on the negative button and cancel on the recommend button.
		params.setMessage(getString(R.string.yf_logout_warning))
				.setNegativeText(getString(R.string.yf_logout_warning_confirm))
				.setRecommendText(getString(R.string.cancel))
				.setPositiveListener(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Logs out only when the negative button's id is reported; any other
						// button just dismisses the dialog.
						if (which == R.id.btn_negative) {
							if (logoutPresenter != null) {
								logoutPresenter.logout();
							}
						}
					}
				}).setDismissOnClick(true);
		params.setCanceledOnTouchOutside(true);
		DialogHelper.create(getActivity(), params);
	}

	private void showLogoutWaitDialog() {
		waitDialog = ProgressDialog.show(getActivity(), null,
				getString(R.string.yf_tv_logout_wait));
		// Neither back nor an outside touch closes it, so it stays until a logout result arrives.
		waitDialog.setCancelable(false);
		waitDialog.setCanceledOnTouchOutside(false);
	}

	private void dismissLogoutWaitDialog() {
		// Guarded so that a result arriving when no dialog is shown does nothing.
		if (waitDialog != null && waitDialog.isShowing()) {
			waitDialog.dismiss();
			waitDialog = null;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Order matters: initViews assigns cachedSizeView before registerCacheSizeListener can
		// deliver a size into it.
		initViews(view);
		registerCacheSizeListener();
		initLogin();
	}

	private void registerCacheSizeListener() {
		SettingHelper.getCacheSize(cacheSizeListener);
	}

	/**
	 * Created with the fragment. onSizeReady may arrive off the UI thread, so the text is set
	 * through runOnUiThread, and nothing happens once the fragment has no activity.
	 */
	private SettingHelper.CacheSizeCallback cacheSizeListener = new SettingHelper.CacheSizeCallback() {
		@Override
		public void onSizeReady(final String size) {
			Log.d(TAG, "updateCacheSize " + size);
			if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.d(TAG, "updateCacheSize update " + size);
						cachedSizeView.setText(size);
					}
				});
			}
		}
	};

	private void initLogin() {
		if (LoginManager.getInstance(getActivity().getApplicationContext()).isLoggedIn()) {
			logoutPresenter = new LogoutUserPresenter(getActivity());
			logoutPresenter.setListener(this);
		}
	}

	private void showShareQrcodeDialog() {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View qrcodeView = inflater.inflate(R.layout.yf_dialog_share_qrcode,
				null);
		DialogHelper.DialogParams params = new DialogHelper.DialogParams();
		// Shows the QR code layout as the whole dialog body, closed by touching outside it.
		params.setCustomView(qrcodeView);
		params.setCanceledOnTouchOutside(true);
		DialogHelper.create(getActivity(), params);
	}

	private void openShareToFriend() {
		Intent intent = new Intent(getActivity(), ShareToFriendActivity.class);
		getActivity().startActivity(intent);
	}

	private void showDefinitionDialog() {
		int defintionIndex = SettingHelper.getVideoDefinition(getActivity());
		DialogHelper.DialogParams params = new DialogHelper.DialogParams();
		params.setItems(definitionNames, defintionIndex).setChoiceListener(
				new ChoiceListAdapter.OnSelectListener() {
					@Override
					public void onItemSelected(Dialog dialog, int position) {
						SettingHelper.setVideoDefinition(getActivity(), position);
						definitionView.setText(definitionNames[position]);
						// Option 8 with a 1-based value: choosing position 0 reports 1.
						StatEventFactory
								.triggerOptionSetChange(
										getActivity(),
										8,
										position + 1);
						dialog.dismiss();
					}
				});
		params.setCanceledOnTouchOutside(true);
		DialogHelper.create(getActivity(), params);
	}

	private void checkAppUpdate() {
		if (appUpdater == null) {
			appUpdater = new TopvUpdateManager(getActivity());
		}
		// The manager is created on the first tap and reused after that; its result dialog is
		// switched off before each request.
		appUpdater.setShowResultDialog(false);
		appUpdater.requestUpdateInfo(true);
	}

	private void showPreloadNetDialog() {
		int preloadIndex = SettingHelper.getAllowPreloadNetType(getActivity());
		DialogHelper.DialogParams params = new DialogHelper.DialogParams();
		params.setItems(preloadNetTypes, preloadIndex).setChoiceListener(
				new ChoiceListAdapter.OnSelectListener() {
					@Override
					public void onItemSelected(Dialog dialog, int position) {
						SettingHelper.setAllowPreloadNetType(getActivity(), position);
						preloadNetView.setText(preloadNetTypes[position]);
						// stat values for positions 1 and 2 are swapped
						int statValue = position == 1 ? 3 : position == 2 ? 2
								: position + 1;
						// Reported as option 7. For example, position 0 sends 1, position 1 sends
						// 3, position 2 sends 2 and position 3 sends 4.
						StatEventFactory.triggerOptionSetChange(getActivity(),
								7, statValue);
						dialog.dismiss();
					}
				});
		params.setCanceledOnTouchOutside(true);
		DialogHelper.create(getActivity(), params);
	}

	/**
	 * Appends the key to the end of a QQ scheme URL and returns false if startActivity throws, for
	 * example when no installed app handles the scheme.
	 */
	public boolean openQqScan(String key) {
		String url = "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
				+ key;
		Intent intent = new Intent();
		intent.setData(Uri.parse(url));
		try {
			startActivity(intent);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

    private void openVideoFileSettings() {
        Intent videoIntentFile = new Intent(getActivity(), SettingVideoFileActivity.class);
        startActivity(videoIntentFile);
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The update manager exists only if an update check ran, so it is released and cleared
		// only then.
		if (appUpdater != null) {
			appUpdater.release();
			appUpdater = null;
		}

		if (logoutPresenter != null) {
			logoutPresenter.detach();
		}
	}

	/**
	 * Must be implemented by the activity that hosts this fragment, because onClick casts
	 * getActivity() to it.
	 */
	public static interface AboutListener {
		public void showAbout();
	}

	public static interface OptionChangeListener {
		public void onOptionChanged(int optionId, String optionDesc);
	}
}
