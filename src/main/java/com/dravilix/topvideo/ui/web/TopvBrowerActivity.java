/*
 * Hosts a WebView browser screen that loads the address passed in the launching intent's
 * "topv_url" extra, shows that address in a text bar and tracks loading in a progress bar.
 * onCreate inflates the layout, wires the back and refresh buttons and configures the WebView
 * (JavaScript, DOM storage, cookies, a custom user agent) before loading the page, because loading
 * needs both the address view and the configured WebView. Page script reaches native code through
 * a JsBridge registered as "TopVideo", which calls back into onJsCallPlay to hand a video to the
 * shared PlayConditionController. The pause, resume and destroy callbacks forward to the WebView.
 */
package com.dravilix.topvideo.ui.web;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.mediaplayer.core.bean.MediaItem;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.player.PlayConditionController;
import com.dravilix.topvideo.core.player.PlayHelper;
import com.dravilix.topvideo.utils.ChannelUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TopvBrowerActivity extends Activity implements View.OnClickListener, JsBridge.JsPlayListener {
    
    private static final String TAG = "TopvBrowerActivity";

    private static final String TOP_VIDEO_URL = "http://news.video.example/topv/?id=12l08ss";
    /**
     * Appends channel, version code and slot id to the stock user agent, and %d needs an int. For
     * example, base "Mozilla/5.0", channel "c1", version 42 and slot "s9" give "Mozilla/5.0
     * TopVideoBrowser(Android;c1;42;s9)".
     */
    private static final String USER_AGENT_FORMAT = "%s TopVideoBrowser(Android;%s;%d;%s)";
    
    private WebView webView;
    private TextView addrText;
    private ProgressBar progressBar;
    
    /**
     * Mirrors WebView load progress (0 to 100) into the progress bar. It only fires after
     * setWebChromeClient, and by then initViews has already set progressBar.
     */
    private WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int progress) {
            progressBar.setProgress(progress);
        }

    };
    
    /**
     * Setting any WebViewClient keeps link navigation inside this WebView instead of handing it to
     * another app. These overrides only log errors and page start and finish, and leave loading
     * unchanged.
     */
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.i(TAG, "url: " + failingUrl + " errorCode: " + errorCode + " description: " + description);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d(TAG, "onPageStarted: " + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(TAG, "onPageFinished: " + url);
        }
        
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.yf_act_brower);
        
        // Must run before loadUrlFromIntent, which writes into addrText.
        initViews();
        initWebView();
        
        loadUrlFromIntent();
    }
    
    private void initViews() {
        addrText = (TextView) findViewById(R.id.browser_addr_txt);
        progressBar = (ProgressBar) findViewById(R.id.browser_progress);
        
        ImageButton backBtn = (ImageButton) findViewById(R.id.browser_back);
        ImageButton refreshBtn = (ImageButton) findViewById(R.id.browser_refresh);
        
        backBtn.setOnClickListener(this);
        refreshBtn.setOnClickListener(this);
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.browser_webview);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setPersistentDrawingCache(0);
        // Downloads started by the page are only logged here. Nothing is fetched or passed to
        // another app.
        webView.setDownloadListener(new DownloadListener() {
            
            @Override
            public void onDownloadStart(String url, String agent, String contentDisposition, String mimeType,
                    long contentLength) {
                Log.d(TAG, "onDownloadStart url: " + url + 
                        " userAgent: " + agent + 
                        " contentDisposition: " + contentDisposition + 
                        " mimetype: " + mimeType + 
                        " contentLength: " + contentLength);
            }
        });
        
        WebSettings webSettings = webView.getSettings();
        webView.requestFocusFromTouch();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        // PluginState only exists above API 7, so older devices skip this call.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webSettings.setPluginState(WebSettings.PluginState.OFF);
        }
        webSettings.setAppCacheEnabled(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setLightTouchEnabled(false);
        webSettings.setSaveFormData(true);
        webSettings.setSavePassword(true);
        webSettings.setNeedInitialFocus(false);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        
        // Extends the WebView's own default agent rather than replacing it, so servers see the
        // platform string followed by the app suffix.
        webSettings.setUserAgentString(createUserAgent(webSettings.getUserAgentString()));
        Log.d(TAG, "UserAgent: " + webSettings.getUserAgentString());
        webView.setFocusable(true);
        
        // Set webview client, handle page loading message
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webViewClient);
        // Add js bridge
        webView.addJavascriptInterface(new JsBridge(this), "TopVideo");
        
        // Accept cookies
        final CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
    }
    
    /**
     * A null base agent, channel or slot id becomes an empty string, so String.format never writes
     * the word "null" into the header. The version code is a primitive and needs no check.
     */
    private String createUserAgent(String ua) {
        Log.d(TAG, "createUserAgent ua: " + ua);
        if (ua == null) {
            ua = "";
        }
        String channel = ChannelUtils.getChannel(getApplicationContext());
        int versionCode = DisplayUtils.getVersionCode(getApplicationContext());
        String slotId = ChannelUtils.getSlotId(getApplicationContext());
        if (channel == null) {
            channel = "";
        }
        if (slotId == null) {
            slotId = "";
        }
        return String.format(USER_AGENT_FORMAT, ua, channel, versionCode, slotId);
    }

    private void loadUrlFromIntent() {
        Intent intent = getIntent();
        // The address bar is set only here, so it keeps showing the requested address even after
        // redirects or in-page navigation.
        String url = intent.getStringExtra("topv_url");
        Log.d(TAG, " Url = " + url);
        addrText.setText(url);
        webView.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The action bar's home/up item behaves like the system back key.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        if (null != webView) {
            // Before Honeycomb, WebView.onPause is not public API, so it is reached by reflection.
            // A failed lookup is only logged and leaves the WebView running.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                invokeWebViewMethod("onPause");
            } else {
                webView.onPause();
            }
        }
    }

    /**
     * Looks up a public no-argument WebView method by name and calls it on this activity's
     * WebView. Any lookup, access or invocation failure is logged with the method name and
     * swallowed, so the lifecycle callbacks never throw from here.
     */
    private void invokeWebViewMethod(String methodName) {
        if (this.webView != null) {
            try {
                Method method = WebView.class.getMethod(methodName);
                method.invoke(this.webView);
            } catch (NoSuchMethodException e) {
                Log.e(TAG, "No such method: " + methodName);
            } catch (IllegalAccessException e) {
                Log.e(TAG, "Illegal Access: " + methodName);
            } catch (InvocationTargetException e) {
                Log.e(TAG, "Invocation Target Exception: " + methodName);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (null != webView) {
            // Releases the WebView's native resources. The field stays non-null, so nothing may
            // call into the WebView after this point.
            webView.destroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        if (null != webView) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                invokeWebViewMethod("onResume");
            } else {
                webView.onResume();
            }
        }
    }

    @Override
    public void onJsCallPlay(String vid, String dataSource, String nid, String pUrl, int duration) {
        Log.d(TAG, "onJsCallPlay title: " + vid + 
                " md: " + dataSource + 
                " url: " + nid + 
                " picUrl: " + pUrl + 
                " duration: " + duration);
        // Plays nothing unless vid, dataSource and nid are all non-empty. An empty pUrl is still
        // accepted.
        if (StringUtils.isEmpty(vid) || StringUtils.isEmpty(dataSource) || StringUtils.isEmpty(nid)) {
            return;
        }
        // The duration from script is multiplied by 1000 before the cached media item is built, so
        // 95 becomes 95000.
        final MediaItem item = PlayHelper.getMediaItemForCache(vid, dataSource, nid, pUrl, duration * 1000, null);
        // Hands the item to the app-wide PlayConditionController along with this activity, the
        // constant 1 and the caller tag "VALUE_CALLER_PUSH_MSG".
        PlayConditionController.getInstance(getApplicationContext()).requestPlay(this, item, 1, "VALUE_CALLER_PUSH_MSG");
    }

    private void reloadPage() {
        webView.reload();
    }

    @Override
    public void onClick(View v) {
        // Back closes the activity outright instead of stepping through WebView history. Refresh
        // reloads whatever page is currently shown.
        switch (v.getId()) {
        case R.id.browser_back:
            finish();
            break;
        case R.id.browser_refresh:
            reloadPage();
            break;
        }
    }
}
