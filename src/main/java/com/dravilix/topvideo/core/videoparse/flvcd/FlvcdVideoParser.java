/*
 * Parses video URLs by running a decrypted script bundle inside a hidden WebView. The constructor
 * builds the WebView, loads a bundled cover page and registers a broadcast receiver. When a page
 * finishes loading, a background LoadJsTask makes sure a zip exists, copying it from assets if it
 * is absent, unzips it when stale, decrypts the script, injects it, and reports the result through
 * LoadHandler to handleLoadFinish. After the first successful load the parser checks once for a
 * newer bundle and downloads it, and the success broadcast starts another load. Parse requests
 * become a javascript:jiexi(...) call, and the script answers through the topvFlvcdPlugin bridge
 * into the FlvcdListener callbacks.
 */
package com.dravilix.topvideo.core.videoparse.flvcd;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dravilix.base.utils.EncryptUtils;
import com.dravilix.base.utils.FileUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.Md5Util;
import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.utils.ZipUtils;
import com.dravilix.base.utils.http.OnRequestListener;
import com.dravilix.base.utils.http.download.DownloadTask;
import com.dravilix.base.utils.http.download.listener.DownloadListener;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.login.LoginUtil;
import com.dravilix.topvideo.core.setting.SettingHelper;
import com.dravilix.topvideo.core.videoparse.ParserTask;
import com.dravilix.topvideo.core.videoparse.VideoParser;
import com.dravilix.topvideo.core.videoparse.parser.ParseOptions;
import com.dravilix.topvideo.core.videoparse.parser.ParseState;
import com.dravilix.topvideo.core.videoparse.parser.ParserStatus;
import com.dravilix.topvideo.utils.ChannelUtils;
import com.dravilix.topvideo.utils.DeviceUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
public class FlvcdVideoParser extends VideoParser implements FlvcdListener {
    private static final String TAG = "FlvcdVideoParser";
    // handleLoadFinish retries a failed load only while retryCount is below this value. That
    // allows three reloads after the first failure until cleanTimedOutTasks resets the counter.
    private static final int MAX_RETRY = 3;
    // Sent by DownloadListener2 after a new bundle is unzipped; UpdateReceiver reacts by calling
    // startLoadJs.
    private static final String ACTION_UPDATE_SUC = "com.dravilix.topvideo.update.FLVCD_UPDATE_SUC";
    // Sent when the update check finds nothing to download or a download fails; the receiver only
    // logs it.
    private static final String ACTION_UPDATE_DONE = "com.dravilix.topvideo.update.FLVCD_UPDATE_DONE";
    // Sent by LoadJsTask before it copies the asset zip; it is only added to the filter in the
    // main process.
    private static final String ACTION_RESTORE_ASSETS = "com.dravilix.topvideo.update.FLVCD_RESTORE_ASSETS";
    // Compared with the running process name in isMainProcess.
    private static final String PACKAGE_NAME = "com.dravilix.topvideo";

    private Context context;
    private WebView webView;

    private FlvcdUpdateData updateData;
    private UpdateReceiver updateReceiver;
    // Bound to the main looper; every WebView call is posted here because LoadJsTask, the update
    // thread and the bridge callbacks call in from other threads.
    Handler uiHandler;
    // Built with the no-argument Handler constructor, so handleLoadFinish runs on the looper of
    // the thread that constructed the parser.
    private Handler loadHandler;

    private int retryCount = 0;
    // Limits update checks to one per load cycle; release clears it so the next successful reload
    // checks again.
    private boolean updateChecked = false;
    // Gates both the update check and registration of the restore action.
    private boolean mainProcess = false;
    
    public FlvcdVideoParser(Context context) {
        super(context);
        this.context = context;
        uiHandler = new Handler(context.getMainLooper());
        loadHandler = new LoadHandler();
        // Must follow uiHandler's creation, because it ends by posting the cover page load through
        // that handler.
        dispatchPendingTasks();
        // Must be set before registerUpdateReceiver, which reads it to build the intent filter.
        mainProcess = isMainProcess();
        registerUpdateReceiver();
    }
    
