/*
 * Callback contract for a finished request that also receives the request object and its response
 * headers.
 */
package com.dravilix.base.utils.http;

import java.util.Map;

/**
 * Full answer callback: state (1 = success), the parsed result, the request type, the request
 * itself and the response headers.
 */
public interface HttpResponseListener {

    void onResponse(String url, int state, Object result, int type, Request request, Map<String, String> headers);
}
