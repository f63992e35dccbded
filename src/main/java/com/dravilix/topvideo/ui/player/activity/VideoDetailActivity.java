/*
 * Hosts a VideoDetailFragment for one video. The VideoPlayBean comes from the intent extras or,
 * failing that, is built from the query parameters of the intent's data URI. setupPlayBean fills
 * the fragment's arguments and, on success, creates a new VideoPlayerPresenter with portrait and
 * landscape controllers that it shares with the fragment. onCreate adds the fragment and
 * onNewIntent swaps in a new one. Lifecycle calls, configuration changes and key events are passed
 * to the presenter and fragment, and an intent that yields no bean finishes the activity.
 */
package com.dravilix.topvideo.ui.player.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.base.activity.BaseThemeActivity;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.player.PlayConditionController;
import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.core.player.VideoPlayerPresenter;
import com.dravilix.topvideo.core.player.controller.FullVideoPlayController;
import com.dravilix.topvideo.core.player.controller.PortraitController;
import com.dravilix.topvideo.core.push.PushMessageHandler;
import com.dravilix.topvideo.core.stat.VideoExtraStatInfo;
import com.dravilix.topvideo.ui.comment.VideoDetailPageConfig;
import com.dravilix.topvideo.ui.player.fragment.VideoDetailFragment;

public class VideoDetailActivity extends BaseThemeActivity {
    private static final String TAG = "VideoDetailActivity";
    private VideoDetailFragment detailFragment;
    private VideoPlayerPresenter playerHost;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");
        
        setContentView(R.layout.yf_act_video_detail);

        // The fragment must exist before setupPlayBean, which sets its arguments and presenter.
        detailFragment = new VideoDetailFragment();

        boolean result = setupPlayBean(getIntent());
        Log.d(TAG, "onCreate result: " + result);

