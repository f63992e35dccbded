// Stand-in for JCore's cn.jiguang.net.HttpRequest (JPush core SDK, not served): what the bundled
// cn.jiguang.net.HttpUtils reads from a request (url, headers, timeouts, form body from the params).
package cn.jiguang.net;

import java.util.HashMap;
import java.util.Map;

public class HttpRequest {
    private final String url;
    private final Map<String, String> params;
    private final Map<String, String> headers = new HashMap<String, String>();
    private int connectTimeout = -1;
    private int readTimeout = -1;

    public HttpRequest(String url) {
        this(url, null);
    }

    public HttpRequest(String url, Map<String, String> params) {
        this.url = url;
        this.params = params;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setRequestProperty(String field, String value) {
        headers.put(field, value);
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public boolean shouldReadResponse() {
        return true;
    }

    public byte[] getBody() {
        String query = HttpUtils.buildQueryString(params);
        return query == null ? null : query.getBytes();
    }
}
