/*
 * Runs app start-up in stages tied to the lifecycle and tears it down again.
 * initAtApplicationCreate runs in every process: it stores the Application in appContext and sets
 * up base libraries, crash reporting, video parsing and statistics, plus the map SDK in the main
 * process only. The later stages run before the first activity's onCreate, after its view
 * attaches, and after the main activity attaches; all of them read appContext, so the first stage
 * must run before them. Network changes drive sync work, and release undoes most of the setup,
 * including the login receiver.
 */
package com.dravilix.topvideo.core.init;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.baidu.mapapi.SDKInitializer;
import com.flyco.tablayout.SlidingTabLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.bugly.crashreport.CrashReport;
import com.dravilix.base.utils.CommonThreadPool;
import com.dravilix.base.utils.CommonUtils;
import com.dravilix.base.utils.CrashHandler;
import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.ThreadPoolManager;
import com.dravilix.base.utils.network.NetworkMonitor;
import com.dravilix.base.utils.network.NetworkType;
import com.dravilix.base.widget.BadgeView;
import com.dravilix.base.widget.OverImageView;
import com.dravilix.base.widget.PickerScrollView;
import com.dravilix.stat.StatManager;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.config.AppPaths;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.comment.CommentIllegalWordStore;
import com.dravilix.topvideo.core.download.client.TaskServiceProxy;
import com.dravilix.topvideo.core.im.UserChatManager2;
import com.dravilix.topvideo.core.im.service.IMService;
import com.dravilix.topvideo.core.location.LocationHelper;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.login.LoginUtil;
import com.dravilix.topvideo.core.login.model.UserInfo2;
import com.dravilix.topvideo.core.player.PlayConditionController;
import com.dravilix.topvideo.core.player.VideoPlayerPresenter;
import com.dravilix.topvideo.core.player.component.PlayRecorder;
import com.dravilix.topvideo.core.player.component.PlayStatCollector;
import com.dravilix.topvideo.core.push.PushInstance;
import com.dravilix.topvideo.core.setting.SettingHelper;
import com.dravilix.topvideo.core.setting.UserSession;
import com.dravilix.topvideo.core.share.DelayShareManager;
import com.dravilix.topvideo.core.social.SocialSdkProxy;
import com.dravilix.topvideo.core.stat.StatEventFactory;
import com.dravilix.topvideo.core.strategy.StrategyController;
import com.dravilix.topvideo.core.themetag.BadgeViewTheme;
import com.dravilix.topvideo.core.themetag.CoverImageViewTheme;
import com.dravilix.topvideo.core.themetag.PickerScrollViewTheme;
import com.dravilix.topvideo.core.themetag.RoundedLayoutTheme;
import com.dravilix.topvideo.core.themetag.SlidingTabLayoutTheme;
import com.dravilix.topvideo.core.themetag.UserGotoViewTheme;
import com.dravilix.topvideo.core.user.UserCommentController;
import com.dravilix.topvideo.core.user.UserModelConverter;
import com.dravilix.topvideo.core.user.UserPlayHistoryController;
import com.dravilix.topvideo.core.user.UserSubjectHistoryController;
import com.dravilix.topvideo.core.user.UserThemeController;
import com.dravilix.topvideo.core.user.notice.CollectionManager;
import com.dravilix.topvideo.core.user.notice.MessageStateManager;
import com.dravilix.topvideo.core.user.notice.UploadTraceManager;
import com.dravilix.topvideo.core.user.storage.UserFollowCache;
import com.dravilix.topvideo.core.videoparse.VideoParserEngine;
import com.dravilix.topvideo.ui.user.view.UserGotoView;
import com.dravilix.topvideo.ui.widget.RoundedLayout;
import com.dravilix.topvideo.utils.ChannelUtils;
import com.dravilix.topvideo.utils.DeviceUtils;

public class InitManager {

	private static final String TAG = "InitManager";

	/**
	 * Created in initAtMainActivityAttachToWindow, so it is null until then; release checks for
	 * that.
	 */
	private static NetworkMonitor networkMonitor;
	/**
	 * Set in initAtApplicationCreate and used by every later stage and by the login receiver.
	 */
	private static Application appContext;
	/**
	 * Non-null only while registered. release unregisters it and sets it back to null, so a later
	 * main-activity stage registers it again.
	 */
	private static LoginStatusReceiver loginReceiver;

