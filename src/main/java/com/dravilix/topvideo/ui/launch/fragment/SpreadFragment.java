/*
 * Shows the spread promotion, passed in as the spread_info argument, in the shared browser
 * fragment. It ends its launch step with stepFinish when there is nothing to show or when the
 * browser reports going back. onViewCreated registers the plugins and the listener before loading,
 * and both steps use the action bar fetched in initWebPlugins.
 */
package com.dravilix.topvideo.ui.launch.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

public class SpreadFragment extends TopvBrowserFragment {
    private static final String TAG = " SpreadFragment";

    private SpreadInfo spreadInfo;
    private ActionBar actionBar;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initWebPlugins();
        loadSpreadInfo();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu built by the super call must contain topv_web_refresh, since findItem's result
        // is used directly.
        menu.findItem(R.id.topv_web_refresh).setVisible(false);
    }

    private void initWebPlugins() {
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        initJavascript(getActivity(), new String[]{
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
            public void onPageFinished(WebView webView, String url, boolean isError) {
                // Sets the title to the page title, or to the error string when loading failed.
                if (actionBar != null) {
                    actionBar.setTitle(webView.getTitle());

                    if (isError) {
                        actionBar.setTitle(getString(R.string.yf_browse_error));
                    } else {
                        actionBar.setTitle(webView.getTitle());
                    }
                }
            }

            @Override
            public void onActivityLaunched(Intent intent) {

            }

            // Going back from the page ends the step and passes this fragment's arguments on.
            @Override
            public void onBack() {
                Log.d(TAG, "onPageDestroy()->StepFinish(getArguments())");
                stepFinish(getArguments());
            }
        });
    }

    /**
     * Reads the spread_info placed by the splash step. Null finishes the step at once with no
     * load, and type 2 shows the action bar with a back icon.
     */
    private void loadSpreadInfo() {
        spreadInfo = (SpreadInfo) getArguments().getSerializable("spread_info");
        if (spreadInfo == null) {
            stepFinish();
        } else {
            String url = spreadInfo.url;
            if (spreadInfo.type == 2) {
                actionBar.setHomeAsUpIndicator(R.drawable.yf_btn_browser_back);
                actionBar.show();
            }
            if (StringUtils.isEmpty(url)) {
                // stepFinish() does not return here, so loadUrl still runs with the empty url.
                stepFinish();
            }
            this.loadUrl(url);
        }
    }
}
