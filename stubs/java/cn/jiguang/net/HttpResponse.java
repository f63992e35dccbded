// Stand-in for JCore's cn.jiguang.net.HttpResponse (JPush core SDK, not served): code, body and headers
// that the bundled cn.jiguang.net.HttpUtils fills in.
package cn.jiguang.net;

import java.util.HashMap;
import java.util.Map;

public class HttpResponse {
    private final String url;
    private int responseCode = -1;
    private String responseBody;
    private final Map<String, String> headers = new HashMap<String, String>();

    public HttpResponse(String url) {
        this.url = url;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }
}
