package com.dravilix.topvideo.ui.launch.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.aa;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.webkit.WebView;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.spread.model.SpreadInfo;
import com.dravilix.topvideo.ui.web.TopvBrowserFragment;

/**
 * Shows the spread page from "spread_info" in the arguments and finishes the step when the page
 * asks to close.
 */
public class SpreadFragment extends TopvBrowserFragment {
    private static final String TAG = " SpreadFragment";

    private SpreadInfo spreadInfo;
    private ActionBar actionBar;

    @Override
    public void onViewCreated(View view, @aa Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initWebPlugins();
        loadSpreadInfo();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.findItem(R.id.topv_web_refresh).setVisible(false);
    }

    private void initWebPlugins() {
        actionBar = ((AppCompatActivity) r()).l();
        initJavascript(r(), new String[]{
                "WebSharePlugin",
                "BaseWebPlugin",
                "MediaRecordPlugin",
                "AppOpenPlugin"
        });
        this.setBrowserListener(new BrowserListener() {
            @Override
            public void onTitleChanged(String title) {

            }

            @Override
            public void onPageLoadFinished(WebView webView, String url, boolean isError) {
                if (actionBar != null) {
                    // Set before the error check, so it is replaced right away in both branches.
                    actionBar.a(webView.getTitle());

                    if (isError) {
                        actionBar.a(d(R.string.yf_browse_error));
                    } else {
                        actionBar.a(webView.getTitle());
                    }
                }
            }

            @Override
            public void onIntentLaunched(Intent intent) {

            }

            @Override
            public void onCloseRequested() {
                Log.d(TAG, "onPageDestroy()->StepFinish(getArguments())");
                stepFinish(n());
            }
        });
    }

    private void loadSpreadInfo() {
        // Filled by SplashFragment under the same key; null is stored when no spread result came.
        spreadInfo = (SpreadInfo) n().getSerializable("spread_info");
        if (spreadInfo == null) {
            b();
        } else {
            String url = spreadInfo.url;
            if (spreadInfo.type == 2) {
                // Uses actionBar, which is null when the activity has no action bar.
                actionBar.k(R.drawable.yf_btn_browser_back);
                actionBar.m();
            }
            if (StringUtils.isEmpty(url)) {
                // b() does not return here, so loadUrl still runs with the empty url.
                b();
            }
            this.loadUrl(url);
        }
    }
}
