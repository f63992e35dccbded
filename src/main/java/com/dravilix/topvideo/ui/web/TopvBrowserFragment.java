/*
 * Hosts a WebView that shows web pages, exposes named JavaScript plugins to the app's own pages,
 * and turns the plugins' callbacks into app actions such as sharing, recording, playing video,
 * reporting, login and image upload. A URL passed to loadUrl before initViews has built the
 * WebView is held in pendingUrl and loaded once the view exists. On each page start the page
 * client either injects the registered interfaces or strips them, and it switches between the page
 * and an error view. Most plugin callbacks post their work to the handler created with the
 * fragment before touching views or starting activities. Results from the file chooser, comment
 * input and mobile binding come back through onActivityResult and reach the page as javascript:
 * scripts via onLoadUrl, while the host learns of back, title, page-finish and launch events
 * through BrowserListener.
 */
package com.dravilix.topvideo.ui.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.utils.EncryptUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.utils.json.JacksonUtils;
import com.dravilix.base.utils.network.NetworkUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.base.utils.json.BaseResult;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.login.SessionManager;
import com.dravilix.topvideo.core.player.PlayConditionController;
import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.core.record.stat.PublishStatEvent;
import com.dravilix.topvideo.core.social.SharePrepareInfo;
import com.dravilix.topvideo.core.social.ShareHelper;
import com.dravilix.topvideo.core.stat.VideoExtraStatInfo;
import com.dravilix.topvideo.core.web.WebShareConfig;
import com.dravilix.topvideo.core.web.WebUtils2;
import com.dravilix.topvideo.core.web.model.ComplaintParam;
import com.dravilix.topvideo.core.web.model.ImgUploadResult;
import com.dravilix.topvideo.core.web.model.RecordParam;
import com.dravilix.topvideo.core.web.plugin.AppOpenPlugin;
import com.dravilix.topvideo.core.web.plugin.BaseWebPlugin;
import com.dravilix.topvideo.core.web.plugin.MediaRecordPlugin;
import com.dravilix.topvideo.core.web.plugin.PickImgPlugin;
import com.dravilix.topvideo.core.web.plugin.TopVideoPlugin;
import com.dravilix.topvideo.core.web.plugin.WebComplaintPlugin;
import com.dravilix.topvideo.core.web.plugin.WebReplyPlugin;
import com.dravilix.topvideo.core.web.plugin.WebSharePlugin;
import com.dravilix.topvideo.core.web.upload.FileInfo;
import com.dravilix.topvideo.core.web.upload.FileUploader;
import com.dravilix.topvideo.ui.comment.VideoDetailPageConfig;
import com.dravilix.topvideo.ui.complaint.ComplaintLauncher;
import com.dravilix.topvideo.ui.launch.fragment.BaseStepFragment;
import com.dravilix.topvideo.ui.login.activity.LoginActivity;
import com.dravilix.topvideo.ui.login.activity.MobileBindActivity;
import com.dravilix.topvideo.ui.widget.dialog.ProgressDialog;
import com.dravilix.topvideo.utils.ChannelUtils;
import com.dravilix.topvideo.utils.CommentInputUtils;
import com.dravilix.topvideo.utils.InputPanelUtil;
import com.dravilix.topvideo.utils.SchemeHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TopvBrowserFragment extends BaseStepFragment implements BaseWebPlugin.BaseWebCallback
        , WebReplyPlugin.ReplyCallback {
	private static final String TAG = "TopvBrowserFragment";

    /**
     * Appended to the WebView's own user agent by createUserAgent, filled with the base agent, the
     * app version name, the version code and the channel, giving "<base>
     * TopVideoBrowser(Android;<name>;<code>;<channel>)".
     */
    private static final String USER_AGENT_FORMAT = "%s TopVideoBrowser(Android;%s;%d;%s)";

	
	/**
	 * Shared by all three image-picking paths; onActivityResult tells them apart only by SDK
	 * level, not by this code.
	 */
	private static final int FILE_CHOOSER_REQUEST_CODE = 150;

	/**
	 * Holds a URL requested before the WebView exists; initViews loads it and also checks it with
	 * isAppPage to decide whether to inject interfaces up front.
	 */
	private String pendingUrl = null;
	private ViewGroup rootView;
	private WebView webView;

	private ProgressBar progressBar;
	private View errorView;
	/**
	 * When true, neither the chrome client nor onPageFinished makes the progress bar visible.
	 */
	private boolean progressHidden;


	/**
	 * Pending callback from the single-Uri openFileChooser overloads; handleFileChooserResult
	 * answers it once and clears it.
	 */
	private ValueCallback<Uri> fileCallback;
    /**
     * Pending callback from onShowFileChooser; it must be answered exactly once, which is why a
     * new chooser request first answers an older one with null.
     */
    private ValueCallback<Uri[]> lollipopFileCallback;

	private BrowserListener listener;
	/**
	 * Callbacks from plugins and the upload result are posted here, so view and activity work runs
	 * on the thread that created the fragment; onDestroy clears its queue.
	 */
	private Handler handler = new ReloadHandler();
	/**
	 * Set by the share plugin; the share menu item is shown only while this is non-null and
	 * reports itself visible, and onPageStarted resets its visibility for every new page.
	 */
	private WebShareConfig shareConfig = null;
	/**
	 * Names only ever get added; the set is used to inject interfaces on app pages and to remove
	 * them on other pages and in onDestroy.
	 */
	private Set<String> jsInterfaceNames = new HashSet<String>();
	/**
	 * Set by main-frame load errors and read by onPageFinished to choose the error view;
	 * onPageStarted clears it only after the 150ms gap.
	 */
	private boolean errorOccurred = false;
	/**
	 * Caches plugin instances by interface name, so repeated calls to initJavascript re-add the
	 * same objects instead of building new ones.
	 */
	private HashMap<String, Object> pluginMap = new HashMap<>();

    public static final String ENTER_FRONT_SCRIPT = "javascript:window.switchFrontBack ('ENTER-FRONT');";
    public static final String ENTER_BACK_SCRIPT = "javascript:window.switchFrontBack ('ENTER-BACK');";

    private void shareWeb(SharePrepareInfo info) {
        Log.d(TAG, "shareWeb shareBean=" + info);
        ShareHelper.share(getActivity(), info);
    }

    /**
     * Escapes a value so that it can be placed inside a single-quoted JavaScript string.
     */
    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Handles the share plugin's callbacks: a prepared share is sent straight to ShareHelper, and
     * a share config is stored before the options menu is rebuilt.
     */
    private class ShareListener implements WebSharePlugin.ShareCallback {

        @Override
        public void onSharePrepared(SharePrepareInfo info) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    shareWeb(info);
                }
            });
        }

        @Override
        public void onShareConfigured(WebShareConfig config) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    shareConfig = config;
                    if (null != getActivity()) {
                        getActivity().supportInvalidateOptionsMenu();
                    }
                }
            });
        }
    }

    /**
     * Starts the recorder activity by its action string and then tells the listener which intent
     * was launched.
     */
    private class MediaRecordListener implements MediaRecordPlugin.MediaRecordCallback {

        @Override
        public void onOpenClientRecord(final RecordParam param) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent("com.dravilix.topvideo.MEDIA_RECORDER");
                    if (null != param) {
                        intent.putExtra("record_caller", param.caller);
                        intent.putExtra("topic_model", param.getBurstTopic());
                        Log.d(TAG, "KEY_PUBLISH_STAT_SRC " + PublishStatEvent.generateSrcWebValue(param.stat_src));
                        intent.putExtra("publish_stat_src", PublishStatEvent.generateSrcWebValue(param.stat_src));
                        // Only caller 3 also passes the page URL to the recorder; every other
                        // caller sends just the caller, the topic and the stat source.
                        switch (param.caller) {
                            case 3:
                                intent.putExtra("topv_url", param.web_url);
                                break;
                            default:
                                break;
                        }
                    }
                    TopvBrowserFragment.this.startActivity(intent);
                    if (null != listener) {
                        listener.onActivityLaunched(intent);
                    }
                }
            });

        }

        @Override
        public void onMakeBigNews() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent("com.dravilix.topvideo.MEDIA_RECORDER");
                    intent.putExtra("record_caller", -120);
                    intent.putExtra("publish_stat_src", PublishStatEvent.generateSrcWebValue("activity"));
                    TopvBrowserFragment.this.startActivity(intent);
                    if (null != listener) {
                        listener.onActivityLaunched(intent);
                    }
                }
            });
        }
    }

    /**
     * Acts only on API 19 and 20; on other levels these requests do nothing and image picking goes
     * through the chrome client's file chooser instead.
     */
    private class PickImgListener implements PickImgPlugin.PickImgCallback {

        @Override
        public void onPickImg() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT || android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT_WATCH) {
                        Log.d(TAG, "pickImg KITKAT");
                        // uploadTarget has to be set before the picker opens, because
                        // handlePickImgResultKitKat reads it when the result returns.
                        uploadTarget = ApiConfig.IMG_UPLOAD_URL;
                        Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
                        getAlbum.addCategory(Intent.CATEGORY_OPENABLE);
                        getAlbum.setType("image/*");
                        TopvBrowserFragment.this.startActivityForResult(getAlbum, FILE_CHOOSER_REQUEST_CODE);
                    }
                }
            });
        }

        @Override
        public void onUploadUrlReceived(final String uploadUrl) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT || android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT_WATCH) {
                        Log.d(TAG, "pickImg KITKAT uploadUrl+" + uploadUrl);
                        // An empty URL from the page falls back to the default upload address; any
                        // other value is decrypted with the shared key before use.
                        uploadTarget = StringUtils.isEmpty(uploadUrl) ? ApiConfig.IMG_UPLOAD_URL : EncryptUtils.decrypt(uploadUrl, CryptConfig.secretKey1002);
                        Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
                        getAlbum.addCategory(Intent.CATEGORY_OPENABLE);
                        getAlbum.setType("image/*");
                        TopvBrowserFragment.this.startActivityForResult(getAlbum, FILE_CHOOSER_REQUEST_CODE);
                    }
                }
            });
        }
    }

    private class PlayListener implements TopVideoPlugin.TopVideoCallback {

        @Override
        public void onPlay(String title, String md, String url, String picUrl, int duration) {
            Log.d(TAG, "onJsCallPlay title: " + title + " md: " + md + " url: " + url + " picUrl: " + picUrl + " duration: " + duration
                    + " mWebView: " + webView);
            // A missing title, md or url drops the request before anything is posted, while picUrl
            // and duration may be empty or zero.
            if (StringUtils.isEmpty(title) || StringUtils.isEmpty(md) || StringUtils.isEmpty(url)) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    VideoPlayBean bean = new VideoPlayBean();
                    bean.picUrl = picUrl;
                    bean.title = title;
                    bean.md = md;
                    bean.refUrl = url;
                    bean.duration = duration;
                    VideoExtraStatInfo info = new VideoExtraStatInfo();
                    info.page = "web";
                    // Records the WebView's URL at the time the runnable runs as the page id for
                    // statistics.
                    info.pageId = webView != null ? webView.getUrl() : null;
                    bean.statInfo = info;
                    bean.pageConfig = new VideoDetailPageConfig().setBurstVideoEnterAnim(2);
                    PlayConditionController.getInstance(getActivity().getApplicationContext()).gotoVideoDetail(getActivity(), bean, 0, 0);
                }
            });
        }
    }

	/**
	 * MSG_GO_BACK forwards to the listener's onBack and MSG_RELOAD reloads the page; onClose and
	 * onRefresh send these messages, so plugin requests are serialised with the other posted work.
	 */
	private class ReloadHandler extends Handler {
		public static final int MSG_GO_BACK = 0x01;
		public static final int MSG_RELOAD = 0x02;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_GO_BACK:
				if (null != listener) {
					listener.onBack();
				}
				break;
			case MSG_RELOAD:
				reloadPage();
				break;
			}
		}
	}

    /**
     * Zero means no page has started yet; onPageStarted updates it only when it also clears the
     * error flag.
     */
    private long lastPageStartTime = 0;

    private WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Shows the bar again when progress arrives after onPageFinished's delayed hide,
            // unless the host asked for it to stay hidden.
            if (View.GONE == progressBar.getVisibility() && !progressHidden) {
                progressBar.setVisibility(View.VISIBLE);
            }
            if (!progressHidden) {
                progressBar.setProgress(newProgress);
            }

        };

        // The three openFileChooser signatures carry no @Override because WebChromeClient does not
        // declare them publicly; each one stores the single-Uri callback and opens the image
        // picker.
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            Log.d(TAG, "openFileChooser 1");
            fileCallback = uploadMsg;
            startActivityForResult(createPickImgIntent(), FILE_CHOOSER_REQUEST_CODE);
        };

        public void openFileChooser(ValueCallback uploadMsg, String AcceptType) {
            Log.d(TAG, "openFileChooser 2");
            fileCallback = uploadMsg;
            startActivityForResult(createPickImgIntent(), FILE_CHOOSER_REQUEST_CODE);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String AcceptType, String capture) {
            Log.d(TAG, "openFileChooser 3");
            fileCallback = uploadMsg;
            startActivityForResult(createPickImgIntent(), FILE_CHOOSER_REQUEST_CODE);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            Log.d(TAG, "onShowFileChooser");
            if (lollipopFileCallback != null) {
                lollipopFileCallback.onReceiveValue(null);
            }
            lollipopFileCallback = filePathCallback;

            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.yf_web_chose_img));
            startActivityForResult(chooserIntent, FILE_CHOOSER_REQUEST_CODE);
            return true;
        }
    };

    private WebViewClient pageClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG, "shouldOverrideUrlLoading url: " + url);
            if (!SchemeHandler.isHttpUrl(url)) {
                return SchemeHandler.openUrl(getActivity(), url);
            }
            return false;
        }

        /**
         * onPageFinished:<br>
         * 1.hide progress bar delay 1s.<br>
         * 2.show the page or the error view depending on errors and network.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(TAG, "onPageFinished: " + url);
            if (!progressHidden) {
                progressBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                }, 1000);
            }
            // check network
            if (!errorOccurred && NetworkUtils.isNetworkAvailable(getActivity())) {
                errorView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                if (null != listener) {
                    listener.onPageFinished(view, url, false);
                }
            } else {
                if (null != listener) {
                    listener.onPageFinished(view, url, true);
                }
                errorView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * onPageStarted:<br>
         * 1.inject the JS interfaces into the app's own pages and take them from any other page.<br>
         * 2.hide the error view.<br>
         * 3.reset the error flag when a new load starts.<br>
         * 4.check network.<br>
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d(TAG, "onPageStarted: " + url);
            // Interfaces are injected only for isAppPage URLs; every registered name is removed
            // for any other page so its scripts cannot reach the plugins.
            if (isAppPage(url)) {
                initJavascript(getActivity());// inject js interfaces
            } else {
                for (String name : jsInterfaceNames) {
                    webView.removeJavascriptInterface(name);
                }
            }
            if (null != shareConfig) {
                // Resets the share visibility and rebuilds the menu, so each new page starts from
                // this reset state until it configures sharing itself.
                shareConfig.visibility = 0;
                getActivity().supportInvalidateOptionsMenu();
            }
            errorView.setVisibility(View.GONE);

            // only reset the error flag if more than 150ms passed since the last start
            if (0 == lastPageStartTime) {
                lastPageStartTime = System.currentTimeMillis();
            }
            long interval = Math.abs(System.currentTimeMillis() - lastPageStartTime);
            if (150 < interval) {// 150ms
                errorOccurred = false;
                lastPageStartTime = System.currentTimeMillis();
            }

            // Hides the page at once when offline; no flag is set here because onPageFinished
            // checks the network again.
            if (!NetworkUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
                errorView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.e(TAG, "onReceivedError deprecation url: " + failingUrl
                    + " errorCode: " + errorCode + " description: " + description);
            errorOccurred = true;
            errorView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.INVISIBLE);
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError resourceError) {
            Log.e(TAG, "onReceivedError request: " + request + " resourceError: " + resourceError
                    + " url: " + request.getUrl() + " isForMainFrame: " + request.isForMainFrame());
            // Errors for images, scripts and other subresources are only logged; a main-frame
            // error is routed to the older overload so both API paths handle errors the same way.
            if (request.isForMainFrame()) {
                onReceivedError(view, resourceError.getErrorCode(), resourceError.getDescription().toString(), request.getUrl().toString());
            }
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            Log.e(TAG, "onReceivedHttpError request: " + request + " errorResponse: " + errorResponse
                    + " url: " + request.getUrl() + " isForMainFrame: " + request.isForMainFrame());
            if (request.isForMainFrame()) {
                // An HTTP error on the main frame, such as a 404, is handled like a network error,
                // with the status code passed as the error code.
                onReceivedError(view, errorResponse.getStatusCode(), errorResponse.getReasonPhrase(), request.getUrl().toString());
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Log.e(TAG, "onReceivedSslError error: " + error);
            // Any SSL error cancels the load, so the page is never shown past a certificate
            // problem.
            handler.cancel();
        }

    };

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    };
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // The inflated tree is cached and reused when the view is created again, so the same
        // WebView and its history stay alive until onDestroy.
        if (null == rootView) {
            rootView = (ViewGroup)inflater.inflate(R.layout.yf_frag_browser, null);
        }
        return rootView;
    }
    
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);

    }

    private WebComplaintPlugin.ComplaintCallback complaintCallback = new WebComplaintPlugin.ComplaintCallback() {
        @Override
        public void onComplaint(final ComplaintParam param) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != param) {
                        switch (param.report_type) {
                            case 1:
                                ComplaintLauncher.reportVideo(getActivity(), param.md, param.title, param.cover);
                                break;
                            case 2:
                                ComplaintLauncher.reportUser(getActivity(), param.md, param.title, param.cover, param.username);
                                break;
                            case 3:
                                ComplaintLauncher.reportComment(getActivity(), param.md, param.commentid, param.content, param.username);
                                break;
                            default:
                                break;
                        }
                    }
                }
            });

        }
    };

    private AppOpenPlugin.AppOpenCallback appOpenCallback = new AppOpenPlugin.AppOpenCallback() {

        @Override
        public void onLoginCheck() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != getActivity()) {
                        String session = SessionManager.getInstance(getActivity()).getSession(true);
                        String s = AppOpenPlugin.getCheckLoginResult(session);
                        TopvBrowserFragment.this.onLoadUrl(s);
                    }

                }
            });
        }

        @Override
        public void onClientLogin() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    boolean isLogin = (null != getActivity() && LoginManager.getInstance(getActivity()).isLoggedIn());
                    if (!isLogin) {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        try {
                            TopvBrowserFragment.this.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        @Override
        public void onTopicOpen(final int topicId, final String topicTitle) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Intent in = new Intent("com.dravilix.topvideo.TOPIC_GROUP");
                    in.putExtra("topic_id", topicId);
                    in.putExtra("topic_title", topicTitle);
                    try {
                        TopvBrowserFragment.this.startActivity(in);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public String getUserId() {
            String session = SessionManager.getInstance(getActivity().getApplicationContext()).getSession(true);
            Log.d(TAG, "session loaded: " + !TextUtils.isEmpty(session));
            return session;
        }

        @Override
        public void onBindMobile() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(getActivity(), MobileBindActivity.class);
                    try {
                        TopvBrowserFragment.this.startActivityForResult(intent, 12305);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onSessionError(String session) {
            SessionManager.getInstance(getActivity().getApplicationContext()).handleSessionAction(session);
        }

    };

    private void initViews(View view) {
		webView = (WebView) view.findViewById(R.id.browser_webview);
        // Software rendering is switched on for API 19 only.
        if (android.os.Build.VERSION.SDK_INT == 19) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }


		progressBar = (ProgressBar) view.findViewById(R.id.browser_progress);
		progressBar.setVisibility(progressHidden ? View.GONE : View.VISIBLE);
		
		errorView = view.findViewById(R.id.error_view);
		errorView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				reloadPage();
			}
		});
		
		// Settings and clients must be in place before any URL is loaded below, or the first page
		// would load without the custom user agent and callbacks.
		initWebSettings();

		// Names registered before the view existed had no WebView to attach to; they are injected
		// now if the pending URL is an app page.
		if (null != jsInterfaceNames && !jsInterfaceNames.isEmpty() && isAppPage(pendingUrl)) {
			initJavascript(getActivity());
		}

        if (!TextUtils.isEmpty(pendingUrl)) {
            loadUrl(pendingUrl);
        }
	}
	
	/**
	 * A page of the app's own server (under the API base address, as ApiRequestHelper.buildUrl tells
	 * them) or a local file the app shows; only these get the JS interfaces.
	 */
	private static boolean isAppPage(String url) {
		// A null URL is never an app page, and when BASE_URL is null only file URLs count.
		return url != null && (SchemeHandler.isFileUrl(url)
				|| (ApiConfig.BASE_URL != null && url.startsWith(ApiConfig.BASE_URL)));
	}

	/**
	 * Loads right away once initViews has run; before that only the last URL passed is kept.
	 */
	public void loadUrl(String url) {
        Log.i(TAG, "load url:" + url);
        if (null != webView) {
            webView.loadUrl(url);
        } else {
            pendingUrl = url;
        }
	}
	
	/**
	 * Needs the views from initViews; it hides the error view right away, and onPageFinished shows
	 * it again if the reload fails.
	 */
	public void reloadPage() {
		webView.reload();
		errorView.setVisibility(View.GONE);
	}
	
	/**
	 * Safe to call before the view exists; the flag is then applied when initViews creates the
	 * progress bar.
	 */
	public void setProgressHidden(boolean hidden) {
		progressHidden = hidden;
		if (null != progressBar) {
			if (hidden) {
				progressBar.setVisibility(View.GONE);
			} else {
				progressBar.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint({ "ClickableViewAccessibility", "SetJavaScriptEnabled" })
	private void initWebSettings() {
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
        webView.setPersistentDrawingCache(ViewGroup.PERSISTENT_NO_CACHE);
		// Download requests are only logged; nothing is saved or opened.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
									String contentDisposition, String mimetype,
									long contentLength) {
				Log.d(TAG, "onDownloadStart url: " + url + " userAgent: " + userAgent
						+ " contentDisposition: " + contentDisposition
						+ " mimetype: " + mimetype
						+ " contentLength: " + contentLength);

			}
		});

		WebSettings settings = webView.getSettings();
		// On API 21 and later, https pages may load http resources.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
		webView.requestFocusFromTouch();
		settings.setUseWideViewPort(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT > 7) {
            settings.setPluginState(WebSettings.PluginState.OFF);
        }
		settings.setAppCacheEnabled(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setLightTouchEnabled(false);
        settings.setSaveFormData(true);
        settings.setSavePassword(true);
        settings.setNeedInitialFocus(false);
        settings.setSupportMultipleWindows(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);

		if (Build.VERSION.SDK_INT >= 17) {
			settings.setMediaPlaybackRequiresUserGesture(false);
		}
        
        String userAgent = settings.getUserAgentString();
        userAgent = createUserAgent(userAgent);
        settings.setUserAgentString(userAgent);
        Log.d(TAG, "UserAgent: " + settings.getUserAgentString());

		webView.setFocusable(true);
		webView.setWebChromeClient(chromeClient);
		webView.setWebViewClient(pageClient);

		CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
	}

	public WebView getWebView() {
		return webView;
	}
	
	/**
	 * A null base agent or a missing version name or channel becomes an empty string, so the
	 * format never prints "null" for those parts.
	 */
	private String createUserAgent(String ua) {
		Log.d(TAG, "createUserAgent ua: " + ua);
        String useAgentFormat = USER_AGENT_FORMAT;
        if (null == ua) {
            ua = "";
        }
        String vs = DisplayUtils.getVersionName(getActivity().getApplicationContext());
        int vc = DisplayUtils.getVersionCode(getActivity().getApplicationContext());
        String cs = ChannelUtils.getChannel(getActivity().getApplicationContext());
        return String.format(useAgentFormat, ua, (vs == null ? "" : vs), vc, (cs == null ? "" : cs));
    }
	
	private Intent createPickImgIntent() {
		Log.d(TAG, "createPickImgIntent");
		
		// Builds a plain GET_CONTENT request for any image type, which the single-Uri
		// openFileChooser paths start directly.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
        Intent.createChooser(intent, getString(R.string.yf_web_chose_img));
		
		return intent;
	}
	
    @SuppressLint("JavascriptInterface")
    public void initJavascript(Context context, String... interfaces) {
	    Log.d(TAG, "initJavascript");
	    if (interfaces != null && interfaces.length > 0) {
	    	jsInterfaceNames.addAll(Arrays.asList(interfaces));
	    }
		for (String name : jsInterfaceNames) {
        	Object plugin = pluginMap.get(name);
        	if (null == plugin) {
        		if ("BaseWebPlugin".equals(name)) {
        			plugin = new BaseWebPlugin(context, this);
        			pluginMap.put(name, plugin);
        		} else if ("WebSharePlugin".equals(name)) {
        			plugin = new WebSharePlugin(context, new ShareListener());
        			pluginMap.put(name, plugin);
        		} else if ("MediaRecordPlugin".equals(name)) {
        			plugin = new MediaRecordPlugin(context, new MediaRecordListener());
        			pluginMap.put(name, plugin);
        		} else if ("TopVideo".equals(name)) {
        			plugin = new TopVideoPlugin(new PlayListener());
        			pluginMap.put(name, plugin);
        	    } else if ("PickImgPlugin".equals(name)) {
                    plugin = new PickImgPlugin(new PickImgListener());
                    pluginMap.put(name, plugin);
                } else if ("WebComplaintPlugin".equals(name)) {
					plugin = new WebComplaintPlugin(complaintCallback);
					pluginMap.put(name, plugin);
                } else if ("AppOpenPlugin".equals(name)) {
				    plugin = new AppOpenPlugin(appOpenCallback);
                    pluginMap.put(name, plugin);
                } else if ("WebReplyPlugin".equals(name)) {
                    plugin = new WebReplyPlugin(context, this);
                    pluginMap.put(name, plugin);
                }
        	}
        	if(null != plugin && null != webView) {
        		webView.addJavascriptInterface(plugin, name);
        	}
		}
	}

    @SuppressLint("JavascriptInterface")
    public void addJavascriptObject(Object jsObject, String name) {
        jsInterfaceNames.add(name);
        pluginMap.put(name, jsObject);
        if (null != webView) {
            webView.addJavascriptInterface(jsObject, name);
        }
    }

    /**
     * Draft text kept when the input panel closes without sending; it is passed back as the
     * starting text the next time the panel opens.
     */
    private String pendingReply = "";

    @Override
    public void onShowCommentInput() {
        Log.d(TAG, "onDisplayEmojiInput.thread=" + Thread.currentThread().getName());
        // Posts to the WebView's thread, since this callback can arrive while a page script is
        // running.
        webView.post(new Runnable() {
            @Override
            public void run() {
                openReplyInput();
            }
        });
    }

    private void openReplyInput() {
        CommentInputUtils.startFromFragment(this, "", pendingReply);
    }

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (null != data && requestCode == InputPanelUtil.REQUEST_CODE && resultCode == InputPanelUtil.RESULT_CODE) {
            String content = data.getStringExtra("content_input");
            boolean needSend = data.getBooleanExtra("comment_input_need_send", false);
            // Only non-empty content with the send flag goes to the page's inputResult function;
            // anything else, including null content, becomes the draft for the next open.
            if (!TextUtils.isEmpty(content) && needSend) {
                String reply = String.format("javascript:window.inputResult('%s');", escapeJsString(content));
                Log.d(TAG, "send reply " + content + " with " + reply);
                onLoadUrl(reply);
                pendingReply = "";
            } else {
                pendingReply = content;
            }

        }

    	if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
			// API 21 and later use the Uri-array callback, API 19 and 20 use the upload path, and
			// older levels use the single-Uri callback.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                handleFileChooserResultLollipop(resultCode, data);
            } else if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT || android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT_WATCH) {
                handlePickImgResultKitKat(resultCode, data);
			} else{
                handleFileChooserResult(resultCode, data);
			}
		}

        if (null != data && requestCode == 12305) {
            // Request code 12305 is the one onBindMobile uses; its JSON result is wrapped into a
            // script by AppOpenPlugin and run in the page.
            String resultJson = data.getStringExtra("bind_mobile");
            String script = AppOpenPlugin.getBindMobileResult(resultJson);
            onLoadUrl(script);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean handleBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            onClose();
        }
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.yf_topv_browser, menu);
        MenuItem item = menu.findItem(R.id.topv_share);
        // Runs on every rebuild of the menu, so the visibility follows the latest shareConfig set
        // by the plugin or reset in onPageStarted.
        item.setVisible(null != shareConfig && shareConfig.isVisible());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                if (listener != null) {
                    listener.onBack();
                }
                break;
            case R.id.topv_web_refresh:
                reloadPage();
                break;
            case R.id.topv_share:
                // This item is shown only when shareConfig is non-null, so its fields are read
                // without a null check.
                SharePrepareInfo info = ShareHelper.createWebPageShareInfo(getActivity(), shareConfig.title, shareConfig.content, shareConfig.targetUrl, shareConfig.imgUrl);
                shareWeb(info);
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

	@Override
	public void onClose() {
		handler.sendEmptyMessage(ReloadHandler.MSG_GO_BACK);
	}

	@Override
	public void onRefresh() {
		handler.sendEmptyMessage(ReloadHandler.MSG_RELOAD);
	}

	@Override
	public void onLoadUrl(final String url) {
		Log.d(TAG, "callJsMethod url=" + url);
		handler.post(new Runnable() {
			@Override
			public void run() {
				boolean needRetry = true;
		  		if (Build.VERSION.SDK_INT >= 19) {
		  			try {
		  			  	webView.evaluateJavascript(url, null);
		  			  	needRetry = false;
		  			} catch (Exception e) {
		  				e.printStackTrace();
		  			}
		  		}
		  		if (needRetry) {
		  			handler.post(new Runnable() {
						
						@Override
						public void run() {
							webView.loadUrl(url);
						}
					});
		  		}

			}
		});
	}
	
	@Override
	public void onOpenNewWeb(String url, int fullscreen) {
		try {
			Intent intent = new Intent(getActivity(), TopvBrowserActivity.class);
			intent.putExtra("topv_url", url);
			intent.putExtra("browser_fullscreen", fullscreen == 1);
			intent.putExtra("browser_back", true);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onTitleSet(final String title) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (null != listener) {
					listener.onTitleChanged(title);
				}
			}
		});
		
	}

	/**
	 * Calls a public no-argument WebView method by name, which lets onResume and onPause work on
	 * API levels below 11; failures are only logged.
	 */
	private void callWebViewMethod(String name) {
		if (null != webView) {
			try {
				Method method = WebView.class.getMethod(name);
				method.invoke(webView);
			} catch (NoSuchMethodException e) {
				Log.e(TAG, "No such method: " + name);
			} catch (IllegalAccessException e) {
				Log.e(TAG, "Illegal Access: " + name);
			} catch (InvocationTargetException e) {
				Log.e(TAG, "Invocation Target Exception: " + name);
			}
		}
	}

	private void handleFileChooserResult(int resultCode, Intent data) {
		if (null != fileCallback) {
			Uri result = null;
			// A cancelled or empty pick answers the callback with null, which the WebView still
			// needs in order to finish the chooser request.
			if (data != null && resultCode == Activity.RESULT_OK) {
				result = data.getData();
			}
			fileCallback.onReceiveValue(result);
			fileCallback = null;
		}
	}

    /**
     * Upload address set by the pick-image listener before the picker opens; it is never cleared,
     * so a later pick without a new URL reuses it.
     */
    private String uploadTarget;

    /**
     * Resolves the picked image to a file path, uploads it to uploadTarget with three encrypted
     * headers behind a progress dialog, and reports the outcome as JSON to the page's
     * postImgUploadResult function.
     */
    private void handlePickImgResultKitKat(int resultCode, Intent data) {
        Log.d(TAG, "handlePickImgResultKitKat resultCode=" + resultCode);
        if (resultCode == Activity.RESULT_OK) {
            Uri uri = data == null ? null : data.getData();
            String path = getPathFromUri(uri);
            if (TextUtils.isEmpty(uploadTarget)) {
                Log.e(TAG, "handlePickImgResultKitKat mUploadTaskBean == null!");
            } else if (TextUtils.isEmpty(path)) {
                Log.e(TAG, "handlePickImgResultKitKat path is empty");
            } else {
                FileInfo fileInfo = new FileInfo();
                final Dialog progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.yf_web_img_uploading));
                fileInfo.url = uploadTarget;
                fileInfo.filePath = path;
                Map<String, String> headers = new HashMap<>();
                headers.put("USERINFO", WebUtils2.getEncryptedUserInfo(getActivity()));
                headers.put("FILEMD5", WebUtils2.encryptFileContent(path));
                // The suffix is the text after the last dot, so "/sdcard/pics/a.jpg" gives "jpg";
                // a path without a dot gives the whole path, since lastIndexOf returns -1 and -1 +
                // 1 is 0.
                headers.put("FILESUFFIX", WebUtils2.encryptText(path.substring(path.lastIndexOf('.') + 1)));
                fileInfo.headers = headers;
                FileUploader uploader = new FileUploader();
                uploader.upload(fileInfo, new FileUploader.UploadCallback() {

                    @Override
                    public void onResult(final int errno, final String result) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (null != progressDialog && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                ImgUploadResult uploadResult = new ImgUploadResult();
                                // A 200 response is parsed as BaseResult and copied over; if
                                // parsing returns null, the result keeps ImgUploadResult's
                                // defaults. Any other status gives ok false with the raw response
                                // text as the reason.
                                if (errno == 200) {
                                    BaseResult baseResult = JacksonUtils.shareJacksonUtils()
                                            .parseJson2Obj(result, BaseResult.class);
                                    if (null != baseResult) {
                                        uploadResult.ok = baseResult.ok;
                                        uploadResult.data = baseResult.data;
                                        uploadResult.reason = baseResult.reason;
                                    }
                                } else {
                                    uploadResult.ok = false;
                                    uploadResult.reason = result;
                                }
                                String s = JacksonUtils.shareJacksonUtils().parseObj2Json(uploadResult);
                                // The JSON is escaped because it sits inside a single-quoted
                                // argument of the script.
                                onLoadUrl(String.format("javascript:postImgUploadResult('%s');", escapeJsString(s)));
                            }
                        });

                    }
                });
            }
        }
    }


	@TargetApi(Build.VERSION_CODES.KITKAT)
    @SuppressWarnings("deprecation")
    private String getPathFromUri(Uri uri) {
        String path = "";//没有就赋个初值
        if (uri.getPath().contains(":")) {
            String wholeID = DocumentsContract.getDocumentId(uri);
            String id = wholeID.split(":")[1];//解析出数字格式的ID
            String[] column = {MediaStore.Images.Media.DATA};
            String sel = MediaStore.Images.Media._ID + "=?";
            //这个类专门操作DB的
            Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel, new String[]{id}, null);
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndex(column[0]);
                if (columnIndex >= 0 && cursor.moveToFirst()) {
                    path = cursor.getString(columnIndex);
                }
                cursor.close();
            }
        } else {
            String[] proj = {MediaStore.Images.Media.DATA};
            if (uri.getScheme().equalsIgnoreCase("content")) {
                //这个类专门操作DB的
                Cursor cursor = getActivity().getContentResolver().query(uri, proj, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        if (column_index >= 0) {
                            path = cursor.getString(column_index);
                        }
                    }
                    cursor.close();
                }
            } else {
                path = uri.getPath();
            }
        }
        return path;
    }


	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void handleFileChooserResultLollipop(int resultCode, Intent data) {
		if (null != lollipopFileCallback) {
			Uri [] result = null;
			if (resultCode == Activity.RESULT_OK && data != null) {
				String dataString = data.getDataString();
				if (dataString != null) {
					result = new Uri[]{ Uri.parse(dataString) };
				}
			}
            lollipopFileCallback.onReceiveValue(result);
            lollipopFileCallback = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		if (null != webView) {
			onLoadUrl("javascript:window.switchFrontBack ('ENTER-FRONT');");
			if (Build.VERSION.SDK_INT < 11) {
				callWebViewMethod("onResume");//tricky way
			} else {
				webView.onResume();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");
		if (null != webView) {
			onLoadUrl("javascript:window.switchFrontBack ('ENTER-BACK');");
            if (Build.VERSION.SDK_INT < 11) {
                callWebViewMethod("onPause");//tricky way
			} else {
				webView.onPause();
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
		if (null != handler) {
			handler.removeCallbacksAndMessages(null);
		}

		if (null != webView) {
            if (null != jsInterfaceNames) {
                for (String s : jsInterfaceNames) {
                    webView.removeJavascriptInterface(s);
                }
            }
			if (null != rootView) {
				rootView.removeView(webView);
			}
			webView.destroy();
		}
	}

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

    }

    /**
     * Every call the fragment makes on this listener is guarded by a null check, so a host may
     * leave it unset.
     */
    public interface BrowserListener {
		abstract void onActivityLaunched(Intent intent);

		abstract void onBack();

		/**
		 * client can update error view with the boolean value.
		 * @param webView webview.
		 * @param url url loaded.
		 * @param error true if loading failed or the network is unavailable.
		 */
		abstract void onPageFinished(WebView webView, String url, boolean error);

		void onTitleChanged(String title);
	}

	public void setBrowserListener(BrowserListener listener) {
		this.listener = listener;
	}
}
