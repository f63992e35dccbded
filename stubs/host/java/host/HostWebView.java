/*
 * Host stand-in (stubs/host): the WebView's page and JavaScript, which Robolectric's WebView lacks. A shadow of
 * android.webkit.WebView on Robolectric's ShadowWebView, registered for the test runs (robolectric.properties):
 * a page load (loadUrl) starts a new page and finishes it through the clients (onPageStarted, onPageFinished);
 * `javascript:` URLs and evaluateJavascript run in the page with Rhino, on the calling thread; the objects given
 * to addJavascriptInterface are the page's globals of that name with their @JavascriptInterface methods (picked
 * by name and number of arguments). An http(s) page is fetched as a WebView fetches it, and its callbacks come on
 * the main looper: onPageStarted, onReceivedTitle with its <title> (which getTitle then answers), its inline
 * <script> blocks run in order in the page's scope, where the added interfaces already are, then
 * onProgressChanged(100) and onPageFinished; an address that can't be reached gets onReceivedError
 * (ERROR_CONNECT) instead of the title and scripts, an answer with an error status onReceivedHttpError before
 * them. Scripts with a src, CSS and a DOM are out: a page is neither drawn nor laid out. Other pages finish
 * unread.
 */
package host;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.WrappedException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(WebView.class)
public class HostWebView extends ShadowWebView {
    private static final String JS = "javascript:";