    // Reinitializes according to the current status. UnInit reloads the cover page and resets
    // retries; Initializing does nothing while a load is under way; any other status re-injects
    // the script.
    @Override
    public void release() {
        Log.d(TAG, "resetParser " + status);
        if (status == ParserStatus.UnInit) {
        	// First init.
        	cleanTimedOutTasks();
        } else if (status == ParserStatus.Initializing) {
        	// Js is loading.
		} else {
			updateChecked = false; // Check for update again.
	        // Injects the script into the page already loaded instead of reloading the cover page,
	        // so retryCount keeps its value here.
	        startLoadJs();
		}
    }
    
    @Override
    public void startParse(ParserTask task) {
    	ParseOptions options = task.getParser();
    	StringBuilder builder = new StringBuilder(64);
    	
    	builder.append("javascript:jiexi(");
    	builder.append("'");
    	builder.append(escapeJsString(task.getVideoUrl()));
    	builder.append("','");
    	builder.append(escapeJsString(options.getDefinition().value()));
    	// Inserts two empty arguments after the definition. With url "a" and definition "hd" the
    	// call starts jiexi('a','hd','','','<taskId>',...
    	builder.append("','");
    	builder.append("','");
    	builder.append("','");
    	builder.append(escapeJsString(task.getTaskId()));
    	builder.append("','");
    	builder.append(escapeJsString(options.getVideoFormat()));
    	builder.append("','");
    	builder.append(escapeJsString(options.getResultFormat()));
    	builder.append("','");
    	builder.append(escapeJsString(DisplayUtils.getDisplayInfo(context)));
    	builder.append("','");
    	builder.append(escapeJsString(ChannelUtils.getChannel(context)));
    	builder.append("','");
    	builder.append(escapeJsString(DeviceUtils.getUuid(context)));
    	builder.append("','");
    	builder.append(escapeJsString(LoginUtil.getCurrentUserName(context)));
        builder.append("');");
        Log.d(TAG, "VideoParser startParseUrl " + builder.toString());
        // Routed through onCallbackScript so a task that is already inactive is dropped before the
        // script runs.
        onCallbackScript(task.getTaskId(), builder.toString());
    }

	// Despite its name, builds and configures the WebView, installs the clients and the JavaScript
	// bridge, and finally loads the cover page. The constructor calls it once, before any parse
	// request can arrive.
	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	public void dispatchPendingTasks() {
        Log.d(TAG, "initWebView");
        
        webView = new WebView(context);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setPersistentDrawingCache(0);

        WebSettings webSettings = webView.getSettings();
        webView.requestFocusFromTouch();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadsImagesAutomatically(true); 
        webSettings.setJavaScriptEnabled(true);
        // setPluginState exists only from API 8, hence the guard.
        if (Build.VERSION.SDK_INT > 7) {
            webSettings.setPluginState(WebSettings.PluginState.OFF);
        }
        webSettings.setAppCacheEnabled(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setLightTouchEnabled(false);
        webSettings.setSaveFormData(true);
        webSettings.setSavePassword(true);
        webSettings.setNeedInitialFocus(false); 
        webSettings.setSupportMultipleWindows(false);

        // Pages are never served from the HTTP cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings.setDomStorageEnabled(true);
        webView.setFocusable(true);

        //add android webview ua
        webSettings.setUserAgentString(buildUserAgent(webSettings.getUserAgentString()));
        // The agent ends in the app version tag that buildUserAgent appends.
        Log.d(TAG, "User-Agent: " + webSettings.getUserAgentString());
        
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webViewClient);
        
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        // The bridge name must match the marker that LoadJsTask requires the decrypted script to
        // contain, or the load is rejected.
        webView.addJavascriptInterface(new FlvcdJavaScriptBridge(this), "topvFlvcdPlugin");

        // Loading the cover page leads, through onPageFinished, to the first startLoadJs.
        cleanTimedOutTasks();

        Log.d(TAG, "initWebView end");
    }