        if (result) {
            // The fragment is added only after its arguments and presenter are set.
            getSupportFragmentManager().beginTransaction().add(R.id.video_detail_container, detailFragment).commit();
            applyTheme();
        } else {
            finish();
        }
    }

    /**
     * Its only effect is a broadcast with the close-bottom-share action.
     */
    private void applyTheme() {
        Log.d(TAG, "tryCloseBottomShare");
        sendBroadcast(new Intent("com.dravilix.topvideo.CLOSE_BOTTOM_SHARE"));
    }

    /**
     * Returns true when a bean comes from the extras, or from a URI carrying both md and url; the
     * extras take precedence over the URI.
     */
    private boolean setupPlayBean(Intent intent) {
        Bundle args = intent.getExtras();
        Uri uri = intent.getData();

        boolean result = false;
        if (args != null) {
            VideoPlayBean videoPlayBean = args.getParcelable("video_play_bean");
            if (videoPlayBean != null) {
            	result = true;
	            Log.d(TAG, "setupPlayBean videoPlayBean: " + videoPlayBean);
	            Bundle saveArgs = new Bundle();
	            // pageConfig is made non-null so the created-by flag can always be set.
	            if (videoPlayBean.pageConfig == null) {
	            	videoPlayBean.pageConfig = new VideoDetailPageConfig();
	            }
	            videoPlayBean.pageConfig.setCreatedByVideoDetailActivity(true);
	            saveArgs.putParcelable("video_play_bean", videoPlayBean);
	            // The bean's own bundle is merged into the same arguments, alongside the bean.
	            saveArgs.putAll(videoPlayBean.getBundle());
	            
	            detailFragment.setArguments(saveArgs);
	            Log.d(TAG, "setupPlayBean args: " + saveArgs);
            }
        } 
        Log.d(TAG, "setupPlayBean hasData: " + result);
        // no bean in the extras: build one from the link's query parameters
        if (!result && uri != null) {
            Log.d(TAG, "setupPlayBean uri: " + uri);
            String md = uri.getQueryParameter("md");
            String url = uri.getQueryParameter("url");
            String title = uri.getQueryParameter("title");
            String pic = uri.getQueryParameter("pic");
            String durationStr = uri.getQueryParameter("duration");
            String page = uri.getQueryParameter("page");
            String pageId = uri.getQueryParameter("pageid");
            boolean showInput = uri.getBooleanQueryParameter("show_input", false);
            Log.d(TAG, "setupPlayBean page: " + page + " pageId: " + pageId);
            Log.d(TAG, "setupPlayBean uri md: " + md + " url: " + url + " title: " + title + " durationStr: " + durationStr+ " durationStr: " + durationStr);

            // Both md and url are required: "?md=abc&url=x" builds a bean, while "?md=abc" alone
            // leaves result false and the activity finishes.
            if (!StringUtils.isEmpty(md) && !StringUtils.isEmpty(url)) {
            	result = true;
                VideoPlayBean videoPlayBean = new VideoPlayBean();
                videoPlayBean.md = md;
                videoPlayBean.refUrl = url;
                videoPlayBean.title = title;
                videoPlayBean.picUrl = pic;
                // A missing page becomes "detail" and pageId becomes md, replacing any pageid
                // given: "?md=abc&url=x&pageid=7" yields page "detail" with pageId "abc".
                if (StringUtils.isEmpty(page)) {
                	page = "detail";
                	pageId = md;
                }
                int duration = 0;
                // A missing or non-numeric duration throws NumberFormatException, which is
                // swallowed, so duration stays 0.
                try {
                	duration = Integer.valueOf(durationStr);
                } catch (Exception e) {
                }
                videoPlayBean.duration = duration ;
                VideoExtraStatInfo statInfo = new VideoExtraStatInfo();
                statInfo.page = page;
                statInfo.pageId = pageId;
                statInfo.openDetailWay = 4;
                videoPlayBean.statInfo = statInfo;

                VideoDetailPageConfig pageConfig = new VideoDetailPageConfig();
                pageConfig.showInput = showInput;
                pageConfig.setCreatedByVideoDetailActivity(true);
                // The video starts playing after creation only when the play conditions allow it
                // on the current network.
                boolean isPlayAfterClick = PlayConditionController.getInstance(getApplicationContext()).canPlayOnCurrentNetwork();
                pageConfig.isPlayAfterCreated = isPlayAfterClick;
                videoPlayBean.pageConfig = pageConfig;
                
                Bundle saveArgs = new Bundle();
                saveArgs.putParcelable("video_play_bean", videoPlayBean);
                detailFragment.setArguments(saveArgs);

                // The push-click stat is recorded only on the URI path.
                PushMessageHandler.statPushClickFromIntent(getApplicationContext(), intent, md, 1);
            }
        }
        Log.d(TAG, "setupPlayBean hasData: " + result);

        if (result) {
        	// On onNewIntent a presenter already exists; it is released before its replacement is
        	// built.
        	if (playerHost != null) {
        		playerHost.release();
        	}
        	playerHost = new VideoPlayerPresenter(this);
        	playerHost.setPortraitComponent(new PortraitController(this));
        	playerHost.setLandscapeComponent(new FullVideoPlayController(this));
        	// root_view is the container the presenter uses for the landscape component.
        	playerHost.setLandscapeContainer((ViewGroup) findViewById(R.id.root_view));
        	detailFragment.setVideoPlayPresenter(playerHost);
        }
        
        return result;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new fragment receives the new intent's arguments and presenter.
        detailFragment = new VideoDetailFragment();
        boolean result = setupPlayBean(intent);
        Log.d(TAG, "onCreate result: " + result);
        if (result) {
            // commitAllowingStateLoss avoids the exception commit throws if the activity's state
            // has already been saved when the new intent arrives.
            getSupportFragmentManager().beginTransaction().replace(R.id.video_detail_container, detailFragment).commitAllowingStateLoss();
            applyTheme();
        } else {
            // An unusable new intent closes the whole activity, including the video already
            // showing.
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (playerHost != null) {
        	playerHost.onActivityResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (playerHost != null) {
        	playerHost.onActivityPause();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment sees each key first; only keys it does not consume reach the default
        // handling.
        return detailFragment.handleKeyDown(keyCode, event) ? true : super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return detailFragment.handleKeyUp(keyCode, event) ? true : super.onKeyUp(keyCode, event);
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Every activity result is also passed to LoginManager, whatever its request code.
    	LoginManager.getInstance(getApplicationContext()).onActivityResult(requestCode, resultCode, data);
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
        if (playerHost != null) {
            // Configuration changes are passed to the presenter, which holds both the portrait and
            // landscape components.
            playerHost.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        // Null when no bean was found, since setupPlayBean only creates the presenter on success.
        if (playerHost != null) {
        	playerHost.release();
        }
    }
}