	/**
	 * Reloads or clears the per-user controllers when a login-state broadcast arrives, and updates
	 * the stat account on every broadcast.
	 */
	private static class LoginStatusReceiver extends BroadcastReceiver {

		private IntentFilter loginFilter = null;

		public LoginStatusReceiver() {
			// The filter built here is used when initAtMainActivityAttachToWindow registers the
			// receiver.
			loginFilter = new IntentFilter("com.dravilix.topvideo.ACTION_LOGIN_STATUS_CHAGED");
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// The status is -1 when the extra is missing; any status other than 1 or 4 only
			// updates the stat account below.
			int status = intent.getIntExtra("login_state", -1);
			Log.d(TAG, "LoginBroadcastReceiver->onReceive>>>status=" + status);
			// 1: 登录成功, 4: 注销成功
			if (1 == status) {
				UserPlayHistoryController.getInstance(appContext).reload();
				UserSubjectHistoryController.getInstance(appContext).reload();
				UserCommentController.getInstance(appContext).onUserLogin();
			} else if (4 == status) {
				UserPlayHistoryController.getInstance(appContext).onUserLogout();
				UserSubjectHistoryController.getInstance(appContext).onUserLogout();
				UserCommentController.getInstance(appContext).onUserLogout();
				UserFollowCache.getInstance().clear();
			}
			UserInfo2 userInfo = LoginManager.getInstance(context.getApplicationContext()).getUserInfo();
			// With no user info, the account is set to null.
			String uid = userInfo == null ? null : userInfo.getUserId();
			// update account
			StatManager.getInstance(context).getStatConfig().setAccount(uid);
		}
	}

