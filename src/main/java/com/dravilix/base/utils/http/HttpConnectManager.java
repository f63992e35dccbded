/*
 * Runs HTTP requests off the caller's thread and reports back on the main thread. execute checks
 * the url and queues perform on a fixed pool. perform opens the connection through WebUtils,
 * writes any body, reads a 2xx answer, parses it, and maps the outcome to one of three states.
 * deliver posts that state to the main looper. Two lazily created instances exist, one with four
 * threads and one with a single thread.
 */
package com.dravilix.base.utils.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dravilix.base.utils.Log;

import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends {@link Request}s on worker threads and hands the parsed answer to the request's listeners
 * on the main thread.
 * State passed to the listeners: {@link #STATE_SUCCESS} when the answer came and was parsed,
 * {@link #STATE_PARSE_FAILED} when it came but could not be parsed, {@link #STATE_FAILED} when no
 * answer came (network error or an HTTP status other than 2xx).
 */
public class HttpConnectManager {
    private static final String TAG = "HttpConnectManager";

    public static final int STATE_FAILED = 0;
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_PARSE_FAILED = 2;

    /**
     * Both instances are created on first use under the class lock, so concurrent first calls
     * share one instance.
     */
    private static HttpConnectManager sInstance;
    private static HttpConnectManager sBackgroundInstance;

    private final ExecutorService executor;
    /**
     * Bound to the main looper, so listener callbacks run on the main thread whichever pool thread
     * finished the request.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private HttpConnectManager(int threads) {
        // The pool size caps how many requests of this instance run at once; the rest wait in the
        // pool's queue.
        executor = Executors.newFixedThreadPool(threads);
    }

    /**
     * The manager for requests the user waits for.
     */
    public static synchronized HttpConnectManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new HttpConnectManager(4);
        }
        return sInstance;
    }

    /**
     * A manager on its own single thread for background reports, so they don't hold up the user's
     * requests.
     */
    public static synchronized HttpConnectManager getBackgroundInstance(Context context) {
        if (sBackgroundInstance == null) {
            sBackgroundInstance = new HttpConnectManager(1);
        }
        return sBackgroundInstance;
    }

    /**
     * @return whether the request was queued (false without a url)
     */
    public boolean doGet(final Request request) {
        return execute(request, "GET", null);
    }

    /**
     * @return whether the request was queued (false without a url)
     */
    public boolean doPost(final Request request, final byte[] data) {
        return execute(request, "POST", data);
    }

    private boolean execute(final Request request, final String method, final byte[] data) {
        // A missing request or an empty url is refused on the caller's thread, and no listener is
        // ever called for it.
        if (request == null || request.getUrl() == null || request.getUrl().length() == 0) {
            Log.w(TAG, "no url: " + request);
            return false;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                perform(request, method, data);
            }
        });
        return true;
    }

    private void perform(Request request, String method, byte[] data) {
        int state;
        Object result;
        // Starts empty so listeners get a non-null map even when the call fails before headers are
        // read.
        Map<String, String> headers = Collections.emptyMap();
        HttpURLConnection conn = null;
        try {
            conn = WebUtils.open(request.getFullUrl(), method, null, request.getTimeout());
            // Only a POST with data turns on output; a GET, or a POST with null data, sends no
            // body.
            if (data != null) {
                conn.setDoOutput(true);
                java.io.OutputStream out = conn.getOutputStream();
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
            }
            // A non-2xx status throws HttpConnectionResultException here, which the first catch
            // turns into STATE_FAILED.
            byte[] body = WebUtils.readResponse(conn);
            headers = WebUtils.headersOf(conn);
            String text = new String(body, "UTF-8");
            IDataParser parser = request.getParser();
            result = parser != null ? parser.parseData(text) : text;
            // A parser returning null means PARSE_FAILED. Without a parser the text is never null,
            // so the state is SUCCESS even for an empty body. Example: a parser returning null for
            // "oops" gives state 2 and result null.
            state = result != null || parser == null ? STATE_SUCCESS : STATE_PARSE_FAILED;
        } catch (HttpConnectionResultException e) {
            Log.w(TAG, request.getUrl() + " " + e.getMessage());
            state = STATE_FAILED;
            result = null;
        } catch (Exception e) {
            Log.w(TAG, request.getUrl() + " failed", e);
            state = STATE_FAILED;
            result = null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        deliver(request, state, result, headers);
    }

    private void deliver(final Request request, final int state, final Object result,
                         final Map<String, String> headers) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The full listener, if set, is called first and gets the headers. The short
                // listener then gets the same state and result without them. Either may be null.
                HttpResponseListener more = request.getOnRequestMoreListener();
                if (more != null) {
                    more.onResponse(request.getUrl(), state, result, request.getRequestType(), request, headers);
                }
                OnRequestListener listener = request.getOnRequestListener();
                if (listener != null) {
                    listener.onResponse(request.getUrl(), state, result, request.getRequestType());
                }
            }
        });
    }
}
