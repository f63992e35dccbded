/*
 * Lets implementers write onRequestFinished instead of onResponse: the default onResponse forwards
 * its six arguments in the same order, and onRequestFinished is the only method left to implement.
 */
package com.dravilix.base.utils.http;

import java.util.Map;

/**
 * {@link HttpResponseListener} under the name onRequestFinished; state 1 = success.
 */
public interface HttpCallback extends HttpResponseListener {

    void onRequestFinished(String url, int state, Object result, int errCode, Request request,
                           Map<String, String> respHeaders);

    @Override
    default void onResponse(String url, int state, Object result, int type, Request request,
                            Map<String, String> headers) {
        onRequestFinished(url, state, result, type, request, headers);
    }
}
