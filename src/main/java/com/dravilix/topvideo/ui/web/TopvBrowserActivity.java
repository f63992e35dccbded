/*
 * Opens a web page inside TopvBrowserFragment under a toolbar. onCreate sets up the action bar,
 * then adds the fragment, gives it a list of JavaScript plugin names and a listener, and reads the
 * URL and display flags from the launching intent before loading. The listener keeps the toolbar
 * title in step with the page and closes the activity when the page launches another activity or
 * asks to go back. Back presses go to the fragment first and reach the default handling only when
 * it does not consume them.
 */
package com.dravilix.topvideo.ui.web;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.webkit.WebView;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.base.activity.BaseToolBarActivity;
import com.dravilix.topvideo.core.push.PushMessageHandler;

import io.github.telbevel.theme.ThemeUtils;

public class TopvBrowserActivity extends BaseToolBarActivity {
    private TopvBrowserFragment browserFragment;
    private ActionBar actionBar;
    private String url = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yf_act_browser);

        initActionBar();
        initFragment();
        // setPageInfo reads url, which handleIntent assigns from inside initFragment, so this call
        // must stay after initFragment.
        setPageInfo("web", url);
    }

    private void initFragment() {
        // If creating or adding the fragment throws, the activity finishes and returns before the
        // plugins, the listener or the intent are applied.
        try {
            browserFragment = new TopvBrowserFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.browser_frag, browserFragment).commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }
        browserFragment.initJavascript(this, new String[]{"WebSharePlugin", "BaseWebPlugin", "MediaRecordPlugin", "AppOpenPlugin", "TopVideo", "PickImgPlugin", "WebComplaintPlugin", "WebReplyPlugin"});
        browserFragment.setBrowserListener(new TopvBrowserFragment.BrowserListener() {
            @Override
            public void onTitleChanged(String title) {
                actionBar.setTitle(title);
            }

            @Override
            public void onPageFinished(WebView view, String url, boolean isError) {
                // A failed load shows a fixed error string instead of the page title.
                if (isError) {
                    actionBar.setTitle(getString(R.string.yf_browse_error));
                } else {
                    actionBar.setTitle(view.getTitle());
                }
            }

            @Override
            public void onActivityLaunched(Intent intent) {
                finish();
            }

            @Override
            public void onBack() {
                finish();
            }
        });

        handleIntent();
    }

    private void initActionBar() {
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle("");
    }

    private void handleIntent() {
        Intent intent = getIntent();
        Uri uri = intent.getData();
        if(uri!=null){
            url = uri.getQueryParameter("url");
        } else {
            url = intent.getStringExtra("topv_url");
        }

        Log.d("BaseToolBarActivity", " Url = " + url);

        // The themed back icon is used unless browser_back is true, in which case the default up
        // indicator stays.
        if(!intent.getBooleanExtra("browser_back", false)){
            getSupportActionBar().setHomeAsUpIndicator(ThemeUtils.getDrawable(this, R.attr.ic_browser_back));
        }
        if(intent.getBooleanExtra("browser_fullscreen", false)){
            getSupportActionBar().hide();
        }

        PushMessageHandler.statPushClickFromIntent(getApplicationContext(), intent, url, 2);

        boolean hideProgress = intent.getBooleanExtra("browser_hide_progress", false);
        browserFragment.setProgressHidden(hideProgress);

        browserFragment.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Falls back to default back handling when there is no fragment or the fragment does not
        // consume the press.
        if(browserFragment == null || !browserFragment.handleBackPressed()) {
            super.onBackPressed();
        }
    }
}