    private static final int TIMEOUT_MS = 10000;
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern SCRIPT = Pattern.compile("<script([^>]*)>(.*?)</script>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern CHARSET = Pattern.compile("charset=([\\w-]+)", Pattern.CASE_INSENSITIVE);

    private final Map<String, Object> interfaces = new LinkedHashMap<String, Object>();
    /** the global scope of the current page; a new page starts a new one */
    private ScriptableObject page;
    /** the current page's title, once its page came */
    private String title;
    /** page loads so far: a page's callbacks come only while no newer load started */
    private volatile int loads;

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        if (url != null && url.startsWith(JS)) {
            // The script runs at once on the calling thread, before loadUrl returns, whereas
            // Android's WebView runs a javascript: URL asynchronously.
            run(url.substring(JS.length()));
            return;
        }
        synchronized (this) {
            page = null;
            title = null;
            loads++;
        }
        if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            performNoPageLoadClientCallbacks();
            super.loadUrl(url, headers);
            // The fetch blocks the calling thread until the answer is read, for up to the
            // timeouts, whereas Android's WebView loads a page without blocking loadUrl.
            Page fetched = fetch(url, headers);
            int load = loads;
            new Handler(Looper.getMainLooper()).post(() -> show(load, url, fetched));
            return;
        }
        performSuccessfulPageLoadClientCallbacks();
        super.loadUrl(url, headers);
    }

    @Implementation
    @Override
    protected synchronized String getTitle() {
        return title != null ? title : super.getTitle();
    }

    /** The page's answer: its status and text, or the failure that kept it from coming. */
    private static class Page {
        int status;
        String text;
        IOException failure;
    }

    private static Page fetch(String url, Map<String, String> headers) {
        Page page = new Page();
        try {
            // HttpURLConnection follows redirects only within one protocol, so an http page that
            // redirects to https comes back as its 3xx answer and is shown as the page, where a
            // WebView would follow it.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            page.status = connection.getResponseCode();
            Matcher charset = CHARSET.matcher(String.valueOf(connection.getContentType()));
            try (InputStream in = page.status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                byte[] body = in == null ? new byte[0] : in.readAllBytes();
                page.text = new String(body, charset.find() ? charset.group(1) : "UTF-8");
            }
        } catch (IOException e) {
            page.failure = e;
        }
        return page;
    }

    /** The page's callbacks and scripts, on the main looper, unless another load came since. */
    private void show(int load, String url, Page fetched) {
        WebView view = getRealView();
        if (load != loads) {
            return;
        }
        WebViewClient client = getWebViewClient();
        WebChromeClient chrome = getWebChromeClient();
        if (client != null) {
            client.onPageStarted(view, url, null);
        }
        WebResourceRequest request = new MainFrameRequest(url);
        if (fetched.failure != null) {
            if (client != null) {
                client.onReceivedError(view, request, new LoadError(fetched.failure.toString()));
            }
        } else {
            if (fetched.status >= 400 && client != null) {
                client.onReceivedHttpError(view, request, new WebResourceResponse("text/html", "UTF-8",
                        fetched.status, "HTTP " + fetched.status, null, null));
            }
            Matcher title = TITLE.matcher(fetched.text);
            if (title.find()) {
                synchronized (this) {
                    this.title = title.group(1).trim();
                }
                if (chrome != null) {
                    chrome.onReceivedTitle(view, this.title);
                }
            }
            Matcher script = SCRIPT.matcher(fetched.text);
            while (script.find() && load == loads) {
                if (!script.group(1).toLowerCase().contains("src=")) {
                    run(script.group(2));
                }
            }
        }
        if (chrome != null) {
            chrome.onProgressChanged(view, 100);
        }
        if (client != null) {
            client.onPageFinished(view, url);
        }
    }

    private WebView getRealView() {
        return ReflectionHelpers.getField(this, "realWebView");
    }

    /** The request of the page itself, as the clients' error callbacks get it. */
    private static class MainFrameRequest implements WebResourceRequest {
        private final Uri url;

        MainFrameRequest(String url) {
            this.url = Uri.parse(url);
        }

        @Override
        public Uri getUrl() {
            return url;
        }

        @Override
        public boolean isForMainFrame() {
            return true;
        }

        @Override
        public boolean isRedirect() {
            return false;
        }

        @Override
        public boolean hasGesture() {
            return false;
        }

        @Override
        public String getMethod() {
            return "GET";
        }

        @Override
        public Map<String, String> getRequestHeaders() {
            return new LinkedHashMap<String, String>();
        }
    }

    /** A page that could not be fetched: the connection's failure. */
    private static class LoadError extends WebResourceError {
        private final String description;

        LoadError(String description) {
            this.description = description;
        }

        @Override
        public int getErrorCode() {
            return WebViewClient.ERROR_CONNECT;
        }

        @Override
        public CharSequence getDescription() {
            return description;
        }
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        // The script's value is dropped, so this code hands the callback no result from Rhino,
        // whereas Android hands it the result as JSON.
        run(script.startsWith(JS) ? script.substring(JS.length()) : script);
    }

    @Implementation
    @Override
    protected synchronized void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
        interfaces.put(name, object);
        // The object appears in the current page at once, whereas Android documents that an added
        // interface shows in JavaScript only from the next page load.
        if (page != null) {
            try (Context cx = Context.enter()) {
                expose(cx, page, name, object);
            }
        }
    }

    @Implementation
    @Override
    protected synchronized void removeJavascriptInterface(String name) {
        super.removeJavascriptInterface(name);
        interfaces.remove(name);
    }

    private synchronized void run(String script) {
        // A script error goes to standard error, not to WebChromeClient.onConsoleMessage as on
        // Android.
        try (Context cx = Context.enter()) {
            cx.setInterpretedMode(true);
            if (page == null) {
                page = cx.initStandardObjects();
                page.put("window", page, page);
                for (Map.Entry<String, Object> entry : interfaces.entrySet()) {
                    expose(cx, page, entry.getKey(), entry.getValue());
                }
            }
            cx.evaluateString(page, script, String.valueOf(getLastLoadedUrl()), 1, null);
        } catch (RhinoException e) {
            // as a page's console shows it
            System.err.println("JavaScript error in " + getLastLoadedUrl() + ": " + e.details());
            if (e instanceof WrappedException) {
                ((WrappedException) e).getWrappedException().printStackTrace();
            }
        }
    }

    private static void expose(Context cx, ScriptableObject scope, String name, Object object) {
        ScriptableObject js = (ScriptableObject) cx.newObject(scope);
        for (Method method : object.getClass().getMethods()) {
            if (method.isAnnotationPresent(JavascriptInterface.class)) {
                js.put(method.getName(), js, new BridgeMethod(object, method.getName()));
            }
        }
        scope.put(name, scope, js);
    }

    /** A method of an interface object as JavaScript calls it. */
    private static class BridgeMethod extends BaseFunction {
        private final Object target;
        private final String name;

        BridgeMethod(Object target, String name) {
            this.target = target;
            this.name = name;
        }

        @Override
        public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
            for (Method method : target.getClass().getMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == args.length
                        && method.isAnnotationPresent(JavascriptInterface.class)) {
                    Class<?>[] types = method.getParameterTypes();
                    Object[] values = new Object[args.length];
                    for (int i = 0; i < args.length; i++) {
                        boolean none = args[i] == null || args[i] instanceof Undefined;
                        values[i] = none && !types[i].isPrimitive() ? null : Context.jsToJava(args[i], types[i]);
                    }
                    try {
                        method.setAccessible(true);
                        // The method runs on the thread that runs the script, whereas Android
                        // calls interface methods on a background thread of the WebView.
                        return Context.javaToJS(method.invoke(target, values), scope);
                    } catch (InvocationTargetException e) {
                        throw new WrappedException(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new WrappedException(e);
                    }
                }
            }
            throw ScriptRuntime.typeError(name + " takes no " + args.length + " arguments");
        }
    }
}
