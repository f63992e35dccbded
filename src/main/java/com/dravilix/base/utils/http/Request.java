/*
 * Mutable description of one HTTP call. Callers set the url, uri parameters, parser, listeners,
 * tags, type and timeout, then pass it to HttpConnectManager. That manager reads getFullUrl,
 * getTimeout and getParser on a worker thread, and the listeners and type on the main thread.
 * appendParams is also used by WebUtils to build query strings and form bodies.
 */
package com.dravilix.base.utils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP request: url, query parameters, parser for the answer and the listeners that receive it.
 * Sent by {@link HttpConnectManager#doGet(Request)} / {@link HttpConnectManager#doPost(Request, byte[])}.
 */
public class Request {

    public static final int DEFAULT_TIMEOUT = 15000;

    private String url;
    private Map<String, String> uriParam;
    private IDataParser parser;
    private OnRequestListener onRequestListener;
    private HttpResponseListener onRequestMoreListener;
    private Object tag;
    /**
     * Created only on the first keyed setTag; until then getTag(key) returns null.
     */
    private Map<String, Object> keyedTags;
    private int requestType;
    /**
     * In milliseconds; WebUtils.open uses it for both the connect and the read timeout.
     */
    private int timeout = DEFAULT_TIMEOUT;

    public Request() {
    }

    public Request(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, String> getUriParam() {
        return uriParam;
    }

    public void setUriParam(Map<String, String> uriParam) {
        this.uriParam = uriParam;
    }

    public IDataParser getParser() {
        return parser;
    }

    public void setParser(IDataParser parser) {
        this.parser = parser;
    }

    public OnRequestListener getOnRequestListener() {
        return onRequestListener;
    }

    public void setOnRequestListener(OnRequestListener onRequestListener) {
        this.onRequestListener = onRequestListener;
    }

    public HttpResponseListener getOnRequestMoreListener() {
        return onRequestMoreListener;
    }

    public void setOnRequestMoreListener(HttpResponseListener onRequestMoreListener) {
        this.onRequestMoreListener = onRequestMoreListener;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * Keeps a value under a key, for the listener to read back from the request.
     */
    public void setTag(String key, Object value) {
        if (keyedTags == null) {
            keyedTags = new HashMap<String, Object>();
        }
        keyedTags.put(key, value);
    }

    public Object getTag(String key) {
        return keyedTags != null ? keyedTags.get(key) : null;
    }

    public int getRequestType() {
        return requestType;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * The url with the uri parameters appended as an encoded query string.
     */
    public String getFullUrl() {
        return appendParams(url, uriParam);
    }

    static String appendParams(String url, Map<String, String> params) {
        // Null or empty params return the url unchanged, with no question mark added.
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        char sep = url.indexOf('?') >= 0 ? '&' : '?';
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries with a null key are dropped; a null value still yields "key=" with
                // nothing after it.
                if (entry.getKey() == null) {
                    continue;
                }
                // Keys and values are form-encoded as UTF-8, so spaces become '+'; the order
                // follows the map's iteration order.
                sb.append(sep).append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
                if (entry.getValue() != null) {
                    sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
                sep = '&';
            }
        } catch (UnsupportedEncodingException e) {
            // Every JVM must support UTF-8, so this is not expected; it is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return "Request{url=" + url + ", type=" + requestType + ", tag=" + tag + "}";
    }
}