    private static String escapeJsString(Object value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '<': sb.append("\\u003c"); break;
                case '>': sb.append("\\u003e"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    // Despite its name, resets the retry counter and loads the cover page. That page's
    // onPageFinished then starts the script load.
    private void cleanTimedOutTasks() {
    	// Reset the retry counter and load the cover page.
    	retryCount = 0;
    	indexOfTask("file:///android_asset/VideoParser/flvcd_cover.html");
    }

    // Appends the version tag to the default agent. If the default is null, the result begins with
    // the space before the tag.
    private String buildUserAgent(String userAgent) {
        StringBuilder sb = new StringBuilder();
        if(userAgent != null){
            sb.append(userAgent);
        }
        sb.append(" TopVideoApp:").append(getAppVersionName(context));

        String ua = sb.toString();
        Log.d(TAG, "getUserAgent=" + ua);
        return ua;
    }
    
    // Returns an empty string when the package lookup fails; a null versionName from PackageInfo
    // is appended as "null".
    private static String getAppVersionName(Context context) {  
        String versionName = "";  
        try {  
            PackageManager pm = context.getPackageManager();  
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);  
            versionName = pi.versionName;  
        } catch (PackageManager.NameNotFoundException e) {  
            e.printStackTrace();  
        }  
        return versionName;  
    }
    
    // Progress is ignored; only the WebViewClient callbacks drive loading.
    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }
         
    };
    
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG, "VideoParser shouldOverrideUrlLoading: " + url);
            // Returning false lets the WebView load every URL itself.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.d(TAG, "VideoParser onPageStarted  url " + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d(TAG, "VideoParser onPageFinished  start load js ");
            // Runs after every finished page, cover page included, so each page load re-injects
            // the script.
            startLoadJs();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.d(TAG, "VideoParser onReceivedError errorCode : " + errorCode + " description: " + description);
            // Any page load error marks the parser SystemError; it does not start a retry.
            setParserStatus(ParserStatus.SystemError);
        }
    };

    // Despite its name, only posts a loadUrl of the given URL to the main thread.
    public void indexOfTask(final String url) {
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }
    
    @Override
    public void onCallbackScript(String taskId, final String script) {
    	// Scripts for tasks the base class reports inactive are dropped and never reach the
    	// WebView.
    	if (!isTaskInactive(taskId)) {
    		callJsMethod(script);
    	} else {
    		Log.d(TAG, "callJsMethod canceled seq = " + taskId);
    	}
    }

    // On API 19 and later, uses evaluateJavascript and falls back to loadUrl if it throws
    // IllegalStateException. Older versions always use loadUrl, which is why every script carries
    // the javascript: prefix.
    public void callJsMethod(final String script) {

        Log.d(TAG, "callJsMethod url=" + script);
        if (Build.VERSION.SDK_INT >= 19) {
            uiHandler.post(new Runnable() {

                @Override
                public void run() {
                    try{
                        webView.evaluateJavascript(script, null);
                    }catch(IllegalStateException e){
                        webView.loadUrl(script);
                    }
                }
            });
        } else {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(script);
                }
            });
        }
    }
    
    // Bridge callbacks are forwarded to the base class with the task id unchanged.
    @Override
    public void onParseFinished(ParseState state, String errorMessage, String taskId) {
        dispatchTaskFinish(taskId, state, errorMessage);
    }
    
    @Override
    public void onStartParse(String taskId, int parseTime) {
        dispatchTaskStart(taskId, parseTime);
    }
    
    @Override
    public void onJsVersion(final String version) {
    	// Posted to the main thread because JavaScript interface methods run on a WebView
    	// background thread.
    	uiHandler.post(new Runnable() {
    		
    		@Override
    		public void run() {
    			setLocalJsVersion(version);
    		}
    	});
    }
    
    // Returns true only when some running process has this pid and a name exactly equal to
    // PACKAGE_NAME. A process named with a suffix such as ":x" does not match.
    private boolean isMainProcess() {
        boolean found = false;
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid && appProcess.processName.equals(PACKAGE_NAME)) {
                Log.d(TAG, "only update flvcd in progress " + PACKAGE_NAME);
                found = true;
            }
        }

        return found;
    }
    
    // Only the main process checks for updates, on a new thread. State 1 with a non-null result
    // counts as a successful response. Any other outcome broadcasts ACTION_UPDATE_DONE, as does a
    // response that needs no update.
    private void checkFlvcdUpdate() {
    	if (mainProcess) {
    		Thread th = new Thread(new Runnable() {
    			
    			@Override
    			public void run() {
    				FlvcdUpdateChecker.checkUpdate(context, new OnRequestListener() {
    					
    					@Override
    					public void onResponse(String httpUrl, int state, Object result,int type) {
    						boolean needUpdate = false;
    						Log.d(TAG, "checkFlvcdUpdate onResponse" + state);
                            if (state == 1 && result != null) {
                                // needsUpdate also stores the data in updateData, which the
                                // download and DownloadListener2 read afterwards.
                                needUpdate = needsUpdate((FlvcdUpdateData) result);
                            }
                            if (needUpdate) {
                            	Log.d(TAG, "dl:" + updateData.dl);
                            	if (context != null) {
                                    DownloadTask downloader =
                                            new DownloadTask(context, updateData.dl, FlvcdConstants.ZIP_PATH);
                                    downloader.setDownloadListener(new DownloadListener2());
                                    downloader.start();
                                }
                            } else {
                            	Log.d(TAG, "VideoParser net is error or don't need update!");
                            	if (context != null) {
                            		context.sendBroadcast(new Intent(ACTION_UPDATE_DONE));
                            	}
                            }
    					}
    				});
    			}
    		});
    		th.start();
    	}
    }
    
    // Records the server version in the base class and in settings before comparing. An update is
    // needed when the unzipped parse file is missing, or when its MD5 differs from data.md5. The
    // digest is taken of the extracted file, not of the zip, and null data means no update.
    private boolean needsUpdate(FlvcdUpdateData data) {
        boolean needUpdate = false;

        if (data != null) {
            this.updateData = data;
            setServerJsVersion(String.valueOf(updateData.ver));
            SettingHelper.setServerJsVer(context, String.valueOf(updateData.ver));
            File file = new File(FlvcdConstants.PARSE_PATH);
            if (!file.exists()) {
                needUpdate = true;
            } else {
                String oriFileMD5 = "";
                try {
                    oriFileMD5 = Md5Util.digestFile(file);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                Log.d(TAG, "isNeedUpdate->localMd5= " + oriFileMD5 + " ->updateMd5= " + data.md5);
                needUpdate = !oriFileMD5.equals(data.md5);
            }
        }

        return needUpdate;
    }
        
    private void startLoadJs() {
        LoadJsTask loadJsTask = new LoadJsTask();
        Thread th = new Thread(loadJsTask);
        th.start();
    }
    
    // Throws FileNotFoundException if the zip is missing. Otherwise unzipping is skipped only when
    // the script file exists and is strictly newer than the zip. Example: zip modified at 1000 and
    // script at 2000 gives false; equal times give true.
    private boolean isUnzipNeeded(String zipFilePath, String jsFilePath) throws FileNotFoundException {
        boolean needed = true;
        File zipFile = new File(zipFilePath);
        File jsFile = new File(jsFilePath);

        if (!zipFile.exists()) {
            throw new FileNotFoundException("not unzip file exist!!");
        }

        if (jsFile.exists()) {
            long zipFileLastModified = zipFile.lastModified();
            long jsFileLastModified = jsFile.lastModified();

            if (zipFileLastModified < jsFileLastModified) {
                needed = false;
            }
        }

        return needed;
    }
    
    // Receives the ordinal of a ParserStatus from LoadHandler. Success sets Ok, reads the client
    // version back from settings, and starts the update check on the first success. Failure
    // deletes the zip so the next LoadJsTask copies the asset zip again. Retries run with
    // retryCount at 0, 1 and 2; at 3 the parser gives up.
    private void handleLoadFinish(int message) {
    	Log.d(TAG, "handleLoadFlvcdFinish state=" + message);
    	if (message == ParserStatus.Ok.ordinal()) {
    		setParserStatus(ParserStatus.Ok);
    		setLocalJsVersion(SettingHelper.getClientJsVer(context));
    		if (!updateChecked) {
        		checkFlvcdUpdate();
        		updateChecked = true;
        	}
    	} else {
    		if (retryCount < MAX_RETRY) {
        		Log.e(TAG, "VideoParse load flvcd js file failure,we retry !");
        		FileUtils.deleteFile(FlvcdConstants.ZIP_PATH);
        		startLoadJs();
        		retryCount++;
        	} else {
        		Log.e(TAG, "VideoParse load flvcd js file finish and we can't retry!");
        	}
    	}
    }
    
    // The update and done actions are always registered; the restore action only in the main
    // process.
    private void registerUpdateReceiver() {
        IntentFilter filter = new IntentFilter(ACTION_UPDATE_SUC);
        filter.addAction(ACTION_UPDATE_DONE);
        if(mainProcess) {
            filter.addAction(ACTION_RESTORE_ASSETS);
        }
        updateReceiver = new UpdateReceiver();
        context.registerReceiver(updateReceiver, filter);
    }

    // Must pair with registerUpdateReceiver, since unregistering a receiver that is not registered
    // throws IllegalArgumentException.
    private void unregisterUpdateReceiver() {
        context.unregisterReceiver(updateReceiver);
        updateReceiver = null;
    }
    
    // Only the update-success action has an effect, a fresh script load; the other two actions are
    // logged.
    private class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_UPDATE_SUC)) {
                // load new flvcd.js
                Log.d(TAG, "UpdateFlvcdReceiver flvcd file update");
                startLoadJs();
            } else if (intent.getAction().equals(ACTION_UPDATE_DONE)) {
                Log.d(TAG, "UPDATE_FLVCD_DONE_ACTION done");
            } else if (intent.getAction().equals(ACTION_RESTORE_ASSETS)) {
                Log.d(TAG, "RESTORE_FLVCD_ASSETS_ACTION done");
            }
        }

    }

    // Three independent try blocks run in order, so a failure in one still lets the later steps
    // and the final report run. First it restores the asset zip when no zip exists, then it unzips
    // if stale, then it decrypts and injects. The result stays SystemError unless the decrypted
    // script contains all three markers.
    private class LoadJsTask implements Runnable {

        @Override
        public void run() {
        	ParserStatus result = ParserStatus.SystemError;
            Log.d(TAG, "start LoadFlvcdJsTask!");
            try {
                if (!FileUtils.exists(FlvcdConstants.ZIP_PATH)) {
                    //use the asset file: delete previous file
                    FileUtils.deleteFile(FlvcdConstants.DIR_PATH + File.separator
                        + "flvcd" + "." + "html");
                    // Stale extracted files are deleted so that isUnzipNeeded sees no script file
                    // and extracts the freshly copied zip.
                    FileUtils.deleteFile(FlvcdConstants.DIR_PATH + File.separator
                        + "flvcd" + "." + "js");

                    Log.w(TAG, "flvcd.zip is not existed!we copy asset js file.");
                    context.sendBroadcast(new Intent(ACTION_RESTORE_ASSETS));
                    FileUtils.copyFile(context, "VideoParser" + File.separator
                            + "flvcd" + "." + "zip", FlvcdConstants.ZIP_PATH);
                    // handleLoadFinish reads this value back through getClientJsVer after a
                    // successful load.
                    SettingHelper.setClientJsVer(context, "262"); // XXX: don't hardcode
                }
            } catch (Exception e) {
                Log.e(TAG, "copyAssetsFileToSD error");
                e.printStackTrace();
            }

            try {
                if (isUnzipNeeded(FlvcdConstants.ZIP_PATH, FlvcdConstants.PARSE_PATH)) {
                    // A missing zip surfaces here as FileNotFoundException, which the IOException
                    // handler logs.
                    ZipUtils.unzip(FlvcdConstants.ZIP_PATH, FlvcdConstants.DIR_PATH);
                } else {
                    Log.d(TAG, "Don't need unzip js File!");
                }

            } catch (IOException e) {
                Log.e(TAG, "unZip  js File error");
                e.printStackTrace();
            }
            
            try {
            	Log.d(TAG, "start read js string!");
            	String js = FileUtils.readString(new File(FlvcdConstants.PARSE_PATH));
            	Log.d(TAG, "start decode js string!");
                js = EncryptUtils.decrypt(js, CryptConfig.secretKey1002);

                // A null result or any missing marker leaves the result as SystemError, so
                // handleLoadFinish retries with the asset zip.
                if (js != null && js.contains("AppInit")
                    && js.contains("AppCallback")
                    && js.contains("topvFlvcdPlugin")) {
                    Log.d(TAG, "start load js to webview !");
                    callJsMethod("javascript:" + js);
                    result = ParserStatus.Ok;
                } else {
                	Log.e(TAG, "js file is error,isn't ours!!");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The outcome travels as the enum ordinal in arg1, which handleLoadFinish compares
            // against ParserStatus.Ok.ordinal().
            if (loadHandler != null) {
                Message message = loadHandler.obtainMessage(LoadHandler.LOAD_FINISH_WHAT);
                message.arg1 = result.ordinal();
                message.sendToTarget();
            }
        }
        
    }
    
    // Reacts to the update download. Success unzips the new zip, broadcasts ACTION_UPDATE_SUC to
    // trigger a reload, records the server version as the client version and clears updateData. An
    // error broadcasts ACTION_UPDATE_DONE and also clears updateData.
    private class DownloadListener2 implements DownloadListener {
        
        @Override
        public void onDownloadCancel() {
            Log.d(TAG, "onDownloadStop ");
        }

        @Override
        public void onDownloadPause() {
            Log.d(TAG, "onDownloadPause ");
        }
        
        @Override
        public void onDownloadStart() {
            Log.d(TAG, "onDownloadStart ");
        }
        
        @Override
        public void onDownloadSuccess() {
            Log.d(TAG, "onDownloadSuccess");
            if (updateData != null) {
                Log.d(TAG, "VideoParse download js file success,we  startLoadFlvcdJs ParseFileMD5:" + updateData.md5);
            } else {
                Log.e(TAG, "VideoParse download js file success,we  startLoadFlvcdJs mUpdateData==null");
            }
            try {
                // A freshly written zip normally has a later modification time than the extracted
                // script, so this usually unzips.
                if (isUnzipNeeded(FlvcdConstants.ZIP_PATH, FlvcdConstants.PARSE_PATH)) {
                    ZipUtils.unzip(FlvcdConstants.ZIP_PATH, FlvcdConstants.DIR_PATH);
                } else {
                    Log.d(TAG, "Don't need unzip js File!");
                }
            } catch (IOException e) {
                Log.e(TAG, "unZip  js File error");
                e.printStackTrace();
            }
            Log.d(TAG, "unzip file ok");
            
            if (context != null) {
            	context.sendBroadcast(new Intent(ACTION_UPDATE_SUC));
            }
            if (updateData != null) {
                // Saved after the broadcast; the reload it triggers reads this version in
                // handleLoadFinish only after its background load finishes.
                SettingHelper.setClientJsVer(context, String.valueOf(updateData.ver));
            }
            updateData = null;
        }
        
        public void onDownloadPrepare() {
            Log.d(TAG, "onDownloadPrepare ");
        }
        
        @Override
        public void onDownloadProgress(int progress) {
            Log.d(TAG, "onDownloadProgress " + progress);
        }
        
        @Override
        public void onDownloadError(int errorCode) {
            Log.d(TAG, "onDownloadError");
            if (context != null) {
            	context.sendBroadcast(new Intent(ACTION_UPDATE_DONE));
            }
            Log.d(TAG, "VideoParse download js file error,we continue startLoadFlvcdJs");
            updateData = null;
        }
    }
    
    // Delivers LoadJsTask results to handleLoadFinish on the thread that owns this handler's
    // looper.
    @SuppressLint("HandlerLeak")
	private class LoadHandler extends Handler {

        /**
         * The only message type; any other what value is ignored.
         */
        public static final int LOAD_FINISH_WHAT = 1;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case LOAD_FINISH_WHAT:
                    handleLoadFinish(msg.arg1);
                    break;
            }
        }

    }
}