	public static void initAtApplicationCreate(Application context) {
		Log.d(TAG, "initAtApplicationCreate init HttpApiUrl");
		appContext = context;
		initBaseLib(context);
		Log.d(TAG, "initAtApplicationCreate initBaseLib");
		// Crash reporting is set up on a pool thread so it does not delay start-up; it may finish
		// after the rest of this method.
		CommonThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				initBugly(context);
				Log.d(TAG, "initAtApplicationCreate initBugly");
			}
		});
		String processName = CommonUtils.getCurrentProcessName(context);
		Log.d(TAG, "initAtApplicationCreate processName: " + processName);
		// Only the process named after the package counts as main; a null name also yields false.
		boolean isMainProcess = "com.dravilix.topvideo".equals(processName);
		if (isMainProcess) {
			initMap(context);
		}
		Log.d(TAG, "initAtApplicationCreate initInMainProcess");
		// Video parsing and statistics are set up in every process, and statistics receives the
		// main-process flag.
		initVideoParse(context);
		Log.d(TAG, "initAtApplicationCreate initVideoParse");
		initStatistics(context, isMainProcess);
		Log.d(TAG, "initAtApplicationCreate initStatManager");
	}

	/**
	 * 第一个activity oncreate时,在Activity.onCreate()方法之前必须要初始化的资源
	 */
	public static void initBeforeFirstActivityCreate() {
		// Both calls read appContext, so initAtApplicationCreate must have run first.
		Log.d(TAG, "initBeforeFirstActivityCreate begin");

		// 检查是否开启预加载
		SettingHelper.checkPreloadNetwork(appContext);

		// 初始化皮肤
		initTheme(appContext);

		Log.d(TAG, "initBeforeFirstActivityCreate finish");
	}

	/**
	 * 第一个activity内容视图被添加到window之后的其他资源
	 */
	public static void initAtFirstActivityAttachToWindow() {
		Log.d(TAG, "initAtFirstActivityAttachToWindow begin");

		initSNSSdk();

		// 加载过滤词入库
		if (!CommentIllegalWordStore.getInstance(appContext).isLoaded()) {
			// The isLoaded guard keeps repeated calls from starting a second load.
			CommentIllegalWordStore.getInstance(appContext).startLoad();
		}
		Log.d(TAG, "initAtFirstActivityAttachToWindow finish");
	}

	private static void initSNSSdk() {
		SocialSdkProxy.init(appContext);
	}

	/**
	 * 主页首次onAttachedToWindow后的一些资源
	 */
	public static void initAtMainActivityAttachToWindow() {
		Log.d(TAG, "initAtMainActivityAttachToWindow begin");

		// 初始化push
		initPush(appContext);

		// 初始化IM
		initIM(appContext);

		// 上传关注、订阅的点赞、评论踪迹
		UploadTraceManager.getInstance(appContext);

		// 初始化任务管理
		TaskServiceProxy.getInstance(appContext);

		// 初始化分享管理
		DelayShareManager.init(appContext);

		// 清除用户session
		UserSession.clear();

		// 网络监听
		networkMonitor = new NetworkMonitor(appContext);
		// The listener forwards every change to onNetworkChanged, which reads appContext.
		networkMonitor.setListener(new NetworkMonitor.NetworkChangeListener() {
			@Override
			public void onNetworkChanged(NetworkType type) {
				InitManager.onNetworkChanged(type);
			}
		});

		// 用户登录状态变化监听
		if (loginReceiver == null) {
			// The null check means repeated calls register only one receiver with the system.
			loginReceiver = new LoginStatusReceiver();
			appContext.registerReceiver(loginReceiver, loginReceiver.loginFilter);
		}

		Log.d(TAG, "initAtMainActivityAttachToWindow finish");
	}

	/**
	 * The preload setting is checked on every change, including loss of network. Update, sync,
	 * location, collection and push-tag work runs only when the type is not null, NETWORK_NULL or
	 * NETWORK_UNKNOWN.
	 */
	private static void onNetworkChanged(NetworkType type) {
		// 检查是否开启预加载
		SettingHelper.checkPreloadNetwork(appContext);

		if (type != null && type != NetworkType.NETWORK_NULL && type != NetworkType.NETWORK_UNKNOWN) {
			// 检测自动更新
			StrategyController.getInstance(appContext).checkUpdate();
			// 同步播放记录
			UserPlayHistoryController.getInstance(appContext).checkSync();
			// 同步关注的消息中心数据
			UserSubjectHistoryController.getInstance(appContext).checkSync();

			// 同步评论
			UserCommentController.getInstance(appContext).checkSync();

			// 定位上报
			LocationHelper.checkAndUpdateLocation(appContext);

			// 获取收藏列表
			CollectionManager.getInstance(appContext).loadAllCollections();

			// 上传推送tag
			PushInstance.checkUploadPushTags(appContext);
		}
	}

	/**
	 * Releases the singletons and listeners that the stages above set up. appContext must be set,
	 * because several calls and the receiver unregistration use it.
	 */
	public static void release() {
		Log.i(TAG, "Start release.");
		VideoPlayerPresenter.releaseInstancesMap();
		// 释放加载的评论过滤词内存数据?
		CommentIllegalWordStore.getInstance(appContext).release();
		// 播放策略控制器释放Hook
		PlayConditionController.release();

		// 释放监听
		UserPlayHistoryController.release();
		UserSubjectHistoryController.release();
		UserCommentController.release();
		VideoParserEngine.release();
		PlayRecorder.release();
		PlayStatCollector.release();
		TaskServiceProxy.release();

		// 第三方分享sdk 释放
		SocialSdkProxy.release();
		
		// The monitor exists only if the main-activity stage ran.
		if (networkMonitor != null) {
			networkMonitor.release();
		}

		// 释放更新接口
		StrategyController.release();
		// 释放监听
		StatManager.getInstance(appContext).onAppEnd();
		// 用户状态变化receiver
		if (loginReceiver != null) {
			// Unregistering and clearing the field together means a second release skips this step
			// and a later setup can register again.
			appContext.unregisterReceiver(loginReceiver);
			loginReceiver = null;
		}
		// 关注状态clear
		UserFollowCache.getInstance().release();
		// 注销登录状态监听
		LoginManager.release();
		//useremio 缓存清理
		UserModelConverter.clearUserCaches();
		//清理Activity资源
		com.dravilix.base.activity.ActivityStackManager.getInstance().release();
		Log.i(TAG, "end release.");
	}

	private static void initVideoParse(Context context) {
		VideoParserEngine.initInstance(context);
	}

	private static void initMap(Context context) {
		// 在使用 SDK 各组间之前初始化 context 信息，传入 ApplicationContext
		SDKInitializer.initialize(context);
	}

	private static void initTheme(Context context) {
		Log.d(TAG, "initTheme run ");
		// init runs before the registerViewTheme calls, each of which pairs a view class with a
		// theme object.
		io.github.telbevel.theme.ThemeManager.init((Application) context.getApplicationContext());
		io.github.telbevel.theme.ThemeManager.registerViewTheme(UserGotoView.class, new UserGotoViewTheme());
		io.github.telbevel.theme.ThemeManager.registerViewTheme(RoundedLayout.class, new RoundedLayoutTheme());
		io.github.telbevel.theme.ThemeManager.registerViewTheme(BadgeView.class, new BadgeViewTheme());
		io.github.telbevel.theme.ThemeManager.registerViewTheme(PickerScrollView.class,new PickerScrollViewTheme());
		io.github.telbevel.theme.ThemeManager.registerViewTheme(SlidingTabLayout.class,new SlidingTabLayoutTheme());
		io.github.telbevel.theme.ThemeManager.registerViewTheme(OverImageView.class,new CoverImageViewTheme());
		Log.d(TAG, "initTheme done");
	}

	private static void initPush(Context context) {
		PushInstance.init(context);
	}

	private static void initBugly(Context context) {
		// In debug builds a local crash handler writing to AppPaths.CRASH_DIR is installed in
		// addition to the remote reporter.
		if (CryptConfig.DEBUG_ENABLED) {
			CrashHandler.getInstance().init(context, AppPaths.CRASH_DIR);
		}
		// The strategy tags reports with the channel and version name and delays reporting by 5000
		// ms; the user id is set to the device UUID.
		CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
		strategy.setAppChannel(ChannelUtils.getChannel(context));
		strategy.setAppVersion(DisplayUtils.getVersionName(context));
		strategy.setAppReportDelay(5000);
		CrashReport.initCrashReport(context, CryptConfig.secretKey2002, CryptConfig.DEBUG_ENABLED, strategy);
		CrashReport.setUserId(DeviceUtils.getUuid(context));
	}

	private static void initBaseLib(Context context) {
		// Thread pools and the message bus start before the image loader, which gets the library's
		// default configuration.
		Log.d(TAG, "initBaseLib begin");

		// 初始化内部消息和线程池
		ThreadPoolManager.initAll(context); // 当前进程，消息总线、资源库
		Log.d(TAG, "initBaseLib ThreadPoolManager");

		// 图片加载库
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
		Log.d(TAG, "initBaseLib ImageLoader");
	}

	private static void initIM(Context context) {
		// 初始化消息
		UserThemeController uController = new UserThemeController(context);
		// Messages are loaded before binding to the IM service, and the service is then also
		// started explicitly.
		uController.loadMessages();

		// 初始化IMService
		UserChatManager2 manager = UserChatManager2.getInstance(context);
		manager.bindIMService();

		// 初始化消息状态管理器
		MessageStateManager.getInstance(context);

		// 启动IMService
		try {
			// startService can throw, for example when the system refuses the start; the exception
			// is printed and the main-activity stage carries on.
			Intent i = new Intent(context, IMService.class);
			context.startService(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Channel, device id, version and account become the stat base parameters, together with a
	 * configured signing key. Forced config update, debug mode and logging are on only in the main
	 * process.
	 */
	private static void initStatistics(Context context, boolean isMainProcess) {
		// 数据统计
		String channel = ChannelUtils.getChannel(context);
		String deviceId = DeviceUtils.getUuid(context);
		String version = String.valueOf(DisplayUtils.getVersionName(context));
		// 更新统计类名？
		StatEventFactory.updateClassId(SettingHelper.getStatAbTest(context));
		StatManager.getInstance(context).setForceUpdateConfig(isMainProcess); // 应用唤醒时是否强制更新配置
		StatManager.getInstance(context).setDebugMode(isMainProcess); // 是否打开debug模式（不同环境区分日志数据）
		StatManager.getInstance(context).setLogEnabled(isMainProcess); // 是否打开日志输出
		StatManager.getInstance(context).getStatConfig().setTestEnvironment(ApiConfig.STAT_TEST_ENV); // 打开测试环境，默认为线上环境
		StatManager.getInstance(context).getRecordStorage().setStatUrl(context.getString(R.string.stat_url));
		// The current user name is the initial stat account; LoginStatusReceiver later replaces it
		// with the user id on each login-state broadcast.
		String account = LoginUtil.getCurrentUserName(context);
		StatManager.getInstance(context).getStatConfig()
			.setBaseParams(CryptConfig.secretKey1005, 	// 设定key，用于生成签名（不加密传输）
				channel, 
				deviceId, 
				version, 
				account);
	}
}
