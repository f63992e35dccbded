/*
 * Blocking HTTP helpers built on HttpURLConnection. Every call goes through open, which sets the
 * method, equal connect and read timeouts, no caching and the given headers. readResponse then
 * rejects statuses other than 2xx and reads the whole body. The public methods disconnect in a
 * finally block and decode the body as UTF-8. HttpConnectManager reuses open, readResponse and
 * headersOf.
 */
package com.dravilix.base.utils.http;

import com.dravilix.base.utils.FileUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Synchronous HTTP calls over HttpURLConnection; the body of the answer is returned as UTF-8 text.
 */
public class WebUtils {

    public static final int DEFAULT_TIMEOUT = 15000;
    private static final String CHARSET = "UTF-8";

    public static String doGet(String url, Map<String, String> params) throws IOException {
        return doGet(url, params, null);
    }

    public static String doGet(String url, Map<String, String> params, Map<String, String> headers) throws IOException {
        HttpURLConnection conn = open(Request.appendParams(url, params), "GET", headers, DEFAULT_TIMEOUT);
        try {
            return new String(readResponse(conn), CHARSET);
        } finally {
            conn.disconnect();
        }
    }

    public static String doPost(String url, byte[] data, Map<String, String> uriParams, Map<String, String> headers)
            throws IOException {
        return new String(doPostConnect(url, data, uriParams, headers, DEFAULT_TIMEOUT), CHARSET);
    }

    /**
     * Posts the data map form-encoded.
     */
    public static String doPost(String url, Map<String, String> dataParams, Map<String, String> uriParams,
                                Map<String, String> headers) throws IOException {
        // Reuses the query builder with an empty base, giving "?a=1&b=2" for {a=1, b=2}. The
        // leading '?' is stripped below to leave "a=1&b=2". Empty or null params give an empty
        // body.
        String form = Request.appendParams("", dataParams);
        byte[] data = (form.startsWith("?") ? form.substring(1) : form).getBytes(CHARSET);
        // No Content-Type is set here; callers supply one in headers if the server needs it.
        return doPost(url, data, uriParams, headers);
    }

    /**
     * Posts the text as UTF-8; a timeout below 0 uses the default.
     */
    public static byte[] doPostConnect(String url, String data, Map<String, String> uriParams,
                                       Map<String, String> headers, int timeout) throws IOException {
        return doPostConnect(url, data != null ? data.getBytes(CHARSET) : null, uriParams, headers, timeout);
    }

    public static byte[] doPostConnect(String url, byte[] data, Map<String, String> uriParams,
                                       Map<String, String> headers, int timeout) throws IOException {
        HttpURLConnection conn = open(Request.appendParams(url, uriParams), "POST", headers,
                timeout < 0 ? DEFAULT_TIMEOUT : timeout);
        try {
            // Output is enabled even with null data, so a POST with an empty body is still sent.
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            try {
                if (data != null) {
                    out.write(data);
                }
            } finally {
                out.close();
            }
            return readResponse(conn);
        } finally {
            conn.disconnect();
        }
    }

    static HttpURLConnection open(String url, String method, Map<String, String> headers, int timeout)
            throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        conn.setUseCaches(false);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        return conn;
    }

    /**
     * Reads the whole answer; a status other than 2xx throws {@link HttpConnectionResultException}.
     */
    static byte[] readResponse(HttpURLConnection conn) throws IOException {
        int code = conn.getResponseCode();
        // Example: 204 passes, while 301 or 404 throw with that code and the server's reason
        // phrase.
        if (code < 200 || code >= 300) {
            throw new HttpConnectionResultException(code, conn.getResponseMessage());
        }
        return FileUtils.readBytes(conn.getInputStream());
    }

    /**
     * The first value of each response header; names match case-insensitively.
     */
    static Map<String, String> headersOf(HttpURLConnection conn) {
        // Case-insensitive keys let callers look up "content-type" or "Content-Type" alike.
        Map<String, String> headers = new java.util.TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        // HttpURLConnection lists the status line under a null key. That entry and headers without
        // values are skipped, and only the first of repeated values is kept.
        for (Map.Entry<String, List<String>> entry : conn.getHeaderFields().entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null && !entry.getValue().isEmpty()) {
                headers.put(entry.getKey(), entry.getValue().get(0));
            }
        }
        return headers;
    }
}
