/*
 * Host stand-in (stubs/host): the WebView's page and JavaScript, which Robolectric's WebView lacks. A shadow of
 * android.webkit.WebView on Robolectric's ShadowWebView, registered for the test runs (robolectric.properties):
 * a page load (loadUrl) starts a new page and finishes it through the clients (onPageStarted, onPageFinished);
 * `javascript:` URLs and evaluateJavascript run in the page with Rhino, on the calling thread; the objects given
 * to addJavascriptInterface are the page's globals of that name with their @JavascriptInterface methods (picked
 * by name and number of arguments). A page's own HTML is neither fetched nor drawn.
 */
package host;

import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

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

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

@Implements(WebView.class)
public class HostWebView extends ShadowWebView {
    private static final String JS = "javascript:";

    private final Map<String, Object> interfaces = new LinkedHashMap<String, Object>();
    /** the global scope of the current page; a new page starts a new one */
    private ScriptableObject page;

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        if (url != null && url.startsWith(JS)) {
            run(url.substring(JS.length()));
            return;
        }
        synchronized (this) {
            page = null;
        }
        performSuccessfulPageLoadClientCallbacks();
        super.loadUrl(url, headers);
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        run(script.startsWith(JS) ? script.substring(JS.length()) : script);
    }

    @Implementation
    @Override
    protected synchronized void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
        interfaces.put(name, object);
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
